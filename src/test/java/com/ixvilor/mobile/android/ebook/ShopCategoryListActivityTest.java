/*
 * Robolectric tests for walking the category tree. A top-level category opens another category
 * screen listing its sub-categories. A category without children finishes its own screen and opens
 * a search-result screen listing that category's publications. A second test captures the screen's
 * request, destroys the screen, and only then runs the request. It checks that the late reply
 * fills no list.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopPublicationItemListActivityTest.subType;
import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class ShopCategoryListActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void categoriesOpenTheirSubCategoriesAndALeafItsPublications() {
		ShopCategoryListActivity top = open(ShopCategoryListActivity.class, subType("0", 3, 1, "Kategoriler"));
		ListView list = list(top);
		assertEquals(Arrays.asList("Edebiyat", "Bilim", "Tarih"), rows(list));

		tap(list, 0);
		ShopCategoryListActivity literature = next(top, ShopCategoryListActivity.class);
		list = list(literature);
		assertEquals("Edebiyat", title(literature));
		assertEquals(Arrays.asList("Roman", "Öykü"), rows(list));

		tap(list, 0);
		ShopCategoryListActivity novel = next(literature, ShopCategoryListActivity.class);
		// The leaf category screen hands off to the results and finishes itself. Waiting for that
		// makes sure the results screen has been started before next reads it.
		ShopTestSupport.waitFor(novel::isFinishing);
		SearchPublicationItemListActivity results = next(novel, SearchPublicationItemListActivity.class);
		assertEquals("Roman", title(results));
		assertEquals(Arrays.asList("Sessiz Liman | Ahmet Yılmaz | Liman Yayınları",
				"Rüzgârın Kızı | Zeynep Kaya | Ağaç Kitap", "Uzak Ada | Jane Doe | Liman Yayınları"),
				rows(list(results)));
	}

	@Test
	public void aReplyComingAfterTheScreenIsLeftIsDropped() {
		List<Runnable> requests = new ArrayList<Runnable>();
		// Tasks are collected instead of run, so they can be run by hand after the destroy.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		ShopCategoryListActivity left = Robolectric
				.buildActivity(ShopCategoryListActivity.class, subType("0", 3, 1, "Kategoriler")).setup().destroy().get();
		// The requests run only now, after the screen is gone, which simulates a reply that
		// arrives late.
		requests.forEach(Runnable::run);
		// Idling the main looper delivers anything the finished requests posted before the
		// assertion runs.
		shadowOf(Looper.getMainLooper()).idle();
		// A null adapter shows that the late reply was dropped rather than bound to the destroyed
		// screen's list.
		assertNull(((ListView) left.findViewById(R.id.list)).getAdapter());
	}
}
