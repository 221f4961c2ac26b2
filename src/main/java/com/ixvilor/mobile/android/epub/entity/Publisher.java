/*
 * Holds a publisher's text id and a name that can be changed after creation.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Publisher {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
