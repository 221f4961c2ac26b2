package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Comments;

/**
 * Typed wrapper whose ResultData holds one Comments page.
 */
public class CommentModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private Comments ResultData;

	public Comments getResultData() {
		return ResultData;
	}
}
