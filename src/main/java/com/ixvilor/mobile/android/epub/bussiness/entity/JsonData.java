package com.ixvilor.mobile.android.epub.bussiness.entity;

/**
 * Base of every reply of the shop service: whether it succeeded and its error message.
 */
public class JsonData {
	/**
	 * Primitive, so it is false whenever the reply leaves it out.
	 */
	private boolean Success;
	private String ErrorMessage;

	public boolean getSuccess() {
		return Success;
	}

	public String getErrorMessage() {
		return ErrorMessage;
	}
}
