/*
 * Tests the search result list. Results load page by page as the list scrolls to its end, and an
 * empty page stops further requests. Tapping a row opens that item's detail screen by id. When
 * nothing matches, a "Kayıt bulunamadı." dialog appears whose button closes the screen; this is
 * checked for both the plain and the extended result list.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchPublicationItemListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void listsTheMatchesPageByPageAndOpensOnesDetails() {
		// Searches for "A" within type 3, with a title for the screen.
		SearchPublicationItemListActivity screen = open(SearchPublicationItemListActivity.class,
				new Intent().putExtra("itemText", "A").putExtra("typeId", 3).putExtra("title", "Gazeteler"));
		ListView list = list(screen);
		// The first page brings 10 rows and the second only one more, giving 11.
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Başkent Bülteni | Başkent Basın", rows(list).get(10));
		scrollToEnd(list);
		// The third page was empty: scrolling to the end again asks for nothing more.
		int shown = ShadowDialog.getShownDialogs().size();
		scrollToEnd(list);
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		tap(list, 10);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(PublicationItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The eleventh row (index 10) is item 21.
		assertEquals(21, detail.getIntExtra("publicationItemId", 0));
	}

	@Test
	public void noMatchShowsDataNotFoundWhoseOkClosesTheScreen() {
		// The same no-match query is given to both list screens.
		Intent none = new Intent().putExtra("itemText", "zzz");
		assertNoMatchCloses(open(SearchPublicationItemListActivity.class, none));
		assertNoMatchCloses(open(ExtendSearchPublicationItemListActivity.class, none));
	}

	private static void assertNoMatchCloses(Activity screen) {
		// Polls until the no-match message appears, since the search answers asynchronously.
		ShopTestSupport.waitFor(() -> "Kayıt bulunamadı.".equals(message()));
		// The dialog's single button is its negative one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the click dismiss the dialog and finish the screen before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert or no message exists yet, so the wait above can keep polling
		// without failing.
		return dialog == null || shadowOf(dialog).getMessage() == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
