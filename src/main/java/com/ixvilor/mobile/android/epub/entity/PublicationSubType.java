/*
 * Holds one publication sub-type: a numeric id, a name, an icon URL and two int settings,
 * listShowType and sectionType, all read through getters.
 */
package com.ixvilor.mobile.android.epub.entity;

public class PublicationSubType {
	private int id;
	private String name;
	private String iconUrl;
	private int listShowType;
	private int sectionType;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getListShowType() {
		return listShowType;
	}

	public int getSectionType() {
		return sectionType;
	}
}
