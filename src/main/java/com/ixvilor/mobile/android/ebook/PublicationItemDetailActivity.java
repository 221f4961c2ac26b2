/*
 * Shows the details of one store publication and drives its download and purchase flow. onCreate
 * sends a detail request, and the shared RequestStatus callback binds the result through
 * bindLayout, which in turn fills the download state, preview pager and related-items pager. The
 * download button path runs downloadPublicationItem, then downloadRequest, then RequestStatus,
 * then either startDownloadAsync or the payment activity. The payment activity's result comes back
 * through onActivityResult and the static payment flags. When the background download finishes,
 * onTaskCompleted closes this screen and opens the library. The database helper is opened in
 * onResume and closed in onPause only while no download task is running, because the task shares
 * it.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.ImagePagerAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.DownloadItemModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.IAsyncTaskResult;
import com.ixvilor.mobile.android.epub.bussiness.entity.InsertProcessModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationItemDetailModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.DownloadPublicationItemAsync;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.DownloadItem;
import com.ixvilor.mobile.android.epub.entity.PublicationItem;
import com.ixvilor.mobile.android.epub.entity.PublicationType;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Is the listener for its own HTTP requests (RequestStatus) and for the download task
 * (IAsyncTaskResult callbacks).
 */
public class PublicationItemDetailActivity extends BaseActivity implements HttpRequestListener, IAsyncTaskResult
{


	
	/*#####################################################################################################
	############################################## XML AREA #################################################
	######################################################################################################*/

    @InjectResource(R.string.commentsButtonWithCount)
    String commentsButtonWithCount;

    /**
     * Format string that receives the page count; bindLayout appends the formatted result after
     * the publisher name.
     */
    @InjectResource(R.string.pageCount)
    String pageCount;

    /**
     * Passed unchanged to the download task in startDownloadAsync.
     */
    @InjectResource(R.string.bookContentRoot)
    String bookContentRoot;

    /**
     * Made visible in RequestStatus once the detail response has been handled, whether or not it
     * succeeded.
     */
    @InjectView(R.id.publicationItemDetailLayout)
    RelativeLayout publicationItemDetailLayout;
    @InjectView(R.id.publicationItemCover)
    ImageView publicationItemCover;
    @InjectView(R.id.publicationItemBuy)
    Button publicationItemBuy;
    @InjectView(R.id.interpreterPublicationItems)
    Button interpreterPublicationItems;
    @InjectView(R.id.publisherPublicationItems)
    Button publisherPublicationItems;
    @InjectView(R.id.writerPublicationItems)
    Button writerPublicationItems;
    /**
     * Shown in place of the buy and free buttons when checkIsDownloaded finds the item in the
     * local database.
     */
    @InjectView(R.id.publicationItemDownloaded)
    Button publicationItemDownloaded;

    @InjectView(R.id.publicationItemShareWithFriend)
    Button publicationItemShareWithFriend;
    @InjectView(R.id.publicationItemRating)
    RatingBar publicationItemRating;
    @InjectView(R.id.publicationItemName)
    TextView publicationItemName;
    @InjectView(R.id.publicationItemDescription)
    TextView publicationItemDescription;
    @InjectView(R.id.publicationItemReadComments)
    Button publicationItemReadComments;
    @InjectView(R.id.publicationItemPublisher)
    TextView publicationItemPublisher;
    @InjectView(R.id.publicationItemWriter)
    TextView publicationItemWriter;
    /**
     * Horizontal pager of preview images, filled by bindPreviews; its touch listener in onCreate
     * keeps the enclosing scroll view from stealing swipes.
     */
    @InjectView(R.id.publicationItemPreviews)
    ViewPager publicationItemPreviews;
    @InjectView(R.id.publicationItemRelated)
    ViewPager publicationItemRelated;
    /**
     * Handed to the download task so it can report progress on this screen.
     */
    @InjectView(R.id.publicationItemDownloadLoader)
    ProgressBar publicationItemDownloadLoader;

	/*#####################################################################################################
	############################################## XML AREA ENDS #################################################
	######################################################################################################*/


    @InjectResource(R.string.bookDownloadRoot)
    String bookDownloadRoot;

    /**
     * Request code for the payment activity; onActivityResult acts only on results carrying this
     * value.
     */
    static final int REQUEST_CODE = 1;
    /**
     * Detail request; its errorMessage is checked first in RequestStatus, and it is disposed in
     * onCreate before being replaced and again in onDestroy.
     */
    private AsyncHttpRequest<PublicationItemDetailModel> request;
    private AsyncHttpRequest<InsertProcessModel> recommendToFriendRequest;
    /**
     * Built only in uploadCompletedRequest, which handles its response with its own anonymous
     * listener instead of RequestStatus.
     */
    private AsyncHttpRequest<InsertProcessModel> uploadCompletedRequest;
    private AsyncHttpRequest<DownloadItemModel> downloadRequest;
    private PublicationItem publicationItemData;
    /**
     * Rebuilt on every recommendToFriend call; RequestStatus dismisses it after a successful
     * insert response.
     */
    private Dialog recommendToFriendDialog;
    private ProgressDialog loadingDialog;

    /**
     * Set from a successful download response; startDownloadAsync reads its URL and passes the
     * whole object to the task.
     */
    private DownloadItem currentDownloadItem;
    /**
     * Stays -1 when the launching intent carries no extras.
     */
    private int publicationItemId = -1;
    private String downloadRootDirectory;
    private PublicationDbAdapter mDbHelper;
    /**
     * Remembers the last started download so onPause can keep the shared database open while it
     * runs.
     */
    private DownloadPublicationItemAsync downloadTask;
    private boolean isDownloaded = false;
    /**
     * Set only by onTaskCompleted; uploadCompletedRequest refuses to send while it is false.
     */
    private boolean isDownloadSucces = false;
    /**
     * Id of the first publication type, set in bindLayout; it picks which buttons are hidden and
     * which title loadPublisherPublications sends.
     */
    private int publicationTypeId = -1;

    /**
     * Static, so it survives recreation of this activity while the payment activity is in front;
     * onCreate clears it only when the intent has extras.
     */
    private static boolean isPaymentStarted = false;
    /**
     * Static as well; set by onActivityResult and read by downloadPublicationItem to skip the
     * price check.
     */
    private static boolean isPaymentSuccess= false;

    /**
     * Shared singleton; RequestStatus initialises it with the base configuration before bindLayout
     * calls displayImage on it.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // These three fields must be set before super.onCreate, which presumably uses them to
        // inflate and set up the shared screen frame.
        contentViewId = R.layout.activity_publication_item_detail;
        currentActivity = this;
        currentActivityItem = ShopMainActivity.class;

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read before the request is built, because it becomes the itemId parameter.
            publicationItemId = extras.getInt("publicationItemId");
            isPaymentStarted = false;
        }

        shopTitleText.setText(R.string.publication_item_detail_title);

        // Without a connection no request is sent, so the details layout stays in its initial
        // state.
        if(haveInternet(this))
        {
            // The loading dialog is dismissed in RequestStatus when the detail response arrives.
            showDialog(DIALOG_LOADING_PROGRESS);
            disposeAsyncTask(request);
            request = new AsyncHttpRequest<>(PublicationItemDetailModel.class, null);

                // On tablets this also sets a static flag on AsyncHttpRequest, which then affects
                // every later request, and adds a type parameter to this one.
                if (isTablet()) {
                    AsyncHttpRequest.isTablet = 1;
                    request.putParameter("type", "Mobile");
                }
            request.putParameter("itemId", Integer.toString(publicationItemId));
            request.putParameter("partnerId", "YOUR_PARTNER_ID");
            request.putParameter("sessionKey", currentSessionKey);
            request.listener = this;
            request.currentContext = this;
            request.execute("https://ebookstore.example:8081/Publication/GetPublicationDetails");

            // A payment that began earlier and was not cleared by new extras makes the screen
            // restart the download path right away, next to the detail request.
            if(isPaymentStarted)
            {
            downloadPublicationItem(null);
            }
        }

        // The scroll view is looked up without injection and null-checked, since it may be missing
        // from some layout variants.
        ScrollView publicationDetailMainScrollView = (ScrollView) findViewById(R.id.publicationDetailMainScrollView);
        if(publicationDetailMainScrollView!= null)
        {
            publicationDetailMainScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the scroll view re-enables interception for both pagers'
                    // parents, so vertical scrolling works again after a pager touch has disabled
                    // it.
                    publicationItemPreviews.getParent().requestDisallowInterceptTouchEvent(false);
                    publicationItemRelated.getParent().requestDisallowInterceptTouchEvent(false);
                    return false;
                }
            });
        }

        publicationItemPreviews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch that starts on the pager stops the parent from intercepting, so
                // horizontal swipes reach the pager; returning false lets the pager handle the
                // event itself.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        publicationItemRelated.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database stays open while a download task is still pending or running, because the
        // task holds the same helper and writes to it.
        if (mDbHelper.isOpen() && (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mDbHelper.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is a singleton; it is fetched again here because onPause may have closed it.
        mDbHelper = PublicationDbAdapter.getInstance(this);
        if (!mDbHelper.isOpen()) {
            mDbHelper.open();
        }
    }

    /**
     * One callback serves the detail, recommend and download requests, all of which set this
     * activity as listener; the branch is chosen by the model's runtime type. The upload-completed
     * request uses a separate listener.
     */
    @Override
    public void RequestStatus(Object model)
    {
        // Only the detail request's error text is checked here, even when the model comes from
        // another request.
        if(StringFactory.isNotBlank(request.errorMessage))
        {
            super.showErrorDialog(null, request.errorMessage, false);
        }
        else
        {
            if (model instanceof com.ixvilor.mobile.android.epub.bussiness.entity.PublicationItemDetailModel)
            {
                PublicationItemDetailModel detailModel = (PublicationItemDetailModel) model;
                if (detailModel.getSuccess()) {
                    // Data is bound only on the first successful response; if data is already set,
                    // the dataNotFound error is shown instead of binding again.
                    if (publicationItemData == null) {
                        publicationItemData = detailModel.getResultData();

                        // Initialisation must run before bindLayout, because bindLayout and the
                        // pager adapters display images through the loader.
                        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(super.initiateImageLoaderConfiguration());
                        bindLayout();

                    }else {
                        super.showErrorDialog(null, getString(R.string.dataNotFound), false);
                    }
                }
                else
                {
                    super.showTryAgainDialog(getString(R.string.warningTitle), detailModel.getErrorMessage());
                }

                // Runs for both success and failure, so the loading dialog opened in onCreate is
                // always closed and the layout becomes visible.
                dismissDialog(DIALOG_LOADING_PROGRESS);
                publicationItemDetailLayout.setVisibility(View.VISIBLE);

            }
        }

        // A result of the recommend-to-friend request; the progress dialog and the recommendation
        // dialog are closed only on success, so a failure leaves the user's input in place.
        if(model instanceof InsertProcessModel)
        {

            InsertProcessModel insertModel = (InsertProcessModel) model;
            if (insertModel.getSuccess())
            {
                Toast.makeText(recommendToFriendDialog.getContext(), insertModel.getMessageFromResultCode(), Toast.LENGTH_SHORT).show();
                recommendToFriendDialog.dismiss();
                if (loadingDialog != null)
                    loadingDialog.dismiss();

                // Besides the server's result message, an extra success toast is shown only when
                // the result data equals Constants.Success.
                if (insertModel.getResultData().equals(Constants.Success))
                {
                    Toast.makeText(this, R.string.recommendToFriendSuccessMessage, Toast.LENGTH_SHORT).show();
                }

            }
            else
            {
                super.showTryAgainDialog(getString(R.string.warningTitle), insertModel.getErrorMessage());
            }

            dismissDialog(DIALOG_LOADING_PROGRESS);
        }

        // A result of downloadRequest. Result code "1" starts the transfer. Code "-3" opens
        // payment only if no payment was started yet, so a repeat "-3" after returning from
        // payment does not loop. Any other code only closes the dialog.
        if(model instanceof DownloadItemModel)
        {
            DownloadItemModel downloadItemModel = (DownloadItemModel) model;
            if(downloadItemModel.getSuccess())
            {
                currentDownloadItem = downloadItemModel.getResultData();
                if(currentDownloadItem.getResultCode().equals("1"))
                {
                    startDownloadAsync();
                }
                else if(!isPaymentStarted && currentDownloadItem.getResultCode().equals("-3"))
                {
                    redirectPaymentSite();
                }

            }
            else
            {
                super.showTryAgainDialog(getString(R.string.warningTitle), downloadItemModel.getErrorMessage());
            }
            dismissDialog(DIALOG_LOADING_PROGRESS);

        }
    }

    /**
     * Copies everything the task needs into its public fields before execute, since it reads them
     * from the background thread. The task is given this activity as listener, so onTaskCompleted
     * runs when it finishes.
     */
    public void startDownloadAsync() {
        DownloadPublicationItemAsync downloadPublicationItemAsync = new DownloadPublicationItemAsync();
        downloadPublicationItemAsync.publicationItemDownloadLoader = publicationItemDownloadLoader;
        downloadPublicationItemAsync.downloadRootDirectory = downloadRootDirectory;
        downloadPublicationItemAsync.bookDownloadRoot = bookDownloadRoot;
        downloadPublicationItemAsync.bookContentRoot = bookContentRoot;
        downloadPublicationItemAsync.currentUser = currentUser;
        downloadPublicationItemAsync.currentDownloadItem = currentDownloadItem;
        downloadPublicationItemAsync.currentActivity = this;
        downloadPublicationItemAsync.currentItem = publicationItemData;
        downloadPublicationItemAsync.unzippingMessage = getString(R.string.unzipping);
        downloadPublicationItemAsync.transferringMessage = getString(R.string.transfering);
        downloadPublicationItemAsync.transferringToDeviceMessage = getString(R.string.transferingToDevice);
        downloadPublicationItemAsync.mDbHelper = mDbHelper;
        downloadPublicationItemAsync.listener = this;
        downloadPublicationItemAsync.execute(currentDownloadItem.getUrl());
        // Stored after execute so onPause can see the running task and keep the database open.
        downloadTask = downloadPublicationItemAsync;
    }

    @Override
    protected void onDestroy() {
        // Only the detail request is disposed here; the other requests are left to finish.
        disposeAsyncTask(request);
        super.onDestroy();
    }

    /**
     * Fills every view from publicationItemData and runs only after a successful detail response.
     * It ends by checking the download state and filling both pagers.
     */
    public void bindLayout()
    {
            if (publicationItemData == null)
            {
            super.showErrorDialog(getString(R.string.warningTitle), getString(R.string.detailsDontFind), true);

            } else
                {
                // The null checks inside the format calls are always true here, since the else
                // branch runs only when the data is set.
                String commentsText = String.format(
                        commentsButtonWithCount,
                        (publicationItemData != null) ? publicationItemData.getCommentCount() : 0);

                String publisherText = publicationItemData.getPublisherName() + ", " + String.format(
                        pageCount,
                        (publicationItemData != null) ? publicationItemData.getPageCount() : 0);


                publicationItemShareWithFriend.setText(R.string.shareWithFriend);
                publicationItemReadComments.setText(commentsText);

                // Blank names and writers are replaced with spaces rather than empty text,
                // presumably so the text views keep their height.
                if(StringFactory.isNotBlank(publicationItemData.getName()))
                    publicationItemName.setText(publicationItemData.getName());
                else
                    publicationItemName.setText("   ");

                if(StringFactory.isNotBlank(publicationItemData.getWriterName()))
                    publicationItemWriter.setText(publicationItemData.getWriterName());
                else
                    publicationItemWriter.setText("  ");

                if(StringFactory.isNotBlank(publicationItemData.getAbout()))
                {
                    String aboutText = publicationItemData.getAbout();
                    String aboutDesc;

                    // Phones show at most the first 100 characters plus "..."; for example, a
                    // 150-character text becomes 103 characters. Tablets always show the full
                    // text, so aboutDesc is built but unused there.
                    if (aboutText.length() > 100)
                    {
                        aboutDesc = aboutText.substring(0, 100);
                        aboutDesc += "...";

                    }else
                    {
                        aboutDesc = aboutText;
                    }

                    if (isTablet())
                    {
                        publicationItemDescription.setText(aboutText);
                    } else
                    {
                        publicationItemDescription.setText(aboutDesc);
                    }

                }

                // Paid items show the price text with a currency suffix on the buy button.
                if (!publicationItemData.isFree())
                {
                    publicationItemBuy.setText(publicationItemData.getPrice() + " TL");

                }else{
                        // The free button exists only in some layouts; when it is missing, the buy
                        // button stays and just shows the free label.
                        Button publicationItemFree = (Button) findViewById(R.id.publicationItemFree);
                        publicationItemBuy.setText(getString(R.string.free));

                        if(publicationItemFree != null) {
                            publicationItemBuy.setVisibility(View.GONE);
                            publicationItemFree.setVisibility(View.VISIBLE);
                        }
                }

                publicationItemPublisher.setText(publisherText);
                publicationItemRating.setRating(publicationItemData.getRateValue());
                imageLoader.displayImage(publicationItemData.getCoverUrl(),publicationItemCover,
                        super.initiatiDisplayImageOptions());


                //BUTTON AREA///
                if(publicationItemData.getTypes() != null && publicationItemData.getTypes().length > 0)
                {
                    // Only the first type decides the button set; items without types keep every
                    // button and leave publicationTypeId at -1.
                    PublicationType pubType = publicationItemData.getTypes()[0];
                    publicationTypeId = pubType.getId();
                    View interpreterDetailButtonLine = null;
                    View publisherDetailButtonLine = null;

                    // The separator lines are looked up only on tablets, so on phones they stay
                    // null and the null checks below skip them.
                    if(isTablet())
                    {
                        interpreterDetailButtonLine = findViewById(R.id.interpreterDetailButtonLine);
                        publisherDetailButtonLine = findViewById(R.id.publisherDetailButtonLine);
                    }

                    //Kitap
                    if(publicationTypeId == 1)
                        // nothing to do
                        ;
                    //Magazin
                    else if (publicationTypeId == 2)
                    {
                        // For type 2, the writer and interpreter buttons and their separators are
                        // hidden, and the publisher button is relabelled to list all magazines.
                        writerPublicationItems.setVisibility(View.GONE);
                        if(interpreterDetailButtonLine != null)
                            interpreterDetailButtonLine.setVisibility(View.GONE);
                        if(publisherDetailButtonLine != null)
                            publisherDetailButtonLine.setVisibility(View.GONE);
                        interpreterPublicationItems.setVisibility(View.GONE);
                        publisherPublicationItems.setText( getString(R.string.all_magazines));
                    }
                    //Gazete
                    else if (publicationTypeId == 3)
                    {
                        // Type 3 hides the same buttons as type 2 but labels the publisher button
                        // for the publisher's newspapers.
                        writerPublicationItems.setVisibility(View.GONE);
                        if(interpreterDetailButtonLine != null)
                            interpreterDetailButtonLine.setVisibility(View.GONE);
                        if(publisherDetailButtonLine != null)
                        publisherDetailButtonLine.setVisibility(View.GONE);
                        interpreterPublicationItems.setVisibility(View.GONE);
                        publisherPublicationItems.setText( getString(R.string.publisherNewspapers));
                    }
                    else if (publicationTypeId == 4)
                    {
                        // Type 4 hides the publisher button as well, so none of the three list
                        // buttons remain; ids other than 1 to 4 change nothing.
                        writerPublicationItems.setVisibility(View.GONE);
                        if(interpreterDetailButtonLine != null)
                            interpreterDetailButtonLine.setVisibility(View.GONE);
                        if(publisherDetailButtonLine != null)
                            publisherDetailButtonLine.setVisibility(View.GONE);
                        interpreterPublicationItems.setVisibility(View.GONE);
                        publisherPublicationItems.setVisibility(View.GONE);
                    }
                }


                //Bind Image Previews
                checkIsDownloaded();
                bindPreviews();
                bindRelateds();
            }
    }

    /**
     * Runs only for a logged-in user whose item is marked purchased; otherwise the buy, free and
     * downloaded buttons keep the state bindLayout gave them.
     */
    public void checkIsDownloaded() {

        if (!StringFactory.isEmpty(currentUserName)) {
            // Local rows are stored per owner, so the same item downloaded by another account on
            // this device does not count.
            String owner = Utility.getPublicationItemOwner(currentUserName);
            if(publicationItemData.isPurchased())
            {
                Cursor publicationItemCursor = mDbHelper.fetchPublicationByItemId(publicationItemId, owner);
                if(publicationItemCursor != null)
                {
                    // Any matching row counts as downloaded; if the cursor is null, isDownloaded
                    // keeps its previous value, initially false.
                    isDownloaded = publicationItemCursor.getCount() > 0;
                    if(!publicationItemCursor.isClosed())
                        publicationItemCursor.close();
                }

                Button publicationItemFree = (Button) findViewById(R.id.publicationItemFree);
                if (isDownloaded) {
                    publicationItemFree.setVisibility(View.GONE);
                    publicationItemBuy.setVisibility(View.GONE);
                    publicationItemDownloaded.setText(getResources().getString(R.string.isDownloaded));
                    publicationItemDownloaded.setVisibility(View.VISIBLE);
                } else {
                    // A purchased item that is not on the device shows the buy button again, so
                    // the user can start the download from it.
                    publicationItemFree.setVisibility(View.GONE);
                    publicationItemBuy.setVisibility(View.VISIBLE);
                    publicationItemDownloaded.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Collects the preview image URLs into a plain array for the pager adapter; with no previews,
     * the pager gets no adapter at all.
     */
    public void bindPreviews()
    {
        int previewItemLength = 0;
        if (publicationItemData.getPreviews() != null)
            previewItemLength = publicationItemData.getPreviews().length;

        if (previewItemLength > 0)
        {
            String[] previewUrls = new String[previewItemLength];
            for(int i = 0; i < previewItemLength; i++)
            {
                previewUrls[i] = publicationItemData.getPreviews()[i].getUrl();
            }

            // Previews are not clickable items, so the id array is empty and only the URLs matter.
            ImagePagerAdapter adapter = new ImagePagerAdapter(new int[0], previewUrls, this,
                    super.initiateImageLoaderConfiguration(),
                    super.initiatiDisplayImageOptions(),
                    ImagePagerAdapter.PREVIEW_IMAGE_LIST);

            // The tablet flag is static on the adapter class; it is set before the adapter is
            // attached to the pager.
            ImagePagerAdapter.setTablet(super.isTablet());
            publicationItemPreviews.setAdapter(adapter);
        }
    }

    /**
     * Builds two parallel arrays in which index i holds the cover URL and the id of the same
     * related item. For example, three related items give three URLs and three ids in matching
     * order.
     */
    public void bindRelateds()
    {
        int relatedItemLength = 0;
        if (publicationItemData.getRelatedPublicaitonList() != null)
            relatedItemLength = publicationItemData.getRelatedPublicaitonList().length;

        if (relatedItemLength > 0)
        {
            String[] relatedUrls = new String[relatedItemLength];
            for(int i = 0; i < relatedItemLength; i++)
            {
                relatedUrls[i] = publicationItemData.getRelatedPublicaitonList()[i].getCoverUrl();
            }


            int[] relatedIds = new int[relatedItemLength];
            for(int i = 0; i < relatedItemLength; i++)
            {
                relatedIds[i] = publicationItemData.getRelatedPublicaitonList()[i].getId();
            }

            ImagePagerAdapter relatedAdpater =  new ImagePagerAdapter(relatedIds, relatedUrls, this,
                    super.initiateImageLoaderConfiguration(), super.initiatiDisplayImageOptions(), ImagePagerAdapter.RELATED_IMAGE_LIST);

            ImagePagerAdapter.setTablet(super.isTablet());
            publicationItemRelated.setAdapter(relatedAdpater);
        }
    }

    /**
     * Button handler that is also called from onCreate with a null view. Logged-in users with a
     * recorded payment or a purchased item go straight to the request. Others go there only if the
     * item is free or campaign downloads remain; otherwise payment opens.
     */
    public void downloadPublicationItem(View v)
    {
        if(isSubscriberLogin)
        {
            if(isPaymentSuccess || publicationItemData.isPurchased())
            {
                downloadRequest();
            }
            else
            {
                // Free is detected by exact text match on the price string "0,00", so a price
                // written in any other format counts as paid.
                if (publicationItemData.getPrice().equals("0,00") || currentUser.getCampaignRemainingDownloadCount() > 0 )
                {
                    downloadRequest();
                }else
                {
                    redirectPaymentSite();
                }
            }

        }
        else
        {
            this.showDialog(DIALOG_LOGIN_REQUIRED);
        }

    }

    /**
     * Sends the download request together with the device's network identifiers and login info.
     * The response arrives in RequestStatus's DownloadItemModel branch.
     */
    public void downloadRequest()
    {
        showDialog(DIALOG_LOADING_PROGRESS);

        downloadRequest = new AsyncHttpRequest<>(DownloadItemModel.class, null);
        downloadRequest.putParameter("itemId", Integer.toString(publicationItemData.getId()));
        downloadRequest.putParameter("partnerId", "YOUR_PARTNER_ID");
        downloadRequest.putParameter("sessionKey", currentSessionKey);
        downloadRequest.putParameter("macAddress", Utility.getMacAddress(this));
        downloadRequest.putParameter("ipAddress", Utility.getIpAddress(this));
        downloadRequest.putParameter("type", "0");
        downloadRequest.putParameter("temp", createLoginInfo());
        downloadRequest.listener = this;
        downloadRequest.currentContext = this;
        downloadRequest.execute("https://ebookstore.example:8081/Publication/DownloadItem");

        // The toast appears as soon as the request is sent, before the server has answered.
        Toast.makeText(this, getString(R.string.downloadStartedMessage), Toast.LENGTH_LONG).show();
    }

    /**
     * Reports a finished download to the server, only after onTaskCompleted has set
     * isDownloadSucces. On a Success result it opens the library.
     */
    public void uploadCompletedRequest()
    {
        if (isDownloadSucces) {
            showDialog(DIALOG_LOADING_PROGRESS);

            uploadCompletedRequest = new AsyncHttpRequest<InsertProcessModel>(InsertProcessModel.class, null);
            uploadCompletedRequest.putParameter("itemId", Integer.toString(publicationItemData.getId()));
            uploadCompletedRequest.putParameter("sessionKey", currentSessionKey);
            uploadCompletedRequest.putParameter("temp", createLoginInfo());
            uploadCompletedRequest.listener = new HttpRequestListener() {
                @Override
                public void RequestStatus(Object model) {
                    if (model instanceof InsertProcessModel) {
                        InsertProcessModel insertModel = (InsertProcessModel) model;
                        if (insertModel.getSuccess()) {
                            Toast.makeText(currentActivity, insertModel.getMessageFromResultCode(), Toast.LENGTH_SHORT).show();
                            if (insertModel.getResultData().equals(Constants.Success))
                            {
                                Intent myIntent = new Intent(PublicationItemDetailActivity.this, LibraryActivity.class);
                                startActivity(myIntent);
                            }

                        }

                        // Dismissed for any InsertProcessModel response, successful or not; other
                        // model types leave the dialog open.
                        dismissDialog(DIALOG_LOADING_PROGRESS);
                    }
                }
            };
            uploadCompletedRequest.currentContext = this;
            uploadCompletedRequest.execute("https://ebookstore.example:8081/Publication/UploadCompleted");
        } else {
            showErrorDialog(getString(R.string.warningTitle), getString(R.string.loginRequiredForDownload), false);
        }
    }

    /**
     * Opens the full description screen with the about text, writer and item name as extras.
     */
    public void readContinue(View v)
    {
                Intent myIntent = new Intent();
                myIntent.setClass(this,  ShopPublicationItemAboutActivity.class);
                myIntent.putExtra("aboutText",  publicationItemData.getAbout());
                myIntent.putExtra("writerName", publicationItemData.getWriterName());
                myIntent.putExtra("publicationItemName", publicationItemData.getName());
                currentActivity.startActivity(myIntent);
    }

    public void showPreview(View v)
    {
        // Passes a one-element array, because the image list screen takes an array of URLs.
        String[] images = {publicationItemData.getBigCoverUrl()};
        Intent intent = new Intent();
        intent.putExtra("imageUrls", images);
        intent.setClass(this, ImageListActivity.class);
        startActivity(intent);
    }

    public void readPublicationItemComment(View v)
    {
                Intent myIntent = new Intent();
                myIntent.setClass(this,  ShopPublicationItemCommentListActivity.class);
                myIntent.putExtra("itemId", publicationItemData.getId());
                myIntent.putExtra("publicationItemName", publicationItemData.getName());
                currentActivity.startActivity(myIntent);
    }

    /**
     * Builds a new recommendation dialog each time; cancel only dismisses it, and send runs the
     * validation and request in recommendToFriendProcess.
     */
    public void recommendToFriend(View v)
    {
        recommendToFriendDialog = new Dialog(this, R.style.NoTitleHeightDarkDialog);
        recommendToFriendDialog.setContentView(R.layout.recommend_to_friend_dialog);

        TextView dialogTitleText = (TextView) recommendToFriendDialog.findViewById(R.id.dialogTitleText);
        dialogTitleText.setText(R.string.recommendFriendTitle);

        Button cancel = (Button) recommendToFriendDialog.findViewById(R.id.cancelRecommendToFriend);
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recommendToFriendDialog.dismiss();
            }
        });

        Button send = (Button) recommendToFriendDialog.findViewById(R.id.sendRecommendToFriend);
        send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recommendToFriendProcess();
            }
        });

        recommendToFriendDialog.setCancelable(true);
        recommendToFriendDialog.show();

    }

    /**
     * Validates the two dialog fields and, if both pass, sends the recommendation; RequestStatus
     * handles the response.
     */
    private void recommendToFriendProcess()
    {
        EditText friendEmailField = (EditText) recommendToFriendDialog.findViewById(R.id.recommendedFriendEmail);
        EditText descritptionField = (EditText) recommendToFriendDialog.findViewById(R.id.recommendedFriendDescription);

        String email = friendEmailField.getText().toString();
        String description = descritptionField.getText().toString();

        // This first progress dialog is never shown; on the error paths it only supplies a context
        // for the toast, and on the send path it is replaced.
        loadingDialog = new ProgressDialog(this);

        // Empty fields are reported before the email format check, so an empty email gets the
        // required-fields message rather than the invalid-email one.
        if (email.length() == 0 || description.length() == 0)
        {

            Toast.makeText(loadingDialog.getContext(), R.string.recommendToFriendRequiredFields, Toast.LENGTH_SHORT).show();

        } else if(!Utility.isEmailValid(email))
            {
            Toast.makeText(loadingDialog.getContext(), R.string.inValidEmail, Toast.LENGTH_SHORT).show();

        }else {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.recommendToFriendProgressDialogMessage));
            loadingDialog.show();

            // Any earlier recommendation request is disposed before a new one is made, so repeated
            // sends leave only one request active.
            disposeAsyncTask(recommendToFriendRequest);
            recommendToFriendRequest = new AsyncHttpRequest<InsertProcessModel>(InsertProcessModel.class, null);
            recommendToFriendRequest.putParameter("itemId", Integer.toString(publicationItemData.getId()));
            recommendToFriendRequest.putParameter("sessionKey", currentSessionKey);
            recommendToFriendRequest.putParameter("temp", createLoginInfo());
            recommendToFriendRequest.putParameter("emailAdress", email);
            recommendToFriendRequest.putParameter("recommendText", description);
            recommendToFriendRequest.listener = this;
            recommendToFriendRequest.currentContext = this;
            recommendToFriendRequest.execute("https://ebookstore.example:8081/Subscriber/RecommendToFriend");
        }
    }

    /**
     * Searches by the first writer only, using trimmed name and surname joined by one space; for
     * example, "X " and " Y" give "X Y".
     */
    public void loadWriterPublications(View v)
    {
        if (publicationItemData.getWriters() != null && publicationItemData.getWriters().length > 0)
        {
            Intent myIntent = new Intent(this, SearchPublicationItemListActivity.class);
            String authorName = publicationItemData.getWriters()[0].getName().trim() + " " + publicationItemData.getWriters()[0].getSurname().trim();
            myIntent.putExtra("authorName", authorName);
            myIntent.putExtra("title", getString(R.string.writersAllBook));
            startActivity(myIntent);

        } else {
            super.showErrorDialog(getString(R.string.dataNotFound), getString(R.string.notFoundPublictionItemForWriter), false);
        }
    }

    public void loadPublisherPublications(View v)
    {
        if (publicationItemData.getPublishers() != null && publicationItemData.getPublishers().length > 0)
        {
            // Searches by the first publisher's id.
            Intent myIntent = new Intent(this,  SearchPublicationItemListActivity.class);
            myIntent.putExtra("publisherId", publicationItemData.getPublishers()[0].getId());
            // This title is always overwritten below; types 2 and 3 get the magazine and newspaper
            // titles, and every other type gets the book title again.
            myIntent.putExtra("title", getString(R.string.publisherAllBook));

            if (publicationTypeId == 2)
            {
                myIntent.putExtra("title", getString(R.string.all_magazines));

            } else if (publicationTypeId == 3) {
                myIntent.putExtra("title", getString(R.string.publisherNewspapers));
            } else {
                myIntent.putExtra("title", getString(R.string.publisherAllBook));
            }

            startActivity(myIntent);

        } else {
            super.showErrorDialog(getString(R.string.dataNotFound), getString(R.string.notFoundPublictionItemForPublisher), false);
        }
    }

    /**
     * Searches by the first interpreter's name only; the surname is not sent.
     */
    public void loadInterpreterPublications(View v)
    {
        if (publicationItemData.getInterpreters() != null && publicationItemData.getInterpreters().length > 0) {
            Intent myIntent = new Intent(this, SearchPublicationItemListActivity.class);
            myIntent.putExtra("interpreters", publicationItemData.getInterpreters()[0].getName());
            myIntent.putExtra("title", getString(R.string.interpreterAllBook));
            startActivity(myIntent);

        } else {
            super.showErrorDialog(getString(R.string.dataNotFound), getString(R.string.notFoundPublictionItemForInterpreter), false);
        }
    }

    /**
     * Sets isPaymentStarted only after launching the payment activity. The flag then stops
     * RequestStatus from redirecting again on a "-3" result, and makes onCreate retry the download
     * if this activity is recreated.
     */
    private void redirectPaymentSite()
    {
        Intent paymentActivity = new Intent(this, PaymentActivity.class);
        paymentActivity.putExtra("sessionKey", currentUser.getSessionKey());
        paymentActivity.putExtra("publicationItemId", publicationItemId);
        startActivityForResult(paymentActivity, REQUEST_CODE);
        isPaymentStarted = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only a payment result is handled. Cancel clears the payment flag; OK sets it and sends
        // the download request at once, and that request now skips the price check. Other result
        // codes are ignored.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_CANCELED) {
                isPaymentSuccess = false;
            }
            else if (resultCode == Activity.RESULT_OK) {
                isPaymentSuccess = true;
                downloadRequest();
            }
        }
    }

    @Override
    public void onTaskCompleted() {
        // The flag is set before finish, so the completed state is recorded before the screen
        // closes and the library opens.
        isDownloadSucces = true;
        Toast.makeText(this, getString(R.string.downloadSucces), Toast.LENGTH_LONG).show();
        finish();
        Intent i = new Intent(this, LibraryActivity.class);
        startActivity(i);
    }

    @Override
    public void onSendMessage(String message) {

    }

    @Override
    public void onTaskError() {

    }
}
