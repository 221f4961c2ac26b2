/*
 * Plain holder for one list row: an id string and the text shown for it, with no checks on either.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

public class SingleLineListItem {

	private String id;
	private String listText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getListText() {
		return listText;
	}

	public void setListText(String listText) {
		this.listText = listText;
	}
}
