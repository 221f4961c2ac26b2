/*
 * Lists the user's purchased publications grouped by type, each with an item count, and opens the
 * shelf screen for a tapped type or a typed search keyword. With a connection it asks the server
 * for counts per type, shows them, and passes the types on to be saved through the database
 * helper. Without a connection it builds the same list from the local database, but only when a
 * user name is remembered. The helper is opened in onResume and closed in onPause, so code that
 * can run outside that window opens it itself. Both paths show the loading dialog first and
 * dismiss it once their result is handled.
 */
package com.ixvilor.mobile.android.ebook;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.LibraryListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationTypeModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.PublicationType;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class LibraryActivity extends BaseActivity implements HttpRequestListener, AdapterView.OnItemClickListener {

	@InjectView(R.id.list)
	private ListView list;
	/**
	 * Shared database helper from PublicationDbAdapter.getInstance. It is opened in onResume and
	 * closed in onPause.
	 */
	private PublicationDbAdapter mDbHelper;
	private LibraryListAdapter adapter;
	/**
	 * Owner key derived from the user name. It filters the per-type counts in offline mode and is
	 * set only on that path.
	 */
	private String dbOwner;
	private AsyncHttpRequest<PublicationTypeModel> request;
	/**
	 * Types shown in the list, filled either from the server reply or from the database cursor.
	 */
	private ArrayList<PublicationType> typeListData;
	
	@SuppressWarnings("deprecation")
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		
		contentViewId = R.layout.activity_library;
		currentActivity = LibraryActivity.this;
		currentActivityItem = LibraryActivity.class;
		super.onCreate(savedInstanceState);
		
        shopTitleText.setText(R.string.library_title);
        
        //check internet connection
        if(haveInternet(this)){

			// The search box is wired only when online, because the shelf screen it opens is
			// reached from here by keyword.
			initiailEditText();
			
	        request = new AsyncHttpRequest<PublicationTypeModel>(PublicationTypeModel.class, null);
	        //Set listener for request
	        request.listener = this;
	        //Set current activity
	        request.currentContext = this;
	        // Dismissed in RequestStatus once the server reply arrives, whatever its outcome.
	        showDialog(DIALOG_LOADING_PROGRESS);
		    //If user logged in then send session info
		    if(currentUser != null){
		    	// Session data is sent only for a logged-in user; otherwise the request goes out
		    	// without it.
		    	request.putParameter("sessionKey",  currentSessionKey);
		      	request.putParameter("temp", createLoginInfo());
		    }
		    //Send parameters and get result
		    request.execute("https://ebookshop.example:8081/Subscriber/PurchasedItemsCountsByType");
        }
        else
        {
        	// Offline with no remembered user name, nothing is loaded and no dialog is shown.
        	if(StringFactory.isNotBlank(currentUserName) )
        	{
        		showDialog(DIALOG_LOADING_PROGRESS);
        		
        		dbOwner = Utility.getPublicationItemOwner(currentUserName);
        		
        		// onCreate runs before onResume, so the helper may still be unset here; the method
        		// obtains and opens it itself.
        		loadTypesWithCountFromDB();
        	}
        }
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Closing here pairs with the open in onResume, so the database is open only while the
        // screen is in front.
        if (mDbHelper.isOpen()) {
        	mDbHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The instance is fetched again on each resume, because onPause closed it.
        mDbHelper = PublicationDbAdapter.getInstance(this);
        
        if(!mDbHelper.isOpen())
    	{
        	mDbHelper.open();
    	}
        
        try {
            // When the session key is empty and this is not a subscriber login, the session key
            // and user name are restored from stored application parameters.
            if (mDbHelper !=null && !this.isSubscriberLogin && StringFactory.isEmpty(currentSessionKey)) {
                currentSessionKey = this.getApplicationParameterValue(mDbHelper, "CurrentSessionKey");
                currentUserName = this.getApplicationParameterValue(mDbHelper, "CurrentUserName");
            }
		} catch (Exception ex) {
			Log.e("LibraryActivity", "exception", ex);
			// If reading the stored values fails, the session key is cleared, so the screen
			// behaves as logged out.
			currentSessionKey = "";
		}
    }
	
	private void initiailEditText(){
		
		final EditText searchText = (EditText) findViewById(R.id.searchKeyword);
		searchText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		
		// Gaining focus forces the soft keyboard open. Losing focus hides it and, if the text is
		// not blank, starts a keyword search. Focus loss is therefore what submits the search.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v == searchText) {
			        if (hasFocus) {
			             // Open keyboard
			        	InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	mgr.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
			        } else {
			            // Close keyboard
			        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			        	imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			        	
			        	String searchKeyword = searchText.getText().toString();
			        	
			        	if(StringFactory.isNotBlank(searchKeyword))
			        	{
			        		startRequest(searchKeyword);
			        	}
			        }
			    }
			}
		});
		
		// Touching the field makes it focusable again. Returning false lets the touch go on to
		// normal handling, so the field still takes focus and the listener above fires.
		searchText.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        // Make the field focusable when touched
		    	searchText.setFocusable(true);
		    	searchText.setFocusableInTouchMode(true);
		        return false;
		    }
		});
	}
	
	/**
	 * Opens the shelf screen with the keyword and a search-result title instead of a type id.
	 */
	private void startRequest(String searchKeyword)
	{
		//Go to the LibraryShelfActivity
    	Intent myIntent = new Intent(LibraryActivity.this, LibraryShelfActivity.class);
    	
    	myIntent.putExtra("searchKeyword", searchKeyword); 
        myIntent.putExtra("title", getString(R.string.searchResutTitle));
        //Start operation
        startActivity(myIntent);
	}
    
    /**
     * After load all publication types from server.
     * this method work.
     */
	@Override
	public void RequestStatus(Object model)
	{
		// Replies that are not a PublicationTypeModel show nothing to the user, yet the dialog
		// below is still dismissed.
		if(model instanceof PublicationTypeModel)
		{
			PublicationTypeModel publicationTypeModel = (PublicationTypeModel) model;
			//If service call success then work
			if(publicationTypeModel.getSuccess())
			{
				//Get item list
				typeListData = publicationTypeModel.getResultData();
				//Load publication list to list
				loadListData();
				
				// Runs after the list is built, so the screen fills before the types are saved
				// with the helper opened in onResume.
				super.saveAllPublicaitonTypes(typeListData,mDbHelper);
			}
			else{
				//Show Error Message
				super.showErrorDialog(null, publicationTypeModel.getErrorMessage(),false);
			}
		}
		//Hide dialog because loading process done
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}
    
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
    }
	
	
	/**
     * Populate item to list
     */
	public void loadListData() {
		//Pass to adapter -> rawData, application and ImageLoader.config
		LibraryListAdapter.setTablet(super.isTablet());
	    // A new adapter is built on every load, replacing any earlier list rather than adding to
	    // it.
	    adapter = new LibraryListAdapter(this,typeListData,super.initiateImageLoaderConfiguration(),super.initiatiDisplayImageOptions());
	    list.setAdapter(adapter);
	    //Set click listener for list items
	    list.setOnItemClickListener(this);
		// Checks the counts only after the list is set, so a warning dialog appears on top of the
		// list.
		checkTotalCount();
	}
	
	/**
	 * Sums the counts of all types. For counts 2, 0 and 3 the total is 5 and nothing is shown.
	 * With a user or session key and a total of 0, a "no library items" warning appears. With
	 * neither, the login-required dialog is shown whatever the total.
	 */
	public void checkTotalCount(){
		int total = 0;
		
		for (PublicationType t: typeListData) {
			total = total + t.getCount();
		}
		
		if(currentUser != null || StringFactory.isNotBlank(currentSessionKey)){
			 if(total == 0){
				 this.showErrorDialog(this.getString(R.string.warningTitle), this.getString(R.string.libraryItemNotFound),false);
			 }
		}
		else{
			this.showDialog(DIALOG_LOGIN_REQUIRED);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
    	//Get PublicationType that clicked
    	LibraryListAdapter listAdapter = (LibraryListAdapter)arg0.getAdapter();
    	
    	// Guards against a position beyond the adapter's type list, for example a footer row.
    	if(position < listAdapter.publicationTypes.size())
    	{
	    	PublicationType listItem = listAdapter.publicationTypes.get(position);
	    	
	    	if(listItem != null)
	    	{
	    		//Go to the LibraryShelfActivity
	    		final Intent myIntent = new Intent(LibraryActivity.this, LibraryShelfActivity.class);
	    		//Send PublicationType's id parameter  to LibraryShelfActivity
                myIntent.putExtra("typeID",listItem.getId()); 

               Handler handler = new Handler();

                // The shelf screen opens after a 1000 ms delay instead of at once.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        //Open the LibraryShelfActivity
                        startActivity(myIntent);
                    }
                }, 1000);
	    	}
    	}
	}
	
    /**
     * Builds the type list from the local database, setting each type's count for the current
     * owner. It always ends by dismissing the loading dialog shown in onCreate.
     */
    private void loadTypesWithCountFromDB(){
    	typeListData = new ArrayList<PublicationType>();
    	
       	// Obtains and opens the helper when called before onResume has done so.
       	if(mDbHelper == null)
       	{
       		mDbHelper = PublicationDbAdapter.getInstance(this);
       	}
       	
       	if(!mDbHelper.isOpen())
       	{
       		mDbHelper.open();
       	}
       	
        if(mDbHelper != null && StringFactory.isNotBlank(currentUserName))
        {           
            	//Get collection type
        	Cursor typesCursor = mDbHelper.fetchAllPublicationTypes();
        	
            if(typesCursor != null)
            {
            	//If collection count gt 0 (zero) then work
            	if(typesCursor.getCount() > 0)
            	{
            		//While to get collection
	            	while (typesCursor.moveToNext()) {
	            		// Columns are looked up by name on every row; the long id is cast to int
	            		// below.
	            		long id = typesCursor.getLong(typesCursor.getColumnIndex("ItemId"));
                        String name = typesCursor.getString(typesCursor.getColumnIndex("Name"));
                        String urlPath = typesCursor.getString(typesCursor.getColumnIndex("IconUrl"));
                        String logoPath = typesCursor.getString(typesCursor.getColumnIndex("IconPath"));
                        
                    	PublicationType type = new PublicationType();
                    	type.setId((int) id);
                    	// One count query per type row, filtered by dbOwner.
                    	type.setCount(getPublicationItemCountByType(id));
                    	type.setName(name);
                    	type.setIconUrl(urlPath);
                    	type.setIconPath(logoPath);
                    	typeListData.add(type);
	            	}
            	}
            	
            	//Close collection cursor
            	if(!typesCursor.isClosed())
            	{
            		// The cursor is closed once all rows are read, even when it had none.
            		typesCursor.close();
            	}
            }
            
            // With no types in the database the list is left unset and no empty-library warning
            // appears.
            if(typeListData.size() > 0)
            {
            	this.loadListData();
            }
        }
    	
		dismissDialog(DIALOG_LOADING_PROGRESS);
    }
    
    /**
     * Narrows the long count from the helper to int.
     */
    private int getPublicationItemCountByType(long typeID){
    	return (int) mDbHelper.fetchPublicationCountByTypeId(typeID,dbOwner);
    }

}
