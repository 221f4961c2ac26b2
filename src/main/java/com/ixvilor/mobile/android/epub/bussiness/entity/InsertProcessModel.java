package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;

/**
 * Typed wrapper whose ResultData holds the result code of an insert or update.
 */
public class InsertProcessModel extends JsonData {
	private String ResultData;

	public String getResultData() {
		return ResultData;
	}

	/**
	 * Turns the ResultData code into its message through Utility.
	 */
	public String getMessageFromResultCode() {
		return Utility.getMessageFromResultCode(ResultData);
	}
}
