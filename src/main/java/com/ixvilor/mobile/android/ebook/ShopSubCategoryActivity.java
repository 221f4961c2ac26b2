/*
 * Shows the sub-types of one shop publication type as an image list and opens the screen that
 * matches the tapped entry. onCreate reads typeID and title from the intent and, when online,
 * sends an AsyncHttpRequest with this activity as listener. The reply arrives in RequestStatus,
 * which stores the result in typeListData and calls loadListData to build a LazyListAdapter. The
 * item click listener then reads the tapped item back from that adapter. A search box runs
 * searchActivity with its text when it loses focus, if the text is not blank.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.LazyListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationSubTypeModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.PublicationSubType;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ShopSubCategoryActivity extends BaseActivity implements
		HttpRequestListener 
{
	/**
	 * Request for the sub-type list; its listener and context are this activity, so the reply is
	 * delivered to RequestStatus.
	 */
	private AsyncHttpRequest<PublicationSubTypeModel> request;
	/**
	 * Null until a successful reply arrives, so loadListData must only run after RequestStatus has
	 * set it, or the loop over it fails.
	 */
	private ArrayList<PublicationSubType> typeListData;
	private LazyListAdapter adapter;

	@InjectView(R.id.list) private ListView list;
	@InjectView(R.id.searchRelativeLayout) RelativeLayout searchRelativeLayout;
	@InjectResource(R.string.unknownExceptionTitle) String unknownExceptionTitle;
	@InjectResource(R.string.loading) String loadingText;
	
	/**
	 * Stays 0 when the intent has no extras; it is sent as the typeId parameter and forwarded as
	 * typeId to whichever screen is opened next.
	 */
	private int typeID = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// These are assigned before super.onCreate, so they already hold this screen's values when
		// the base onCreate runs.
		contentViewId = R.layout.activity_shop_sub_category;
		currentActivity = this;
		currentActivityItem = ShopMainActivity.class;
				
		super.onCreate(savedInstanceState);
		
		// Without extras the title stays the generic shop title and typeID stays 0; getInt also
		// gives 0 if the key is absent.
		Bundle bundle = this.getIntent().getExtras();
		String title = getString(R.string.shop_title);
		if(bundle != null)
		{
			typeID = bundle.getInt("typeID");
			title = bundle.getString("title");
		}
				
		shopTitleText.setText(title);
		

        // Offline, no request is sent and the list stays empty, but the search box below is still
        // set up.
        if(haveInternet(this))
        {
            // The loading dialog is dismissed in RequestStatus, but only when the reply is a
            // PublicationSubTypeModel.
            showDialog(DIALOG_LOADING_PROGRESS);
            request = new AsyncHttpRequest<PublicationSubTypeModel>(PublicationSubTypeModel.class, null);
            // The id travels as text, e.g. typeID 5 is sent as typeId=5.
            request.putParameter("typeId", Integer.toString(typeID));
            request.listener = this;
            request.currentContext = this;
            request.execute("https://shop.example:8081/DataProvider/GetPublicationSubTypeByType");
        }
        
        searchRelativeLayout.setVisibility(View.VISIBLE);
        final EditText searchText = (EditText) findViewById(R.id.searchKeyword);
        searchText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        // Gaining focus forces the soft keyboard open; losing focus closes it and treats the typed
        // text as a finished search.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				if(v == searchText)
		        {
		        	if(hasFocus)
		        	{
		        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        		imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
		        	}
		        	else
		        	{
		        		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        		imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			        
		        		// arama
		        		String queryMessage = searchText.getText().toString();
		        		// Empty or blank input closes the keyboard without starting a search.
		        		if(StringFactory.isNotBlank(queryMessage))
		        		{
		        			searchActivity(queryMessage);
		        		}
		        	}
		        }
			}
        	
        });
        
        // Focusability is turned back on at each touch; returning false leaves the touch for the
        // EditText to handle as usual.
        searchText.setOnTouchListener(new View.OnTouchListener() 
        {
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				searchText.setFocusable(true);
				searchText.setFocusableInTouchMode(true);
				return false;
			}
        });
	}

	@Override
	public void RequestStatus(Object model) 
	{
		// Replies of any other type are ignored, and the loading dialog then stays open.
		if(model instanceof PublicationSubTypeModel)
        {
        	PublicationSubTypeModel publicationSubTypeModel = (PublicationSubTypeModel) model;
        	
        	if(publicationSubTypeModel.getSuccess())
        	{
        		typeListData = publicationSubTypeModel.getResultData();
        		loadListData();
        	}
        	else
        	{
        		// hata mesaji göster 
        		super.showErrorDialog(null, publicationSubTypeModel.getErrorMessage(), false);
        	}
        	// Runs after both the success and the error branch, so the dialog closes either way.
        	dismissDialog(DIALOG_LOADING_PROGRESS);
        }
		
	}

	@Override 
	protected void onDestroy() 
	{
		super.onDestroy();
	}
	
	/**
	 * Listeleme için datayı viewa yükler
	 */
	public void loadListData()
	{
		// Each PublicationSubType is copied field by field into a BasicListItem, keeping the
		// server's order, so row position equals index in typeListData.
		ArrayList<BasicListItem> listItems = new ArrayList<BasicListItem>();
		for(PublicationSubType publicationSubType : typeListData)
		{
			BasicListItem listItem = new BasicListItem();
			listItem.setId(publicationSubType.getId());
			listItem.setTitle(publicationSubType.getName());
			listItem.setIconURL(publicationSubType.getIconUrl());
			listItem.setListShowType(publicationSubType.getListShowType());
			listItem.setSectionType(publicationSubType.getSectionType());
			listItems.add(listItem);
		}
		
		// A new adapter is built on every call; its constructor also initialises the shared
		// ImageLoader with the given configuration.
		adapter = new LazyListAdapter(this, listItems, super.initiateImageLoaderConfiguration(), super.initiatiDisplayImageOptions()); 

		list.setAdapter(adapter);
		list.setOnItemClickListener(publicationSubTypeClickListener);
	}
	
	/**
	 * Maps the tapped row's listShowType to one of four shop screens; any other value opens
	 * nothing. Example: an item whose type equals ListShowTypePublisher opens
	 * ShopPublisherListActivity with that item's id as subTypeId.
	 */
	AdapterView.OnItemClickListener publicationSubTypeClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			LazyListAdapter listAdapter = (LazyListAdapter) parent.getAdapter();
			// Reads the item from the adapter's public list by position, which matches the order
			// loadListData built it in.
			BasicListItem listItem = listAdapter.basicListItems.get(position);
			Intent myIntent = null;
			
			if(listItem != null)
			{
				int listShowType = listItem.getListShowType();
				if(listShowType == Constants.ListShowTypePublicationItem)
				{
					myIntent = new Intent(ShopSubCategoryActivity.this, ShopPublicationItemListActivity.class);
				}
				else if(listShowType == Constants.ListShowTypePublisher)
				{
					myIntent = new Intent(ShopSubCategoryActivity.this, ShopPublisherListActivity.class);
				}
				else if(listShowType == Constants.ListShowTypeCategory)
				{
					myIntent = new Intent(ShopSubCategoryActivity.this, ShopCategoryListActivity.class);
				}
				else if(listShowType == Constants.ListShowTypeCampaign)
				{
					myIntent = new Intent(ShopSubCategoryActivity.this, ShopCampaignListActivity.class);
				}
				if(myIntent != null)
				{
					// sectionType is sent as a String while subTypeId and typeId keep their own
					// types, so the receiving screen must read each with the matching getter.
					myIntent.putExtra("sectionType", Integer.toString(listItem.getSectionType()));
					myIntent.putExtra("subTypeId", listItem.getId());
					myIntent.putExtra("typeId", typeID);
					myIntent.putExtra("title", listItem.getTitle());
					ShopSubCategoryActivity.this.startActivity(myIntent);
				}
			}
		}
	};
	
}
