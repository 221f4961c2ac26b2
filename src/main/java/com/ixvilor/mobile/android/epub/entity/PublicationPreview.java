/*
 * Holds a single preview URL, read through its getter.
 */
package com.ixvilor.mobile.android.epub.entity;

public class PublicationPreview {
	private String url;

	public String getUrl() {
		return url;
	}
}
