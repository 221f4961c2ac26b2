package com.ixvilor.mobile.android.epub.bussiness.entity;

/**
 * Told how a background task (such as a publication download) ended.
 */
public interface IAsyncTaskResult {
	void onTaskCompleted();

	void onSendMessage(String message);

	void onTaskError();
}
