package com.ixvilor.mobile.android.epub.entity;

/**
 * The answer to a download request: the result code and, on success, where the file is and what it is.
 */
public class DownloadItem {
	private String resultCode;
	private String url;
	private String fileName;
	private String outputType;
	private PublicationItem publicationItem;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getOutputType() {
		return outputType;
	}

	public void setOutputType(String outputType) {
		this.outputType = outputType;
	}

	public PublicationItem getPublicationItem() {
		return publicationItem;
	}

	public void setPublicationItem(PublicationItem publicationItem) {
		this.publicationItem = publicationItem;
	}
}
