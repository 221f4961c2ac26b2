/*
 * Read-only holder for a logged-in subscriber's account data, session key, a temporary data field
 * and campaign download counters.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Subscriber {
	private String id;
	private String username;
	private String eMail;
	private String status;
	private String sessionKey;
	private String tempData;
	private String campaignDescription;
	/**
	 * Total and remaining downloads are stored as separate ints. The number used is their
	 * difference, which a caller must compute.
	 */
	private int campaignTotalDownloadCount;
	private int campaignRemainingDownloadCount;

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String geteMail() {
		return eMail;
	}

	public String getStatus() {
		return status;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public String getTempData() {
		return tempData;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public int getCampaignTotalDownloadCount() {
		return campaignTotalDownloadCount;
	}

	public int getCampaignRemainingDownloadCount() {
		return campaignRemainingDownloadCount;
	}
}
