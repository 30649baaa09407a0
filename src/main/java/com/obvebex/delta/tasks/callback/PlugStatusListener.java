package com.obvebex.delta.tasks.callback;

/**
 * Callback for plug status
 */
public interface PlugStatusListener {

	/**
	 * Callback for plug status
	 * @param status of plug.
	 */
	public void onPlugStatus(String status, boolean success);

}
