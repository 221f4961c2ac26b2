/*
 * Robolectric tests drive a shop item's detail screen through downloading and buying, then check
 * what reaches the user's library. A free item lands there as a PDF file. A paid item downloads
 * straight from its buy button when the user owns it or still has campaign downloads. A payment
 * page's success callback alone leaves the item out of the library. setUp and the @After hook
 * share the user field, so the files removed after a test belong to whichever user the test set
 * last. The detail helper is called before any tap.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class PublicationItemDownloadTest {

	/**
	 * Set in setUp and overwritten by assertBuyDownloads, so removeUsersFiles always cleans up the
	 * files of the user the test used last.
	 */
	private String user;

	@Before
	public void setUp() throws Exception {
		// Each test starts on a fresh device with a newly made user, whose name the @After hook
		// later uses to delete that user's downloaded files.
		ShopTestSupport.newDevice();
		user = LibrarySteps.newUser();
	}

	@After
	public void removeUsersFiles() {
		// Stops image loading started by the shop screens, then deletes the files this test's user
		// downloaded.
		ShopTestSupport.endImageLoads();
		LibrarySteps.removeFiles(user);
	}

	/** The item's detail screen as the shop's lists open it, once its details are shown. */
	private static PublicationItemDetailActivity detail(int itemId, int downloadButton) {
		// The item id travels in the "publicationItemId" extra, the same key the payment intent is
		// later checked for.
		Intent intent = new Intent().putExtra("publicationItemId", itemId);
		PublicationItemDetailActivity detail = Robolectric.buildActivity(PublicationItemDetailActivity.class,
				intent)
				.setup().get();
		// Both the chosen button (free or buy, depending on the item) and the detail layout must
		// be visible before the caller taps anything. This keeps clicks from landing before the
		// item's details have loaded.
		ShopTestSupport.waitFor(() -> detail.findViewById(downloadButton).getVisibility() == View.VISIBLE
				&& detail.findViewById(R.id.publicationItemDetailLayout).getVisibility() == View.VISIBLE);
		return detail;
	}

	@Test
	public void downloadsAFreeItemThenOpensTheLibrary() throws Exception {
		// Logs in without "remember me"; the login only has to last for this test.
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), user, "sifre1", false);
		PublicationItemDetailActivity detail = detail(6, R.id.publicationItemFree);
		detail.findViewById(R.id.publicationItemFree).performClick();
		// The latest dialog is the download's progress; the test waits until it closes.
		ShopTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Pausing the screen mid-download still ends with the detail finishing, so the download
		// completes and hands over to the library even when the user has left.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(detail); // left while it downloads
		ShopTestSupport.waitFor(detail::isFinishing);

		LibraryActivity library = ShopScreens.next(detail, LibraryActivity.class);
		// The library shows exactly one row for this user after the free download.
		assertEquals("Kitap 1;", LibraryActivityTest.rows(library, 1));
		Cursor row = LibrarySteps.row(library, 6, user);
		// The stored row records "pdf" as the output. The saved file must begin with the "%PDF"
		// header; ISO-8859-1 maps every byte to one char, so binary content decodes without error.
		assertEquals("pdf", row.getString(row.getColumnIndex("Output")));
		assertTrue(new String(Files.readAllBytes(Paths.get(row.getString(row.getColumnIndex("FilePath")))),
				StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	/** Logs the user in on a fresh start, taps the item's buy button and checks that the item goes to the library. */
	private void assertBuyDownloads(String name, String password, int itemId) {
		// A fresh device and a reassigned user field per call, so each buyer logs in alone and the
		// @After hook removes this buyer's files.
		ShopTestSupport.newDevice();
		user = name;
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), name, password, false);
		PublicationItemDetailActivity detail = detail(itemId, R.id.publicationItemBuy);
		detail.findViewById(R.id.publicationItemBuy).performClick();
		// No payment screen comes between: the buy tap downloads directly and the detail screen
		// finishes.
		ShopTestSupport.waitFor(detail::isFinishing);
		// Exactly one library row must exist for this item and this buyer.
		assertEquals(1, LibrarySteps.row(ShopScreens.next(detail, LibraryActivity.class), itemId, name).getCount());
	}

	@Test
	public void paidItemDownloadsWhenOwnedOrWithCampaignDownloadsLeft() {
		assertBuyDownloads("deniz", "okur789", 4); // campaign downloads left
		// Deniz's files are removed here because the next call moves the user field to mehmet, and
		// the @After hook only cleans the last user.
		LibrarySteps.removeFiles("deniz");
		assertBuyDownloads("mehmet", "okur456", 1); // owns item 1, no campaign downloads left
	}

	@Test
	public void paymentPageAloneCannotMakeAPaidItemDownloadable() throws Exception {
		SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class), user, "sifre1", false);
		PublicationItemDetailActivity detail = detail(4, R.id.publicationItemBuy);
		// A second detail screen opened and left on top must not change which item the first
		// screen pays for or receives a result for.
		detail(5, R.id.publicationItemBuy); // another detail opened on top, as a related item's is, and left
		detail.findViewById(R.id.publicationItemBuy).performClick();
		// Tapping buy on an item the user cannot download starts the payment screen with the item
		// id and the current session key.
		Intent toPayment = shadowOf(detail).getNextStartedActivity();
		assertEquals(4, toPayment.getIntExtra("publicationItemId", 0));
		assertEquals(BaseActivity.currentSessionKey, toPayment.getStringExtra("sessionKey"));

		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, toPayment).setup().get();
		WebView page = payment.findViewById(R.id.paymentWebView);
		// The payment page URL carries the item id, the session key and a partner id as query
		// parameters.
		assertEquals("http://ebookshop.example/payment/payment.aspx?ItemId=4&SessionKey=" + BaseActivity.currentSessionKey
				+ "&PartnerId=YOUR_PARTNER_ID", shadowOf(page).getLastLoadedUrl());
		ProgressBar progress = payment.findViewById(R.id.progressbar_Horizontal);
		// Progress 40 sets the horizontal bar to 40; progress 100 hides it.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 40);
		assertEquals(40, progress.getProgress());
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		assertEquals(View.GONE, progress.getVisibility());

		// The payment service's page would call this when paid; only the test does, here.
		assertTrue(PaymentActivity.JavaScriptInterface.class.getMethod("payContentSuccess")
				.isAnnotationPresent(JavascriptInterface.class));
		((PaymentActivity.JavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).payContentSuccess();
		// On the success callback, payment finishes with RESULT_OK.
		assertTrue(payment.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		// The test hands that result to the detail screen itself, through the shadow's
		// receiveResult.
		shadowOf(detail).receiveResult(toPayment, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
		// Receiving the result shows a loading dialog; the test waits until it closes.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		ShopTestSupport.waitFor(() -> !loading.isShowing());

		// After that, no screen is started and no library row exists: the library still shows
		// "Kitap 0;".
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals(0, LibrarySteps.row(detail, 4, user).getCount());
		LibraryActivity library = LibrarySteps.tap(detail, R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 0;", LibraryActivityTest.rows(library, 1));
	}
}
