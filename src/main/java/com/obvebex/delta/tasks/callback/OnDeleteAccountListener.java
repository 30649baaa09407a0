package com.obvebex.delta.tasks.callback;

/**
 * Notifies the owner of an adapter that the item at a position was removed.
 */
public interface OnDeleteAccountListener {
	
	/**
	 * Callback for delete item in adapter
	 * @param position of deleted item in adapter
	 */
	public void onDelete(int position);

}
