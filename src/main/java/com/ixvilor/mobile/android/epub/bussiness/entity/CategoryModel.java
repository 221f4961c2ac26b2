package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Category;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of Category entries.
 */
public class CategoryModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private ArrayList<Category> ResultData;

	public ArrayList<Category> getResultData() {
		return ResultData;
	}
}
