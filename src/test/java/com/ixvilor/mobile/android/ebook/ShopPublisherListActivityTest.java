/*
 * Checks a sub-type's publisher list: ten rows, one more after a drag at the end, and a tap that
 * opens a search screen listing only that publisher's works. A different type's list is read to
 * its end first, so the second list's paging must not stop because the first one reached its last
 * page.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopPublicationItemListActivityTest.subType;
import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopPublisherListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void listsPublishersPageByPageAndOpensAPublishersWorks() {
		// Another type's list read to its end first: its last page must not end this one's paging.
		ListView books = list(open(ShopPublisherListActivity.class, subType("0", 4, 1, "Yayınevleri")));
		scrollToEnd(books);
		// Two publishers fit on one page, so the drag adds nothing.
		assertEquals(Arrays.asList("Liman Yayınları", "Ağaç Kitap"), rows(books));

		ShopPublisherListActivity screen = open(ShopPublisherListActivity.class, subType("0", 12, 3, "Yayınevleri"));
		ListView list = list(screen);
		assertEquals(10, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Sabah Basın", rows(list).get(0));
		assertEquals("Yeni Gün Medya", rows(list).get(10));

		tap(list, 0);
		// next lets posted starts run, checks the started class and opens it with the same intent.
		SearchPublicationItemListActivity works = next(screen, SearchPublicationItemListActivity.class);
		assertEquals("Sabah Basın Eserleri", title(works));
		// Each row joins the work's title and its publisher.
		assertEquals(Arrays.asList("Sabah Postası | Sabah Basın", "Akşam Haberleri | Sabah Basın"), rows(list(works)));
	}
}
