/*
 * Robolectric tests of the notices shown after logging in through the settings screen. The first
 * lowers the installed package's version name before logging in, then checks the update dialog's
 * text and that its OK button starts a browser view of the update address. The second checks the
 * campaign alert with its free-publication totals, then opens the settings screen again and counts
 * the alert messages to show the campaign is not repeated.
 */
package com.ixvilor.mobile.android.ebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.talritra.mobile.android.ebook.R;

/** What BaseActivity tells on the first screens after a login: the update and campaign notices. */
@RunWith(RobolectricTestRunner.class)
public class LoginNoticesTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void olderAppShowsUpdateDialogThatOpensUpdateAddress() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		// The installed app is older than the version the shop names (its data: 1.0).
		shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName()).versionName = "0.9";
		ShopMainActivity shop = SettingActivityTest.logIn(settings, "mehmet", "okur456", false);

		// The update notice is a custom dialog, so it is found by its infoText view rather than as
		// an alert.
		Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.infoText) != null)
				.findFirst().get();
		assertEquals(shop.getString(R.string.isUpdateRequired),
				((TextView) update.findViewById(R.id.infoText)).getText().toString());
		update.findViewById(R.id.infoOkButton).performClick();

		Intent browse = shadowOf(shop).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("https://bookshop.example:8081/guncelle", browse.getDataString());
	}

	@Test
	public void campaignIsShownOnceAfterLogIn() {
		ShopMainActivity shop = SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), "elif",
				"okuma789", false);
		// The campaign text is followed by the total and the remaining free counts, 5 and 4 for
		// this user.
		assertEquals(List.of("Yeni üye kampanyası: beş eser bizden!\n" + shop.getString(R.string.totalFreePublicationCount)
				+ "5\n" + shop.getString(R.string.remainingFreePublicationCount) + "4"), messages());

		shop.findViewById(R.id.settingButton).performClick();
		shadowOf(getMainLooper()).idle();
		// The settings screen is built from the intent the button started; a repeated campaign
		// alert would raise the count to 2.
		Robolectric.buildActivity(SettingActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
		assertEquals(1, messages().size());
	}

	/** The messages of the alerts shown so far (progress dialogs left out). */
	private static List<String> messages() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded by hand; String.valueOf
		// turns a null message into "null" rather than throwing.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && !(d instanceof ProgressDialog))
				.map(d -> String.valueOf(shadowOf((AlertDialog) d).getMessage())).collect(Collectors.toList());
	}
}
