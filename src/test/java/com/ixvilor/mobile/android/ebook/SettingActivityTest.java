/*
 * Tests the settings screen: login from the shop footer, login warnings, automatic login of a
 * remembered user, logout, forgotten password, account details and feedback mail. Login state is
 * read from BaseActivity's static fields, and remembered credentials from the application
 * parameter table through PublicationDbAdapter. newDevice resets the login before each test but
 * keeps the database. logIn and alertMessage are reused by the other shop tests.
 */
package com.ixvilor.mobile.android.ebook;

import static android.os.Looper.getMainLooper;
import static com.ixvilor.mobile.android.ebook.ShopScreens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void logInFromFooterStoresSessionAndOpensShop() {
		ShopMainActivity shop = Robolectric.setupActivity(ShopMainActivity.class);
		shop.findViewById(R.id.settingButton).performClick();
		// Idling runs the click so the started settings intent can be read.
		shadowOf(getMainLooper()).idle();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				shadowOf(shop).getNextStartedActivity()).setup().get();

		// Logging in with "remember me" should store the name and password.
		ShopMainActivity next = logIn(settings, "ayse", "kitap123", true);

		assertEquals("ayse", BaseActivity.currentUser.getUsername());
		// Ayşe's account id is "1001", and a non-empty session key is set.
		assertEquals("1001", BaseActivity.currentUserId);
		assertFalse(BaseActivity.currentSessionKey.isEmpty());
		assertEquals(settings.getString(R.string.loginSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.logoutSettingLayout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.loginSettingLayout).getVisibility());
		assertEquals("ayse", stored(settings, "CurrentUserName"));
		assertEquals("kitap123", stored(settings, "CurrentPassword"));
		// Settings finishes after login and the shop opens, titled "Mağaza".
		assertTrue(settings.isFinishing());
		assertEquals("Mağaza", ShopScreens.title(next));
	}

	@Test
	public void logInRules() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.logInButton).performClick();
		// An empty form raises the required-fields alert and shows no progress dialog, so nothing
		// is sent.
		assertEquals(settings.getString(R.string.requiredFields), alertMessage());
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog));

		fill(settings, "ayse", "yanlis", false);
		settings.findViewById(R.id.logInButton).performClick();
		// A wrong password comes back as result code -113. The test waits for its message because
		// the answer arrives asynchronously.
		String wrong = Utility.getMessageFromResultCode("-113");
		ShopTestSupport.waitFor(() -> wrong.equals(alertMessage()));
		// After a failed login the user stays logged out and the login form stays visible.
		assertFalse(BaseActivity.isSubscriberLogin);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.loginSettingLayout).getVisibility());

		// A user remembered from before is forgotten by a login without "remember me".
		settings.saveApplicationParamter(PublicationDbAdapter.getInstance(settings), "CurrentUserName", "ayse");
		// Storing "ayse" first shows that a login without "remember me" clears the stored name to
		// "", not just leaves it.
		logIn(settings, "mehmet", "okur456", false);
		assertEquals("", stored(settings, "CurrentUserName"));
	}

	@Test
	public void rememberedUserIsLoggedInWhenShopOpens() {
		logIn(Robolectric.setupActivity(SettingActivity.class), "ayse", "kitap123", true);
		ShopTestSupport.newDevice(); // the app starts again: nobody logged in, the database kept

		ShopMainActivity shop = Robolectric.setupActivity(ShopMainActivity.class);
		// The shop's first started screen carries the remembered name and password. Building
		// settings from that intent logs in with no button press.
		Intent login = shadowOf(shop).getNextStartedActivity();
		assertEquals("ayse", login.getStringExtra("userName"));
		assertEquals("kitap123", login.getStringExtra("password"));
		Robolectric.buildActivity(SettingActivity.class, login).setup();
		ShopTestSupport.waitFor(() -> BaseActivity.isSubscriberLogin);
		assertEquals("ayse", BaseActivity.currentUser.getUsername());
	}

	@Test
	public void logOutForgetsUser() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		logIn(settings, "ayse", "kitap123", true);

		// Logout takes effect at once; the checks follow the click without waiting.
		settings.findViewById(R.id.logOutButton).performClick();

		assertFalse(BaseActivity.isSubscriberLogin);
		assertNull(BaseActivity.currentUser);
		// The session key is reset to "", not null.
		assertEquals("", BaseActivity.currentSessionKey);
		assertEquals("", stored(settings, "CurrentUserName"));
		assertEquals("", stored(settings, "CurrentPassword"));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.loginSettingLayout).getVisibility());
		assertEquals(View.GONE, settings.findViewById(R.id.logoutSettingLayout).getVisibility());
	}

	@Test
	public void forgottenPasswordIsRequested() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// Opens the forgotten-password dialog filled with this name and email.
		Dialog dialog = forgetPasswordDialog(settings, "mehmet", "mehmet@example.com");
		assertEquals(settings.getString(R.string.forgetPasswordRequestTitle),
				((TextView) dialog.findViewById(R.id.dialogTitleText)).getText().toString());

		dialog.findViewById(R.id.sendForgetPassword).performClick();

		String done = Utility.getMessageFromResultCode("1");
		// Result code 1 is reported as a toast, and the dialog closes.
		ShopTestSupport.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void forgottenPasswordWarnings() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// An empty email gives the required-fields toast, and the dialog stays open.
		Dialog dialog = forgetPasswordDialog(settings, "ayse", "");
		dialog.findViewById(R.id.sendForgetPassword).performClick();
		assertEquals(settings.getString(R.string.requiredFields), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.forgetPasswordEmail)).setText("ayse.example.com");
		dialog.findViewById(R.id.sendForgetPassword).performClick();
		assertEquals(settings.getString(R.string.inValidEmail), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		((EditText) dialog.findViewById(R.id.forgetPasswordEmail)).setText("mehmet@example.com");
		dialog.findViewById(R.id.sendForgetPassword).performClick();
		// A valid email that does not belong to this user comes back as result code -111.
		String noMatch = Utility.getMessageFromResultCode("-111");
		ShopTestSupport.waitFor(() -> noMatch.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myAccountShowsUser() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		logIn(settings, "mehmet", "okur456", false);

		settings.findViewById(R.id.myAccountButton).performClick();

		// The account screen shows the logged-in user's name and email.
		SettingMyAccountActivity account = Robolectric.buildActivity(SettingMyAccountActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("mehmet", text(account, R.id.subscriberUserName));
		assertEquals("mehmet@example.com", text(account, R.id.subscriberEmail));
	}

	@Test
	public void feedbackOpensMail() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		logIn(settings, "mehmet", "okur456", false);

		settings.findViewById(R.id.feedBackButton).performClick();

		// Feedback starts an ACTION_SEND of type message/rfc822 with the subject, the info address
		// as the only recipient, and a body title.
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals(settings.getString(R.string.feedbackEmailSubject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { settings.getString(R.string.infoEmail) },
				mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(settings.getString(R.string.feedbackEmailContentTitle), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Types the login form, presses the login button, waits until the user is logged in and opens
	 * the shop the app goes on to.
	 */
	static ShopMainActivity logIn(SettingActivity settings, String name, String password, boolean remember) {
		fill(settings, name, password, remember);
		settings.findViewById(R.id.logInButton).performClick();
		ShopTestSupport.waitFor(() -> BaseActivity.isSubscriberLogin);
		// Returns the shop screen the settings screen started after logging in.
		return ShopScreens.next(settings, ShopMainActivity.class);
	}

	static String alertMessage() {
		// String.valueOf turns a missing message into the text "null", so comparisons simply fail
		// while waitFor polls.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	private static void fill(SettingActivity settings, String name, String password, boolean remember) {
		((EditText) settings.findViewById(R.id.subscriberUserName)).setText(name);
		((EditText) settings.findViewById(R.id.subscriberPassword)).setText(password);
		((CheckBox) settings.findViewById(R.id.subscriberRememberMe)).setChecked(remember);
	}

	private static String stored(SettingActivity settings, String key) {
		// Reads a value from the application parameter table, where remembered credentials are
		// kept.
		return settings.getApplicationParameterValue(PublicationDbAdapter.getInstance(settings), key);
	}

	private static Dialog forgetPasswordDialog(SettingActivity settings, String name, String email) {
		// The forgot-password link shows a dialog, taken as the latest one.
		settings.findViewById(R.id.forgetPassword).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.forgetPasswordUserName)).setText(name);
		((EditText) dialog.findViewById(R.id.forgetPasswordEmail)).setText(email);
		return dialog;
	}
}
