/*
 * Lists publications page by page for either a publisher or a type and subtype, which the intent
 * extras choose. A scroll listener requests the next page only after the previous request has
 * finished and while more data is expected; a failed page rolls the counter back. Tapping a row
 * opens its detail screen. A search box launches a separate search when it loses focus while
 * holding text.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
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

public class ShopPublicationItemListActivity extends BaseActivity  implements HttpRequestListener {

	@InjectView(R.id.list) private ListView list;
	@InjectView(R.id.searchRelativeLayout) RelativeLayout searchRelativeLayout;
	
    @InjectResource(R.string.loading) String loadingText;
			
	private AsyncHttpRequest<PublicationItemModel> request;
	/**
	 * Holds only the latest page returned by the server; loadListData passes it to the adapter.
	 */
	private ArrayList<PublicationItem> publicaitonItems;

	/**
	 * One-based page index; it is raised before each fetch and lowered again when that fetch
	 * fails, so the same page is requested again later.
	 */
	private int page = 1;
	/**
	 * Set once a later page comes back empty; after that, scrolling never requests again.
	 */
	private boolean hasNoMoreData = false;
	private int typeID = 0;
	private int subTypeID = 0;
	/**
	 * These defaults apply only when there are no extras; otherwise Bundle.getString returns null
	 * for any key that is missing.
	 */
	private String publisherID = "";
	private String sectionType = "";
	private String sliderId = "";
	
	private PublicationItemListAdapter adapter;
 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.contentViewId = R.layout.publication_item_list;
		this.currentActivity = this;
		this.currentActivityItem = ShopMainActivity.class;

		super.onCreate(savedInstanceState);

		String title = getString(R.string.shop_title);
		Bundle extras = getIntent().getExtras();

        if (extras != null) {
        	typeID = extras.getInt("typeId");
        	subTypeID = extras.getInt("subTypeId");
        	publisherID = extras.getString("publisherId");
        	sectionType = extras.getString("sectionType");
        	title = extras.getString("title");
        	sliderId = extras.getString("sliderId");
        }
		shopTitleText.setText(title);
		
		// The first page is requested before the search field is set up; the list listeners are
		// attached only once that page loads.
		this.getPublicationItems();
		this.initalizeSearchField();
	}
	 
	private void initalizeSearchField(){
		searchRelativeLayout.setVisibility(RelativeLayout.VISIBLE);
		final EditText searchText = (EditText)findViewById(R.id.searchKeyword);
		searchText.setVisibility(EditText.VISIBLE);
		searchText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override public void onFocusChange(View v, boolean hasFocus) {
				// The search runs only when the box loses focus while holding non-blank text,
				// passing the section type and the type id as a string.
				if (v == searchText) {
					if(hasFocus){
					    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
					} else{
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
							
					    String query = searchText.getText().toString();
						if(StringFactory.isNotBlank(query))
							extendSearchActivity(query, sectionType, Integer.toString(typeID));
					}
				}
			}
		});
		
		// Returning false lets the default touch handling continue, so the field can gain focus
		// after being made focusable here.
		searchText.setOnTouchListener(new View.OnTouchListener() {
	      public boolean onTouch(View view, MotionEvent event) {
	    	  searchText.setFocusable(true);
	    	  searchText.setFocusableInTouchMode(true);
	    	  return false;
	      };
	    });
	}
	
	/**
	 * A publisher id switches the request to the search endpoint and drops the type filters.
	 * Otherwise type and subtype are sent, and a slider id is added only on tablets. The previous
	 * request is not disposed here, but the scroll listener waits for it to finish.
	 */
	public void getPublicationItems()
	{
		showDialog(DIALOG_LOADING_PROGRESS);
		request = new AsyncHttpRequest<PublicationItemModel>(PublicationItemModel.class, null);
		request.putParameter("page", Integer.toString(page));
		request.putParameter("rowperpage", Constants.rowperpage);
		request.putParameter("sessionKey", currentSessionKey);
		
		request.listener = this;
		request.currentContext = this;
		
		if(StringFactory.isNotBlank(publisherID))
		{
			request.putParameter("publisherId", publisherID);
			request.execute(new String[]{"https://bookshop.example:8081/Publication/Search"});	
		}else{
			request.putParameter("typeId", Integer.toString(typeID));
			request.putParameter("subTypeId", Integer.toString(subTypeID));
			if(isTablet() && StringFactory.isNotBlank(sliderId))
				request.putParameter("sliderId", sliderId);
			request.execute(new String[]{"https://bookshop.example:8081/DataProvider/GetDatasByType"});
		}
	}
	
	/**
	 * A failed model lowers the page counter and shows its error. Any other reply shows not-found
	 * on page 1 and just lowers the counter on later pages; for example, a failed page 3 leaves
	 * page at 2, so the next scroll asks for 3 again.
	 */
	@Override
	public void RequestStatus(Object model) {
		if(model instanceof PublicationItemModel)
		{
			PublicationItemModel publicationItemsModel = (PublicationItemModel)model;
			if(publicationItemsModel.getSuccess())
			{
				publicaitonItems = publicationItemsModel.getResultData();
				loadListData();
			}else{
				// The page did not load: the next scroll asks for it again
				page--;
				super.showErrorDialog(null, publicationItemsModel.getErrorMessage(), false);
			}	
		} else{
			if(page == 1){
				super.showErrorDialog(null, getString(R.string.dataNotFound), true);
			}else{
				page--;
			}
		}
		// The loading dialog is closed on every path, matching the one opened in
		// getPublicationItems.
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}
	
	@Override
	protected void onDestroy() {
		disposeAsyncTask(request);
		super.onDestroy();
	}

	/**
	 * The first page creates the adapter and attaches the click and scroll listeners. Later pages
	 * are appended, and an empty one ends paging. An empty first page does not set hasNoMoreData.
	 */
	public void loadListData()
	{
		if(this.adapter == null)
		{
			adapter = new PublicationItemListAdapter(this, publicaitonItems, super.initiateImageLoaderConfiguration(), super.initiatiDisplayImageOptions());
			list.setAdapter(adapter);
			list.setOnItemClickListener(publicationItemClickListener);
	        list.setOnScrollListener(onLstScroll);
		}else{
			if(publicaitonItems.size() == 0)
				hasNoMoreData = true;
			this.adapter.addMoreData(publicaitonItems);
		}
	}
	
	AbsListView.OnScrollListener onLstScroll = new AbsListView.OnScrollListener() {
		  private int currentFirstVisibleItem;
		  private int currentScrollState;
		  private int currentVisibleItemCount;
		  private int totalItemCount;
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			this.currentFirstVisibleItem = firstVisibleItem;
			this.currentVisibleItemCount = visibleItemCount;
			this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			this.currentScrollState = scrollState;
			this.isScrollCompleted();
		}
		
		// The same end-of-list test as the other lists, where visible rows reaching
		// totalItemCount-1 counts as the end, plus a check that the last request has finished, so
		// two pages never load at once.
		private void isScrollCompleted() {
		    if (this.currentVisibleItemCount > 0
		    		&& this.currentScrollState == SCROLL_STATE_IDLE
		    		&& this.currentFirstVisibleItem + this.currentVisibleItemCount >= this.totalItemCount-1
		    		&& !hasNoMoreData && request.getStatus() == AsyncTask.Status.FINISHED) {
		    	page++;
				getPublicationItems(); 
		    }
		}
		
	};
	
	AdapterView.OnItemClickListener publicationItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			PublicationItemListAdapter listAdapter =  (PublicationItemListAdapter)parent.getAdapter();
			// The row is looked up in the adapter's own list, so positions line up with what was
			// appended.
			PublicationItem listItem =  listAdapter.publicationItemList.get(pos);
			if(listItem!=null){
				Intent myIntent = new Intent(ShopPublicationItemListActivity.this, PublicationItemDetailActivity.class);
				myIntent.putExtra("publicationItemId", listItem.getId());
				startActivity(myIntent);
			}
		}
	};
}
