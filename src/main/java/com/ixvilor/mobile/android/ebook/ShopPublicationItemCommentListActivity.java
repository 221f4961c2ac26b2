/*
 * Shows the comments for one publication item, fetched a page at a time, and lets a user post a
 * rated comment. onCreate reads the item id and name from the intent and requests page 1. Each
 * scroll to the bottom raises the shared page counter and fetches the next page, which
 * loadComments appends to the adapter. The list request and the add-comment request both answer
 * through RequestStatus, which tells them apart by the model type it receives.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.ebook.controls.CommentListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.CommentModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.InsertProcessModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.entity.Comments;
import com.ixvilor.mobile.android.epub.entity.Constants;

import roboguice.inject.InjectResource;
import roboguice.inject.InjectView;

/**
 * Acts as the HttpRequestListener for both of its requests, so every server reply, list or insert,
 * arrives in RequestStatus.
 */
public class ShopPublicationItemCommentListActivity extends BaseActivity implements HttpRequestListener {

	/**
	 * Read from the "itemId" extra and sent with both requests; it stays 0 when the intent has no
	 * extras.
	 */
	private int publicationItemId;
	private String publicationItemName;
	/**
	 * Null until the first successful page arrives; loadComments then creates it, and later pages
	 * are appended to it.
	 */
	private CommentListAdapter adapter;
	/**
	 * Rebuilt on every addCommentDialog call; addComment reads its input fields, and RequestStatus
	 * dismisses it after a successful insert.
	 */
	private Dialog addCommentDialog;
	
	
	
	/**
	 * Replaced on each page fetch after the previous one is passed to disposeAsyncTask; its
	 * errorMessage is checked first in RequestStatus.
	 */
	private AsyncHttpRequest<CommentModel> request;
	private AsyncHttpRequest<InsertProcessModel> addCommentRequest;

	@InjectView(R.id.commentList) private ListView list;
	@InjectView(R.id.commentListMainLayout) private RelativeLayout commentListMainLayout;
	@InjectView(R.id.commentTotalRating) private RatingBar commentTotalRating;
	@InjectView(R.id.commentCountTitle) private TextView commentCountTitle;
	@InjectView(R.id.commentCount) private TextView commentCount;
	
	@InjectResource(R.string.commentsPageDateInfo) private String commentsPageDateInfo;
	@InjectResource(R.string.commentsPageTotalCountInfo) private String commentsPageCountInfo;
	
	/**
	 * Holds only the most recently received page; its total drives the scroll check, and its
	 * rating and date fill the header.
	 */
	private Comments comments;
	/**
	 * One-based page index; the scroll listener raises it before each fetch, and nothing in this
	 * class lowers it again.
	 */
	private int page = 1;
	/**
	 * Progress dialog shown only while a comment is being posted; RequestStatus dismisses it if it
	 * exists.
	 */
	private ProgressDialog dialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.contentViewId = R.layout.activity_publication_item_comment_list;
		this.currentActivity = this;
		this.currentActivityItem = ShopMainActivity.class;

		super.onCreate(savedInstanceState);
		shopTitleText.setText(R.string.previewTitle);
		
		Bundle extras = getIntent().getExtras();

        // Without extras the id stays 0 and the name stays null, and the request is still sent.
        if (extras != null) {
        	publicationItemId = extras.getInt("itemId");
        	publicationItemName = extras.getString("publicationItemName");
        }
        
		list.setAdapter(adapter);
		list.setOnScrollListener(onLstScroll);
		
		getComments();
	}
	
	/**
	 * onScroll only records the latest positions, and the load decision is made when scrolling
	 * settles, so a fling triggers at most one fetch.
	 */
	private AbsListView.OnScrollListener onLstScroll = new AbsListView.OnScrollListener() {
		private int currentFirstVisibleItem;
		private int currentScrollState;
		private int currentVisibleItemCount;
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
		
		// Fetches the next page when the list is idle and within one row of the end, and fewer
		// rows are loaded than the server total. For example, with 20 rows loaded, 8 visible from
		// row 12, and a total of 45: 12+8=20 >= 19 and 20 < 45, so page goes up by one.
		private void isScrollCompleted() {
		    if (this.currentVisibleItemCount > 0
		    		&& this.currentScrollState == SCROLL_STATE_IDLE
		    		&& this.currentFirstVisibleItem + this.currentVisibleItemCount >= this.totalItemCount-1
		            && this.totalItemCount < comments.getTotal()) {
		    	
		    	page++;
		    	getComments();
		    }
		}
	};
	
	private void getComments()	{
		// The loading dialog opened here is closed at the end of RequestStatus, whatever the reply
		// was.
		showDialog(DIALOG_LOADING_PROGRESS);
		// The previous page request is disposed before the field is overwritten, so the reference
		// to it is not lost.
		disposeAsyncTask(request);
    	request = new AsyncHttpRequest<CommentModel>(CommentModel.class, null);
    	request.putParameter("itemId", Integer.toString(publicationItemId));
    	request.putParameter("sessionKey", currentSessionKey);
    	request.putParameter("page", Integer.toString(page));
    	request.putParameter("rowperpage", Constants.rowperpage);
    	
    	// The listener and context must be set before execute, so that the reply is delivered to
    	// RequestStatus.
    	request.listener = this;
    	request.currentContext = this;    	
    	request.execute(new String[]{"https://bookshop.example:8081/Publication/GetComments"});
	}

	
	@Override
	public void RequestStatus(Object model) {
		// A transport error on the list request takes precedence; the other branches are not
		// checked, but the insert branch below still runs.
		if(StringFactory.isNotBlank(request.errorMessage))
		{
			super.showErrorDialog(null, request.errorMessage, false);
		}else if(model instanceof CommentModel){
			CommentModel commentModel = (CommentModel)model;
			if(commentModel.getSuccess()){
				// The first page is accepted even when it is empty. After that, an empty page
				// shows the not-found dialog and leaves the earlier comments and header unchanged,
				// so the adapter gets nothing appended.
				if(comments == null || !commentModel.getResultData().getCommentsAsList().isEmpty())
				{
					comments = commentModel.getResultData();
					loadComments();
				}else{
					super.showErrorDialog(null, getString(R.string.dataNotFound), true);
				}
			}
			// The layout becomes visible after any comment reply, including one whose success flag
			// is false.
			commentListMainLayout.setVisibility(Button.VISIBLE);
		}else if(model == null && addCommentRequest != null && StringFactory.isNotBlank(addCommentRequest.errorMessage))
		{
			super.showErrorDialog(null,	getString(R.string.addCommentErorMessage), false);
		}
		
		// This is a separate if rather than an else-if, so an insert reply is handled no matter
		// which earlier branch ran.
		if(model instanceof InsertProcessModel)
		{
			InsertProcessModel insertModel = (InsertProcessModel)model;
			if(insertModel.getSuccess())
			{
				Toast.makeText(addCommentDialog.getContext(), insertModel.getMessageFromResultCode(), Toast.LENGTH_SHORT).show();
				addCommentDialog.dismiss();
				// The server message is always shown as a toast; the extra success toast appears
				// only when the result data equals Constants.Success.
				if(insertModel.getResultData().equals(Constants.Success))
				{
					Toast.makeText(
							this,
							R.string.commentsSuccessMessage,
							Toast.LENGTH_SHORT).show();
				}
				
			}else
			{
				super.showErrorDialog(null,	getString(R.string.addCommentErorMessage), false);
			}
		}
		// The posting progress dialog may still be null if no comment was ever sent, hence the
		// check before dismissing it.
		if (dialog != null) {
			dialog.dismiss();
		}
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}

	@Override
	protected void onDestroy() {
		// Both requests are disposed before the base teardown, so neither one is left running
		// after the activity is destroyed.
		disposeAsyncTask(request);
		disposeAsyncTask(addCommentRequest);
		super.onDestroy();
	}
	
	
	/**
	 * The header always reflects the latest page. The adapter is built from the first page and
	 * wired to the list here, while later pages go through addMoreData.
	 */
	private void loadComments(){
		commentCountTitle.setText(String.format(commentsPageDateInfo, comments.getCurrentDate()));
		commentTotalRating.setRating(comments.getTotalRate());
		commentCount.setText(String.format(commentsPageCountInfo, comments.getTotal()));
		if(adapter == null)
		{
			adapter = new CommentListAdapter(this, comments.getCommentsAsList(), publicationItemName);
			list.setAdapter(adapter);
			list.setOnScrollListener(onLstScroll);
		}	else{
			adapter.addMoreData(comments.getCommentsAsList());
		}
	}
	
	public void addCommentDialog(View v) {
		// The login dialog appears only when there is no user and also no session key; either one
		// on its own is enough to open the comment form.
		if(currentUser == null && !StringFactory.isNotBlank(currentSessionKey))
		{
			showDialog(DIALOG_LOGIN_REQUIRED);
			
		} else{
			// A fresh dialog is built on every tap and stored in the field, so that addComment and
			// RequestStatus act on the one currently shown.
			addCommentDialog = new Dialog(this, R.style.NoTitleHeightDarkDialog);
		    addCommentDialog.setContentView(R.layout.add_comment_dialog);

		    final TextView title = (TextView) addCommentDialog.findViewById(R.id.dialogTitleText);
		    final TextView commentRateRatio = (TextView) addCommentDialog.findViewById(R.id.commentRateRatio);
		    title.setText(getString(R.string.addCommentDialogTitle));

		    final Button cancelButton = (Button) addCommentDialog.findViewById(R.id.cancelAddComment);
		    // if button is clicked, close the custom dialog
		    cancelButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            addCommentDialog.dismiss();
		        }
		    });
		    
		    final Button sendButton = (Button) addCommentDialog.findViewById(R.id.sendComment);
		    // if button is clicked, send the comment
		    sendButton.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            addComment();
		        }
		    });
		    
		    final RatingBar ratingField = (RatingBar) addCommentDialog.findViewById(R.id.addCommentRating);
		    ratingField.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					// The rating is truncated to an int; for example, 3.5 out of 5 stars shows
					// "3/5".
					commentRateRatio.setText(Integer.toString((int)rating) + "/" + Integer.toString(ratingBar.getNumStars()));
				}
			});
		    
		    addCommentDialog.setCancelable(true);
		   
		    addCommentDialog.show();
		}
	}
	
	private void addComment() {
		final EditText commentTitleField = (EditText) addCommentDialog.findViewById(R.id.commentTitleText);
		final EditText commentTextField = (EditText) addCommentDialog.findViewById(R.id.commentText);
		final RatingBar ratingField = (RatingBar) addCommentDialog.findViewById(R.id.addCommentRating);
		
		String commentTitle = commentTitleField.getText().toString();
		String commentText = commentTextField.getText().toString();
		// Math.round rounds half up, so a rating of 2.5 is sent as 3.
		Integer intRateValue = Math.round(ratingField.getRating());
		// a rating of zero is sent as one
		intRateValue = intRateValue == 0 ? 1 : intRateValue;
		
		// This condition reduces to "comment text is empty": the title is optional, and a title
		// with no text still shows the required-fields toast.
		if ((commentTitle.length() == 0 && commentText.length() == 0) || commentText.length() == 0) {
			Toast.makeText(addCommentDialog.getContext(), R.string.requiredFields, Toast.LENGTH_SHORT).show();
		} else{
			// Kept in a field so that RequestStatus can dismiss it when the insert reply arrives.
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.addCommentProgressDialogMessage));
			dialog.show();
			
			// Disposing the previous insert request means that repeated sends leave only the
			// newest one referenced.
			disposeAsyncTask(addCommentRequest);
			addCommentRequest = new AsyncHttpRequest<InsertProcessModel>(InsertProcessModel.class, null);
			addCommentRequest.putParameter("itemId", Integer.toString(publicationItemId));
			addCommentRequest.putParameter("sessionKey", currentSessionKey);
			addCommentRequest.putParameter("commentTitle", commentTitle);
			addCommentRequest.putParameter("commentText", commentText);
			addCommentRequest.putParameter("rateValue", Integer.toString(intRateValue));
			
			addCommentRequest.listener = this;
			addCommentRequest.currentContext = this;
			addCommentRequest.execute(new String[]{"https://bookshop.example:8081/Publication/AddCommentWithRating"});
		}
	}
}
