/*
 * Opens the shop's main screen, taps its first type and checks the sub-type screen it leads to:
 * its title, its five rows, the activity and extras each row starts, and the fixed-title plain
 * search the search field starts. Last, a row view reused from a sub-type whose icon is still
 * loading to one with a drawable icon must show the drawable, not the late network image.
 */
package com.ixvilor.mobile.android.ebook;

import static com.ixvilor.mobile.android.ebook.ShopScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.ixvilor.mobile.android.ebook.controls.LazyListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class ShopSubCategoryActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void typeListsItsSubTypesWhichOpenTheScreenOfTheirListShowType() throws Exception {
		ShopMainActivity main = open(ShopMainActivity.class, new Intent());
		tap(list(main), 0);
		ShopSubCategoryActivity screen = next(main, ShopSubCategoryActivity.class);
		ListView list = list(screen);

		assertEquals("Kitap", title(screen));
		assertEquals(Arrays.asList("Çok Satanlar", "Kategoriler", "Yayınevleri", "Kampanyalar", "Yeni Çıkanlar"),
				rows(list));
		// Parallel arrays, one entry per row in order: the activity, subTypeId and sectionType
		// that row must start with.
		Class<?>[] screens = {ShopPublicationItemListActivity.class, ShopCategoryListActivity.class,
				ShopPublisherListActivity.class, ShopCampaignListActivity.class, ShopPublicationItemListActivity.class};
		int[] subTypeIds = {2, 3, 4, 5, 1};
		String[] sectionTypes = {"2", "0", "0", "0", "1"};
		for (int i = 0; i < screens.length; i++) {
			tap(list, i);
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			assertEquals(subTypeIds[i], intent.getIntExtra("subTypeId", 0));
			// Every row of this type passes typeId 1.
			assertEquals(1, intent.getIntExtra("typeId", 0));
			assertEquals(sectionTypes[i], intent.getStringExtra("sectionType"));
			// The title extra is the row's own text.
			assertEquals(rows(list).get(i), intent.getStringExtra("title"));
		}

		search(screen, "liman");
		Intent search = shadowOf(screen).getNextStartedActivity();
		assertEquals(SearchPublicationItemListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("liman", search.getStringExtra("itemText"));
		// The title is fixed, not taken from the search text.
		assertEquals("Arama Sonuçları", search.getStringExtra("title"));

		// A row still loading its icon, rebound to a sub-type without one, shows that one's own icon.
		LazyListAdapter adapter = (LazyListAdapter) list.getAdapter();
		// The adapter's items are changed in place, so the bindings below use the edited values.
		BasicListItem loading = adapter.basicListItems.get(0), plain = adapter.basicListItems.get(1);
		// A new query makes an address the memory cache has never held, so the load stays pending.
		loading.setIconURL(loading.getIconURL() + "?" + System.nanoTime()); // not loaded yet
		View row = adapter.getView(0, null, list);
		// An empty address with a resource id gives this item a drawable icon.
		plain.setIconURL("");
		plain.setIconResId(R.drawable.ic_book);
		// Passing row as the view to reuse rebinds the view whose load for row 0 is still running.
		adapter.getView(1, row, list);
		LibraryActivityTest.keepsItsImage(row, R.id.basicListLoading, R.id.list_image);
	}
}
