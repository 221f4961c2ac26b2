/*
 * Adds a single TabletShopMainPage, ResultData, to JsonData; under Gson's default naming the
 * capitalised field name is its JSON key.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.TabletShopMainPage;

public class TabletShopMainPageModel extends JsonData {
	private TabletShopMainPage ResultData;

	public TabletShopMainPage getResultData() {
		return ResultData;
	}

	public void setResultData(TabletShopMainPage resultData) {
		ResultData = resultData;
	}
}
