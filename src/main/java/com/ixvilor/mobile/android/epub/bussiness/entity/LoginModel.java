package com.ixvilor.mobile.android.epub.bussiness.entity;

import com.ixvilor.mobile.android.epub.entity.Subscriber;

/**
 * Typed wrapper whose ResultData holds the logged in Subscriber, with the app update notice.
 */
public class LoginModel extends JsonData {
	private Subscriber ResultData;
	/**
	 * Primitive, so it is false, asking for no update, when the reply omits it.
	 */
	private boolean NeedUpdate;
	private String UpdateSiteAddress;

	public Subscriber getResultData() {
		return ResultData;
	}

	public boolean isNeedUpdate() {
		return NeedUpdate;
	}

	public String getUpdateSiteAddress() {
		return UpdateSiteAddress;
	}
}
