/*
 * Collects a detailed search by keyword, writer, interpreter and publisher, and opens the search
 * result list with the filled fields. The screen opens only when at least one field has text;
 * otherwise a warning dialog asks for the required fields.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;

public class SearchActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	contentViewId = R.layout.activity_search;
    	currentActivity = SearchActivity.this;
    	currentActivityItem = SearchActivity.class;
    	
        super.onCreate(savedInstanceState);
        
        shopTitleText.setText(R.string.searchTitle);
        
    }
    
    /**
     * Takes a View, the form of a click handler. It reads all four fields each time it runs.
     */
    public void detailedSearch(View v)
    {
    	EditText detailedSearchKeyword = ((EditText) findViewById(R.id.detailedSearchKeyword));
    	EditText detailedSearchWriter = ((EditText) findViewById(R.id.detailedSearchWriter));
    	EditText detailedSearchInterpreter = ((EditText) findViewById(R.id.detailedSearchInterpreter));
    	EditText detailedSearchPublisher = ((EditText) findViewById(R.id.detailedSearchPublisher));
    	
    	String keyword,writer,interpreter,publisher;
    	
    	keyword = detailedSearchKeyword.getText().toString();
    	writer = detailedSearchWriter.getText().toString();
    	interpreter = detailedSearchInterpreter.getText().toString();
    	publisher = detailedSearchPublisher.getText().toString();
    	
        Intent myIntent = new Intent(SearchActivity.this, SearchPublicationItemListActivity.class);
        
        // Only non-blank fields become extras, so the result screen receives just the filters the
        // user gave. Note the extra keys: the writer goes under authorName, the publisher under
        // publisherText and the interpreter under interpreters.
        if(StringFactory.isNotBlank(keyword)){
        	
        	myIntent.putExtra("itemText", keyword);
        }
        
        if(StringFactory.isNotBlank(writer)){
        	
        	myIntent.putExtra("authorName", writer);
        }
        
        if(StringFactory.isNotBlank(publisher)){
        	
        	myIntent.putExtra("publisherText", publisher);
        }
        
        if(StringFactory.isNotBlank(interpreter)){
        	
        	myIntent.putExtra("interpreters", interpreter);
        }
        
        // The title is always added, even when the search is refused below.
        myIntent.putExtra("title", getString(R.string.searchResutTitle));
        
        
    	// For example, with only the writer filled, the intent carries authorName and title and
    	// the result screen opens. With all four fields blank, the warning dialog is shown
    	// instead.
    	if (StringFactory.isNotBlank(keyword) || StringFactory.isNotBlank(writer)
    			|| StringFactory.isNotBlank(publisher) || StringFactory.isNotBlank(interpreter)) {
            
		      //Start operation
	        startActivity(myIntent);
        }
        else{
	           super.showErrorDialog(getString(R.string.warningTitle), getString(R.string.requiredFields), false);
        }
    	
    }
}
