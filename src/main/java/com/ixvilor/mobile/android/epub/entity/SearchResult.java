/*
 * Carries one page of search results: the matching publications, the paging figures and the
 * session status. The paging figures are kept as strings, so callers parse totalRow, rowperPage,
 * selectedPage and pageCount when they need numbers. sessionKeyStatus can be compared with the
 * status codes in Constants using equals.
 */
package com.ixvilor.mobile.android.epub.entity;

public class SearchResult {

	private String totalRow;
	private String rowperPage;
	private String selectedPage;
	private String pageCount;
	private String sessionKeyStatus;
	/**
	 * Stays null until setPublicationItems is called, so readers should check before iterating.
	 */
	private PublicationItem[] publicationItems;
	
	public String getPageCount() {
		return pageCount;
	}
	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}
	public String getRowperPage() {
		return rowperPage;
	}
	public void setRowperPage(String rowperPage) {
		this.rowperPage = rowperPage;
	}
	public String getSelectedPage() {
		return selectedPage;
	}
	public void setSelectedPage(String selectedPage) {
		this.selectedPage = selectedPage;
	}
	public String getTotalRow() {
		return totalRow;
	}
	public void setTotalRow(String totalRow) {
		this.totalRow = totalRow;
	}

	public String getSessionKeyStatus() {
		return sessionKeyStatus;
	}
	public void setSessionKeyStatus(String sessionKeyStatus) {
		this.sessionKeyStatus = sessionKeyStatus;
	}
	public PublicationItem[] getPublicationItems() {
		return publicationItems;
	}
	public void setPublicationItems(PublicationItem[] publicationItems) {
		this.publicationItems = publicationItems;
	}
	
}
