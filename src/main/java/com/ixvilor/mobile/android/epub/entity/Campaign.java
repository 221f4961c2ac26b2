/*
 * Holds a campaign's id and name as text, read through getters only.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Campaign {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
