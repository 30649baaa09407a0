/*
 * Delivers a history result as text, a success flag and an int code; the constants give the period
 * codes.
 */
package com.obvebex.delta.tasks.callback;

public interface HistoryCallbackListener {

	// History period codes
	public static final int DAY = 1;
	public static final int WEEK = 2;
	public static final int MONTH = 3;
	public static final int YEAR = 4;
	public static final int QUATER = 5;
	
	public void onResult(String result, boolean isSuccess, int resultCode);

}
