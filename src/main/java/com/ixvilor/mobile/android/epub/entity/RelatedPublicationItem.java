/*
 * Holds a related item's numeric id and its cover image URL.
 */
package com.ixvilor.mobile.android.epub.entity;

public class RelatedPublicationItem {
	private int id;
	private String coverUrl;

	public int getId() {
		return id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
