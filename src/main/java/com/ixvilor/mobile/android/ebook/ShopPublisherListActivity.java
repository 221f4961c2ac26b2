/*
 * Lists publishers for a type and subtype, loading further pages as the user scrolls to the end.
 * The activity is itself the scroll listener, keeping the last scroll positions in fields. Each
 * reply's publishers become single-line rows that are appended to one adapter. Tapping a row opens
 * the publication search list filtered by that publisher.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.SingleLineListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublisherModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.SingleLineListItem;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.Publisher;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Implementing OnScrollListener directly means the scroll state lives in this activity's fields
 * rather than in an anonymous listener.
 */
public class ShopPublisherListActivity extends BaseActivity implements HttpRequestListener, AbsListView.OnScrollListener{

	@InjectView(R.id.list) private ListView list;
    @InjectResource(R.string.loading) String loadingText;
			
	private AsyncHttpRequest<PublisherModel> request;
	/**
	 * Latest page of publishers only; loadListData turns it into rows and then no longer needs it.
	 */
	private ArrayList<Publisher> publisherData;

	private int typeID = 0;
	private int subTypeID = 0;
	private int page = 1;		
	private SingleLineListAdapter adapter;
	/**
	 * Becomes true when a later page has no publishers, which stops isScrollCompleted from
	 * fetching again.
	 */
	private boolean hasNoMoreData = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.contentViewId = R.layout.activity_publisher_list;
		this.currentActivity = this;
		this.currentActivityItem = ShopMainActivity.class;

		super.onCreate(savedInstanceState);

		String title = getString(R.string.shop_title);
		Bundle extras = getIntent().getExtras();

        if (extras != null) {
        	typeID = extras.getInt("typeId");
        	subTypeID = extras.getInt("subTypeId");
        	title = extras.getString("title");
        }
		shopTitleText.setText(title);
		this.getPublisherItems();
	}
	
	/**
	 * Only PublisherModel replies are handled, and the loading dialog is dismissed only in that
	 * branch; any other reply leaves it open.
	 */
	@Override
	public void RequestStatus(Object model) {
		PublisherModel publisherModel;
		if(model instanceof PublisherModel)
		{
			publisherModel = (PublisherModel)model;
			if(publisherModel.getSuccess())
			{
				publisherData = publisherModel.getResultData();
				loadListData();
			}else{
				super.showErrorDialog(null, publisherModel.getErrorMessage(), false);
			}
			dismissDialog(DIALOG_LOADING_PROGRESS);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position,  long id) {
	        SingleLineListAdapter listAdapter =  (SingleLineListAdapter)parent.getAdapter();
	        SingleLineListItem listItem =  listAdapter.listItems.get(position);
	        if(listItem!=null){
	        	Intent myIntent = new Intent(ShopPublisherListActivity.this, SearchPublicationItemListActivity.class);
	        	myIntent.putExtra("publisherId", listItem.getId());
	        	// The row text plus a fixed suffix becomes the title of the next screen.
	        	myIntent.putExtra("title", listItem.getListText() + " Eserleri");
	        	startActivity(myIntent);
	        }
	    }

	};
	
	
	/**
	 * Each publisher is copied into a row carrying its id and name. Null data shows a try-again
	 * dialog instead. The first page builds the adapter and attaches the listeners, and later
	 * pages are appended; an empty later page ends paging.
	 */
	public void loadListData()
	{
		ArrayList<SingleLineListItem> listItems =  new ArrayList<SingleLineListItem>();
		SingleLineListItem listItem;
		
		if(this.publisherData != null){
			for(Publisher publisher:this.publisherData)
			{
				listItem = new SingleLineListItem();
				listItem.setId(publisher.getId());
				listItem.setListText(publisher.getName());
				listItems.add(listItem);
			}
			
			if(this.adapter == null)
			{
				adapter = new SingleLineListAdapter(this, listItems);
				list.setAdapter(adapter);
				list.setOnItemClickListener(itemClickListener);
				list.setOnScrollListener(this);
			}else
			{
				if(listItems.size() == 0)
					hasNoMoreData = true;
				
				adapter.addMoreData(listItems);
			}
		}else{
			super.showTryAgainDialog(getString(R.string.warningTitle), getString(R.string.dataNotFound));
		}
	}
	

	/**
	 * Updated by onScroll and read by isScrollCompleted once scrolling goes idle.
	 */
	private int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;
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
	
	/**
	 * With 30 rows, 10 visible from row 19: 19+10=29 >= 29, so the next page loads unless
	 * hasNoMoreData is set. There is no check for a request in flight; getPublisherItems disposes
	 * the previous request instead.
	 */
	private void isScrollCompleted() {
	    if (this.currentVisibleItemCount > 0
	    		&& this.currentScrollState == SCROLL_STATE_IDLE
	    		&& this.currentFirstVisibleItem + this.currentVisibleItemCount >= this.totalItemCount-1
	            && !hasNoMoreData) {
			page++;
			getPublisherItems(); 
	    }
	}
	
	private void getPublisherItems()
	{
		showDialog(DIALOG_LOADING_PROGRESS);
		// Disposing before replacing keeps only the newest page request referenced.
		disposeAsyncTask(request);
		request = new AsyncHttpRequest<PublisherModel>(PublisherModel.class, null);
		request.putParameter("typeId", Integer.toString(typeID));
		request.putParameter("subTypeId", Integer.toString(subTypeID));
		request.putParameter("page", Integer.toString(page));
		// Tablets ask for a different page size from phones, using Constants.tabletRowperpage
		// instead of Constants.rowperpage.
		request.putParameter("rowperpage", isTablet()? Constants.tabletRowperpage : Constants.rowperpage);
		request.putParameter("sessionKey", currentSessionKey);
		
		request.listener = this;
		request.currentContext = this;
		request.execute(new String[]{"https://bookshop.example:8081/Publication/PublisherList"});
	}
	
	
}
