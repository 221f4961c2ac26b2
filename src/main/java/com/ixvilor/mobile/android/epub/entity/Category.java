/*
 * Holds a category's numeric id and its name, read through getters only.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Category {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
