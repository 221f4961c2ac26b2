package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.PublicationType;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of PublicationType entries.
 */
public class PublicationTypeModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check before use.
	 */
	private ArrayList<PublicationType> ResultData;

	public ArrayList<PublicationType> getResultData() {
		return ResultData;
	}
}
