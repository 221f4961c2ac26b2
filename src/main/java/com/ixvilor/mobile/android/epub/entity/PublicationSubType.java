package com.ixvilor.mobile.android.epub.entity;

/**
 * A section under a publication type; listShowType tells which list it opens (1 publications, 2 categories, 3 publishers, 4 campaigns).
 */
public class PublicationSubType {
	private int id;
	private String name;
	private String iconUrl;
	private int listShowType;
	private int sectionType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getListShowType() {
		return listShowType;
	}

	public void setListShowType(int listShowType) {
		this.listShowType = listShowType;
	}

	public int getSectionType() {
		return sectionType;
	}

	public void setSectionType(int sectionType) {
		this.sectionType = sectionType;
	}
}
