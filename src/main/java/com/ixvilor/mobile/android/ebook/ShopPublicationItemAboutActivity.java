/*
 * Shows the name, writer and description of a publication passed in through intent extras, with no
 * network call. The text appears only when both the description and the name are non-blank;
 * otherwise an error dialog reports that no data was found. The writer may be blank and is shown
 * as given.
 */
package com.ixvilor.mobile.android.ebook;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;

import roboguice.inject.InjectView;

public class ShopPublicationItemAboutActivity extends BaseActivity {

	@InjectView(R.id.publicationItemAboutLayout) private RelativeLayout publicationItemAboutLayout;
	@InjectView(R.id.publicationItemAboutText) private TextView publicationItemAboutText;
	@InjectView(R.id.publicationItemName) private TextView publicationItemName;
	@InjectView(R.id.publicationItemWriter) private TextView publicationItemWriter;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	
    	contentViewId = R.layout.activity_shop_publication_item_about;
    	currentActivity = this;
    	currentActivityItem = ShopMainActivity.class;
    	super.onCreate(savedInstanceState);

    	// Empty defaults are used when the intent has no extras, and they lead to the error dialog
    	// below.
    	String aboutText = "";
    	String writerName = ""; 
    	String publicationName = "";
    	shopTitleText.setText(R.string.previewTitle);
    	
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {	
        	aboutText = extras.getString("aboutText");
        	writerName = extras.getString("writerName");
        	publicationName = extras.getString("publicationItemName");
        }
        
        // The writer name is not checked, so a missing writer still shows the screen with an empty
        // writer line.
        if(StringFactory.isNotBlank(aboutText) && StringFactory.isNotBlank(publicationName))
        {
        	showDialog(DIALOG_LOADING_PROGRESS);
           	publicationItemName.setText(publicationName);
        	publicationItemWriter.setText(writerName);
        	publicationItemAboutText.setText(aboutText);
        	dismissDialog(DIALOG_LOADING_PROGRESS);
        	
        	// The layout becomes visible only after all three text fields are filled.
        	publicationItemAboutLayout.setVisibility(View.VISIBLE);
        	
        }
        else
        	super.showErrorDialog(null, getString(R.string.dataNotFound), true);
        
    }
   
}
