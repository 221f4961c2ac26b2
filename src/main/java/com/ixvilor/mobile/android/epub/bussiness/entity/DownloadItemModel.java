package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.DownloadItem;

/**
 * Typed wrapper whose ResultData holds one DownloadItem.
 */
public class DownloadItemModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private DownloadItem ResultData;

	public DownloadItem getResultData() {
		return ResultData;
	}
}
