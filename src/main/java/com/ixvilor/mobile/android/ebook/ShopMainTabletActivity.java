/*
 * Runs the tablet shop home screen: when the device is online, onCreate sends one main-page
 * request, and its answer fills the type strip, the subtype strip, the slider pager and the first
 * page of the publication grid. Every async answer comes back through RequestStatus, which
 * branches on the model class. Tapping a type sends subtype and slider requests, and a subtype
 * answer in turn sends a publication-item request. The handlers share page, currentPageCount,
 * hasMoreItem, currentTypeID, the static currentSubTypeID and two flags that decide whether a
 * response recounts pages or sends a follow-up request. The database helper is opened in onResume
 * and closed in onPause.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.PublicationItemGridAdapter;
import com.ixvilor.mobile.android.ebook.controls.SliderPagerAdapter;
import com.ixvilor.mobile.android.ebook.custom.controls.HorizontalListView;
import com.ixvilor.mobile.android.ebook.custom.controls.IPageIndicator;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationItemModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationSubTypeModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.SliderModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.TabletShopMainPageModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.ixvilor.mobile.android.epub.entity.PublicationSubType;
import com.ixvilor.mobile.android.epub.entity.PublicationType;
import com.ixvilor.mobile.android.epub.entity.Slider;
import com.ixvilor.mobile.android.epub.entity.TabletShopMainPage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.InputStream;
import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * Implements HttpRequestListener so that each AsyncHttpRequest made here can report back to
 * RequestStatus through its listener field.
 */
public class ShopMainTabletActivity  extends BaseActivity  implements HttpRequestListener{

	@InjectView(R.id.publicationItemGrid)
	GridView gridView;	 
	
	@InjectView(R.id.sliderListPager)
	ViewPager sliderListPager;	
	
	@InjectView(R.id.horizontalListView)
	HorizontalListView horizontalSubTypeListView;

	@InjectView(R.id.sliderIndicatorLayout)
	FrameLayout sliderIndicatorLayout;
	
	@InjectView(R.id.previousSubType)
	ImageView previousSubType;

	@InjectView(R.id.nextSubType)
	ImageView nextSubType;	

	@InjectView(R.id.typeLinearLayout)
	LinearLayout typeLinearLayout;

	@InjectView(R.id.currentSubTypeName)
	TextView currentSubTypeName;

	 /**
	  * Both indicator layouts are looked up only in the online branch of onCreate, so they stay
	  * null when the device was offline at creation; loadPublicationItemIndicator checks for that.
	  */
	 LinearLayout publicationItemsIndicatorLayoutTop;
	 LinearLayout publicationItemsIndicatorLayoutBelow;
	 
	 /**
	  * Backing list for mAdapter; loadSubTypesData replaces it with a new list rather than
	  * changing it in place.
	  */
	 private ArrayList<BasicListItem> currentSubTypesList = new ArrayList<BasicListItem>();

     private TabletShopMainPage tabletData;
	 private AsyncHttpRequest<PublicationItemModel> publicationItemRequest;
	 private AsyncHttpRequest<TabletShopMainPageModel> mainPageRequest;	
	 private AsyncHttpRequest<PublicationSubTypeModel> subTypeRequest;	
	 private AsyncHttpRequest<SliderModel> sliderRequest;
	 
	 private PublicationDbAdapter  mDbHelper;
	 
	 private int currentTypeID=0;
	 /**
	  * Static, so the value is shared by every instance of this activity in the process and
	  * survives the activity being recreated.
	  */
	 private static int currentSubTypeID=0;	 
	 
     /**
      * Sent to the server as rowperpage and also used as the divisor in calculatePageCount.
      */
     private int rowPerPageInGrid=8;
     private int currentPageCount=1;    
     private PublicationItemGridAdapter publicationItemAdapter;
    
     /**
      * One-based index of the grid page now shown; it is sent as the page parameter and marks the
      * white indicator dot.
      */
     private int page=1;
     private boolean hasMoreItem=false;  

	 /**
	  * True only between a main-page answer and the next subtype or item answer; while set,
	  * loadSubTypesData sends no item request and loadPublicationItems skips redrawing the dots,
	  * because bindLayout does both itself.
	  */
	 private boolean isTabletInitialData=false;
	 /**
	  * Set only when paging forward, so the answer for the next page keeps the existing page count
	  * instead of recounting from a single page of items.
	  */
	 private boolean isNextData=false;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		contentViewId =R.layout.activity_shop_tablet_main;
		currentActivity=this;
		currentActivityItem=ShopMainActivity.class;
		
		super.onCreate(savedInstanceState);
		shopTitleText.setText(R.string.shop_title);
		
		// When offline nothing is requested and no dialog is shown, so the screen stays unbound.
		if(haveInternet(this)){
    		  showDialog(DIALOG_LOADING_PROGRESS);
    		  mainPageRequest = new AsyncHttpRequest<TabletShopMainPageModel>(TabletShopMainPageModel.class, null);
    		  // The session key is sent only for a logged-in user; partner id and row count are
    		  // always sent.
    		  if(currentUser!=null)
    		  {
        		  mainPageRequest.putParameter("sessionKey",currentUser.getSessionKey());	    			  
    		  }
			  mainPageRequest.putParameter("partnerId", "YOUR_PARTNER_ID");	
		      mainPageRequest.putParameter("rowperpage", Integer.toString(rowPerPageInGrid));
			  mainPageRequest.listener =this;
			  mainPageRequest.currentContext=this;
			  mainPageRequest.execute(new String[]{"https://shop.example:8081/DataProvider/GetTabletMainPageData"});	
			  publicationItemsIndicatorLayoutTop=(LinearLayout) findViewById(R.id.publicationItemsIndicatorTop);
			  publicationItemsIndicatorLayoutBelow=(LinearLayout) findViewById(R.id.publicationItemsIndicatorBelow);
     	}  		
	}
	
	
	 @Override
     protected void onPause() {	    
		 super.onPause();	
	     // mDbHelper is assigned in onResume, which always runs before onPause, so it is set here.
	     if(mDbHelper.isOpen()) mDbHelper.close();
	 }
	 
	 @Override
	 protected void onResume() {
		super.onResume();
		mDbHelper = PublicationDbAdapter.getInstance(this);
		if(!mDbHelper.isOpen()) mDbHelper.open();
		
		try{
			// Stored credentials are reloaded only when no subscriber is logged in and no session
			// key is held; on any failure the session key is reset to an empty string.
			if(mDbHelper!=null && !isSubscriberLogin && StringFactory.isEmpty(currentSessionKey)){
				currentSessionKey = getApplicationParameterValue(mDbHelper, "CurrentSessionKey");				
				currentUserName = getApplicationParameterValue(mDbHelper, "CurrentUserName");
				currentUserId = getApplicationParameterValue(mDbHelper, "CurrentUserId");
				currentUserPassword = getApplicationParameterValue(mDbHelper, "CurrentPassword");
				currentUserTempData = getApplicationParameterValue(mDbHelper, "CurrentTempData");
				rememberedLogin();
			 }
		}
		catch (Exception e) {
			Log.e("ShopMainTabletActivity", "exception", e);
			currentSessionKey="";
		}
	}

	@Override
	public void RequestStatus(Object model) {
		if(model instanceof TabletShopMainPageModel){			
		   TabletShopMainPageModel mainPageModel=(TabletShopMainPageModel)model;
		   if(mainPageModel.getSuccess()){
			   tabletData =mainPageModel.getResultData();
			   isTabletInitialData=true;
			   // The page count is computed before bindLayout so that the dots drawn there use it.
			   calculatePageCount(tabletData.getPublicationItems());
			   bindLayout();
		   }
		   else
			   super.showErrorDialog(null, mainPageModel.getErrorMessage(), false);
		}
		
		if(model instanceof PublicationSubTypeModel){
			// Clearing the flag makes loadSubTypesData reset paging and request items for the
			// chosen subtype.
			isTabletInitialData=false;
			PublicationSubTypeModel subTypeModel=(PublicationSubTypeModel)model;
			 if(subTypeModel.getSuccess()){
				 loadSubTypesData(subTypeModel.getResultData());
			 }
			 else
				 super.showErrorDialog(null, subTypeModel.getErrorMessage(), false);
		 }		
		
		if(model instanceof SliderModel && ((SliderModel)model).getSuccess())
			loadSlidersData(((SliderModel)model).getResultData().toArray(new Slider[0]));
		
		if(model instanceof PublicationItemModel){
			isTabletInitialData=false;
			PublicationItemModel publicationItemsModel=(PublicationItemModel)model;
            if(publicationItemsModel.getSuccess()){
               ArrayList<PublicationItem> publicationItems=publicationItemsModel.getResultData();
               // An empty result shows "not found" only on page 1; in every case the list, empty
               // or not, is still passed to loadPublicationItems.
               if(publicationItems==null || publicationItems.size()==0){   				
   				 if(page==1)
   					  super.showErrorDialog(null, getString(R.string.dataNotFound), false);
               }
               else{
            	   // Forward paging keeps the old count; a first page or a backward step recounts
            	   // from the items returned.
            	   if(!isNextData)
                	 calculatePageCount(publicationItems);
               }
               loadPublicationItems(publicationItems);
            }		
            else{            	 
               	   super.showErrorDialog(null, publicationItemsModel.getErrorMessage(), false);
            }
		}
		this.dismissDialog(DIALOG_LOADING_PROGRESS);
	}
	

	
	/**
	 * Binds the main-page answer in a fixed order. The subtype id read here is replaced by the
	 * last subtype's id when loadSubTypesData receives a non-empty list. Because
	 * isTabletInitialData is still true, no extra item request is sent and the dots are drawn
	 * once, at the end, with currentPageCount.
	 */
	public void bindLayout(){		
		if(tabletData!=null){
			this.currentTypeID=tabletData.getTypeId();
			this.currentSubTypeID=tabletData.getSubTypeId();
		    currentSubTypeName.setText(tabletData.getSubTypeName().toUpperCase());
		    loadTypesData();
			loadSubTypesData(tabletData.getSubtypes());		
			loadSlidersData(tabletData.getSliders());
			loadPublicationItems(tabletData.getPublicationItems());	
			loadPublicationItemIndicator(currentPageCount);
		}
	}
	

	/**
	 * Turns each publication type into a BasicListItem of ITEM_TYPE with id, name and icon URL,
	 * then rebuilds the type strip from them.
	 */
	private void loadTypesData() {
		ArrayList<BasicListItem>listItems=new ArrayList<BasicListItem>();
		PublicationType[] typeList=tabletData.getTypes();
		
		for(PublicationType publicationType : typeList){
			BasicListItem listItem=new BasicListItem();
			
			listItem.setId(publicationType.getId());
			listItem.setTitle(publicationType.getName());
			listItem.setIconURL(publicationType.getIconUrl());
			listItem.setItemType(BasicListItem.ITEM_TYPE);				
			
			listItems.add(listItem);
		}			
		createTypeListLayoout(listItems);
	}

	/**
	 * Builds subtype list items with icons decoded from app assets; a null list gives an empty
	 * list. For a non-empty list the last subtype becomes current. Outside the initial bind,
	 * paging is reset to page 1 and items for that subtype are requested.
	 */
	private void loadSubTypesData(ArrayList<PublicationSubType> subTypeList) {
		ArrayList<BasicListItem>listItems=new ArrayList<BasicListItem>();
		Bitmap bitmap=null;
		if(subTypeList!=null)
		for(PublicationSubType publicationSubType : subTypeList){
			BasicListItem listItem=new BasicListItem();
			
			listItem.setId(publicationSubType.getId());
			listItem.setTitle(publicationSubType.getName());
			listItem.setListShowType(publicationSubType.getListShowType());
			listItem.setSectionType(publicationSubType.getSectionType());
			listItem.setItemType(BasicListItem.ITEM_SUBTYPE);	

			// Null when the asset cannot be opened or decoded; the row then shows no bitmap.
			bitmap=getBitmapFromAsset(publicationSubType.getIconUrl());
			listItem.setIcon(bitmap);
			
			listItems.add(listItem);
		}	
		
		currentSubTypesList = listItems;
		
		if(subTypeList!=null && subTypeList.size()>0){	
		    currentSubTypeID=subTypeList.get(subTypeList.size()-1).getId();
		    createSubTypeListLayoout();
		    if(!isTabletInitialData){
		      page=1;
		      isNextData=false;
		      currentSubTypeName.setText(subTypeList.get(subTypeList.size()-1).getName());
		      startPublicationItemRequest();
		    }
		}
		
	}
	
	/**
	 * Builds a new pager adapter each call and binds the page indicator to the pager; bringToFront
	 * keeps the indicator layout drawn above the pager.
	 */
	private void loadSlidersData(Slider[] sliders){
		  SliderPagerAdapter adapter = new SliderPagerAdapter(sliders,this,
				  super.initiateImageLoaderConfiguration(),super.initiatiDisplayImageOptions());
		  sliderListPager.setAdapter(adapter);  
		  IPageIndicator sliderListIndicator=(IPageIndicator)findViewById(R.id.sliderListIndicator);
	      sliderListIndicator.setViewPager(sliderListPager);	
	      sliderIndicatorLayout.bringToFront();	      
	}
	
	/**
	 * Replaces the grid adapter with a new one over the given list and sets the click handler
	 * again on every call.
	 */
	private void loadPublicationItems(ArrayList<PublicationItem> publicationItems) {	
		if(!isTabletInitialData)
		   loadPublicationItemIndicator(currentPageCount);
		publicationItemAdapter=new PublicationItemGridAdapter (this,publicationItems,
				super.initiateImageLoaderConfiguration(),super.initiatiDisplayImageOptions());	
        gridView.setAdapter(publicationItemAdapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view,
                          int position, long id) {

            	    PublicationItemGridAdapter listAdapter=(PublicationItemGridAdapter)parent.getAdapter();
            	    // Looks the item up by position in the adapter's own list and opens its detail
            	    // screen with the item id.
            	    PublicationItem listItem=listAdapter.publicationItemList.get(position);
                    if(listItem!=null){
                      Intent myIntent = new Intent(ShopMainTabletActivity.this,PublicationItemDetailActivity.class);
                      myIntent.putExtra("publicationItemId",listItem.getId());
                      ShopMainTabletActivity.this.startActivity(myIntent);
                    }
              }
          });
	}
	
	/**
	 * Rebuilds both dot rows with one 10-pixel-high dot per page, tagged with its page number so
	 * that updateTopIndicator and updateBelowIndicator can find it later. For totalPage 3 and page
	 * 2 the dots are grey, white, grey. When page exceeds totalPage no dot gets a drawable, and a
	 * totalPage of 0 gives no dots.
	 */
	private void loadPublicationItemIndicator(int totalPage) {
		
		if(this.publicationItemsIndicatorLayoutTop!=null){
		  publicationItemsIndicatorLayoutTop.removeAllViewsInLayout();
		  for (int i = 1; i <= totalPage; i++) {
        	ImageView indicatorImage = new ImageView(this);
			indicatorImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 10));
			if(i!= page  && page <= totalPage)
		       indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_grey));
			else if(i== page  || (i== page && page > totalPage))
		       indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_white));
			indicatorImage.setTag("horizontalIndicatorTop"+i);
			publicationItemsIndicatorLayoutTop.addView(indicatorImage);
		  }
		}
		
		if(publicationItemsIndicatorLayoutBelow!=null){
			publicationItemsIndicatorLayoutBelow.removeAllViewsInLayout();
			for (int i = 1; i <= totalPage; i++) {
	        	ImageView indicatorImage = new ImageView(this);
				indicatorImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 10));
				if(i!= page  && page <= totalPage)
				   indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_grey));
				else if(i== page  || (i== page && page > totalPage))
			       indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_white));
				indicatorImage.setTag("horizontalIndicatorBelow"+i);
			    publicationItemsIndicatorLayoutBelow.addView(indicatorImage);
			  }
			}		
	}


    /**
     * Requests the subtypes of currentTypeID for tablet; the answer reaches loadSubTypesData
     * through RequestStatus.
     */
    private void startSubTypeRequest(){
    	showDialog(DIALOG_LOADING_PROGRESS);
  	    subTypeRequest = new AsyncHttpRequest<PublicationSubTypeModel>(PublicationSubTypeModel.class, null);
  	    subTypeRequest.putParameter("typeId",Integer.toString(currentTypeID));
  	    subTypeRequest.putParameter("isTablet",Boolean.toString(true));
  	    subTypeRequest.listener=this;
  	    subTypeRequest.currentContext=this;
	    subTypeRequest.execute(new String[] { "https://shop.example:8081/DataProvider/GetPublicationSubTypeByType" });  	
    }    

    /**
     * Requests the slider list for currentTypeID; only a successful answer is bound.
     */
    private void startSliderRequest(){
    	showDialog(DIALOG_LOADING_PROGRESS);
  	    sliderRequest = new AsyncHttpRequest<SliderModel>(SliderModel.class, null);
  	    sliderRequest.putParameter("partnerID", "YOUR_PARTNER_ID");
  	    sliderRequest.putParameter("typeId",Integer.toString(currentTypeID));
  	    sliderRequest.listener=this;
  	    sliderRequest.currentContext=this;
	    sliderRequest.execute(new String[] { "https://shop.example:8081/Publication/GetSliderList" });  	
    }
    
    /**
     * Reads page, currentTypeID, currentSubTypeID and the session key when the request is built,
     * so callers must set these first.
     */
    private void startPublicationItemRequest(){
    	showDialog(DIALOG_LOADING_PROGRESS);
  	    publicationItemRequest = new AsyncHttpRequest<PublicationItemModel>(PublicationItemModel.class, null);
  	    publicationItemRequest.putParameter("page",Integer.toString(page));
  	    publicationItemRequest.putParameter("rowperpage",Integer.toString(rowPerPageInGrid));
  	    publicationItemRequest.putParameter("sessionKey",currentSessionKey);
	    publicationItemRequest.putParameter("typeId",Integer.toString(currentTypeID));
	    publicationItemRequest.putParameter("subTypeId",Integer.toString(currentSubTypeID));
	    publicationItemRequest.listener=this;
	    publicationItemRequest.currentContext=this;
	    publicationItemRequest.execute(new String[] { "https://shop.example:8081/DataProvider/GetDatasByType" });    	
    }
    
	/**
	 * Has the signature of a click handler. It advances only while hasMoreItem holds and page is
	 * below currentPageCount. With 3 pages and page 1, dot 1 turns grey and dot 2 white, then page
	 * 2 is requested. hasMoreItem is recomputed only on a recount, and forward steps skip the
	 * recount.
	 */
	public void getNextPublicationItems(View v) {		
		if(hasMoreItem){
		    if(currentPageCount>1 && page<currentPageCount){
		    	isNextData=true;
			    updateTopIndicator(page,page+1);
			    page++;
			    startPublicationItemRequest();
		    }
		}
	}
	
	
	
	 /**
	  * Steps back one page; clearing isNextData makes the answer recount pages from the items
	  * returned.
	  */
	 public void getPreviousPublicationItems(View v){
	  	if(page>1){
	  		updateTopIndicator(page,page-1);
	  		page--;
	  		isNextData=false;
	 	    startPublicationItemRequest();
	  	}
	 }  
	 
	 
	 /**
	  * Updates the lower row first, then moves the white dot in the top row from fromPage to
	  * toPage; a row changes only when both dots are found by their tags.
	  */
	 private void updateTopIndicator(int fromPage, int toPage){		
		 updateBelowIndicator(fromPage,toPage);
		 ImageView toIndicatorImage= (ImageView)publicationItemsIndicatorLayoutTop.findViewWithTag("horizontalIndicatorTop"+toPage);
		 ImageView fromIndicatorImage= (ImageView)publicationItemsIndicatorLayoutTop.findViewWithTag("horizontalIndicatorTop"+fromPage);
		
		 if(fromIndicatorImage!=null && toIndicatorImage!=null)	{	 
		   fromIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_grey));
		   toIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_white));
		 }
	 }
	 
	 private void updateBelowIndicator(int fromPage, int toPage) {
		 ImageView toIndicatorImage= (ImageView)publicationItemsIndicatorLayoutBelow.findViewWithTag("horizontalIndicatorBelow"+toPage);
		 ImageView fromIndicatorImage= (ImageView)publicationItemsIndicatorLayoutBelow.findViewWithTag("horizontalIndicatorBelow"+fromPage);
		
		 if(fromIndicatorImage!=null && toIndicatorImage!=null)	{	 
		   fromIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_grey));
		   toIndicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_circle_white));
		 }		
	}


	/**
	 * Opens the full list for the current type and subtype, titled with the upper-cased name shown
	 * on screen.
	 */
	public void showAllPublicationsBySubtype(View v){
		 Intent myIntent = new Intent(this,ShopPublicationItemListActivity.class);
		 myIntent.putExtra("typeId", currentTypeID);
		 myIntent.putExtra("subTypeId", currentSubTypeID);
		 myIntent.putExtra("title", currentSubTypeName.getText().toString().toUpperCase());
		 startActivity(myIntent);		 
	}
	
	/**
	 * Clears the strip, adds one clickable row per type in list order and highlights the first.
	 */
	private void createTypeListLayoout(ArrayList<BasicListItem> listItems) {
		typeLinearLayout.removeAllViews();		
		LinearLayout linear;		
		int totalSize=listItems.size();
			for(int i=0;i<totalSize;i++){
				BasicListItem basicListItem=listItems.get(i);
				linear=addTypeDataToLayout(basicListItem,i,totalSize);
				linear.setClickable(true);
				typeLinearLayout.addView(linear);
		    }
			updateSelectedType(0,totalSize);
	}	
	
	private LinearLayout addTypeDataToLayout(final BasicListItem listItem,final int index, final int totalIndex) {
		// Each row gets a quarter of the strip's current width; for example, an 800-pixel strip
		// gives 200-pixel rows.
		int width=typeLinearLayout.getWidth();
		int rowWidth = width / 4;
		final ProgressBar spinner;
		final ImageView thumb_image;
		final TextView title;
		
		LinearLayout horizontalListRow = new LinearLayout(this);				
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(rowWidth, LayoutParams.MATCH_PARENT);
		horizontalListRow.setGravity(Gravity.CENTER_HORIZONTAL);
		horizontalListRow.setLayoutParams(linearParams);		
		horizontalListRow.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams imageViewLinearParams = new LinearLayout.LayoutParams(25, 40);
		imageViewLinearParams.setMargins(10, 5, 10, 0);
		
		thumb_image=new ImageView(this);	
		thumb_image.setLayoutParams(imageViewLinearParams);
		// The image and the title both carry the type id as their view id, which their click
		// handlers read back as the new currentTypeID.
		thumb_image.setId(listItem.getId());
		thumb_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageView image = (ImageView) v;
				if (image != null) {
					// Highlights the tapped row, then sends both the subtype and the slider
					// request; the subtype answer goes on to request grid items.
					currentTypeID = image.getId();
					updateSelectedType(index,totalIndex);
					startSubTypeRequest();
					startSliderRequest();
				}
			}
		});
		horizontalListRow.addView(thumb_image);
		
		spinner=new ProgressBar(this);
		spinner.setLayoutParams(new LayoutParams(10, 10));
		spinner.setVisibility(View.GONE);
		horizontalListRow.addView(spinner);	
		
		LinearLayout.LayoutParams textViewLinearParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		textViewLinearParams.setMargins(0, 5, 0, 0);
		
		title=new TextView(this);
		title.setTextColor(getResources().getColor(R.color.white1));
		title.setClickable(false);
		title.setId(listItem.getId());
		title.setTextSize(16);
		title.setLayoutParams(textViewLinearParams);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView) v;
				if (text != null) {
					currentTypeID = text.getId();
					updateSelectedType(index,totalIndex);
					startSubTypeRequest();
					startSliderRequest();
				}
			}
		});
		horizontalListRow.addView(title);
			
		DisplayImageOptions options=super.initiatiDisplayImageOptions();             
		ImageLoader imageLoader=ImageLoader.getInstance();
        // The shared loader is initialised with the base configuration before each row's image is
        // loaded.
        ImageLoader.getInstance().init(super.initiateImageLoaderConfiguration());       
		thumb_image.setTag(listItem.getIconURL());
		title.setText(listItem.getTitle().toUpperCase());
        
        // Rows with a blank icon URL use a resource id from the item instead of loading from the
        // network.
        if(StringFactory.isNotBlank(listItem.getIconURL())){
		    // The spinner replaces the image while the icon loads; on failure the launcher icon is
		    // shown instead.
		    imageLoader.displayImage(listItem.getIconURL(), thumb_image, options,  new ImageLoadingListener() {
			     @Override
			     public void onLoadingStarted() {
				    spinner.setVisibility(View.VISIBLE);
				    thumb_image.setVisibility(View.GONE);
			     }
			     @Override
			     public void onLoadingFailed(FailReason failReason) {
			    	spinner.setVisibility(View.GONE);
			    	thumb_image.setVisibility(View.VISIBLE);
			        thumb_image.setImageResource(R.drawable.ic_launcher);
			     }
			     @Override
			     public void onLoadingComplete(Bitmap loadedImage) {
				    spinner.setVisibility(View.GONE);
				    thumb_image.setVisibility(View.VISIBLE);
			     }
				 @Override
				 public void onLoadingCancelled() {	
				 }
			  });
        }
        else {
        	thumb_image.setImageResource(listItem.getIconResId());
        }
        return horizontalListRow;
	}	
	
	/**
	 * Walks the first totalTypeCount children of the strip, giving the selected index the selected
	 * background and all others the normal one; missing children are skipped.
	 */
	private void updateSelectedType(int selectedIndex, int totalTypeCount){
		int currentIndex=0;
		while(currentIndex<totalTypeCount){
			LinearLayout layout=(LinearLayout)typeLinearLayout.getChildAt(currentIndex);
			if(layout!=null){				
				layout.setBackgroundResource(currentIndex==selectedIndex? R.drawable.type_selected_samsung_background :
					                                               R.drawable.type_samsung_background);
			}
			currentIndex++;
		}
	}
	
    
    /**
     * Attaches the subtype adapter again and hands the arrow views to the list. With fewer than 5
     * subtypes both arrows are hidden; otherwise only the next arrow is shown to start.
     */
    private void createSubTypeListLayoout() {
    	 horizontalSubTypeListView.setAdapter(mAdapter);	 
    	 horizontalSubTypeListView.previousSubType=previousSubType;
    	 horizontalSubTypeListView.nextSubType=nextSubType;
    	 if(currentSubTypesList.size()<5){
    		 previousSubType.setVisibility(View.GONE);
             nextSubType.setVisibility(View.GONE);  
    	 }
    	 else{
    		 previousSubType.setVisibility(View.GONE);
    		 nextSubType.setVisibility(View.VISIBLE);  
    	 }
    }
	
    /**
     * Adapter over currentSubTypesList that builds a new row view for each position without
     * reusing convertView; getItem returns null and getItemId returns 0.
     */
    private BaseAdapter mAdapter=new BaseAdapter() {		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Display display = getWindowManager().getDefaultDisplay(); 
			DisplayMetrics outMetrics = new DisplayMetrics ();
			display.getMetrics(outMetrics);
			BasicListItem basicListItem=currentSubTypesList.get(position);
			LinearLayout line=  addSubTypeDataToLayout(basicListItem,position);
					
		    // The list's firstSubType and lastSubType keep a row only while it is the most
		    // recently built view; building any other position sets them to null.
		    if(position==0){
		    	horizontalSubTypeListView.firstSubType=line;
			}
			else horizontalSubTypeListView.firstSubType=null;
			if(position ==currentSubTypesList.size() -1) {			
			    horizontalSubTypeListView.lastSubType=line;
			}
			else horizontalSubTypeListView.lastSubType=null;
			return line;
		}
		
		@Override
		public long getItemId(int position) {
		   return 0;
		}
		
		@Override
		public Object getItem(int position) {
		   return null;
		}
		
		@Override
		public int getCount() {
		return currentSubTypesList.size();
	}
	};
	
	
	/**
	 * Row width is a quarter of the list width plus 30, and the thumbnail takes 20 percent of
	 * that; for example, a 770-pixel list gives 200-pixel rows and 40-pixel thumbnails.
	 */
	private LinearLayout addSubTypeDataToLayout(final BasicListItem listItem,final int position) {
		int width=horizontalSubTypeListView.getWidth()+30;
		int rowWidth = width / 4;
		final ProgressBar spinner;
		ImageView thumb_image;
		TextView title;
		
		LinearLayout horizontalListRow = new LinearLayout(this);
		horizontalListRow.setId(listItem.getId());
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(rowWidth, LayoutParams.MATCH_PARENT);
		linearParams.setMargins(10, 0, 0, 5);
		horizontalListRow.setGravity(Gravity.CENTER_HORIZONTAL);
		
		horizontalListRow.setMinimumWidth(rowWidth);
		horizontalListRow.setLayoutParams(linearParams);		
		horizontalListRow.setOrientation(LinearLayout.HORIZONTAL);
		horizontalListRow.setClickable(false);
		
		LinearLayout.LayoutParams  thumImageLinearParams = new LinearLayout.LayoutParams ((int) (rowWidth * 0.20), 35);		
		thumImageLinearParams.setMargins(0,0, 5, 0);
		
		thumb_image=new ImageView(this);	
		thumb_image.setLayoutParams(thumImageLinearParams);
		// The image's id is its position in currentSubTypesList, which its click handler uses to
		// fetch the item; the title carries the item itself as its tag.
		thumb_image.setId(position);
		thumb_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageView image = (ImageView) v;
				if (image != null){
				    int positionOfItem = image.getId();
				    BasicListItem currentItem=currentSubTypesList.get(positionOfItem);
				    subtypeItemClick(currentItem);
				}
			}
		});
		thumb_image.setVisibility(View.VISIBLE);
		thumb_image.setTag(listItem.getIconURL());
		thumb_image.setImageBitmap(listItem.getIcon());
		horizontalListRow.addView(thumb_image);

		spinner=new ProgressBar(this);
		spinner.setLayoutParams(new LayoutParams(10, 10));
		spinner.setVisibility(View.GONE);
		horizontalListRow.addView(spinner);		
		
		title=new TextView(this);
		title.setTextColor(getResources().getColor(R.color.black));
		title.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 35));
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTag(listItem);
		title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TextView text = (TextView) v;
				if (text != null) {
				    BasicListItem currentItem=(BasicListItem)text.getTag();
				    subtypeItemClick(currentItem);
				}
			}
		});		
		title.setText(listItem.getTitle());
		horizontalListRow.addView(title);
		
	    return horizontalListRow;
		
	}
	
    /**
     * Branches on the item's list show type. The publication-item type reloads the grid on this
     * screen from page 1; the campaign, category and publisher types open their own screens with
     * the extras below, and any other value does nothing.
     */
    public void subtypeItemClick(BasicListItem listItem){		    
	    if(listItem!=null){
		    int listShowType=listItem.getListShowType();
		    Intent myIntent = null;
		    // 1: publication list, 2: category list, 3: publisher list, 4: campaign list
		    if(listShowType==Constants.ListShowTypeCampaign){
		    	myIntent = new Intent(this,ShopCampaignListActivity.class); 
		    }
		    else if(listShowType==Constants.ListShowTypePublicationItem){
		    	page=1;
		    	isNextData=false;
		    	currentSubTypeID=listItem.getId();
		    	currentSubTypeName.setText(listItem.getTitle());
	    	    startPublicationItemRequest();
		    }
		    else if(listShowType==Constants.ListShowTypeCategory){
		    	myIntent = new Intent(this,ShopCategoryListActivity.class); 
			}	    				
		    else if(listShowType==Constants.ListShowTypePublisher){
		    	myIntent = new Intent(this,ShopPublisherListActivity.class); 
		    }
		   
		    if(myIntent!=null){
			    // The section type is passed as a string, while the ids are passed as ints.
			    myIntent.putExtra("sectionType",Integer.toString(listItem.getSectionType()));
			    myIntent.putExtra("subTypeId",listItem.getId());
			    myIntent.putExtra("typeId",currentTypeID);
			    myIntent.putExtra("title",listItem.getTitle());
			    startActivity(myIntent);
			}
	    }  
	}	
	
	/**
	 * Drops the first character of the path and opens the rest as an asset. Open or decode errors
	 * give null, but substring runs outside the try, so a null path throws to the caller.
	 */
	private Bitmap getBitmapFromAsset(String strName) {
	    AssetManager assetManager = getAssets();
	    String subStr=strName.substring(1);
	    Bitmap bitmap=null;
	    try {		 
	    	 InputStream istr = assetManager.open(subStr);
	         bitmap = BitmapFactory.decodeStream(istr);
	         istr.close();
	    }
	    catch(Exception e){}
	    
	    return bitmap;
	}


	/*  calculates the page count and whether more items are available */
	private void calculatePageCount(ArrayList<PublicationItem> publicationItems) {
	      // Examples with 8 rows per page: 5 items give 5/8+1 = 1 page; 12 give 12/8+1 = 2; 16
	      // give 16/8 = 2; 8 give 8/8+1 = 2, because an exact single page is excluded from the
	      // first branch; 0 give 0 pages.
	      currentPageCount=publicationItems.size()%rowPerPageInGrid==0 && publicationItems.size()!=rowPerPageInGrid? publicationItems.size()/rowPerPageInGrid : (publicationItems.size()/rowPerPageInGrid)+1;	
	      // With 2 pages counted and page 1, hasMoreItem becomes true, which enables
	      // getNextPublicationItems.
	      if(currentPageCount>page)
	        hasMoreItem=true;
	      else hasMoreItem=false;	 
	}
    
}
