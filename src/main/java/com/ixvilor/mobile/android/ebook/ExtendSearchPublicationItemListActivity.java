package com.ixvilor.mobile.android.ebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.PublicationItemListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationItemModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.AsyncTask;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Paged search results. The typeId, itemText, sectionType and title extras filter and label the
 * list, and each further page is appended when the list is scrolled to its end.
 */
public class ExtendSearchPublicationItemListActivity extends BaseActivity implements HttpRequestListener{

	@InjectView(R.id.list)
	private ListView list;
	private PublicationItemListAdapter adapter;
	private ArrayList<PublicationItem> publicaitonItems;
	private ProgressDialog dialog;
	private AsyncHttpRequest<PublicationItemModel> request;
	private int page = 1;
	private boolean hasNoMoreData = false;
	private int typeID = 0;
	private String itemText = "", sectionType = "";
	@InjectResource(R.string.loading)
	String loadingText;
	@InjectView(R.id.searchRelativeLayout)
	RelativeLayout searchRelativeLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate runs, so keep them above that call.
		contentViewId = R.layout.publication_item_list;
		currentActivity = ExtendSearchPublicationItemListActivity.this;
		super.onCreate(savedInstanceState);
		
		//Default title
		String title = getString(R.string.shop_title);
		
		Bundle extras = getIntent().getExtras();
				
		//Get the parameters.
		if(extras != null){
				
			// typeId is 0 when the extra is absent, and 0 means no type filter is sent.
			typeID = extras.getInt("typeId");
			itemText = extras.getString("itemText");
			sectionType = extras.getString("sectionType");
			// A missing title extra gives null here, which replaces the default shop title.
			title = extras.getString("title");
		}
		
		shopTitleText.setText(title);
		searchRelativeLayout.setVisibility(View.GONE);
		getPublicationItems();

	}

	//Get Publication Item List with HttpRequest
	public void getPublicationItems() {
		//Create ProgressDialog
		dialog = new ProgressDialog(ExtendSearchPublicationItemListActivity.this);
		dialog.setMessage(loadingText);
		dialog.show();
		//Dispose last Async Task
		disposeAsyncTask(request);
		//Create Async Task
		request = new AsyncHttpRequest<PublicationItemModel>(PublicationItemModel.class, null);
		//Add Parameter to URL
		request.putParameter("page",  Integer.toString(page));
		request.putParameter("rowperpage",  Constants.rowperpage);
		request.putParameter("sessionKey",  currentSessionKey);
		request.putParameter("partnerId",  "YOUR_PARTNER_ID");
		request.putParameter("temp",  createLoginInfo());
		
		//Set listener for request
		request.listener = this;
		//Set current activity
		request.currentContext = this;
		
		// Only positive type ids are sent; 0 leaves the search unfiltered by type.
		if(typeID > 0)
		{
			request.putParameter("typeId",  Integer.toString(typeID));
		}
		
		if(StringFactory.isNotBlank(itemText))
		{
			request.putParameter("itemText",  itemText);
		}
		
		if(StringFactory.isNotBlank(sectionType))
		{
			request.putParameter("sectionType",  sectionType);
		}
		//Send parameters and get result
		request.execute("https://ebookshop.example:8081/Publication/ExtendSearch");
	}
    
    /**
     * After load all publication from server.
     * this method work.
     */
	@Override
	public void RequestStatus(Object model)
	{
		if(model instanceof PublicationItemModel)
		{	
			PublicationItemModel publicationItemsModel = (PublicationItemModel) model;
			//If service call success then work
			if(publicationItemsModel.getSuccess())
			{
				publicaitonItems = publicationItemsModel.getResultData();
				//Load publication list to list
				loadListData();
				
			}
			else{
				//The page did not load: the next scroll asks for it again
				page--;
				//Show Error Message
				super.showErrorDialog(null, publicationItemsModel.getErrorMessage(),false);
			}
		}
		else
		{
			// A non-model result on the first page means nothing can be shown. On later pages the
			// page number is rolled back so the next scroll retries it.
			if (page == 1) {
				super.showErrorDialog(null, getString(R.string.dataNotFound),
						true);
			}
			else {
				page--;
			}
		}
		
		//Hide dialog because loading process done
		dialog.dismiss();
	}
    
    @Override
    protected void onDestroy() 
    {
        // The pending request is dropped before the dialog and the activity are torn down.
        disposeAsyncTask(request);
        dialog.dismiss();
        super.onDestroy();
    }
	
	
	/**
     * Populate item to list
     */
	public void loadListData() {
		//If adapter is null then work
	    if(adapter == null)
	    {
	    	//If no items were returned then show alert message
	    	if(publicaitonItems.size() == 0)
    	    {
	    		super.showErrorDialog(null, getString(R.string.dataNotFound),true);
    	    }
	    	else{
	    		//List initiate
	    		adapter = new PublicationItemListAdapter(this, publicaitonItems,super.initiateImageLoaderConfiguration(),super.initiatiDisplayImageOptions());
	    		// The adapter is created only from the first non-empty page. Later pages go
	    		// through addMoreData instead of replacing it.
	    		list.setAdapter(adapter);
	    	    //Set click listener for list items
	    	    list.setOnItemClickListener(publicationItemClickListener);
	    	    //Set scroll listener for list items
	    	    list.setOnScrollListener(onLstScroll);
	    	}
	    }
	    else
	    {//If adapter exists then work
	    	//An empty page ends the paging
	    	if(publicaitonItems.size() == 0)
	    		hasNoMoreData = true;
    	    //Add more publicationItem to adapter
    	    adapter.addMoreData(publicaitonItems);
	    }
	}
	
	//Click listener for list items
	 AdapterView.OnItemClickListener publicationItemClickListener = new AdapterView.OnItemClickListener() 
	    {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		    {
		    	//Get PublicationItem that clicked
		    	PublicationItemListAdapter listAdapter = (PublicationItemListAdapter)parent.getAdapter();
		    	// Positions index the adapter's own list, which grows as pages are appended.
		    	PublicationItem listItem = listAdapter.publicationItemList.get(position);
		    	
		    	//If listItem not null then work
		    	if(listItem != null)
		    	{
		    		//Go to publicationItemDetail activity
		    		Intent myIntent = new Intent(ExtendSearchPublicationItemListActivity.this, PublicationItemDetailActivity.class);
		    		//Send PublicationItem's id parameter  to publicationItemDetail activity
	                myIntent.putExtra("publicationItemId",listItem.getId());  
	                //Open the publicationItemDetail activity
	                startActivity(myIntent);
		    	}
		    }
	    };
	
	
	/**
	 * When the list stops scrolling then call this method
	 */
	AbsListView.OnScrollListener onLstScroll = new AbsListView.OnScrollListener()
	{

		// These hold the latest values from onScroll; isScrollCompleted compares them once
		// scrolling stops.
		private int currentFirstVisibleItem;
	    private int currentVisibleItemCount;
	    private int currentScrollState;
	    private int totalItemCount;
		
		@Override
		public void onScroll(AbsListView absListView, int pos, int itemsInList,int total) {
			currentFirstVisibleItem = pos;
            currentVisibleItemCount = itemsInList;
            totalItemCount = total;
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int scrollState) {
			this.currentScrollState = scrollState;
	        this.isScrollCompleted();
		}
		
		 /**
	     * Method to detect list stop scrolling
	     * Check current visible item's location, if listview at last item(item in +1)
	     * then run a new request to load next page, unless a page is still loading or the last
	     * page was empty.
	     */	    
	    private void isScrollCompleted() 
		{
		   // Example: first visible 15, visible 5, total 21 gives 15 + 5 = 20 >= 20, so the next
		   // page loads one row before the real end. The previous request must be FINISHED so that
		   // only one page loads at a time. Paging stops after an empty page.
		   if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && this.currentFirstVisibleItem + this.currentVisibleItemCount >= this.totalItemCount -1
				   && !hasNoMoreData && request.getStatus() == AsyncTask.Status.FINISHED) 
		   {
		        //The listview has reached the end
			   page++;
		       // page is already incremented here; a failed load decrements it again in
		       // RequestStatus.
		       getPublicationItems();
		   }
		}
	};
}
