package com.obvebex.delta.tasks.callback;

/**
 * Reports the outcome of switching a plug on or off.
 */
public interface OnPlugStateChangeListener {
	
	/**
	 * Callback for change state plug
	 * @param result of the state change
	 * @param success whether the state change succeeded
	 */
	public void onStateChange(String result, boolean success);

}
