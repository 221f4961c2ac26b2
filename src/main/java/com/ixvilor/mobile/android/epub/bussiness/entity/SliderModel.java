/*
 * Adds a list of Slider objects, ResultData, to JsonData; under Gson's default naming that
 * capitalised field name is its JSON key.
 */
package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Slider;

import java.util.ArrayList;

public class SliderModel extends JsonData {
	private ArrayList<Slider> ResultData;

	public ArrayList<Slider> getResultData() {
		return ResultData;
	}

	public void setResultData(ArrayList<Slider> resultData) {
		ResultData = resultData;
	}
}
