/*
 * A single-method callback that takes a value of type T and returns a boolean.
 */
package com.obvebex.delta.connection.utils;

public interface ExceptionCallback<T> {
	
	boolean onException(T acceptableRequests);

}
