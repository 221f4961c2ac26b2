/*
 * Holds one user comment: title, text, writer, date as text and an integer rating, all read
 * through getters.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Comment {
	private String title;
	private String text;
	private String writer;
	private String date;
	private int rateValue;

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getWriter() {
		return writer;
	}

	public String getDate() {
		return date;
	}

	public int getRateValue() {
		return rateValue;
	}
}
