/*
 * Shows the signed-in user's purchased publications as a paged, endlessly scrolling list and lets
 * the user open, download or delete them. When the device is online, onCreate sends an HTTP
 * request and RequestStatus fills the list. When offline, the list is filled from rows in the
 * local publication database instead. Tapping an item that is stored locally opens it in the EPUB
 * or PDF reader; tapping any other item asks the server for a download and then hands the transfer
 * to a background task. A long press on a stored item deletes it. The static isDownloadStart flag
 * and the static current-item fields hold the one active download, which blocks other taps while
 * it runs.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.ShelfListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.DownloadItemModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.IAsyncTaskResult;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationItemModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.AsyncTask;
import com.ixvilor.mobile.android.epub.bussiness.factory.DeleteItemUtility;
import com.ixvilor.mobile.android.epub.bussiness.factory.DownloadPublicationItemAsync;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.DownloadItem;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.ixvilor.mobile.android.epub.entity.Publisher;
import com.ixvilor.mobile.android.epub.entity.Writer;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Acts as the listener for the HTTP requests, the list's click, long-click and scroll events, and
 * the background download task, so every result comes back to this one object.
 */
public class LibraryShelfActivity extends BaseActivity implements HttpRequestListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener, IAsyncTaskResult {

    /* INJECTED VIEWS BEGIN */
    @InjectView(R.id.list)
    private ListView list;
    @InjectView(R.id.shelfPublicaitionItemList)
    private LinearLayout shelfPublicaitionItemList;
    /* INJECTED VIEWS END */

    /* INJECTED RESOURCES BEGIN */
    @InjectResource(R.string.bookContentRoot)
    String bookContentRoot;
    @InjectResource(R.string.bookDownloadRoot)
    String bookDownloadRoot;
    /* INJECTED RESOURCES END */

    public static boolean isDownloadStart = false;

    /* PRIVATE PROPERTIES BEGIN */
    private ShelfListAdapter shelfListAdapter;
    /**
     * Request that loads or searches the purchased-item listing; onDestroy cancels it if it is
     * still running.
     */
    private AsyncHttpRequest<PublicationItemModel> request;
    /**
     * Request that asks the server for the download details of a single item; its response arrives
     * in RequestStatus as a DownloadItemModel.
     */
    private AsyncHttpRequest<DownloadItemModel> downloadRequest;
    /**
     * Shared database helper, opened in onResume and closed in onPause unless a download is
     * running, because the download task is given this same helper.
     */
    private PublicationDbAdapter mDbHelper;

    /**
     * One-based number of the last page added to the list; a new search resets it to 1.
     */
    private int page;
    /**
     * Number of pages needed for allItemListData, rounded up, so a partial last page still counts
     * as a page.
     */
    private int totalPage;
    /**
     * Rows per page, taken from the screen height by getCountOfRow.
     */
    private int pageRowCount;
    private int totalDataCount;
    /**
     * These four fields keep the latest values from onScroll and onScrollStateChanged so
     * isScrollCompleted can decide whether the user has reached the bottom of the list.
     */
    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int totalItemCount;
    private int currentScrollState;
    /**
     * Owner key used to filter database rows in the offline path; it is set only there.
     */
    private String dbOwner;

    /**
     * Full result set, either from the server or from the database; the adapter only ever receives
     * page-sized copies taken from it.
     */
    private ArrayList<PublicationItem> allItemListData;

    private String title = "";
    /**
     * Last keyword sent to the server, kept so restartActivity can repeat the same search.
     */
    private String searchKeyword;
    private String downloadRootDirectory;
    /**
     * Publication type filter taken from the intent extras; values below 1 mean no type filter,
     * both for the server request and for the database lookups.
     */
    private int typeID;

    //Current download progress information
    private static ProgressBar currentPublicationItemDownloadLoader;
    /**
     * These view and item references are static, so every instance of this activity shares them;
     * they point at the list row whose download is in progress.
     */
    private static TextView currentPublisherTextView;
    /**
     * Download details returned by the server; startDownloadAsync takes the file URL from it.
     */
    private DownloadItem currentDownloadItem;
    private static PublicationItem currentPublicationItem;
    private static RelativeLayout currentShelfRow;
    /* PRIVATE PROPERTIES END */

    public boolean isHasDownloadAlert = false;

    /**
     * Reads the type, keyword and title from the intent, then loads data from the server when
     * online or from the database when offline.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate, so they are already set when
        // it runs.
        contentViewId = R.layout.acticity_library_shelf;
        currentActivity = this;
        currentActivityItem = LibraryActivity.class;
        super.onCreate(savedInstanceState);

        page = 1;
        String searchKeywordFromLibrary = "";

        Bundle bundle = getIntent().getExtras();
        // Computed before any data arrives because both the online and the offline path divide by
        // it to get the page count.
        pageRowCount = getCountOfRow();
        if (bundle != null) {
            typeID = bundle.getInt("typeID");
            searchKeywordFromLibrary = bundle.getString("searchKeyword");
            title = bundle.getString("title");
        }

        // Uses the title passed in the intent, or the default library title if none was passed.
        shopTitleText.setText(StringFactory.isNotBlank(title) ? title : getString(R.string.library_title));

        initiataSearchField();

        // The list container stays hidden until loadListData creates the adapter for the first
        // time.
        shelfPublicaitionItemList.setVisibility(View.GONE);

        showDialog(DIALOG_LOADING_PROGRESS);
        if (haveInternet(this)) {
            startRequest(searchKeywordFromLibrary);
        } else {
            // onResume has not run yet at this point, so mDbHelper is still null and
            // loadPublicationItemsFromDB creates and opens it.
            dbOwner = Utility.getPublicationItemOwner(currentUserName);
            loadPublicationItemsFromDB();
            totalDataCount = allItemListData.size();
            // Rounds the page count up, and pageRowCount must be at least one here. For example,
            // 13 items at 6 rows per page gives 13 % 6 = 1, so the result is 13 / 6 + 1 = 3 pages;
            // 12 items gives exactly 2.
            totalPage = totalDataCount % pageRowCount == 0 ? totalDataCount / pageRowCount : (totalDataCount / pageRowCount) + 1;

            loadListData();
        }

    }

    /**
     * Sets up the search box so that the soft keyboard is shown on focus. Losing focus hides the
     * keyboard and starts a new search from page one.
     */
    private void initiataSearchField() {
        final EditText searchText = (EditText) findViewById(R.id.searchKeyword);
        searchText.setRawInputType(InputType.TYPE_CLASS_TEXT);
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if (v == searchText) {
                    if (hasFocus) {
                        InputMethodManager mgr = (InputMethodManager) LibraryShelfActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(searchText, InputMethodManager.SHOW_FORCED);
                    } else {
                        InputMethodManager imm = (InputMethodManager) LibraryShelfActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0); // Hide
                        String query = searchText.getText().toString();
                        // A blank query leaves the current list as it is; a non-blank one clears
                        // the adapter, so loadListData builds a fresh list instead of appending to
                        // the old one.
                        if (StringFactory.isNotBlank(query)) {
                            page = 1;
                            shelfListAdapter = null;
                            startRequest(query);
                        }
                    }
                }
            }
        });

        searchText.setOnTouchListener(new View.OnTouchListener() {

            // Makes the field focusable only once it is touched, so the keyboard does not open by
            // itself. Returning false lets the touch go on to the normal handling.
            public boolean onTouch(View view, MotionEvent motionEvent) {
                searchText.setFocusable(true);
                searchText.setFocusableInTouchMode(true);
                return false;
            }
        });
    }

    /**
     * Picks one of three server calls based on the keyword and the type filter; the response comes
     * back in RequestStatus.
     */
    private void startRequest(String searchKeyword) {
        this.searchKeyword = searchKeyword;
        showDialog(DIALOG_LOADING_PROGRESS);
        request =
                new AsyncHttpRequest<PublicationItemModel>(PublicationItemModel.class, null);
        if (currentUser != null) {
            request.putParameter("sessionKey", currentUser.getSessionKey());
        }
        request.putParameter("typeId", Integer.toString(typeID));
        request.listener = this;
        request.currentContext = this;
        // A blank keyword with a type set lists all purchased items of that type.
        if (!StringFactory.isNotBlank(searchKeyword) && typeID > 0) {
            request.execute(new String[]{"https://bookstore.example:8081/Subscriber/PurchasedItemsByType"});
        } else if (StringFactory.isNotBlank(searchKeyword) && typeID > 0) {
            request.putParameter("searchKeyword", searchKeyword);
            request.putParameter("temp", createLoginInfo());
            request.execute(new String[]{"https://bookstore.example:8081/Subscriber/SearchPurchasedItemsByType"});
        } else if (StringFactory.isNotBlank(searchKeyword) && typeID < 1) {
            RelativeLayout searchRelativeLayout = (RelativeLayout) findViewById(R.id.searchRelativeLayout);
            if (searchRelativeLayout != null) {
                searchRelativeLayout.setVisibility(View.GONE);
            }
            request.putParameter("searchKeyword", searchKeyword);
            request.execute(new String[]{"https://bookstore.example:8081/Subscriber/SearchPurchasedItems"});
        }

    }

    /**
     * Closes the database only when no download is running, since the running download task still
     * writes through this helper.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mDbHelper.isOpen() && !isDownloadStart) {
            mDbHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gets the shared helper again and reopens it if onPause closed it, so every database
        // method below sees an open connection after a resume.
        mDbHelper = PublicationDbAdapter.getInstance(this);
        if (!mDbHelper.isOpen()) {
            mDbHelper.open();
        }
    }


    /**
     * Receives both kinds of server response. A listing fills the list and recalculates the page
     * count. Download details with result code "1" start the file transfer on the UI thread,
     * because startDownloadAsync touches views. Any failure shows a dialog.
     */
    @Override
    public void RequestStatus(Object model) {
        if (model instanceof PublicationItemModel) {
            PublicationItemModel itemModel = (PublicationItemModel) model;
            if (itemModel.getSuccess()) {
                allItemListData = itemModel.getResultData();
                totalDataCount = allItemListData.size();
                totalPage = totalDataCount % pageRowCount == 0 ? totalDataCount / pageRowCount : (totalDataCount / pageRowCount) + 1;
                loadListData();
            } else {
                super.showTryAgainDialog(getString(R.string.warningTitle), itemModel.getErrorMessage());
            }
        }
        if (model instanceof DownloadItemModel) {
            DownloadItemModel downloadItemModel = (DownloadItemModel) model;
            if (downloadItemModel.getSuccess()) {
                currentDownloadItem = downloadItemModel.getResultData();

                // The transfer starts only for result code "1"; for any other code the loading
                // dialog is closed and nothing else happens.
                if (currentDownloadItem.getResultCode().equals("1")) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            LibraryShelfActivity.this.startDownloadAsync();
                        }
                    });
                }

            } else {
                // This one error text gets the fixed download-failed message with no retry; every
                // other error offers a try-again dialog.
                if (downloadItemModel.getErrorMessage().contains("Bilin")) {
                    showErrorDialog(getString(R.string.warningTitle), getString(R.string.downloadFail), false);
                } else {
                    super.showTryAgainDialog(getString(R.string.warningTitle), downloadItemModel.getErrorMessage());
                }
            }
            // Set back to false once the server has answered, whatever the result; the file
            // transfer that follows is tracked by the item's download state and by onTaskCompleted
            // and onTaskError.
            isDownloadStart = false;
        }

        // Closes the loading dialog shown by startRequest or downloadPublicationItem, for either
        // type of response.
        dismissDialog(DIALOG_LOADING_PROGRESS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null && request.getStatus() != AsyncTask.Status.FINISHED) {
            request.cancel(true);
        }
    }

    /**
     * Adds the current page to the list. The first call creates the adapter and attaches the
     * listeners; later calls append to it. The adapter also receives the IDs of items already
     * stored on the device, so it can mark them as downloaded.
     */
    public void loadListData() {
        ArrayList<Long> publicaitonsOnDb = new ArrayList<Long>();
        // When the result is empty, an error dialog is shown and the list of stored IDs stays
        // empty; the adapter is still built with an empty page.
        if (allItemListData.size() == 0) {
            super.showErrorDialog(getString(R.string.warningTitle), getString(R.string.publicationItemDataNotFound), false);
        } else {
            publicaitonsOnDb = getAllPublicaitonsOnDb();
        }
        List<PublicationItem> currentItemListData = getCurrentPageData();
        if (shelfListAdapter == null) {
            shelfListAdapter = new ShelfListAdapter(this, currentItemListData, super.initiateImageLoaderConfiguration(), super.initiatiDisplayImageOptions(), publicaitonsOnDb);
            // Screen-size flags are set as static values on the adapter class, so they apply to
            // every instance of it.
            ShelfListAdapter.setSmall(super.isSmall());
            ShelfListAdapter.setNormal(super.isNormal());
            ShelfListAdapter.setTablet(super.isTablet());
            list.setAdapter(shelfListAdapter);
            list.setOnScrollListener(this);
            list.setOnItemClickListener(this);
            list.setOnItemLongClickListener(this);
            shelfPublicaitionItemList.setVisibility(View.VISIBLE);
        } else {
            shelfListAdapter.addMoreData(currentItemListData);
        }
    }

    /**
     * Opens an item that is already stored on the device. Any other item gets a confirmation
     * dialog, then a download request. Taps are refused while a download request is in progress.
     */
    public void onItemClick(AdapterView<?> arg0, final View view, int position, long arg3) {
        if (isDownloadStart) {
            showErrorDialog(getString(R.string.warningTitle), getString(R.string.hasDownloadProcess), false);
            return;
        }
        ShelfListAdapter listAdapter = (ShelfListAdapter) arg0.getAdapter();
        // The position is checked against the adapter's own list, so a tap on any row past the
        // loaded items is ignored.
        if (position < listAdapter.publicationItemList.size()) {
            final PublicationItem listItem = listAdapter.publicationItemList.get(position);
            if (listItem != null) {
                if (listItem.isExistOnDb()) {
                    String outPutType = getPublicationItemOutputTypeFromDb(listItem.getId());
                    Intent myIntent = new Intent();
                    myIntent.putExtra("itemId", listItem.getId());
                    myIntent.putExtra("currentUserName", currentUserName);
                    String filePath = getPublicationItemFilePathFromDb(listItem.getId());
                    // An empty output type is also sent to the EPUB reader;
                    // getPublicationItemOutputTypeFromDb returns an empty string when the row or
                    // the database helper is missing.
                    if (outPutType.equals("") || outPutType.equals("epub")) {
                        myIntent.setClass(this, FBReader.class);
                        myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        myIntent.putExtra("BookPath", filePath);
                        startActivity(myIntent);
                    } else if (outPutType.equals("pdf")) {
                        // PDF files open with a password built from the user ID and the device MAC
                        // address, and the file path is passed as the intent's data URI.
                        String password = Utility.getFilePassword(currentUserId, Utility.getMacAddress(this));
                        Uri uri = Uri.parse(filePath);
                        myIntent.setClass(this, MuPDFActivity.class);
                        myIntent.putExtra("password", password);
                        myIntent.putExtra("title", listItem.getName());
                        myIntent.setData(uri);
                        myIntent.setAction(Intent.ACTION_VIEW);
                        startActivity(myIntent);
                    } else {
                        showErrorDialog(getString(R.string.warningTitle), getString(R.string.readerCantFound), false);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.warningTitle);
                    builder.setMessage(R.string.downloadItemFromLibraryMessage);
                    builder.setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The row views are found by tags made from the item ID, for
                                    // example "spinner" + 42, and kept in static fields so the
                                    // download task can update progress in this row.
                                    currentPublicationItemDownloadLoader = (ProgressBar) view.findViewWithTag("spinner" + listItem.getId());
                                    currentPublisherTextView = (TextView) view.findViewWithTag("publisher" + listItem.getId());
                                    currentShelfRow = (RelativeLayout) view.findViewById(R.id.shelfRow);
                                    // Marking the item as queued and storing it in
                                    // currentPublicationItem links the row views to the item that
                                    // startDownloadAsync will later give to the task.
                                    listItem.setDownloadState(PublicationItem.DownloadState.QUEUED);
                                    currentPublicationItem = listItem;
                                    downloadPublicationItem(listItem.getId());
                                }
                            });

                    builder.setNegativeButton(R.string.cancel_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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
            }
        }
    }

    /**
     * Offers deletion only for items stored on the device. On success it restarts the activity so
     * the list is rebuilt from scratch. Returns false, so the long press is reported as not
     * consumed.
     */
    public boolean onItemLongClick(AdapterView<?> arg0, final View view, int position, long arg3) {
        ShelfListAdapter listAdapter = (ShelfListAdapter) arg0.getAdapter();
        if (position < listAdapter.publicationItemList.size()) {
            final PublicationItem listItem = listAdapter.publicationItemList.get(position);
            if (listItem != null) {
                if (listItem.isExistOnDb()) {
                    // The output type is read before the dialog opens, because the delete call
                    // needs it to find the item's files.
                    final String outPutType = getPublicationItemOutputTypeFromDb(listItem.getId());
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.warningTitle);
                    builder.setMessage(R.string.deleteConfirmation);
                    builder.setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    showDialog(DIALOG_DELETING_PROGRESS);
                                    //delete item on db
                                    boolean isSuccess = DeleteItemUtility.deletePublicationItem(mDbHelper, listItem, getString(R.string.bookContentRoot), getString(R.string.bookDownloadRoot), outPutType, Utility.getPublicationItemOwner(currentUserName));
                                    if (isSuccess) {
                                        showErrorDialog(getString(R.string.warningTitle), getString(R.string.deleteSuccesfull), false);
                                        // Restarting starts a new instance with the same title,
                                        // type and keyword, so the deleted item shows as not
                                        // downloaded.
                                        restartActivity();
                                    } else {
                                        showErrorDialog(getString(R.string.warningTitle), getString(R.string.deleteUnSuccesfull), false);
                                    }
                                    dismissDialog(DIALOG_DELETING_PROGRESS);
                                }
                            });

                    builder.setNegativeButton(R.string.cancel_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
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
            }
        }
        return false;
    }


    /**
     * While the current item's state is DOWNLOADING, every touch is taken here and none reaches
     * the activity's views. The first such touch shows a warning, and isHasDownloadAlert keeps
     * further touches from opening more copies of it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean isEventProcessed = false;
        if (currentPublicationItem != null) {
            if (currentPublicationItem.getDownloadState() == PublicationItem.DownloadState.DOWNLOADING) {
                if (!isHasDownloadAlert) {
                    isHasDownloadAlert = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(true);
                    builder.setTitle(R.string.warningTitle);
                    builder.setMessage(R.string.hasDownloadProcess);
                    builder.setPositiveButton(R.string.ok_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    // The flag is reset only here, on OK, so one warning can be
                                    // shown again on the next touch.
                                    isHasDownloadAlert = false;
                                }
                            });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            } else {
                isEventProcessed = super.dispatchTouchEvent(ev);
            }
        } else {
            isEventProcessed = super.dispatchTouchEvent(ev);
        }
        return isEventProcessed;
    }

    /**
     * Finishes this instance and starts a new one with the same extras, so the whole load sequence
     * in onCreate runs again.
     */
    private void restartActivity() {
        finish();
        Intent i = new Intent(this, LibraryShelfActivity.class);
        i.putExtra("title", title);
        i.putExtra("typeID", typeID);
        i.putExtra("searchKeyword", searchKeyword);
        startActivity(i);
    }

    /**
     * Returns the item's output format in lower case, such as "epub" or "pdf". It returns an empty
     * string when there is no helper, no row, or an SQLException, and onItemClick treats that as
     * EPUB.
     */
    private String getPublicationItemOutputTypeFromDb(long publicationItemId) {
        String outputType = "";
        Cursor publciationItemRecord = null;
        try {
            if (mDbHelper != null) {
                String owner = Utility.getPublicationItemOwner(currentUserName);
                publciationItemRecord = mDbHelper.fetchPublicationByItemId(publicationItemId, owner);
                if (publciationItemRecord != null) {
                    int columnIndex = publciationItemRecord.getColumnIndex("Output");
                    outputType = publciationItemRecord.getString(columnIndex).toLowerCase();
                    if (!publciationItemRecord.isClosed()) {
                        publciationItemRecord.close();
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("GetPublicaitonItem", e.getMessage());
        }
        return outputType;
    }

    /**
     * Reads the stored file path for the item in the same way; it returns an empty string when the
     * row cannot be read.
     */
    private String getPublicationItemFilePathFromDb(long publicationItemId) {
        String filePath = "";
        Cursor publciationItemRecord = null;
        try {
            if (mDbHelper != null) {
                String owner = Utility.getPublicationItemOwner(currentUserName);
                publciationItemRecord = mDbHelper.fetchPublicationByItemId(publicationItemId, owner);
                if (publciationItemRecord != null) {
                    int columnIndex = publciationItemRecord.getColumnIndex("FilePath");
                    filePath = publciationItemRecord.getString(columnIndex);
                    if (!publciationItemRecord.isClosed()) {
                        publciationItemRecord.close();
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("GetPublicaitonItem", e.getMessage());
        }
        return filePath;
    }

    /**
     * Collects the distinct positive item IDs stored for the current owner. The lookup is filtered
     * by type when typeID is above 0; otherwise all of the owner's items are included.
     */
    private ArrayList<Long> getAllPublicaitonsOnDb() {
        ArrayList<Long> downloadedItemList = new ArrayList<Long>();
        Cursor publciationItemRecords = null;
        try {
            if (mDbHelper != null) {
                String owner = Utility.getPublicationItemOwner(currentUserName);
                publciationItemRecords = typeID > 0 ? mDbHelper.fetchPublicationByTypeId(typeID, owner) : mDbHelper.fetchAllPublications(owner);
                if (publciationItemRecords != null) {
                    if (publciationItemRecords.getCount() > 0) {
                        int columnIndex = publciationItemRecords.getColumnIndex("ItemID");
                        // The current row is read before the loop moves on, and the loop over the
                        // remaining rows runs only when this first ID is positive.
                        long itemID = publciationItemRecords.getLong(columnIndex);
                        if (itemID > 0) {
                            // A linear contains check drops duplicate IDs, for example when one
                            // item has more than one row.
                            if (!downloadedItemList.contains(itemID)) {
                                downloadedItemList.add(itemID);
                            }
                            while (publciationItemRecords.moveToNext()) {
                                itemID = publciationItemRecords.getLong(columnIndex);
                                if (itemID > 0) {
                                    if (!downloadedItemList.contains(itemID)) {
                                        downloadedItemList.add(itemID);
                                    }
                                }
                            }
                        }
                    }
                    if (!publciationItemRecords.isClosed()) {
                        publciationItemRecords.close();
                    }
                }
            }
        } catch (SQLException e) {
            Log.e("getAllPublicaitonsOnDb", e.getMessage());
        }
        return downloadedItemList;
    }

    /**
     * Asks the server for download details, which arrive in RequestStatus. It requires a signed-in
     * subscriber and shows the login dialog otherwise. The request sends the device MAC and IP
     * addresses along with the session key.
     */
    private void downloadPublicationItem(int publicationId) {
        if (isSubscriberLogin) {
            showDialog(DIALOG_LOADING_PROGRESS);
            downloadRequest = new AsyncHttpRequest<DownloadItemModel>(DownloadItemModel.class, null);
            downloadRequest.putParameter("itemId", Integer.toString(publicationId));
            downloadRequest.putParameter("partnerId", "YOUR_PARTNER_ID");
            downloadRequest.putParameter("sessionKey", currentSessionKey);
            downloadRequest.putParameter("macAddress", Utility.getMacAddress(this));
            downloadRequest.putParameter("ipAddress", Utility.getIpAddress(this));
            downloadRequest.putParameter("type", "0");
            downloadRequest.listener = this;
            downloadRequest.currentContext = this;
            downloadRequest.execute(new String[]{"https://bookstore.example:8081/Publication/DownloadItem"});
            Toast.makeText(this, getString(R.string.downloadStartedMessage), Toast.LENGTH_LONG).show();
            // Set only after the request is sent; from then on onItemClick refuses new downloads
            // and onPause keeps the database open.
            isDownloadStart = true;
        } else {
            showDialog(DIALOG_LOGIN_REQUIRED);
        }
    }

    /**
     * Load publication items from db.
     **/
    private void loadPublicationItemsFromDB() {
        // Only the offline path in onCreate reaches this point before onResume, so the helper may
        // still be null here and is created on the spot.
        if (mDbHelper == null) {
            mDbHelper = PublicationDbAdapter.getInstance(this);
            if (!mDbHelper.isOpen()) {
                mDbHelper.open();
            }
        }
        if (mDbHelper != null) {
            // allItemListData is filled only when a user name is known.
            if (StringFactory.isNotBlank(currentUserName)) {
                allItemListData = new ArrayList<PublicationItem>();
                Cursor publicationsCursor = mDbHelper.fetchPublicationByTypeId(typeID, dbOwner);
                if (publicationsCursor != null) {
                    // The current row is added before moveToNext moves through the rest, but only
                    // if the cursor has at least one row.
                    if (publicationsCursor.getCount() > 0) {
                        addItemToList(publicationsCursor);
                    }

                    while (publicationsCursor.moveToNext()) {
                        addItemToList(publicationsCursor);
                    }
                    if (!publicationsCursor.isClosed()) {
                        publicationsCursor.close();
                    }
                }
            }
        }
        // Closes the loading dialog that onCreate opened for the offline path.
        dismissDialog(DIALOG_LOADING_PROGRESS);
    }

    /**
     * Turns the current cursor row into a PublicationItem with exactly one publisher and one
     * writer. Null names become empty strings, and the writer's surname is always a single space.
     */
    private void addItemToList(Cursor publicationsCursor) {
        long id = publicationsCursor.getLong(publicationsCursor.getColumnIndex("ItemID"));
        String name = publicationsCursor.getString(publicationsCursor.getColumnIndex("Name"));
        String coverUrl = publicationsCursor.getString(publicationsCursor.getColumnIndex("CoverUrl"));
        String coverPath = publicationsCursor.getString(publicationsCursor.getColumnIndex("CoverPath"));
        String writerName = publicationsCursor.getString(publicationsCursor.getColumnIndex("WriterName"));
        String publisherName = publicationsCursor.getString(publicationsCursor.getColumnIndex("PublisherName"));
        Publisher p = new Publisher();
        p.setName(publisherName != null ? publisherName : "");
        Writer w = new Writer();
        w.setName(writerName != null ? writerName : "");
        w.setSurname(" ");
        Publisher[] ps = {p};
        Writer[] ws = {w};
        PublicationItem publication = new PublicationItem();
        // The database item ID is a long and is narrowed to int here to match the entity's ID
        // type.
        publication.setId((int) id);
        publication.setName(name);
        publication.setCoverUrl(coverUrl);
        publication.setCoverPath(coverPath);
        publication.setPublishers(ps);
        publication.setWriters(ws);
        allItemListData.add(publication);
    }

    /**
     * Gives the background download task the current row's views, the storage roots, the database
     * helper and the item. The task is started with the file URL from currentDownloadItem, and the
     * task reports back through onTaskCompleted or onTaskError.
     */
    public void startDownloadAsync() {
        DownloadPublicationItemAsync downloadPublicationItemAsync = new DownloadPublicationItemAsync();

        downloadPublicationItemAsync.publicationItemDownloadLoader = currentPublicationItemDownloadLoader;
        downloadPublicationItemAsync.publisherTextView = currentPublisherTextView;
        downloadPublicationItemAsync.shelfPublicaitionListView = list;
        downloadPublicationItemAsync.downloadRootDirectory = downloadRootDirectory;
        downloadPublicationItemAsync.bookDownloadRoot = bookDownloadRoot;
        downloadPublicationItemAsync.bookContentRoot = bookContentRoot;
        downloadPublicationItemAsync.currentUser = currentUser;
        downloadPublicationItemAsync.currentDownloadItem = currentDownloadItem;
        downloadPublicationItemAsync.currentActivity = this;
        downloadPublicationItemAsync.unzippingMessage = getString(R.string.unzipping);
        downloadPublicationItemAsync.transferringMessage = getString(R.string.transfering);
        downloadPublicationItemAsync.transferringToDeviceMessage = getString(R.string.transferingToDevice);
        downloadPublicationItemAsync.mDbHelper = this.mDbHelper;
        downloadPublicationItemAsync.currentShelfRow = currentShelfRow;
        downloadPublicationItemAsync.currentItem = currentPublicationItem;
        downloadPublicationItemAsync.listener = this;
        downloadPublicationItemAsync.execute(new String[]{currentDownloadItem.getUrl()});

        // Right after the task starts, the adapter's list of stored IDs is read again from the
        // database and the list is redrawn.
        shelfListAdapter.publicationItemsOnDb = getAllPublicaitonsOnDb();
        shelfListAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the download task when it finishes; it redraws the list and allows new downloads
     * again.
     */
    @Override
    public void onTaskCompleted() {
        Toast.makeText(this, getString(R.string.downloadSucces), Toast.LENGTH_LONG).show();
        shelfListAdapter.notifyDataSetChanged();
        isDownloadStart = false;
    }

    @Override
    public void onSendMessage(String message) {

    }

    /**
     * Called by the download task on failure; clearing the flag allows another download attempt.
     */
    @Override
    public void onTaskError() {
        super.showErrorDialog(null, getString(R.string.downloadError), false);
        isDownloadStart = false;
    }

    /**
     * Estimates how many rows fit in 70% of the screen height, at 74 dp per row. The cast applies
     * before the division, so 640 dp gives 448 / 74 = 6 rows.
     */
    public int getCountOfRow() {
        float listHeightDp = 0.7f * super.getScreenHeightDp();
        int rowHeightDp = 74;
        return (int) listHeightDp / rowHeightDp;
    }

    /**
     * Only stores the scroll position here; the page-loading decision waits until the scroll state
     * changes.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.currentFirstVisibleItem = firstVisibleItem;
        this.currentVisibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        this.isScrollCompleted();
    }

    /**
     * Loads the next page once scrolling stops near the end. With the first visible row at 5, 6
     * rows visible and 12 rows in total, 5 + 6 = 11 is at least 12 - 1, so page 2 is added if
     * totalPage allows it.
     */
    private void isScrollCompleted() {
        if (this.currentVisibleItemCount > 0 && this.currentScrollState == SCROLL_STATE_IDLE && this.currentFirstVisibleItem + currentVisibleItemCount >= totalItemCount - 1) {
            if (page < totalPage) {
                page++;
                loadListData();
            }
        }
    }

    /**
     * Copies one page out of allItemListData. For page 3 at 6 rows per page with 13 items, start
     * is 12 and end is 18, which is cut down to 13, giving one item. The new ArrayList holds its
     * own copy instead of a view into the full list.
     */
    private List<PublicationItem> getCurrentPageData() {

        int start = ((page - 1) * pageRowCount);
        int end = ((page) * pageRowCount);
        if (start < 0) {
            start = 0;
        }
        if (end > totalDataCount) {
            end = totalDataCount;
        }
        return new ArrayList<PublicationItem>(allItemListData.subList(start, end));
    }
}
