/*
 * A base activity that the app's screens extend to get a shared footer of four navigation buttons,
 * common dialogs, network and screen-size checks, and helpers for application-parameter and
 * publication-type records in a database adapter. Subclasses must set contentViewId,
 * currentActivity and currentActivityItem before calling onCreate here. onCreate inflates
 * contentViewId, uses currentActivity for the connectivity check and dialogs, and compares
 * currentActivityItem to choose the footer button to highlight. Session, update and campaign state
 * are public static fields, so every activity in the process reads and writes the same values.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.factory.AsyncTask;
import com.ixvilor.mobile.android.epub.bussiness.factory.DownloadItemUtility;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.PublicationType;
import com.ixvilor.mobile.android.epub.entity.Subscriber;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

public class BaseActivity extends RoboActivity {

    public AsyncHttpRequest<?> request;
    /**
     * Built in onCreate with 2 core threads, at most 5 threads and a 10-second keep-alive, backed
     * by queue. Under ThreadPoolExecutor rules, threads beyond the 2 core ones start only when the
     * 5-slot queue is full. So with 5 threads busy and 5 tasks queued, the 11th concurrent
     * submission is rejected with the default abort policy.
     */
    public ThreadPoolExecutor threadPool = null;
    final ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(
            5);

    /**
     * Context used to build every intent and dialog here, so it must be non-null before onCreate
     * runs; it is assigned by subclasses or setActivity.
     */
    protected Context currentActivity;
    /**
     * Compared by identity against screen classes: it skips the offline dialog for LibraryActivity
     * and picks which footer button checkSelectedFooter highlights.
     */
    protected Class<?> currentActivityItem;
    /**
     * Layout passed to setContentView; it must contain the four footer buttons, because onCreate
     * sets their listeners unconditionally.
     */
    protected int contentViewId;
    
    @InjectResource(R.string.exceptionTitle)
    public String exceptionTitle;
    
    /**
     * Title used by the error and try-again dialogs when the caller passes a blank title.
     */
    @InjectResource(R.string.unknownExceptionTitle)
    public String unknownExceptionTitle;
    
    @InjectResource(R.string.networkCheckMessage)
    public String networkCheckMessage;
    
    /**
     * The footer buttons are injected from the layout in contentViewId, and all four share
     * footerOnClickListener.
     */
    @InjectView(R.id.libraryButton)
    Button libraryButton;
    
    @InjectView(R.id.shopButton)
    Button shopButton;
    
    @InjectView(R.id.extendedSearchButton)
    Button extendedSearchButton;
    
    @InjectView(R.id.settingButton)
    Button settingButton;
    
    @InjectView(R.id.shopTitleText)
    TextView shopTitleText;
    
    /**
     * Message for the loading and download progress dialogs.
     */
    @InjectResource(R.string.loading)
    String loadingText;

    @InjectResource(R.string.ok_button)
    String ok_button;
    
    /**
     * STATIC VARIABLES
     */
    public static boolean isShownCampaign = false;

    /**
     * checkUpdate shows the update prompt only when this flag is set and updateUrl is not blank;
     * the OK button opens updateUrl in a viewer.
     */
    public static boolean isNeedUpdate = false;
    public static String updateUrl = "";
    
    /**
     * Process-wide session values shared by all screens: rememberedLogin reads the name and
     * password, and createLoginInfo returns the temp data.
     */
    public static String currentSessionKey = "";
    public static String currentUserName = "";
    public static String currentUserPassword = "";
    public static String currentUserId = "";
    public static String currentUserTempData = "";
    public static boolean isSubscriberLogin = false;
    
    /**
     * Source of the campaign figures in showCampaign; while it is null, no campaign dialog
     * appears.
     */
    public static Subscriber currentUser;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// On API level 10 and below, the title bar is removed; requestWindowFeature must run
    	// before setContentView, or Android throws.
    	if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.GINGERBREAD_MR1){
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	}
        
        // RoboGuice fills the @InjectView fields when the content view is set, so the footer
        // buttons are null until this line has run.
        setContentView(contentViewId);
        
        // Keeps the soft keyboard hidden when the screen opens, even if a text field takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        libraryButton.setOnClickListener(footerOnClickListener);
        shopButton.setOnClickListener(footerOnClickListener);
        extendedSearchButton.setOnClickListener(footerOnClickListener);
        settingButton.setOnClickListener(footerOnClickListener);
        
        // Every screen except the library warns when no network is connected.
        if(!haveInternet(currentActivity)){
        	if(currentActivityItem!=LibraryActivity.class){
        		showNoConnectionDialog(currentActivity);
        	}
        }
   
        // These run on every onCreate: the update prompt each time the flag is set, and the
        // campaign dialog at most once per process.
        checkUpdate();
        showCampaign();
        checkSelectedFooter();
        
        // A new pool is created on each onCreate, and it draws on the queue field of this
        // instance.
        threadPool = new ThreadPoolExecutor(2, 5, 10, TimeUnit.SECONDS, queue);

        getScreenHeightDp();
    }
	
	 @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_info, menu);
        return true;
    }
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		
	}
	
 	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Every menu item opens AboutApplicationActivity whatever its id, with a slide-up
		// transition, and then falls through to the default handling.
		Intent i = new Intent(currentActivity, AboutApplicationActivity.class);
        currentActivity.startActivity(i);
        overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_top);
			
		return super.onMenuItemSelected(featureId, item);
	}

    /**
     * Ids for showDialog that onCreateDialog switches on; no id here has the value 2.
     */
    static public final int DIALOG_DOWNLOAD_PROGRESS = 0;
    static public final int DIALOG_LOADING_PROGRESS = 1;
    static public final int DIALOG_TRANSFERRINGDATABASE_PROGRESS = 3;
    static public final int DIALOG_SHOW_CAMPAIGN = 4;
    static public final int DIALOG_LOGIN_REQUIRED = 5;
    static public final int DIALOG_DELETING_PROGRESS = 6;

    @Override
    protected Dialog onCreateDialog(int id) {
         Dialog dialog = null;
        
        ProgressDialog downloadProgressDialog = new ProgressDialog(this);
        ProgressDialog progressDialog = new ProgressDialog(this);

        switch (id) {
        // A horizontal bar that the user cannot cancel; the caller must drive its progress and
        // dismiss it.
        case DIALOG_DOWNLOAD_PROGRESS: // we set this to 0
            downloadProgressDialog.setMessage(loadingText);
            downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadProgressDialog.setCancelable(false);
            downloadProgressDialog.show();
            dialog = downloadProgressDialog;
            break;

        // A cancelable spinner showing loadingText.
        case DIALOG_LOADING_PROGRESS: // we set this to 1
            progressDialog.setMessage(loadingText);
            progressDialog.show();
            dialog = progressDialog;
            break;
            
        // The same spinner as the loading case, but with a fixed literal message in place of a
        // string resource.
        case DIALOG_TRANSFERRINGDATABASE_PROGRESS:
            progressDialog.setMessage("Dosya Okunuyor.");
            progressDialog.show();
            dialog = progressDialog;
            break;
            
        case DIALOG_DELETING_PROGRESS:
            progressDialog.setMessage("Silme işlemi gerçekleşiyor.");
            progressDialog.show();
            dialog = progressDialog;
            break;
        case DIALOG_LOGIN_REQUIRED: // shown directly, nothing is returned
            
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        	 builder.setIcon(android.R.drawable.ic_dialog_alert);
             builder.setCancelable(true);
             // The message is set only when the resource text is non-empty; otherwise only the
             // title shows.
             if(!StringFactory.isEmpty(getString(R.string.loqinRequired)))
                 builder.setMessage(getString(R.string.loqinRequired));
                 
             builder.setTitle(R.string.warningTitle);
             builder.setNegativeButton(R.string.ok_button,
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog,
                             int which) {
                         dialog.dismiss();
                         // OK leads to the login screen with no credentials, so loginProcess opens
                         // SettingActivity without the remember-me extras.
                         loginProcess(null, null);
                     }
                 });
             builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                 public void onCancel(DialogInterface dialog) {
                     dialog.dismiss();
                 }
             });
             
        	builder.show();
            
            break;

        default:
            // An id not listed here yields no dialog.
            dialog = null;
        }
        return dialog;
    }
   
    public void setActivity(Activity activity) {
        this.currentActivity = activity;
    }

    /**
     * Maps the clicked footer button to its target screen. The start is posted to a main-thread
     * Handler with zero delay, so it runs after the current click dispatch returns. Any other view
     * id leaves the intent without a target class.
     */
    View.OnClickListener footerOnClickListener = new View.OnClickListener() {

        public void onClick(final View v) {

            try{

                final Intent myIntent = new Intent();

                switch (v.getId()) {

                case R.id.libraryButton:
                	
                	myIntent.setClass(currentActivity,
                                LibraryActivity.class);
                    break;
                case R.id.shopButton:
                	
                	myIntent.setClass(currentActivity,
                                ShopMainActivity.class);
                    break;
                case R.id.extendedSearchButton:
                	
                	myIntent.setClass(currentActivity,
                                SearchActivity.class);
                    break;
                case R.id.settingButton:
                	
                	myIntent.setClass(currentActivity,
                                SettingActivity.class);
                    break;
                default:
                    break;
                }

                Handler handler = new Handler();
                Runnable run = new Runnable() {

                    @Override
                    public void run() {

                        currentActivity.startActivity(myIntent);
                    }
                };
                handler.postDelayed(run, 0);
            }catch (Exception e) {
                
            }
        }
    };

    /**
     * Shows the campaign at most once per process, and only while the user has free downloads
     * left. The HTML breaks become newlines in the plain text. For example, description D, total
     * 10 and remaining 3 give D, then the total label with 10, then the remaining label with 3, on
     * three lines.
     */
    private void showCampaign() {

        if (!isShownCampaign && currentUser!=null 
                && currentUser.getCampaignRemainingDownloadCount() > 0) {
            showInfoDialog("", Html
                    .fromHtml(
                            currentUser.getCampaignDescription() + "<br>"
                                    + getString(R.string.totalFreePublicationCount)
                                    + currentUser.getCampaignTotalDownloadCount() + "<br>"
                                    + getString(R.string.remainingFreePublicationCount)
                                    + currentUser.getCampaignRemainingDownloadCount()).toString());

            isShownCampaign = true;
        }
    }
    
    /**
     * Shown on each onCreate while the flag stays set, since nothing here clears it. The OK button
     * dismisses the dialog and then opens updateUrl with ACTION_VIEW. Failures while building the
     * dialog are logged, not thrown.
     */
    private void checkUpdate(){
    	if(isNeedUpdate && StringFactory.isNotBlank(updateUrl)){
    		try {
    			
    			final Dialog dialog = new Dialog(this, R.style.NoTitleHeightDialog);
    			
    			dialog.setContentView(R.layout.info_dialog);
    			
    			TextView text = (TextView)dialog.findViewById(R.id.infoText);
    			text.setText(R.string.isUpdateRequired);
    			
    			Button closeButton = (Button)dialog.findViewById(R.id.infoOkButton);
    			closeButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( updateUrl ) );
			        	startActivity( browse ); 
					}
				});
    			
    			dialog.show();
    			

        	}
    		catch (Exception e) {
    			Log.e("BaseActivity", "exception", e);
    		}
    	
    	}
    }
    
    
    /**
     * At most one branch matches, so only the button for the current screen gets its selected icon
     * on top, a gray background and white text. The other three keep their styling from the
     * layout.
     */
    private void checkSelectedFooter()
    {
    	if(currentActivityItem == LibraryActivity.class) {
    		Rect libraryBounds = new Rect(0, 0, 52, 40);
            Drawable libraryDrawable = getResources().getDrawable(R.drawable.ic_library_selected);
            libraryDrawable.setBounds(libraryBounds);
            libraryButton.setCompoundDrawablesWithIntrinsicBounds(null, libraryDrawable, null, null);
            libraryButton.setBackgroundColor(getResources().getColor(R.color.footerGray));
            libraryButton.setTextColor(getResources().getColor(R.color.white1));
            
            
    	}
    	else if(currentActivityItem == ShopMainActivity.class) {
    		Rect shopBounds = new Rect(0, 0, 52, 46);
    		Drawable shopDrawable = getResources().getDrawable(R.drawable.ic_shop_selected);
    		shopDrawable.setBounds(shopBounds);
    		shopButton.setCompoundDrawablePadding(shopButton.getCompoundDrawablePadding());            
    		shopButton.setCompoundDrawablesWithIntrinsicBounds(null, shopDrawable, null, null);
    		shopButton.setBackgroundColor(getResources().getColor(R.color.footerGray));
    		shopButton.setTextColor(getResources().getColor(R.color.white1));
    		
    	}
    	else if(currentActivityItem == SearchActivity.class) {
    		Rect searchBounds = new Rect(0, 0, 52, 52);
            Drawable extendedSearchDrw = getResources().getDrawable(R.drawable.ic_search_selected);
            extendedSearchDrw.setBounds(searchBounds);
            extendedSearchButton.setCompoundDrawablesWithIntrinsicBounds(null, extendedSearchDrw, null, null);
            extendedSearchButton.setBackgroundColor(getResources().getColor(R.color.footerGray));
            extendedSearchButton.setTextColor(getResources().getColor(R.color.white1));
    	}
    	else if(currentActivityItem == SettingActivity.class) {
    		Rect settingBounds = new Rect(0, 0, 52, 58);
            Drawable settingDrawable = getResources().getDrawable(R.drawable.ic_setting_selected);
            settingDrawable.setBounds(settingBounds);
            settingButton.setCompoundDrawablesWithIntrinsicBounds(null, settingDrawable, null, null);
            settingButton.setBackgroundColor(getResources().getColor(R.color.footerGray));
            settingButton.setTextColor(getResources().getColor(R.color.white1));
    	}
    	
    }
    

    /**
     * A blank title falls back to unknownExceptionTitle, and an empty message is omitted. OK
     * finishes the activity when isFinish is true, but back or an outside tap only dismisses it,
     * even then. Errors raised while building the dialog are logged.
     */
    public void showErrorDialog(final String title, final String errorText,
            final boolean isFinish) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    currentActivity);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(true);
            if(!StringFactory.isEmpty(errorText))
            builder.setMessage(errorText);
            builder.setTitle(StringFactory.isNotBlank(title)?title:unknownExceptionTitle);
            builder.setNegativeButton(R.string.ok_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (isFinish)
                BaseActivity.this.finish();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } catch (Exception e) {
            Log.e("BaseActivity", "exception", e);
        }
    }

    /**
     * The try button only dismisses the dialog and starts nothing itself. Cancel also finishes the
     * activity, while back or an outside tap only dismisses it.
     */
    public void showTryAgainDialog(final String title, final String errorText) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    currentActivity);

            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(true);
            builder.setTitle(StringFactory.isNotBlank(title)?title:unknownExceptionTitle);
            if(!StringFactory.isEmpty(errorText))
            builder.setMessage(errorText);

            builder.setPositiveButton(R.string.try_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            BaseActivity.this.finish();
                            
                        }
                    });
            builder.show();

        } catch (Exception e) {
            Log.e("BaseActivity", "exception", e);
        }
    }

    /**
     * A blank title becomes an empty title, and an empty text leaves out the message.
     */
    public void showInfoDialog(final String title, final String text) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(
                    currentActivity);

            builder.setCancelable(true);
            builder.setTitle(StringFactory.isNotBlank(title)?title:"");
            if(!StringFactory.isEmpty(text))
            builder.setMessage(text);

            builder.setPositiveButton(R.string.ok_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.setIcon(android.R.drawable.ic_dialog_info);
            builder.show();

        } catch (Exception e) {
            Log.e("BaseActivity", "exception", e);
        }
    }

    /**
     * A null request is ignored. A request that is pending or running is asked to cancel with true
     * passed, and a finished one is left alone.
     */
    public void disposeAsyncTask(final AsyncHttpRequest<?> request) {

        if (request != null
                && request.getStatus() != AsyncTask.Status.FINISHED) {
            request.cancel(true);
        }
    }

    /**
     * The minimum size goes on the passed view itself. The dialog shows that view's current
     * drawable, which may be null.
     */
    public void loadPhoto(ImageView imageView, int requestedWidth, int requestedHeight){

        imageView.setMinimumWidth(requestedWidth);
        imageView.setMinimumHeight(requestedHeight);
        // The dialog is tied to this activity, not to currentActivity.
        Dialog dialog = new Dialog(BaseActivity.this);
        dialog.setContentView(R.layout.fullimage_dialog);
        dialog.setCancelable(true);
        ImageView img = (ImageView)dialog.findViewById(R.id.fullimagedialog_fullimage);
        img.setImageDrawable(imageView.getDrawable());

        dialog.show();
    
    }
    
    /**
     * A blank keyword starts nothing. Otherwise the result screen gets the keyword as itemText and
     * the localized title.
     */
    public void searchActivity(String keyword){
        Intent myIntent = new Intent(currentActivity,
                SearchPublicationItemListActivity.class);

        if (StringFactory.isNotBlank(keyword))
            myIntent.putExtra("itemText", keyword);
        myIntent.putExtra("title", getString(R.string.searchResutTitle));
        if (StringFactory.isNotBlank(keyword))
            startActivity(myIntent);
    }
    
    
    /**
     * Each optional extra is added only when non-blank, and typeId is parsed to an int, so "12" is
     * sent as 12. A non-numeric typeId throws NumberFormatException before the keyword check, even
     * when the keyword is blank, and nothing then starts.
     */
    public void extendSearchActivity(String keyword, String sectionType,
            String typeId) {
        Intent myIntent = new Intent(currentActivity,
                ExtendSearchPublicationItemListActivity.class);

        if (StringFactory.isNotBlank(keyword))
            myIntent.putExtra("itemText", keyword);
        if (StringFactory.isNotBlank(sectionType))
            myIntent.putExtra("sectionType", sectionType);
        if (StringFactory.isNotBlank(typeId))
            myIntent.putExtra("typeId", Integer.parseInt(typeId));
        myIntent.putExtra("title", getString(R.string.searchResutTitle));
        if (StringFactory.isNotBlank(keyword))
            startActivity(myIntent);
    }
    
    /**
     * Returns false when there is no active network or it is not connected; any connected network,
     * roaming included, gives true.
     */
    public boolean haveInternet(Context ctx) {

        NetworkInfo info = ((ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.isRoaming()) {
            return true;
        }
        return true;
    }
    
    /**
     * The settings button opens the wireless settings from the given context; AlertDialog buttons
     * also close the dialog on click.
     */
    public void showNoConnectionDialog(Context context) {
    	final Context ctx=context;
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setCancelable(true);
        builder.setMessage(R.string.no_connection);
        builder.setTitle(R.string.warningTitle);
        builder.setPositiveButton(R.string.settings,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ctx.startActivity(new Intent(
                                Settings.ACTION_WIRELESS_SETTINGS));

                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    
    /**
     * Joins model, upper-cased carrier and brand with "||"; only the carrier is upper-cased. Model
     * M1, carrier Op and brand B give M1||OP||B, and an empty carrier gives M1||B.
     */
    public String getDeviceInfo() {
		String deviceID =""+ Build.MODEL;
		deviceID +=getCarrierName().toUpperCase();
		deviceID+="||"+Build.BRAND;
		return deviceID;
 	}
	/**
	 * Adds the "||" prefix only when the operator name is not blank, so an empty name comes back
	 * unchanged.
	 */
	private String getCarrierName() {
		TelephonyManager manager = (TelephonyManager)currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String carrierName = manager.getNetworkOperatorName();
		if(StringFactory.isNotBlank(carrierName)){
			carrierName="||"+carrierName;
		}
		return carrierName;
	}
    
	/**
	 * Returns "" when the package lookup fails.
	 */
	public String getVersionName(){
		String version="";
		try {
			PackageInfo pInfo = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
			version = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
		return version;
	}

	/**
	 * Image loader settings: 10 download threads at priority NORM_PRIORITY - 2, which is 3, and a
	 * memory cache size of 2000. Only one decoded size per image is kept in memory, and disc cache
	 * files are named by MD5 of the URI.
	 */
	public ImageLoaderConfiguration initiateImageLoaderConfiguration() {
	    return new ImageLoaderConfiguration.Builder(currentActivity)
	        .threadPoolSize(10)
	        .threadPriority(Thread.NORM_PRIORITY - 2)
	        .memoryCacheSize(2000)
	        .denyCacheImageMultipleSizesInMemory()
	        .discCacheFileNameGenerator(new Md5FileNameGenerator())
	        .build();
	    
	}
	
	/**
	 * Images are cached both in memory and on disc.
	 */
	public DisplayImageOptions initiatiDisplayImageOptions(){
        return new DisplayImageOptions.Builder()
                .cacheInMemory()
                .cacheOnDisc()
                .build();
	    
	}

	/**
	 * Replaces a key's value by deleting the existing row and inserting a new one. The row deleted
	 * is the one the returned cursor is positioned on, and its ID is read as an int. Returns the
	 * new row id, or -1 when any step throws; if the insert throws after the delete, the key is
	 * left with no row.
	 */
	public long saveApplicationParamter(PublicationDbAdapter dbHelper,String parameterKey,String parameterValue){
	    long id= -1;
        try {

            Cursor parameterRecord = dbHelper.fetchAplicationParameter(parameterKey);
            if (parameterRecord != null) {
                if (parameterRecord.getCount() > 0) {
                    final long parameterRowId = parameterRecord.getInt(parameterRecord
                            .getColumnIndex("ID"));
                
                    dbHelper.deleteAplicationParameter(parameterRowId);

                    
                }
                if (!parameterRecord.isClosed()) {
                    parameterRecord.close();   
                }
            }
        
            id = dbHelper.createAplicationParameter(parameterKey, parameterValue);  
            
        } catch (Exception e) {
        }
        
        return id;
	    
	}
	
    /**
     * Reads the Value column of the cursor's current row. Returns "" when there is no cursor or it
     * has no rows. Exceptions from the adapter are not caught here.
     */
    public String getApplicationParameterValue(PublicationDbAdapter dbHelper,String parameterKey){
        String result = "";
        

        Cursor appRecord = dbHelper.fetchAplicationParameter(parameterKey);
        if (appRecord != null) {
            if (appRecord.getCount() > 0) {
                final int valueColumnIndex = appRecord.getColumnIndex("Value");
                result = appRecord.getString(valueColumnIndex);
                
            }
            if (!appRecord.isClosed()) {
                appRecord.close();   
            }
        }
        return result;
        
    }
    
    /**
     * Starts a login only when both stored values are non-blank, and then the remember-me extras
     * are sent.
     */
    public void rememberedLogin() {
       
        String userName= BaseActivity.currentUserName;
        String password= BaseActivity.currentUserPassword;
        
        if(StringFactory.isNotBlank(userName) 
                && StringFactory.isNotBlank(password)) {

            loginProcess(userName, password);
        }
    }
    
    /**
     * Always opens SettingActivity. The credentials and isRememberMe=true are attached only when
     * both values are non-blank, so calling with null, null opens the plain screen.
     */
    public void loginProcess(String userName, String password) {
        Intent loginIntent = new Intent(currentActivity,
                SettingActivity.class);
        if(StringFactory.isNotBlank(userName) 
                && StringFactory.isNotBlank(password)) {
            loginIntent.putExtra("userName", userName);
            loginIntent.putExtra("password", password);
            loginIntent.putExtra("isRememberMe", true);
        }

        startActivity(loginIntent);
    }
    
    /**
     * Reads the isTablet bool resource and returns false if it cannot be read.
     */
    public boolean isTablet(){
    	boolean isTablet =false;
    	try {
    		
    		isTablet = this.getResources().getBoolean(R.bool.isTablet);
		} catch (Exception e) {
		}
    	return isTablet;
    }
    
    /**
     * Small means a width of at most 320dp; 480 pixels at density 1.5 is 320dp and counts as
     * small.
     */
    public boolean isSmall(){
    	boolean isSmall =false;
    	try {
    		
    		if(getScreenWidthDp()<=320)
    			isSmall=true;
    		else
    			isSmall=false;
		} catch (Exception e) {
		}
    	return isSmall;
    }
    
    /**
     * Normal means a width strictly between 320dp and 480dp, such as 360dp. Widths of 480dp or
     * more are neither small nor normal.
     */
    public boolean isNormal(){
    	boolean isNormal =false;
    	try {
    		
    		if(getScreenWidthDp()>320 && getScreenWidthDp()<480)
    			return true;
    		else
    			isNormal=false;
		} catch (Exception e) {
		}
    	return isNormal;
    }

    /**
     * Returns the density scale of the resources, where 1.0 means one pixel per dp.
     */
    public float getDensity(){
    	Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	display.getMetrics(outMetrics);
    	return getResources().getDisplayMetrics().density;
    }

    /**
     * Height in dp is pixels divided by density: 1280 pixels at density 2.0 gives 640dp.
     */
    public float getScreenHeightDp(){
    	Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	display.getMetrics(outMetrics);
    	float density  = getResources().getDisplayMetrics().density;
    	return outMetrics.heightPixels / density;
    }

    public float getScreenWidthDp(){
    	Display display = getWindowManager().getDefaultDisplay();
    	DisplayMetrics outMetrics = new DisplayMetrics();
    	display.getMetrics(outMetrics);
    	float density  = getResources().getDisplayMetrics().density;
    	return outMetrics.widthPixels / density;
    }
    
   	public String createLoginInfo()
	{
   	
	   // A null temp value gives "".
	   return BaseActivity.currentUserTempData==null?"":BaseActivity.currentUserTempData;
   	}
    
    /**
     * Refreshes the stored publication types at most once per change of day-of-month, with the day
     * kept under the CurrentDay parameter. A null helper does nothing, and a closed one is opened
     * first.
     */
    public void saveAllPublicaitonTypes(
            final ArrayList<PublicationType> typeListData,
            PublicationDbAdapter mDbHelper) {

        if (mDbHelper != null) {

            if (!mDbHelper.isOpen()) {
                mDbHelper.open();
            }

            String dayOfDate = getApplicationParameterValue(mDbHelper, "CurrentDay");
            int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            try {
                // With no stored day, today is saved at once, but dayOfDate stays blank, so the
                // check below compares with 30. A first call on the 12th therefore refreshes,
                // while one on the 30th does not.
                if (!StringFactory.isNotBlank(dayOfDate)) {
                    saveApplicationParamter(mDbHelper, "CurrentDay", Integer.toString(currentDay));
                }
                

                // Stored 12 and today 12 skips the refresh, and today 13 refreshes. Only the day
                // number is compared, so the same day in another month counts as unchanged. A
                // non-numeric stored day throws here and is logged.
                if (currentDay != (StringFactory.isNotBlank(dayOfDate) ? Integer
                        .parseInt(dayOfDate) : 30)) {

                    // All rows are cleared before the new list is saved, so the table holds only
                    // this list.
                    mDbHelper.deletePublicationTypeAll();
                    for (PublicationType pType : typeListData) {

                        String url = pType.getIconUrl();
                        // The local icon name is the file name plus extension taken from the URL,
                        // placed under the bookDownloadRoot resource path.
                        String fileName = Utility.getFileNameFromUrl(url)
                                + Utility.getFileExtensionFromUrl(url);
                        String fullFilePath = getString(R.string.bookDownloadRoot)
                                + fileName;
                        // The icon URL is used as a path and appended to a fixed server prefix
                        // before the download.
                        DownloadItemUtility.saveImageToExternalStorage(currentActivity, "https://books.example:8081" + pType.getIconUrl(), fullFilePath);
                        // The row stores both the icon URL and the local path.
                        savePublicationType(mDbHelper, pType, fullFilePath);
                    
                    }
                    // The day is saved only after every type is handled, so an exception midway
                    // leaves the old day and the next call tries the refresh again.
                    saveApplicationParamter(mDbHelper, "CurrentDay", Integer.toString(currentDay));
                }
            } catch (Exception e) {
                Log.e("BaseActivity", "exception", e);
            }
        }

    }

    /**
     * Returns the new row id, or -1 if the insert throws.
     */
    public long savePublicationType(PublicationDbAdapter mDbHelper, PublicationType pubType, String iconPath) {

        long id = -1;
        try {

            id = mDbHelper.createPublicationType(pubType.getId(), pubType.getName()
                                    , pubType.getIconUrl(), iconPath);
            
        } catch (Exception e) {
        }

        return id;

    }
    
}
