package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Publisher;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of Publisher entries.
 */
public class PublisherModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private ArrayList<Publisher> ResultData;

	public ArrayList<Publisher> getResultData() {
		return ResultData;
	}
}
