package com.ixvilor.mobile.android.epub.entity;

/**
 * A publication related to another one, shown by its cover.
 */
public class RelatedPublicationItem {
	private int id;
	private String coverUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
}
