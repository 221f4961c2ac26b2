package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.PublicationItem;

/**
 * Typed wrapper whose ResultData holds one PublicationItem.
 */
public class PublicationItemDetailModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private PublicationItem ResultData;

	public PublicationItem getResultData() {
		return ResultData;
	}
}
