/*
 * Shows a paged list of publications that match the search criteria passed in the launching
 * intent. onCreate copies the extras into fields and calls getPublicationItems, which sends the
 * current page plus only the filters that are set. RequestStatus hands a successful result to
 * loadListData. On the first page loadListData builds the adapter and attaches the click and
 * scroll listeners; on later pages it appends the items. The scroll listener asks for the next
 * page once scrolling stops near the end. page, hasNoMoreData and request are shared across these
 * calls.
 */
package com.ixvilor.mobile.android.ebook;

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

public class SearchPublicationItemListActivity extends BaseActivity implements HttpRequestListener {

	@InjectView(R.id.list)
	private ListView list;

	private PublicationItemListAdapter adapter;
	private ArrayList<PublicationItem> publicaitonItems;
	private AsyncHttpRequest<PublicationItemModel> request;
	/**
	 * One-based page number. It is raised before each next-page fetch and lowered again when that
	 * fetch fails.
	 */
	private int page = 1;
	/**
	 * Set once a later page comes back empty, which stops any further scroll-triggered fetches.
	 */
	private boolean hasNoMoreData = false;
	/**
	 * Zero means no type filter, because only values above zero are sent.
	 */
	private int typeID = 0;
	private String publisherId = "";
	private String campaignId = "";
	private String itemText = "";
	/**
	 * Stays -1 without extras. If extras exist but lack the key, getInt gives 0; either value
	 * means no category filter.
	 */
	private int categoryId = -1;
	private String authorName = "";
	private String interpreters = "";
	private String publisherText = "";

	@InjectResource(R.string.loading)
	String loadingText;
	
	@InjectView(R.id.searchRelativeLayout)
	RelativeLayout searchRelativeLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		contentViewId = R.layout.publication_item_list;
		currentActivity = this;
		currentActivityItem = SearchActivity.class;
		// The injected views and shopTitleText are only used after this call.
		super.onCreate(savedInstanceState);
		String title = getString(R.string.shop_title); 
		Bundle extras = getIntent().getExtras();
		// If extras exist but a key is missing, Bundle returns 0 or null, so a missing "title"
		// leaves the title null rather than the shop title.
		if (extras != null) {
			typeID = extras.getInt("typeId");
			itemText = extras.getString("itemText");
			categoryId = extras.getInt("categoryId");
			authorName = extras.getString("authorName");
			interpreters= extras.getString("interpreters");
			publisherId = extras.getString("publisherId");
			publisherText = extras.getString("publisherText");
			campaignId = extras.getString("campaignId");
			title = extras.getString("title");
		}
		
		shopTitleText.setText(title);
		searchRelativeLayout.setVisibility(RelativeLayout.GONE);
		getPublicationItems();
	}
	
	public void getPublicationItems() {
		// The loading dialog opens for every page and is closed in RequestStatus. Any earlier
		// request is disposed before it is replaced.
		showDialog(DIALOG_LOADING_PROGRESS);
		disposeAsyncTask(request);
		this.request = new AsyncHttpRequest<PublicationItemModel>(
				PublicationItemModel.class, null);
		request.putParameter("page", Integer.toString(page));
		request.putParameter("rowperpage", Constants.rowperpage);
		request.putParameter("sessionKey", currentSessionKey);
		
		request.listener = this;
		request.currentContext = this;
		// Each filter is added only when set: numbers above zero and strings that are not blank.
		if (typeID > 0){
			request.putParameter("typeId", Integer.toString(typeID));
		}
		if (StringFactory.isNotBlank(itemText)){
			request.putParameter("itemText", itemText);
		}
		if (categoryId > 0){
			request.putParameter("categoryId", Integer.toString(categoryId));
		}
		if (StringFactory.isNotBlank(authorName)){
			request.putParameter("authorName", authorName);
		}
		if (StringFactory.isNotBlank(interpreters)){
			request.putParameter("interpreters", interpreters);
		}
		if (StringFactory.isNotBlank(publisherId)){
			request.putParameter("publisherId", publisherId);
		}
		if (StringFactory.isNotBlank(publisherText)){
			request.putParameter("publisherText", publisherText);
		}
		// A campaign id picks the campaign endpoint instead of search. The other set filters are
		// still sent with it.
		if (StringFactory.isNotBlank(campaignId)){
			request.putParameter("campaignId", campaignId);
			request.execute("https://bookstore.example:8081/Publication/CampaignPublications");
		}
		else {
			request.execute("https://bookstore.example:8081/Publication/Search");
		}
	}
	
	@Override
	public void RequestStatus(Object model) {
		if (model instanceof PublicationItemModel){
			PublicationItemModel publicationItemsModel = (PublicationItemModel) model;
			if (publicationItemsModel.getSuccess()){
				publicaitonItems = publicationItemsModel.getResultData();
				loadListData();
			}
			else{
				// The page did not load: the next scroll asks for it again
				page--;
				super.showErrorDialog(null, publicationItemsModel.getErrorMessage(), false);
			}
		}
		else{
			// A result of another type on page 1 shows the not-found dialog. On later pages it
			// only rolls the page back so the next scroll retries.
			if (page == 1){
				super.showErrorDialog(null, getString(R.string.dataNotFound), true);
			}
			else{
				page--;
			}
		}
		// Runs on every branch, so the dialog opened in getPublicationItems always closes.
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}

	@Override
	protected void onDestroy() {
		disposeAsyncTask(request);
		super.onDestroy();
	}
	
	/**
	 * Written by onScroll and read by isScrollCompleted when scrolling stops.
	 */
	private int currentFirstVisibleItem, currentVisibleItemCount, totalItemCount, currentScrollState;

	AbsListView.OnScrollListener onLstScroll = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			currentFirstVisibleItem = firstVisibleItem;
			currentVisibleItemCount = visibleItemCount;
			// Qualified because the parameter of the same name hides the field.
			SearchPublicationItemListActivity.this.totalItemCount = totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			currentScrollState = scrollState;
			isScrollCompleted();
		}
		
		// Loads the next page once scrolling stops near the end of the list, unless a page is still
		// loading or the last page was empty
		private void isScrollCompleted() {
	        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {

	            // Example: first visible item 10, 8 visible, 19 total gives 18 >= 18, so the next
	            // page loads. The FINISHED check blocks a second fetch while one is in flight.
	            if (currentFirstVisibleItem + currentVisibleItemCount >= totalItemCount - 1
	            		&& !hasNoMoreData && request.getStatus() == AsyncTask.Status.FINISHED) {
	            	page++;
	            	getPublicationItems();
	            }
	        }
	    }
	};

	public void loadListData() {
		// A null adapter marks the first load. If it is empty, the not-found dialog shows and no
		// scroll listener is attached, so paging never starts.
		if (adapter == null) {
			if (publicaitonItems.size() == 0) {
				super.showErrorDialog(null, getString(R.string.dataNotFound), true);
			} else {
				adapter = new PublicationItemListAdapter(this,
						publicaitonItems, super.initiateImageLoaderConfiguration(), 
						super.initiatiDisplayImageOptions());
				list.setAdapter(adapter);
				list.setOnItemClickListener(publicationItemClickListener);
				list.setOnScrollListener(onLstScroll);
			}
		} else {
			// An empty later page sets hasNoMoreData, and the empty list is still passed to
			// addMoreData.
			if (publicaitonItems.size() == 0)
				hasNoMoreData = true;
			adapter.addMoreData(publicaitonItems);
		}
	}

	AdapterView.OnItemClickListener publicationItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			PublicationItemListAdapter listAdapter = (PublicationItemListAdapter) parent
					.getAdapter();
			// The item is read from the adapter's own list, so the position covers every appended
			// page.
			PublicationItem listItem = listAdapter.publicationItemList.get(position);
			if (listItem != null) {
				Intent myIntent = new Intent(SearchPublicationItemListActivity.this,
						PublicationItemDetailActivity.class);
				myIntent.putExtra("publicationItemId", listItem.getId());
				SearchPublicationItemListActivity.this.startActivity(myIntent);
			}
		}
	};
}
