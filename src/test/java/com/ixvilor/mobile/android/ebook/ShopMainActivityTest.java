/*
 * Robolectric tests for the phone shop home screen. One test lists the publication types with
 * their icons, checks that the types are stored in the local publication database, and checks that
 * a tapped type opens the sub-category screen with its id and title. Another builds a row through
 * LazyListAdapter with an icon that cannot load and expects the not-found image. A third checks
 * that the search field starts a search only when it loses focus holding non-blank text. openShop
 * is shared and returns only once every list row has been laid out.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.ixvilor.mobile.android.ebook.controls.LazyListAdapter;
import com.ixvilor.mobile.android.epub.bussiness.entity.BasicListItem;
import com.ixvilor.mobile.android.epub.bussiness.factory.PublicationDbAdapter;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class ShopMainActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	/**
	 * Opens the screen and waits until the list has an adapter and one laid-out child per adapter
	 * item. Tests read rows through getChildAt, which only sees rows already built.
	 */
	private static ShopMainActivity openShop() {
		ShopMainActivity shop = Robolectric.setupActivity(ShopMainActivity.class);
		ListView list = shop.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return shop;
	}

	@Test
	public void listsTypesWithIconsSavesThemAndOpensTheTappedOne() {
		// Prepared before the screen opens, because the screen reads this stored state during
		// setup.
		ShopTestSupport.typesLastRefreshedAnotherDay();

		ShopMainActivity shop = openShop();
		ListView list = shop.findViewById(R.id.list);

		assertEquals("Mağaza", ((TextView) shop.findViewById(R.id.shopTitleText)).getText().toString());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		assertEquals(Arrays.asList("Kitap", "Dergi", "Gazete", "Sesli Kitap"), rows);
		// Each icon starts as a placeholder. Every row holding a BitmapDrawable means all four
		// icon loads have finished.
		ShopTestSupport.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (!(((ImageView) list.getChildAt(i).findViewById(R.id.list_image)).getDrawable() instanceof BitmapDrawable))
					return false;
			return true;
		});

		List<String> saved = new ArrayList<String>();
		// Reads back what the screen saved. Each entry is formatted as "id name iconUrl".
		Cursor types = PublicationDbAdapter.getInstance(shop).fetchAllPublicationTypes();
		while (types.moveToNext())
			saved.add(types.getInt(types.getColumnIndex(PublicationDbAdapter.PUBLICATION_TYPE_COLUMN_ITEMID)) + " "
					+ types.getString(types.getColumnIndex(PublicationDbAdapter.PUBLICATION_TYPE_COLUMN_NAME)) + " "
					+ types.getString(types.getColumnIndex(PublicationDbAdapter.PUBLICATION_TYPE_COLUMN_ICONURL)));
		types.close();
		// containsAll lets other stored types exist. The message prints what was actually saved if
		// the check fails.
		assertTrue(saved.toString(), saved.containsAll(Arrays.asList("1 Kitap https://covers.example:8081/img/type-1.png",
				"2 Dergi https://covers.example:8081/img/type-2.png", "3 Gazete https://covers.example:8081/img/type-3.png",
				"4 Sesli Kitap https://covers.example:8081/img/type-4.png")));

		// Position 1 is the second row, "Dergi", which matches typeID 2 and the title extra
		// checked below.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(ShopSubCategoryActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("typeID", 0));
		assertEquals("Dergi", next.getStringExtra("title"));
	}

	@Test
	public void iconThatCannotBeLoadedShowsImageNotFound() {
		ShopMainActivity shop = openShop();
		BasicListItem item = new BasicListItem();
		item.setTitle("Kitap");
		item.setIconURL("http://127.0.0.1:1/img/type-1.png");
		// The adapter is built with the screen's own loader configuration and display options, so
		// the failed load goes through the same display settings the screen uses.
		LazyListAdapter adapter = new LazyListAdapter(shop, Arrays.asList(item),
				shop.initiateImageLoaderConfiguration(), shop.initiatiDisplayImageOptions());

		// Passing a null convertView makes getView build a fresh row, and that starts the icon
		// load for the unreachable URL.
		ImageView icon = adapter.getView(0, null, null).findViewById(R.id.list_image);

		// The failed load sets a drawable asynchronously, so the test waits before checking which
		// resource it came from.
		ShopTestSupport.waitFor(() -> icon.getDrawable() != null);
		assertEquals(R.drawable.image_not_found, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void leavingTheSearchFieldWithTextOpensTheSearchResults() {
		ShopMainActivity shop = openShop();
		EditText search = shop.findViewById(R.id.searchKeyword);

		// Requesting and then clearing focus triggers the focus-loss handling. Text made only of
		// spaces counts as blank, so no activity is started.
		search.setText("   ");
		search.requestFocus();
		search.clearFocus();
		assertNull(shadowOf(shop).getNextStartedActivity());

		search.setText("şehir notları");
		search.requestFocus();
		search.clearFocus();
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(SearchPublicationItemListActivity.class.getName(), next.getComponent().getClassName());
		// The keyword is passed on unchanged, including its non-ASCII characters.
		assertEquals("şehir notları", next.getStringExtra("itemText"));
	}
}
