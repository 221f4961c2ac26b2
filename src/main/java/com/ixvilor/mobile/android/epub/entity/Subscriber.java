package com.ixvilor.mobile.android.epub.entity;

/**
 * A logged in user of the shop; status is "1" or an error code.
 */
public class Subscriber {
	private String id;
	private String username;
	private String eMail;
	private String status;
	private String sessionKey;
	private String tempData;
	private String campaignDescription;
	private int campaignTotalDownloadCount;
	private int campaignRemainingDownloadCount;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String geteMail() {
		return eMail;
	}

	public void seteMail(String eMail) {
		this.eMail = eMail;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getTempData() {
		return tempData;
	}

	public void setTempData(String tempData) {
		this.tempData = tempData;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	public int getCampaignTotalDownloadCount() {
		return campaignTotalDownloadCount;
	}

	public void setCampaignTotalDownloadCount(int campaignTotalDownloadCount) {
		this.campaignTotalDownloadCount = campaignTotalDownloadCount;
	}

	public int getCampaignRemainingDownloadCount() {
		return campaignRemainingDownloadCount;
	}

	public void setCampaignRemainingDownloadCount(int campaignRemainingDownloadCount) {
		this.campaignRemainingDownloadCount = campaignRemainingDownloadCount;
	}
}
