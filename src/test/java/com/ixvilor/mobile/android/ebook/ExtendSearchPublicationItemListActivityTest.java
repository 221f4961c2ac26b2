/*
 * Robolectric tests of the extended search results screen. The first opens a publication list of
 * one type and section, searches it and checks that the next screen lists only the matches from
 * that section, under the search results title. The second leaves the screen while its request
 * never runs, and checks that the loading dialog is then no longer showing.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopPublicationItemListActivityTest.subType;
import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExtendSearchPublicationItemListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void listsMatchesWithinTheTypeAndSectionSearchedFrom() {
		ShopPublicationItemListActivity from = open(ShopPublicationItemListActivity.class,
				subType("1", 1, 1, "Yeni Çıkanlar"));
		// The source screen's list is loaded before the search, so the search starts from a screen
		// that already has its type and section.
		list(from);
		search(from, "Liman");
		ExtendSearchPublicationItemListActivity screen = next(from, ExtendSearchPublicationItemListActivity.class);

		// The other books of Liman Yayınları are in the Çok Satanlar section only.
		assertEquals(Arrays.asList("Sessiz Liman | Ahmet Yılmaz | Liman Yayınları"), rows(list(screen)));
		assertEquals("Arama Sonuçları", title(screen));
	}

	@Test
	public void leavingBeforeTheReplyClosesTheLoadingDialog() {
		// The executor accepts each task and drops it, so the reply never arrives and only the
		// destroy can close the loading dialog.
		ShadowPausedAsyncTask.overrideExecutor(request -> {
		});
		Robolectric.buildActivity(ExtendSearchPublicationItemListActivity.class, new Intent()).setup().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
