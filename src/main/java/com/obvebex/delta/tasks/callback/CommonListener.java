package com.obvebex.delta.tasks.callback;

/**
 * Single result callback for async tasks; isLoadMore tells the listener whether the result extends
 * an already loaded list.
 */
public interface CommonListener {

	/**
	 * Common callback for async tasks
	 * @param result from async task.
	 */
	public void onResult(String result, boolean isLoadMore);

}
