/*
 * Shop entry screen for phones. It fetches the publication types from the server, lists those that
 * have an icon and opens ShopSubCategoryActivity for the tapped type; tablets are sent to
 * ShopMainTabletActivity. The local publication database helper is opened in onResume and closed
 * in onPause, and onResume also restores a stored session when none is active. RequestStatus shows
 * the list and saves every received type through that helper, so it relies on the helper opened in
 * onResume. A search box starts a search when it loses focus with text in it.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.LazyListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationTypeModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.AsyncTask;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.entity.PublicationType;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class ShopMainActivity extends BaseActivity implements HttpRequestListener, AdapterView.OnItemClickListener{
	
	private LazyListAdapter adapter;
	private AsyncHttpRequest<PublicationTypeModel> request;
	private ArrayList<PublicationType> typeListData;
	
	private PublicationDbAdapter mDbHelper;
	String hashedusernmae;
	@InjectView(R.id.list) private ListView list;
	
	/**
	 * Only some layouts contain this search bar; when findViewById returns null, the search setup
	 * is skipped.
	 */
	private RelativeLayout searchRelativeLayout;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	contentViewId = R.layout.activity_shop_main;
		currentActivity = this;
		currentActivityItem = ShopMainActivity.class;
		
		// finish does not return from onCreate, so the rest of the setup below still runs for this
		// instance while the tablet screen is started.
		if(isTablet()){
			
			this.finish();
			Intent mainIntent = new Intent();
			mainIntent.setClass(this, ShopMainTabletActivity.class);
			startActivity(mainIntent);
		}
		
		super.onCreate(savedInstanceState);
        shopTitleText.setText(R.string.shop_title);
		
        // With no connection, no request is sent and no loading dialog is shown, and the list
        // stays empty.
        if(haveInternet(this)){
			
			showDialog(DIALOG_LOADING_PROGRESS); 

			// Cancels an earlier request that has not finished before replacing it.
			if(request != null && request.getStatus() != AsyncTask.Status.FINISHED){
				request.cancel(true);
			}

            request = new AsyncHttpRequest<PublicationTypeModel>(PublicationTypeModel.class,null);
            this.request.listener = this;
            this.request.currentContext = this;
            // Runs on the base class's threadPool executor instead of the task's default executor.
            this.request.executeOnExecutor(threadPool, new String[] {"https://ebookstore.example:8081/Publication/GetTypes"});

		}
        
        searchRelativeLayout = (RelativeLayout)findViewById(R.id.searchRelativeLayout);
        
        if(searchRelativeLayout != null){
        	
	    	searchRelativeLayout.setVisibility(View.VISIBLE);
	    	
	    	initalizeSearchToolbar();
        }
    }

    private void initalizeSearchToolbar(){
        // Searching starts when the keyword field loses focus
        final EditText searchText = (EditText)findViewById(R.id.searchKeyword);
        
        // A search starts when the field loses focus with non-blank text; blank input does
        // nothing.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus){
	        	 
	                if( v == searchText && !hasFocus){
	                	
	                	String query = searchText.getText().toString();
	                	
	    		    	if(StringFactory.isNotBlank(query)){
	    		    		
	    		    		searchActivity(query);
	    		    	}
	                }
            }
        });    	
        
	    searchText.setOnTouchListener(new View.OnTouchListener() {
	        // A touch makes the field focusable again, and returning false lets normal touch
	        // handling continue so the field can take focus.
	        public boolean onTouch(View view, MotionEvent motionEvent) {
	        	
	        	searchText.setFocusable(true);
	        	searchText.setFocusableInTouchMode(true);
	      
	        	return false;
	        }
	    });  	
    }
    
	@Override
    protected void onPause()
    {
		super.onPause();
		
        // The helper is closed on every pause and reopened in onResume, so code that uses
        // mDbHelper must run between the two.
        if(mDbHelper.isOpen())
        	mDbHelper.close();
        
    }
    
	@Override
    protected void onResume()
    {
		super.onResume();
		
        // The helper comes from getInstance on each resume and is opened only if it is currently
        // closed.
        mDbHelper = PublicationDbAdapter.getInstance(this);
        
        if(!mDbHelper.isOpen())
    		mDbHelper.open();
        
        try{
            // The stored session is loaded only when nobody is logged in and the session key is
            // empty; rememberedLogin then runs with the restored values.
            if(mDbHelper != null && !isSubscriberLogin && StringFactory.isEmpty(currentSessionKey))
            {	
            	currentSessionKey = getApplicationParameterValue(mDbHelper, "CurrentSessionKey");
            	currentUserName = getApplicationParameterValue(mDbHelper, "CurrentUserName");
            	currentUserId = getApplicationParameterValue(mDbHelper, "CurrentUserId");
            	currentUserPassword = getApplicationParameterValue(mDbHelper, "CurrentPassword");
            	currentUserTempData = getApplicationParameterValue(mDbHelper, "CurrentTempData");
            	
            	rememberedLogin();
            }
        
        }catch(Exception ex){
        	Log.e("ShopMainActivity", "exception", ex);
        	// A failed restore leaves the session key empty, so the condition above holds again on
        	// the next resume if no login has happened since.
        	currentSessionKey = "";
        }
    }
    
	@Override
	public void RequestStatus(Object model) {
		
		if(model instanceof PublicationTypeModel){
        	
			PublicationTypeModel publicationTypeModel = (PublicationTypeModel)model;
        	
			if(publicationTypeModel.getSuccess()){
				
				typeListData = publicationTypeModel.getResultData();
				loadListData();
				// Every received type is saved, including the ones loadListData leaves out because
				// they have a blank icon URL.
				super.saveAllPublicaitonTypes(typeListData, mDbHelper);
			}
			else{
	        	super.showTryAgainDialog(getString(R.string.warningTitle), publicationTypeModel.getErrorMessage());
			}
  
			// Dismissed only when the callback carries a PublicationTypeModel.
			dismissDialog(DIALOG_LOADING_PROGRESS);
        }
	}	

	@Override
    protected void onDestroy()
    {
		if(request != null && request.getStatus() != AsyncTask.Status.FINISHED)
			request.cancel(true);
		
    	super.onDestroy();
    }
    
    public void loadListData()
    {

        ArrayList<BasicListItem> listItems = new ArrayList<BasicListItem>();
        
        for (PublicationType publicationType : typeListData)
        {
        	// Types with a blank icon URL are skipped. For example, five types with one lacking an
        	// icon give four rows, and row positions follow this filtered list.
        	if(StringFactory.isNotBlank(publicationType.getIconUrl())){
	        	BasicListItem listItem = new BasicListItem();
	        	listItem.setId(publicationType.getId());
	        	listItem.setTitle(publicationType.getName());
	        	listItem.setIconURL(publicationType.getIconUrl());
	
	        	listItems.add(listItem);
        	}
        }
        
    	adapter = new LazyListAdapter(this, listItems, super.initiateImageLoaderConfiguration(),super.initiatiDisplayImageOptions());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		
		LazyListAdapter listAdapter = (LazyListAdapter) parent.getAdapter();
		BasicListItem listItem = listAdapter.basicListItems.get(position);
		
		if(listItem != null)
		{

	    	Intent myIntent = new Intent(ShopMainActivity.this, ShopSubCategoryActivity.class); 
	    	// The type id is passed under the key "typeID", together with the type's name as the
	    	// title.
	    	myIntent.putExtra("typeID", listItem.getId());
			myIntent.putExtra("title", listItem.getTitle());
			ShopMainActivity.this.startActivity(myIntent);
		    	
    	}
	}
}
