/*
 * Settings screen for subscriber login, logout, password reminder, feedback and account links.
 * onCreate can log in automatically from intent extras, and logIn sends the login request.
 * RequestStatus handles both login and password-reminder responses by their model type. A
 * successful login saves or deletes the stored credentials, sets the inherited session fields,
 * swaps the layouts and moves to the shop page. mDbHelper is opened in onResume and closed in
 * onPause, so the database calls rely on the activity being resumed.
 */
package com.ixvilor.mobile.android.ebook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talritra.mobile.android.ebook.R;
import com.ixvilor.mobile.android.epub.bussiness.entity.AsyncHttpRequest;
import com.ixvilor.mobile.android.epub.bussiness.entity.HttpRequestListener;
import com.ixvilor.mobile.android.epub.bussiness.entity.InsertProcessModel;
import com.ixvilor.mobile.android.epub.bussiness.entity.LoginModel;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.StringFactory;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.ixvilor.mobile.android.epub.entity.Constants;
import com.ixvilor.mobile.android.epub.entity.Subscriber;

import roboguice.inject.InjectView;

public class SettingActivity extends BaseActivity implements
		View.OnClickListener, HttpRequestListener {

	@InjectView(R.id.subscriberUserName)
	EditText subscriberUserName;

	@InjectView(R.id.subscriberPassword)
	EditText subscriberPassword;

	@InjectView(R.id.subscriberRememberMe)
	CheckBox subscriberRememberMe;

	@InjectView(R.id.loginSettingLayout)
	LinearLayout loginSettingLayout;

	@InjectView(R.id.logoutSettingLayout)
	LinearLayout logoutSettingLayout;

	/**
	 * Rebuilt on each showForgetPasswordDialog call. onClick, sendForgetPasswordRequest and
	 * RequestStatus all use the latest dialog.
	 */
	private Dialog forgetPasswordDialog;

	private AsyncHttpRequest<LoginModel> logInRequest;
	private AsyncHttpRequest<InsertProcessModel> forgetPasswordRequest;
	private PublicationDbAdapter mDbHelper;
	private Subscriber tempUser;

	/**
	 * Password from the extras. It is used whenever the password box is empty.
	 */
	private String currentPassword;
	/**
	 * Remember flag from the extras. It is OR'd with the checkbox when deciding whether to store
	 * credentials.
	 */
	private Boolean isRemember = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		contentViewId = R.layout.activity_setting;
		currentActivity = this;
		currentActivityItem = SettingActivity.class;
		super.onCreate(savedInstanceState); 
		shopTitleText.setText(R.string.settingTitle);  
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String userName = extras.getString("userName");
			String password = extras.getString("password");
			isRemember = extras.getBoolean("isRememberMe");
			currentPassword = password;
			// Auto-login runs only when online and both values are non-blank. The form is filled
			// first because logIn reads the fields, and the checkbox is ticked so success stores
			// the credentials.
			if (super.haveInternet(this) && StringFactory.isNotBlank(userName) && StringFactory.isNotBlank(password)){			
				subscriberUserName.setText(userName);
				subscriberPassword.setText(password);
				subscriberRememberMe.setChecked(true);
				logIn(null);
			}
		}
		// logIn only starts the request, so this shows the state from before the response.
		// RequestStatus updates the screen again on success.
		updateLoginScreen();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mDbHelper is assigned in onResume, which always runs before onPause.
		if (mDbHelper.isOpen()) {
			mDbHelper.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The instance is fetched again on every resume and reopened if onPause closed it.
		mDbHelper = PublicationDbAdapter.getInstance(this);
		if (!mDbHelper.isOpen()) {
			mDbHelper.open();
		}
	}

	@Override
	public void RequestStatus(Object model) {
		if (model instanceof InsertProcessModel) {
			InsertProcessModel insertModel = (InsertProcessModel) model;
			if (insertModel.getSuccess()) {
				// A toast appears for any successful call. The dialog closes only when the result
				// data equals Success, so the user can correct the fields and retry.
				Toast.makeText(forgetPasswordDialog.getContext(),
						insertModel.getMessageFromResultCode(),
						Toast.LENGTH_SHORT).show();
				if (insertModel.getResultData().equals(Constants.Success)) {
					forgetPasswordDialog.dismiss();
				}
			} else {
				super.showErrorDialog(null, getString(R.string.unknownExceptionTitle), false);
			}
		} else if (model instanceof LoginModel) {
			LoginModel loginModel = (LoginModel) model;
			if (loginModel.getSuccess()) {
				tempUser = loginModel.getResultData();
				if (tempUser.getStatus().equals(Constants.Success)) {
					Boolean isRememberMe = subscriberRememberMe.isChecked();
					// Credentials are stored if either the checkbox or the extras flag asks for
					// it; otherwise any stored copy is deleted.
					if (isRememberMe || isRemember) {
						updateApplicationParameterForUser(tempUser);
					} else {
						deleteApplicationParameterForUser();
					}
					// These inherited fields hold the session for the rest of the app.
					currentUser = tempUser;
					currentSessionKey = tempUser.getSessionKey();
					currentUserName = tempUser.getUsername();
					currentUserId = tempUser.getId();
					currentUserTempData = tempUser.getTempData();
					isNeedUpdate = loginModel.isNeedUpdate();
					updateUrl = loginModel.getUpdateSiteAddress();
					isSubscriberLogin = true;

					updateLoginScreen();
					clearLoginForm();
					Toast.makeText(this, getString(R.string.loginSuccess), Toast.LENGTH_LONG)
							.show();
					// The redirect runs after the screen update and the toast.
					redirectShopPage();
				} else {
					super.showErrorDialog(null, Utility
							.getMessageFromResultCode(tempUser.getStatus()),
							false);
					// Clears the password and name stored by logIn, because the server rejected
					// the status.
					currentUserPassword = null;
					currentUserName = null;
				}
			} else {
				super.showErrorDialog(null, getString(R.string.unknownExceptionTitle), false);
			}
		}
		// Runs for every model type, including unrecognised ones, so the loading dialog always
		// closes.
		dismissDialog(DIALOG_LOADING_PROGRESS);
	}

	private void redirectShopPage() {
		// The Handler uses the calling thread's looper. After 10 ms it finishes this screen and
		// opens the phone or tablet shop page.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SettingActivity.this.finish();
				Intent mainIntent = new Intent();
				if (!SettingActivity.this.isTablet()){
					mainIntent.setClass(SettingActivity.this, ShopMainActivity.class);
				}
				else{
					mainIntent.setClass(SettingActivity.this, ShopMainTabletActivity.class);
				}
				SettingActivity.this.startActivity(mainIntent);
			}
		}, 10);
	}

	/**
	 * Both dialog buttons report to this activity's onClick, which tells them apart by view id.
	 */
	public void showForgetPasswordDialog(View view) {
		forgetPasswordDialog = new Dialog(this,
				R.style.NoTitleHeightDarkDialog);
		forgetPasswordDialog.setContentView(R.layout.forgot_password_dialog);
		TextView title = (TextView) forgetPasswordDialog
				.findViewById(R.id.dialogTitleText);
		title.setText(getString(R.string.forgetPasswordRequestTitle));
		Button send = (Button) forgetPasswordDialog
				.findViewById(R.id.sendForgetPassword);
		send.setOnClickListener(this);
		Button cancel = (Button) forgetPasswordDialog
				.findViewById(R.id.cancelForgetPassword);
		cancel.setOnClickListener(this);
		forgetPasswordDialog.setCancelable(true);
		forgetPasswordDialog.show();
	}

	public void logIn(View view) {
		String userName = subscriberUserName.getText().toString();
		String password = subscriberPassword.getText().toString();
		// An empty password box falls back to the password from the extras. Example: auto-login
		// where the box was filled from extras and then cleared.
		if (StringFactory.isEmpty(password)){
			password = currentPassword;
		}
		
		if (StringFactory.isNotBlank(userName)
				&& StringFactory.isNotBlank(password)) {

			showDialog(DIALOG_LOADING_PROGRESS);
			logInRequest = new AsyncHttpRequest<LoginModel>(LoginModel.class,
					null);
			logInRequest.listener = this;
			logInRequest.putParameter("userName", userName);
			logInRequest.putParameter("password", password);
			logInRequest.putParameter("partnerId", "YOUR_PARTNER_ID");
			logInRequest.putParameter("partnerKey", "YOUR_PARTNER_KEY");
			logInRequest.putParameter("deviceID", getDeviceInfo());
			logInRequest.putParameter("currentVersion", getVersionName());
			// Set before the response arrives. RequestStatus clears it if the login status is not
			// Success.
			currentUserPassword = password;
			
			logInRequest.execute("https://bookstore.example:8081/Auth/Login");

		} else {
			// Reached when either field is blank after the fallback, so no request is sent.
			showErrorDialog(null, getString(R.string.requiredFields), false);
		}
	}

	/**
	 * Logs out locally only. It clears the in-memory session, deletes the stored keys and shows
	 * the login form again; no server call is made.
	 */
	public void logOut(View v) {
		currentUser = null;
		currentUserPassword = null;
		currentUserName = null;
		isSubscriberLogin = false;
		currentSessionKey = "";
		deleteApplicationParameterForUser();
		updateLoginScreen();
	}

	public void showRegisterActivity(View v) {
		Intent registerIntent = new Intent(this, SettingRegisterActivity.class);
		startActivity(registerIntent);
	}

	public void sendFeedback(View v) {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.feedbackEmailSubject));
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.infoEmail) });
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.feedbackEmailContentTitle));
		// The message/rfc822 type makes the chooser offer mail apps.
		sendIntent.setType("message/rfc822");
		startActivity(sendIntent);
	}

	public void showMyAccountActivity(View v) {
		Intent myAccountIntent = new Intent(this, SettingMyAccountActivity.class);
		startActivity(myAccountIntent);
	}

	@Override
	public void onClick(View v) {
		// Ids other than the two dialog buttons are ignored.
		switch (v.getId()) {
		case R.id.sendForgetPassword:
			sendForgetPasswordRequest();
			break;
		case R.id.cancelForgetPassword:
			forgetPasswordDialog.dismiss();
			break;
		}
	}

	private void sendForgetPasswordRequest() {
		EditText forgetPasswordUserName = (EditText) forgetPasswordDialog
				.findViewById(R.id.forgetPasswordUserName);
		EditText forgetPasswordEmail = (EditText) forgetPasswordDialog
				.findViewById(R.id.forgetPasswordEmail);
		String userName = forgetPasswordUserName.getText().toString();
		String eMail = forgetPasswordEmail.getText().toString();
		// Empty fields are checked first, then the email format. The request is sent only when
		// both checks pass.
		if (userName.length() == 0 || eMail.length() == 0) {
			Toast.makeText(forgetPasswordDialog.getContext(),
					R.string.requiredFields, Toast.LENGTH_SHORT).show();
		} else if (!Utility.isEmailValid(eMail)) {
			Toast.makeText(forgetPasswordDialog.getContext(),
					R.string.inValidEmail, Toast.LENGTH_SHORT).show();
		} else {

			showDialog(DIALOG_LOADING_PROGRESS);
			forgetPasswordRequest = new AsyncHttpRequest<InsertProcessModel>(
					InsertProcessModel.class, null);
			forgetPasswordRequest.putParameter("userName", userName);
			forgetPasswordRequest.putParameter("emailAdress", eMail);
			forgetPasswordRequest.listener = this;
			forgetPasswordRequest.currentContext = this;
			forgetPasswordRequest.execute("https://bookstore.example:8081/Subscriber/RememberPassword");
			
		}
	}

	/**
	 * When logged in, the keyboard is hidden and the logout layout shown. Otherwise the form is
	 * cleared and the login layout shown.
	 */
	public void updateLoginScreen() {
		if (isSubscriberLogin) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(subscriberUserName.getWindowToken(), 0);

			loginSettingLayout.setVisibility(View.GONE);
			logoutSettingLayout.setVisibility(View.VISIBLE);
		} else {
			clearLoginForm();
			loginSettingLayout.setVisibility(View.VISIBLE);
			logoutSettingLayout.setVisibility(View.GONE);
		}
	}

	private void updateApplicationParameterForUser(Subscriber tempUser) {
		// Uses the same password fallback as logIn, so the stored password matches the one that
		// was sent.
		String password = subscriberPassword.getText().toString();
		if (StringFactory.isEmpty(password)){
			password = currentPassword;
		}
		
		saveApplicationParamter(mDbHelper, "CurrentSessionKey",
				tempUser.getSessionKey());
		saveApplicationParamter(mDbHelper, "CurrentUserName",
				tempUser.getUsername());
		saveApplicationParamter(mDbHelper, "CurrentUserEmail", tempUser.geteMail());
		saveApplicationParamter(mDbHelper, "CurrentPassword", password);
		saveApplicationParamter(mDbHelper, "CurrentUserId",
				tempUser.getId());
		saveApplicationParamter(mDbHelper, "CurrentTempData",
				tempUser.getTempData());
	}

	private void deleteApplicationParameterForUser() {
		// Keys are deleted in order. The first exception skips the keys after it and is discarded.
		try {
			mDbHelper.deleteAplicationParameterWithKey("CurrentSessionKey");
			mDbHelper.deleteAplicationParameterWithKey("CurrentUserName");
			mDbHelper.deleteAplicationParameterWithKey("CurrentUserEmail");
			mDbHelper.deleteAplicationParameterWithKey("CurrentPassword");
			mDbHelper.deleteAplicationParameterWithKey("CurrentUserId");
			mDbHelper.deleteAplicationParameterWithKey("CurrentTempData");
		} catch (Exception ex) {
		}
	}

	private void clearLoginForm() {
		// Also unticks remember, so a later manual login stores nothing unless the user ticks it
		// again.
		subscriberUserName.setText("");
		subscriberPassword.setText("");
		subscriberRememberMe.setChecked(false);
	}
}
