/*
 * Holds one page of comments together with a date string, the overall rating and the total count.
 */
package com.ixvilor.mobile.android.epub.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Comments {
	private String currentDate;
	private float totalRate;
	private int total;
	private Comment[] comments;

	public String getCurrentDate() {
		return currentDate;
	}

	public float getTotalRate() {
		return totalRate;
	}

	public int getTotal() {
		return total;
	}

	/**
	 * Returns a new modifiable list on each call, so callers can change it without touching the
	 * array.
	 */
	public List<Comment> getCommentsAsList() {
		return new ArrayList<Comment>(Arrays.asList(comments));
	}
}
