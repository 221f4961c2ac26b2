package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Campaign;

import java.util.ArrayList;

/**
 * Typed wrapper whose ResultData holds a list of Campaign entries.
 */
public class CampaignModel extends JsonData {
	/**
	 * No setter: null unless the reply fills it, so check first.
	 */
	private ArrayList<Campaign> ResultData;

	public ArrayList<Campaign> getResultData() {
		return ResultData;
	}
}
