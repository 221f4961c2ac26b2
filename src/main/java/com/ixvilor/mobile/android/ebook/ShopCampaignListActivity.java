/*
 * Lists the campaigns for a publication type and subtype fetched from the store server, and opens
 * the publication search list for the campaign the user taps. onCreate reads typeId and subTypeId
 * from the launching intent, shows a progress dialog and starts the request. RequestStatus fills
 * the list on success or shows the server's error message, and then dismisses the dialog. Tapping
 * a row passes the campaign id, the type id and the campaign name to
 * SearchPublicationItemListActivity.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.SingleLineListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.CampaignModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.SingleLineListItem;
import com.ixvilor.mobile.android.epub.entity.Campaign;

import java.util.ArrayList;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class ShopCampaignListActivity extends BaseActivity implements HttpRequestListener{

	private SingleLineListAdapter adapter;
	/**
	 * Both stay 0 when the intent carries no extras, and Bundle.getInt also returns 0 for a
	 * missing key, so the request then asks for type 0 and subtype 0.
	 */
	private int typeID = 0;
	private int subTypeID = 0;
	@InjectView(R.id.list) private ListView list;
	@InjectResource(R.string.loading) String loadingText;

	private AsyncHttpRequest<CampaignModel> campaignRequest;
	private ArrayList<Campaign> campaignData;
	/**
	 * Created in onCreate and dismissed both in RequestStatus and in onDestroy, which also covers
	 * leaving the screen before the response arrives.
	 */
	private ProgressDialog dialog;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	contentViewId = R.layout.activity_publisher_list;
    	currentActivity = this;
    	super.onCreate(savedInstanceState);

        dialog = new ProgressDialog(this);
		dialog.setMessage(loadingText);
        dialog.show();

		campaignRequest = new AsyncHttpRequest<CampaignModel>(CampaignModel.class, null);
        String title = getString(R.string.campaign_title);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {	
        	typeID = extras.getInt("typeId");
        	subTypeID = extras.getInt("subTypeId");
        }
        
        shopTitleText.setText(title);
        
        campaignRequest.putParameter("typeId", Integer.toString(typeID));
        campaignRequest.putParameter("subTypeId", Integer.toString(subTypeID));
        campaignRequest.putParameter("sessionKey",currentSessionKey);
        campaignRequest.putParameter("partnerId", "YOUR_PARTNER_ID");
        campaignRequest.listener = this;
        campaignRequest.currentContext = this;
        campaignRequest.execute(new String[] {"https://ebookstore.example:8081/DataProvider/GetDatasByType"});

    }

	@Override
	public void RequestStatus(Object model) {
		
        if(model instanceof CampaignModel){
        	
        	CampaignModel campaignModel = (CampaignModel)model;
        	
			if(campaignModel.getSuccess())
			{
				campaignData = campaignModel.getResultData();
				loadListData();

			}
			else{
				super.showErrorDialog(null, campaignModel.getErrorMessage(), false);
			}
			
        }
        // Runs for every callback, including a failed response, so the progress dialog also closes
        // after an error.
        dialog.dismiss();
	}


    @Override
    protected void onDestroy()
    {
    	// The pending request goes to the base helper for disposal before the activity is torn
    	// down.
    	disposeAsyncTask(campaignRequest);
    	dialog.dismiss();
    	super.onDestroy();

    }
	
    public void loadListData()
    {
        ArrayList<SingleLineListItem> listItems = new ArrayList<SingleLineListItem>();

        // Each campaign becomes one row in the same order, so a row's position indexes both
        // listItems and the adapter's list.
        for (Campaign campaign : campaignData)
        {
        	SingleLineListItem listItem = new SingleLineListItem();
        	listItem.setId(campaign.getId());
        	listItem.setListText(campaign.getName());

        	listItems.add(listItem);
        }
        
    	adapter = new SingleLineListAdapter(this, listItems);
        list.setAdapter(adapter);
        list.setOnItemClickListener(itemClickListener);

    }
    
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

    		SingleLineListAdapter listAdapter = (SingleLineListAdapter) parent.getAdapter();
    		// The row is looked up by position in the adapter's own list rather than through the
    		// id argument; the stored item holds the campaign id and name that are forwarded.
    		SingleLineListItem listItem = listAdapter.listItems.get(position);
    		
    		if(listItem != null)
    		{
            	Intent myIntent = new Intent(ShopCampaignListActivity.this, SearchPublicationItemListActivity.class); 
            	myIntent.putExtra("campaignId", listItem.getId());
            	myIntent.putExtra("typeId", typeID);
            	myIntent.putExtra("title", listItem.getListText());
            	ShopCampaignListActivity.this.startActivity(myIntent);
    		   	
        	}
        	            
        }
    };
    
}
