/*
 * A plain mutable holder for one list row: an id, a title, three ways to give its icon (a URL, a
 * drawable resource id or a loaded Bitmap) and the int display settings listShowType, sectionType
 * and itemType.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import android.graphics.Bitmap;

/**
 * One row of a picture list: a publication type, sub-type or category.
 */
public class BasicListItem {
	public static final int ITEM_TYPE = 1;
	public static final int ITEM_SUBTYPE = 2;

	private int id;
	private String title;
	private String iconURL;
	/**
	 * Stays 0 until set, the default for an int field, so a reader must tell an unset id from a
	 * real resource.
	 */
	private int iconResId;
	/**
	 * Held as a strong reference, so the Bitmap stays in memory for as long as this item does.
	 */
	private Bitmap icon;
	private int listShowType;
	private int sectionType;
	private int itemType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconURL() {
		return iconURL;
	}

	public void setIconURL(String iconURL) {
		this.iconURL = iconURL;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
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

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}
}
