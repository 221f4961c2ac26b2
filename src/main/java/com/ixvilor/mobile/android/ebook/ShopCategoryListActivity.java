/*
 * Browses the category tree of a publication type one level at a time. onCreate reads typeId,
 * subTypeId, parentCategoryId and title from the intent and requests the children of
 * parentCategoryId. RequestStatus either lists those children or, when there are none, replaces
 * this screen with the publication list for that category. Tapping a category relaunches this same
 * activity with that category as the new parent, so each level is a separate instance on the back
 * stack. A failed request offers a try-again dialog.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.LazyListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.entity.CategoryModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.entity.Category;
import com.ixvilor.mobile.android.epub.entity.Constants;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class ShopCategoryListActivity extends BaseActivity implements HttpRequestListener{

	private LazyListAdapter adapter;
	private ArrayList<Category> categoryListData;
	/**
	 * 0 when no parentCategoryId extra is supplied. It is sent with the request and reused as the
	 * categoryId when the level turns out to be empty.
	 */
	private int parentCategoryId = 0;
	private int typeID = 0;
	
	@InjectView(R.id.list) private ListView list;
	private AsyncHttpRequest<CategoryModel> request;
	private String title;

	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
    	contentViewId = R.layout.activity_shop_category_list;
    	currentActivity = this;
    	currentActivityItem = ShopMainActivity.class;
    	super.onCreate(savedInstanceState);
    	int subTypeID = 0;
        title = getString(R.string.categoryListTitle);
        
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {	
        	typeID = extras.getInt("typeId");
        	subTypeID = extras.getInt("subTypeId");
        	parentCategoryId = extras.getInt("parentCategoryId");	
        	// Replaces the default title from resources; if the intent has extras but no title
        	// key, Bundle.getString gives null here.
        	title = extras.getString("title");
        }

        this.shopTitleText.setText(title);

        disposeAsyncTask(request);

		showDialog(DIALOG_LOADING_PROGRESS);

		request = new AsyncHttpRequest<CategoryModel>(CategoryModel.class, null);
        request.putParameter("typeId", Integer.toString(typeID));
        request.putParameter("subTypeId", Integer.toString(subTypeID));
        // Paging uses the fixed page and row count from Constants, so each request asks for that
        // one page of children.
        request.putParameter("page", Constants.page);
        request.putParameter("rowperpage", Constants.rowperpage);
        request.putParameter("sessionKey",currentSessionKey);
        request.putParameter("parentCategoryId", Integer.toString(parentCategoryId));
        request.listener = this;
        request.currentContext = this;
        request.execute(new String[] {"https://ebookstore.example:8081/DataProvider/GetDatasByType"});
        
    }


	@Override
	public void RequestStatus(Object model) {
		
        if(model instanceof CategoryModel){
        	
        	CategoryModel categoryModel = (CategoryModel)model;
        	
			if(categoryModel.getSuccess())
			{
				categoryListData = categoryModel.getResultData();
				
				// A null or empty result marks a leaf category. For example, an empty list for
				// parentCategoryId 42 finishes this screen and opens
				// SearchPublicationItemListActivity with categoryId 42 and the current title.
				if(categoryListData != null && categoryListData.size() > 0)
					loadListData();
				else{
					// No sub categories: show the publications of this category instead
				    Intent myIntent = new Intent(ShopCategoryListActivity.this, SearchPublicationItemListActivity.class);
				    // finish only marks the activity to close and the intent below is still
				    // started, so the publication list takes this screen's place instead of
				    // stacking above it.
				    this.finish();
				    myIntent.putExtra("categoryId", parentCategoryId);
					myIntent.putExtra("title", title);
								
					ShopCategoryListActivity.this.startActivity(myIntent);
				}
			}
			else{
	        	super.showTryAgainDialog(getString(R.string.warningTitle), categoryModel.getErrorMessage());
			}
        }
		// Dismissed for every callback, including the leaf redirect and the try-again case.
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}	


    @Override
    protected void onDestroy()
    {
    	disposeAsyncTask(request);
    	super.onDestroy();

    }
    
    public void loadListData()
    {
        ArrayList<BasicListItem> listItems = new ArrayList<BasicListItem>();

        for (Category category : categoryListData)
        {
        	BasicListItem listItem = new BasicListItem();
        	listItem.setId(category.getId());
        	listItem.setTitle(category.getName());
        	// Categories carry no icon URL here, so every row uses the same bundled book icon.
        	listItem.setIconResId(R.drawable.ic_book);

        	listItems.add(listItem);
        }
        
    	adapter = new LazyListAdapter(this, listItems, super.initiateImageLoaderConfiguration(), super.initiatiDisplayImageOptions());
        list.setAdapter(adapter);
        list.setOnItemClickListener(categoryClickListener);

        
    }

    
    AdapterView.OnItemClickListener categoryClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

    		LazyListAdapter listAdapter = (LazyListAdapter) parent.getAdapter();
    		BasicListItem listItem = listAdapter.basicListItems.get(position);
    		
    		if(listItem != null)
    		{

		    	// Reusing this activity's own intent keeps its other extras, such as typeId and
		    	// subTypeId. Overwriting parentCategoryId and title makes the new instance ask for
		    	// the tapped category's children.
		    	Intent myIntent = ShopCategoryListActivity.this.getIntent(); 
		    	myIntent.putExtra("typeID", typeID);
				myIntent.putExtra("parentCategoryId", listItem.getId());
				myIntent.putExtra("title", listItem.getTitle());

		    	ShopCategoryListActivity.this.startActivity(myIntent);
    		    	
        	}
        	            
        }

    };
}
