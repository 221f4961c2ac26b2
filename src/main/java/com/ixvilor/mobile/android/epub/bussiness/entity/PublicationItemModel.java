package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.PublicationItem;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of PublicationItem entries.
 */
public class PublicationItemModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check before use.
	 */
	private ArrayList<PublicationItem> ResultData;

	public ArrayList<PublicationItem> getResultData() {
		return ResultData;
	}
}
