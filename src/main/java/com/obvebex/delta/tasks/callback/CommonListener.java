package com.obvebex.delta.tasks.callback;

/**
 * Single result callback for async tasks; isSuccess tells the listener whether the request
 * succeeded.
 */
public interface CommonListener {

	/**
	 * Common callback for async tasks
	 * @param result from async task.
	 */
	public void onResult(String result, boolean isSuccess);

}
