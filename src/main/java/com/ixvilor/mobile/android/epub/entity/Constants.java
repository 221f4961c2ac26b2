/*
 * Holds the app's shared configuration as static fields. These are request parameter values, the
 * base address every service URL is built from, and paging defaults. They also include the status
 * codes the service returns as strings, the preference keys for the current user's session and
 * login data, and integer codes for the media types an EPUB package can hold. Each URL is
 * concatenated from domain, so changing domain moves every endpoint at once. SessionKey is the
 * only field that is not final; it is process-wide state that any caller can assign and read.
 */
package com.ixvilor.mobile.android.epub.entity;

public class Constants {

	// UrlParamater
	public static final String deviceID = "DEVICE_ID_PLACEHOLDER";
	/**
	 * Base of every service URL below. Because it and the URLs are static final strings built from
	 * constant expressions, they are compile-time constants, so classes compiled against them
	 * embed the full text and must be recompiled when it changes.
	 */
	public static final String domain = "https://bookshop.example:8081";
	public static final String projectName = "Tablet Reader";
	public static final String randomGUID = "GUID_PLACEHOLDER";
	public static final String partnerId = "PARTNER_ID_PLACEHOLDER";
	public static final String partnerKey = "PARTNER_KEY_PLACEHOLDER";
	/**
	 * Fixed strings rather than values read from the device, so any request that uses them sends
	 * the same address each time.
	 */
	public static final String sampleIpAddress = "000.00.00.00";
	public static final String sampleMacAddress = "00:AA:A0:A0:0A:00";
	
	/**
	 * Has no initial value and reads as null until something assigns it; being static, one value
	 * is shared by the whole process, so readers must handle null before a login has stored a key.
	 */
	public static String SessionKey ;
	
	
	/**
	 * Distinct tags 1 to 4 telling which kind of entry a list shows, usable as switch cases.
	 */
	public static final int ListShowTypePublicationItem = 1;
	public static final int ListShowTypeCategory = 2;
	public static final int ListShowTypePublisher = 3;
	public static final int ListShowTypeCampaign = 4;
	
	
	//Service Urls
	public static final String loginUrl = domain + "/Auth/Login";
	/**
	 * Each endpoint is domain followed by a fixed path under /Auth, /Subscriber, /Publication or
	 * /DataProvider; purchased-item lists and purchased-item searches each come in a plain and a
	 * by-type variant.
	 */
	public static final String rememberPassword = domain + "/Subscriber/RememberPassword";
	public static final String editorChoicePublicationListUrl = domain + "/Publication/EditorChoice";
	public static final String latestPublicationListUrl = domain + "/Publication/LatestPublications";
	public static final String mostCommentedPublicationListUrl = domain + "/Publication/MostCommenteds";
	public static final String mostDownloadPublicationListUrl = domain + "/Publication/MostDownloads";
	public static final String topSellerPublicationListUrl = domain + "/Publication/TopSellers";
	public static final String topSellersNoneCategoryPublicationListUrl = domain + "/Publication/TopSellersNoneCategory";
	public static final String listVisionPublicationListUrl = domain + "/Publication/ListVision";
	public static final String campaignPublicationListUrl = domain + "/Publication/CampaignPublications";
	public static final String campaignListUrl = domain + "/Publication/Campaigns";
	public static final String authorListUrl = domain + "/Publication/AuthorList";
	public static final String publisherListUrl = domain + "/Publication/PublisherList";
	public static final String categoryListUrl = domain + "/Publication/GetCategories";
	public static final String getSliderListUrl = domain + "/Publication/GetSliderList";
	public static final String searchUrl = domain + "/Publication/Search";
	public static final String recommendToFriendUrl = domain + "/Subscriber/RecommendToFriend";
	public static final String addCommentUrl = domain + "/Publication/AddComment";
	public static final String addCommentWithRatingUrl = domain + "/Publication/AddCommentWithRating";
	public static final String addRatingUrl = domain + "/Publication/AddRating";
	public static final String commentListUrl = domain + "/Publication/GetComments";
	public static final String downloadItemUrl = domain + "/Publication/DownloadItem";
	public static final String publicationTypeListUrl = domain + "/Publication/GetTypes";
	public static final String publicationSubTypeListUrl = domain + "/DataProvider/GetPublicationSubTypeByType";
	public static final String registerUrl = domain + "/Subscriber/Register";
	public static final String updateProfileUrl = domain + "/Subscriber/UpdateProfile";
	public static final String publicateionDetailUrl = domain + "/Publication/GetPublicationDetails";
	public static final String rateListUrl = domain + "/Publication/GetRatings";
	public static final String purchasedItemsByTypeUrl = domain + "/Subscriber/PurchasedItemsByType";
	public static final String purchasedItemsUrl = domain + "/Subscriber/PurchasedItems";
	public static final String searchPurchasedItemsUrl = domain + "/Subscriber/SearchPurchasedItems";
	public static final String searchPurchasedItemsByTypeUrl = domain + "/Subscriber/SearchPurchasedItemsByType";
	public static final String extendSearchUrl = domain + "/Publication/ExtendSearch";
	public static final String dataProviderUrl = domain + "/DataProvider/GetDatasByType";
	public static final String uploadCompletedUrl = domain + "/Publication/UploadCompleted";
	public static final String relatedPublicationListUrl = domain + "/Publication/RelatedPublications";
	public static final String purchasedItemsCountByTypeUrl = domain + "/Subscriber/PurchasedItemsCountsByType";
	public static final String publicationPreviewListUrl = domain + "/Publication/PublicationPreviews";
	public static final String getFreePublicationListUrl = domain + "/Publication/GetFreePublications";
	public static final String tabletMainPageDataUrl = domain + "/DataProvider/GetTabletMainPageData";
	
	
	//Constants for API
	public static final String rowperpage = "10";
	/**
	 * Page sizes and the starting page are strings so they can go straight into request
	 * parameters; tablet lists ask for 12 rows per page against the default 10.
	 */
	public static final String tabletRowperpage = "12";
	public static final String page = "1";
	
	/**
	 * Status codes are strings, so compare them with equals rather than ==. Success is 1, and
	 * failures are -1 and -101 through -119. PaidBefore (2) and UnPaidBefore (-3) fall outside
	 * those ranges, so a sign test alone cannot tell success from failure.
	 */
	public static final String Success = "1";
	public static final String UnSuccesfull = "-1";
	public static final String SessionAbonded = "-101";
	public static final String SubscriberDoesntBelongToPartner = "-102";
	public static final String UserNotFound = "-103";
	public static final String PartnerIdUndefined = "-104";
	public static final String PartnerIdAndUserInvalid = "-105";
	public static final String UsedUserName = "-106";
	public static final String UsedEmail = "-107";
	public static final String WrongPaymentProcessInfo = "-108";
	public static final String PublicationItemNotFound = "-109";
	public static final String InvalidPaymentMethod = "-110";
	public static final String InvalidUserNameAndEmail = "-111";
	public static final String SendingEmailFailed = "-112";
	public static final String InvalidUserNameAndPassword = "-113";
	public static final String MacDoesntEntered = "-114";
	public static final String ZippingFileFailed = "-115";
	public static final String ConvertPdfFailed = "-116";
	public static final String FileCantReadOrDoesntExist = "-117";
	public static final String InvalidPartnerIdOrSession = "-118";
	public static final String RatingMin1Max5 = "-119";
	public static final String PaidBefore = "2";
	public static final String UnPaidBefore = "-3";
	
	//Shared Preferances String
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_SESSIONKEY = "CurrentSessionKey";
	/**
	 * Keys for the current user's session key, name, password, temp data, id and email; every
	 * reader and writer must use these same constants or values stored under one key will not be
	 * found under another.
	 */
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_USERNAME = "CurrentUserName";
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_PASSWORD = "CurrentPassword";
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_USERTEMPDATA = "CurrentTempData";
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_USERID = "CurrentUserId";
	public static final String APPLICATIONPARAMETERKEY_CURRENTUSER_USEREMAIL = "CurrentUserEmail";
	public static final String APPLICATIONPARAMETERKEY_CURRENTDAY = "CurrentDay";
	

	//Link type for Media Type Table;
	public static final int MEDIATYPE_XHTML = 1;
	/**
	 * Plain int codes 1 to 17, one per resource kind; a stored code keeps its meaning only while
	 * these numbers stay unchanged.
	 */
	public static final int MEDIATYPE_EPUB = 2;
	public static final int MEDIATYPE_NCX = 3;
	public static final int MEDIATYPE_JAVASCRIPT = 4;
	public static final int MEDIATYPE_CSS = 5;
	public static final int MEDIATYPE_JPG = 6;
	public static final int MEDIATYPE_PNG = 7;
	public static final int MEDIATYPE_GIF = 8;
	public static final int MEDIATYPE_SVG = 9;
	public static final int MEDIATYPE_TTF = 10;
	public static final int MEDIATYPE_OPENTYPE = 11;
	public static final int MEDIATYPE_WOFF = 12;
	public static final int MEDIATYPE_MP3 = 13;
	public static final int MEDIATYPE_MP4 = 14;
	public static final int MEDIATYPE_SMIL = 15;
	public static final int MEDIATYPE_XPGT = 16;
	public static final int MEDIATYPE_PLS = 17;
	
	
}
