package com.ixvilor.mobile.android.epub.bussiness.factory;

/**
 * String checks used across the app.
 */
public class StringFactory {
	/** True for null or "". */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** True when the value is not null and holds more than white space. */
	public static boolean isNotBlank(String value) {
		// trim drops every char up to space, so "\t\n" counts as blank.
		return value != null && value.trim().length() > 0;
	}
}
