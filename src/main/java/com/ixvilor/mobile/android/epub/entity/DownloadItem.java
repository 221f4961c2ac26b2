/*
 * Describes one download: a result code, the file's URL, file name and output type as text, and
 * the PublicationItem it belongs to.
 */
package com.ixvilor.mobile.android.epub.entity;

public class DownloadItem {
	private String resultCode;
	private String url;
	private String fileName;
	private String outputType;
	private PublicationItem publicationItem;

	public String getResultCode() {
		return resultCode;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getOutputType() {
		return outputType;
	}

	public PublicationItem getPublicationItem() {
		return publicationItem;
	}
}
