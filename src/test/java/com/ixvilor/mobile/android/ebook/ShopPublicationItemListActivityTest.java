package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class ShopPublicationItemListActivityTest {

	@Before
	public void setUp() {
		// Starts the shop server once per JVM and resets the app's static fields and database
		// singleton, so one test's state does not reach the next.
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		// Waits for covers still loading to finish, so none lands during the next test's start.
		ShopTestSupport.endImageLoads();
	}

	/** The extras ShopSubCategoryActivity puts for a sub-type row. */
	static Intent subType(String sectionType, int subTypeId, int typeId, String title) {
		// Shared with the publisher list test; sectionType goes in as a string and both ids as
		// ints, so readers must use getStringExtra and getIntExtra to match.
		return new Intent().putExtra("sectionType", sectionType).putExtra("subTypeId", subTypeId)
				.putExtra("typeId", typeId).putExtra("title", title);
	}

	@Test
	public void listsPublicationsPageByPageAndOpensDetailsAndExtendedSearch() {
		ShopPublicationItemListActivity screen = open(ShopPublicationItemListActivity.class,
				subType("1", 10, 3, "Bugünün Gazeteleri"));
		// list waits until the reply has filled the adapter, so the count below sees the first
		// page.
		ListView list = list(screen);

		assertEquals("Bugünün Gazeteleri", title(screen));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Sabah Postası | Sabah Basın", rows(list).get(0));
		ImageView cover = (ImageView) list.getChildAt(0).findViewById(R.id.cover);
		// A cover set on the first row proves the image loader fetched and showed it.
		ShopTestSupport.waitFor(() -> cover.getDrawable() != null);
		// Returns only once the loading dialog has closed, so the count below sees the second
		// page.
		scrollToEnd(list);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("Yeni Gün | Yeni Gün Medya", rows(list).get(11));

		tap(list, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(PublicationItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The default 0 makes a missing extra fail the check.
		assertEquals(12, detail.getIntExtra("publicationItemId", 0));

		// The text is set and focus then cleared; leaving the field is what starts the search
		// here.
		search(screen, "postası");
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExtendSearchPublicationItemListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("postası", search.getStringExtra("itemText"));
		// Section and type come from the extras the list was opened with.
		assertEquals("1", search.getStringExtra("sectionType"));
		assertEquals(3, search.getIntExtra("typeId", 0));
	}

	@Test
	public void searchFieldsLeftBlankOpenNothing() {
		ShopSubCategoryActivity types = open(ShopSubCategoryActivity.class,
				new Intent().putExtra("typeID", 1).putExtra("title", "Kitap"));
		// Text of spaces only counts as blank.
		search(types, "  ");
		ShopPublicationItemListActivity books = open(ShopPublicationItemListActivity.class,
				subType("1", 1, 1, "Yeni Çıkanlar"));
		search(books, " ");

		assertNull(shadowOf(types).getNextStartedActivity());
		assertNull(shadowOf(books).getNextStartedActivity());
	}
}
