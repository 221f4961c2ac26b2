package com.ixvilor.mobile.android.epub.entity;

/**
 * One preview image of a publication.
 */
public class PublicationPreview {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
