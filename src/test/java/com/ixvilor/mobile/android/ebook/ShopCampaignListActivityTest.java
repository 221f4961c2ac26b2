/*
 * Robolectric tests for the campaign list screen opened from a sub-type intent. One test checks
 * the listed campaign and that tapping it opens a search-result screen titled after the campaign
 * and listing its issues. The other destroys the screen while its request never runs and checks
 * that the loading dialog is no longer showing. Every test starts from a fresh device through
 * ShopTestSupport and ends image loads afterwards.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopPublicationItemListActivityTest.subType;
import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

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
public class ShopCampaignListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void listsTheTypesCampaignsAndOpensACampaignsPublications() {
		ShopCampaignListActivity screen = open(ShopCampaignListActivity.class, subType("0", 9, 2, "Kampanyalar"));
		ListView list = list(screen);
		assertEquals("Kampanyalar", title(screen));
		assertEquals(Arrays.asList("Dergi Haftası"), rows(list));

		// The campaign row opens SearchPublicationItemListActivity rather than another campaign
		// screen. Its title and rows come from the tapped campaign.
		tap(list, 0);
		SearchPublicationItemListActivity works = next(screen, SearchPublicationItemListActivity.class);
		assertEquals("Dergi Haftası", title(works));
		assertEquals(Arrays.asList("Teknik Gündem Sayı 12 | Dergi Evi", "Teknik Gündem Sayı 11 | Dergi Evi"),
				rows(list(works)));
	}

	@Test
	public void leavingBeforeTheReplyClosesTheLoadingDialog() {
		// The executor drops every task, so the request is queued but never runs and no reply ever
		// arrives. The screen is therefore destroyed while it still waits.
		ShadowPausedAsyncTask.overrideExecutor(request -> {
		});
		Robolectric.buildActivity(ShopCampaignListActivity.class, subType("0", 9, 2, "Kampanyalar")).setup().destroy();
		// The latest dialog is the one shown during setup. It must be dismissed by the destroy
		// itself, because no reply will ever close it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
