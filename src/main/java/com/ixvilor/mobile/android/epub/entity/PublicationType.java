/*
 * Mutable holder for one publication type: a numeric id, a name, a count and its icon given both
 * as a URL and as a path.
 */
package com.ixvilor.mobile.android.epub.entity;

public class PublicationType {
	private int id;
	private String name;
	private String iconUrl;
	/**
	 * Set on its own, apart from iconUrl; neither value is derived from the other here.
	 */
	private String iconPath;
	private int count;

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

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
