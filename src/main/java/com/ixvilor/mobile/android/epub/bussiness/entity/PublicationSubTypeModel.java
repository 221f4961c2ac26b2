package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.PublicationSubType;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of PublicationSubType entries.
 */
public class PublicationSubTypeModel extends JsonData {
	/**
	 * No setter: the list stays null unless the reply fills it, so check it first.
	 */
	private ArrayList<PublicationSubType> ResultData;

	public ArrayList<PublicationSubType> getResultData() {
		return ResultData;
	}
}
