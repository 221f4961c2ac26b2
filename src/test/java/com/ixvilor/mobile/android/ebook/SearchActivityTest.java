/*
 * Tests the extended search screen reached from the shop's footer button. Every filled field goes
 * to the results screen as an intent extra, and the results list the matching item. A query of
 * only blanks raises a warning dialog and starts nothing. fromFooter opens that screen for both
 * tests.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	private static SearchActivity fromFooter() {
		ShopMainActivity main = open(ShopMainActivity.class, new Intent());
		main.findViewById(R.id.extendedSearchButton).performClick();
		// Idling the main looper runs the click's pending work, so the started search screen can
		// be read next.
		shadowOf(Looper.getMainLooper()).idle();
		return next(main, SearchActivity.class);
	}

	@Test
	public void searchOpensTheResultsOfEveryFilledField() {
		SearchActivity screen = fromFooter();
		assertEquals("Arama", title(screen));
		((EditText) screen.findViewById(R.id.detailedSearchKeyword)).setText("saat");
		((EditText) screen.findViewById(R.id.detailedSearchWriter)).setText("ahmet");
		((EditText) screen.findViewById(R.id.detailedSearchPublisher)).setText("liman");
		screen.findViewById(R.id.detailedSearchButton).performClick();

		// peek leaves the intent queued, so next() below can still open the results screen from
		// it.
		Intent intent = shadowOf(screen).peekNextStartedActivity();
		assertEquals("saat", intent.getStringExtra("itemText"));
		assertEquals("ahmet", intent.getStringExtra("authorName"));
		assertEquals("liman", intent.getStringExtra("publisherText"));
		// A field left empty (here the interpreters) is not sent at all, rather than sent as an
		// empty string.
		assertFalse(intent.hasExtra("interpreters"));
		SearchPublicationItemListActivity results = next(screen, SearchPublicationItemListActivity.class);
		assertEquals("Arama Sonuçları", title(results));
		// One match, shown as title | author | publisher.
		assertEquals(Arrays.asList("Bahçedeki Saat | Ahmet Yılmaz | Liman Yayınları"), rows(list(results)));
	}

	@Test
	public void blankFieldsWarnAndOpenNothing() {
		SearchActivity screen = fromFooter();
		((EditText) screen.findViewById(R.id.detailedSearchKeyword)).setText("   ");
		screen.findViewById(R.id.detailedSearchButton).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uyarı", shadowOf(dialog).getTitle().toString());
		assertEquals("Lütfen zorunlu alanları doldurun.", shadowOf(dialog).getMessage().toString());
		// The warning is all that happens; no results screen is started.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
