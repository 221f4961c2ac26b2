package com.ixvilor.mobile.android.epub.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A page of comments on a publication, with their total count and mean rating.
 */
public class Comments {
	private String currentDate;
	private float totalRate;
	private int total;
	private Comment[] comments;

	public String getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(String currentDate) {
		this.currentDate = currentDate;
	}

	public float getTotalRate() {
		return totalRate;
	}

	public void setTotalRate(float totalRate) {
		this.totalRate = totalRate;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public Comment[] getComments() {
		return comments;
	}

	public void setComments(Comment[] comments) {
		this.comments = comments;
	}

	public List<Comment> getCommentsAsList() {
		return new ArrayList<Comment>(Arrays.asList(comments));
	}
}
