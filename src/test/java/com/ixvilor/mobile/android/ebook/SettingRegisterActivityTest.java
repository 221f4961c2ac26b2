/*
 * Tests the registration screen opened from the settings register button. A valid form registers
 * the user, clears the form and starts settings with the new name, which logs that user in. Form
 * checks run in a fixed order and block sending. A name already taken is refused with the -106
 * message. The agreement text opens in a dialog, and cancel returns to login without a name. setUp
 * builds a fresh register screen for each test.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ixvilor.mobile.android.epub.bussiness.factory.Utility;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class SettingRegisterActivityTest {

	/**
	 * Built anew in setUp for each test.
	 */
	private SettingRegisterActivity register;

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		settings.findViewById(R.id.registerButton).performClick();
		register = Robolectric.buildActivity(SettingRegisterActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void newUserIsRegisteredAndLoggedIn() {
		// The nanoTime suffix gives each run a name and email not yet registered.
		String name = "okur" + System.nanoTime();
		fill(name, name + "@example.com", "gizli123", "gizli123", true);
		register.findViewById(R.id.registerButton).performClick();

		ShopTestSupport.waitFor(() -> register.getString(R.string.registerSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// After success the name and password fields are emptied and the agreement box is
		// unchecked.
		assertEquals("", ShopScreens.text(register, R.id.subscriberUserName));
		assertEquals("", ShopScreens.text(register, R.id.subscriberPassword));
		assertFalse(((CheckBox) register.findViewById(R.id.subscriberAggrement)).isChecked());
		// The started settings intent carries the new name, and building settings from it logs
		// that user in.
		Intent login = shadowOf(register).getNextStartedActivity();
		assertEquals(name, login.getStringExtra("userName"));
		Robolectric.buildActivity(SettingActivity.class, login).setup();
		ShopTestSupport.waitFor(() -> BaseActivity.isSubscriberLogin);
		assertEquals(name, BaseActivity.currentUser.getUsername());
		assertEquals(name + "@example.com", BaseActivity.currentUser.geteMail());
	}

	/** Each form breaks its check and every later one, so the warning shown tells the order. */
	@Test
	public void formChecksInOrderSendNothing() {
		// An empty name wins even though the passwords also differ, so required fields is checked
		// first.
		fill("", "yeni.okur@example.com", "abc", "abd", false);
		assertWarning(R.string.requiredFields);
		// Mismatched passwords are reported before the bad email.
		fill("yeniokur", "gecersiz", "abc", "abd", false);
		assertWarning(R.string.registerMatchPasswordWarning);
		// Matching passwords that are only three characters long fail the length check.
		fill("yeniokur", "gecersiz", "abc", "abc", false);
		assertWarning(R.string.passwordLength);
		// With the length fixed, the malformed email is what remains.
		fill("yeniokur", "gecersiz", "gizli123", "gizli123", false);
		assertWarning(R.string.inValidEmail);
		// Everything is valid except the unchecked agreement.
		fill("yeniokur", "yeni.okur@example.com", "gizli123", "gizli123", false);
		assertWarning(R.string.registerAggreementWarning);
		// No dialog was ever shown, so none of the checks sent a request.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void takenNameIsRefused() {
		// A fresh email leaves only the name "ayse" to clash.
		fill("ayse", "okur" + System.nanoTime() + "@example.com", "gizli123", "gizli123", true);
		register.findViewById(R.id.registerButton).performClick();
		String nameTaken = Utility.getMessageFromResultCode("-106");
		// The taken name comes back as result code -106 in an alert, and no screen is started.
		ShopTestSupport.waitFor(() -> nameTaken.equals(SettingActivityTest.alertMessage()));
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void agreementIsShownAndCancelGoesBackToLogin() {
		ArrayList<View> links = new ArrayList<View>();
		// The agreement link is found by its visible text.
		register.getWindow().getDecorView().findViewsWithText(links, "Sözleşmeyi Oku", View.FIND_VIEWS_WITH_TEXT);
		links.get(0).performClick();
		assertEquals(register.getString(R.string.aggreementText),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.infoText)).getText().toString());

		register.findViewById(R.id.cancelRegisterButton).performClick();
		// Cancel starts settings without a userName extra, so no automatic login follows.
		Intent back = shadowOf(register).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), back.getComponent().getClassName());
		assertNull(back.getStringExtra("userName"));
	}

	/**
	 * The email field's id is spelled as it stands in the layout.
	 */
	private void fill(String name, String email, String password, String passwordAgain, boolean agreed) {
		((EditText) register.findViewById(R.id.subscriberUserName)).setText(name);
		((EditText) register.findViewById(R.id.subscriberEmaail)).setText(email);
		((EditText) register.findViewById(R.id.subscriberPassword)).setText(password);
		((EditText) register.findViewById(R.id.subscriberPasswordAgain)).setText(passwordAgain);
		((CheckBox) register.findViewById(R.id.subscriberAggrement)).setChecked(agreed);
	}

	private void assertWarning(int message) {
		// Taps register and expects the warning as the latest toast at once, with no wait.
		register.findViewById(R.id.registerButton).performClick();
		assertEquals(register.getString(message), ShadowToast.getTextOfLatestToast());
	}
}
