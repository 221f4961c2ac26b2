/*
 * Holds one publication from the shop service together with client-side state. It carries
 * catalogue data such as name, cover addresses, price and rating, plus arrays of writers,
 * publishers, interpreters, categories, types, previews and related items. It also keeps local
 * flags for purchase and database presence, and download state and progress. Most members are
 * plain accessors. The derived helpers either read the first element of an array or interpret the
 * price string.
 */
package com.ixvilor.mobile.android.epub.entity;

public class PublicationItem {
	private int id;
	private String name;
	private String coverUrl;
	private String bigCoverUrl;
	private String price;
	private String campaignID;
	private Writer[] writers;
	private Publisher[] publishers;
	private Category[] categories;
	private int rateValue;
	private String about;
	private String publishTime;
	private PublicationPreview[] previews;
	private RelatedPublicationItem[] relatedPublicaitonList;
	private Interpreter[] interpreters;
	private int commentCount;
	private int pageCount;
    private PublicationType[] types;
    private boolean purchased;
    private boolean existOnDb;
    private String coverPath;
    
    private DownloadState downloadState;
    /**
     * downloadState has no initial value and reads as null until setDownloadState runs, while
     * progress starts at 0.
     */
    private int downloadProgress = 0;
    
    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCoverUrl() {
		return coverUrl;
	}
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	public String getBigCoverUrl() {
		return bigCoverUrl;
	}
	public void setBigCoverUrl(String bigCoverUrl) {
		this.bigCoverUrl = bigCoverUrl;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getCampaignID() {
		return campaignID;
	}
	public void setCampaignID(String campaignID) {
		this.campaignID = campaignID;
	}
	public String getPublisherName(){		
		// Returns the first publisher's name, or an empty string for an empty array; the array
		// must have been set, since length on null throws NullPointerException.
		return publishers.length > 0 ? publishers[0].getName() : "";
	}
	public String getWriterName(){
		// Joins the first writer's name and surname with one space, e.g. "Ana" and "Lee" give "Ana
		// Lee"; later writers are ignored, and the same null rule as above applies.
		return writers.length > 0 ? writers[0].getName() + " " + writers[0].getSurname() : "";
	}
	public Writer[] getWriters() {
		return writers;
	}
	public void setWriters(Writer[] writers) {
		this.writers = writers;
	}
	public Publisher[] getPublishers() {
		return publishers;
	}
	public void setPublishers(Publisher[] publishers) {
		this.publishers = publishers;
	}
	public Category[] getCategories() {
		return categories;
	}
	public void setCategories(Category[] categories) {
		this.categories = categories;
	}
	public int getRateValue() {
		return rateValue;
	}
	public void setRateValue(int rateValue) {
		this.rateValue = rateValue;
	}
	public String getAbout() {
		return about;
	}
	public void setAbout(String about) {
		this.about = about;
	}
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}
	public PublicationPreview[] getPreviews() {
		return previews;
	}
	public void setPreviews(PublicationPreview[] previews) {
		this.previews = previews;
	}
	public RelatedPublicationItem[] getRelatedPublicaitonList() {
		return relatedPublicaitonList;
	}
	public void setRelatedPublicaitonList(
			RelatedPublicationItem[] relatedPublicaitonList) {
		this.relatedPublicaitonList = relatedPublicaitonList;
	}
	public Interpreter[] getInterpreters() {
		return interpreters;
	}
	public void setInterpreters(Interpreter[] interpreters) {
		this.interpreters = interpreters;
	}
	public String getInterpreterFullName(){
		// Same first-element rule as getWriterName, applied to interpreters.
		return interpreters.length > 0 ? interpreters[0].getName() + " " + interpreters[0].getSurname()  : ""; 
	}
	public PublicationType[] getTypes() {
		return types;
	}
	public void setTypes(PublicationType[] types) {
		this.types = types;
	}
	
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getPageCount() {
		return pageCount;
	}
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	public boolean isPurchased() {
		return purchased;
	}
	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}
	public boolean isExistOnDb() {
		return existOnDb;
	}
	public void setExistOnDb(boolean existOnDb) {
		this.existOnDb = existOnDb;
	}
	public String getCoverPath() {
		return coverPath;
	}
	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}
	public boolean isFree(){
		// Exactly "0,00" counts as free. Any other non-empty price is parsed as a whole number, so
		// "0" is free and "15" is not. Text that Integer.parseInt rejects, such as "0.00" or
		// "12,50", counts as not free, and so does an empty string. price must not be null because
		// equals is called on it.
		if(price.equals("0,00")){
			return true;
		}else if(!price.equals("")){
			try{
			int pr = Integer.parseInt(price);
			if(pr == 0){
				return true;
			}else
			{
				return false;
			}
			}catch(Exception e){
				return false;
			}
		}
		return false;
		
	}
	
	/**
	 * Stages of a download; setDownloadState accepts any of them in any order, as no transition is
	 * checked here.
	 */
	public static enum DownloadState {
        NOT_STARTED,
        QUEUED,
        DOWNLOADING,
        COMPLETE
	}

	public void setDownloadState(DownloadState state) {
		downloadState = state;
	}
	
	public DownloadState getDownloadState() {
		return downloadState;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Stored as given with no range check, so getDownloadProgress returns values on whatever scale
	 * the caller used, e.g. 0 to 100.
	 */
	public void setDownloadProgress(int progress) {
		downloadProgress = progress;
		
	}
}
