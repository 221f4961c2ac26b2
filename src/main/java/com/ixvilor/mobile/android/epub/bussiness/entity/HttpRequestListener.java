package com.ixvilor.mobile.android.epub.bussiness.entity;

/**
 * Receives the reply of an AsyncHttpRequest (null when the request failed).
 */
public interface HttpRequestListener {
	/**
	 * Called on the main thread with the reply, or with null. Cast it to the requested type.
	 */
	void RequestStatus(Object model);
}
