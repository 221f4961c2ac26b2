/*
 * Robolectric tests for the tablet shop screen, run with the "large" qualifier. setUp opens the
 * phone main screen, which finishes on a large screen. It then builds the tablet screen from the
 * intent the phone screen started and waits until the grid has items. The tests cover the type
 * row, the scrolling sub-type strip and its arrows, the slider pager and its drawn indicator, and
 * grid paging with page circles above and below the grid. They also check that sub-type taps
 * either load the grid or start list screens, and that sliders, show-all and grid items open their
 * screens. The helpers read the grid and rows by asking the adapters for views, not by reading
 * laid-out children.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import com.google.gson.Gson;
import com.ixvilor.mobile.android.epub.bussiness.entity.PublicationSubTypeModel;
import com.ixvilor.mobile.android.epub.entity.Slider;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "large")
public class ShopMainTabletActivityTest {

	/**
	 * The screen under test. One test swaps it for a new instance and back, and the text,
	 * assertArrows and assertIndicators helpers always read from whichever instance it currently
	 * holds.
	 */
	private ShopMainTabletActivity tablet;
	private GridView grid;

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
		ShopMainActivity main = Robolectric.buildActivity(ShopMainActivity.class).setup().get();
		// On a large screen the phone main screen finishes itself. Its started intent is reused so
		// the tablet screen receives the same extras.
		assertTrue(main.isFinishing());
		tablet = Robolectric.buildActivity(ShopMainTabletActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		grid = tablet.findViewById(R.id.publicationItemGrid);
		// The grid fills from an asynchronous reply. Every test expects it to be loaded first.
		ShopTestSupport.waitFor(() -> names(grid).length > 0);
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void showsFirstTypesPage() {
		LinearLayout types = tablet.findViewById(R.id.typeLinearLayout);
		// Each type cell holds its label as child 2. The labels are shown upper-cased.
		assertArrayEquals(new String[] {"KITAP", "DERGI", "GAZETE", "SESLI KITAP"}, texts(types, 2));
		assertSelectedType(types, 0);
		ViewGroup subTypes = (ViewGroup) ((ViewGroup) tablet.findViewById(R.id.horizontalListView)).getChildAt(0);
		assertArrayEquals(new String[] {"Çok Satanlar", "Kategoriler", "Yayınevleri", "Kampanyalar", "Yeni Çıkanlar"},
				texts(subTypes, 2));
		// At the left end only the next arrow shows. Scrolling 10000 px, far past the content
		// width, reaches the right end and reverses the two arrows.
		assertArrows(View.GONE, View.VISIBLE);
		tablet.findViewById(R.id.horizontalListView).scrollTo(10000, 0);
		assertArrows(View.VISIBLE, View.GONE);

		ViewPager sliders = tablet.findViewById(R.id.sliderListPager);
		assertEquals(2, sliders.getAdapter().getCount());
		// With two slides, circle 0 is filled on the first slide and circle 1 after moving to the
		// second.
		assertEquals(0, filledCircle());
		sliders.setCurrentItem(1);
		assertEquals(1, filledCircle());

		assertEquals("Yeni Çıkanlar".toUpperCase(), text(R.id.currentSubTypeName));
		assertArrayEquals(new String[] {"Sessiz Liman", "Rüzgârın Kızı", "Yıldızların Dili", "Eski Şehir Notları"},
				names(grid));
		// Four items fit on one page, so each indicator holds one white circle.
		assertIndicators(R.drawable.ic_circle_white);
	}

	@Test
	public void tappingTypeLoadsItsPage() {
		LinearLayout types = tablet.findViewById(R.id.typeLinearLayout);
		((ViewGroup) types.getChildAt(1)).getChildAt(2).performClick();
		// The new type's items arrive asynchronously, so the test waits until the first name
		// belongs to that type.
		ShopTestSupport.waitFor(() -> names(grid)[0].startsWith("Teknik"));

		assertSelectedType(types, 1);
		ViewGroup subTypes = (ViewGroup) ((ViewGroup) tablet.findViewById(R.id.horizontalListView)).getChildAt(0);
		assertArrayEquals(new String[] {"Kategoriler", "Yayınevleri", "Kampanyalar", "Son Sayılar"}, texts(subTypes, 2));
		assertEquals("Son Sayılar", text(R.id.currentSubTypeName));
		ViewPager sliders = tablet.findViewById(R.id.sliderListPager);
		ShopTestSupport.waitFor(() -> sliders.getAdapter().getCount() == 1);
		assertArrayEquals(new String[] {"Teknik Gündem Sayı 12", "Sanat Dünyası Sayı 4", "Teknik Gündem Sayı 11"},
				names(grid));
		// A reply with no sub-type list leaves the page as it is.
		tablet.RequestStatus(new Gson().fromJson("{\"Success\":true}", PublicationSubTypeModel.class));
		assertEquals(3, names(grid).length);

		// A type with no sliders shows none.
		((ViewGroup) types.getChildAt(2)).getChildAt(2).performClick();
		// The third type has no sliders, so the pager adapter ends up empty.
		ShopTestSupport.waitFor(() -> sliders.getAdapter().getCount() == 0);
	}

	@Test
	public void pagesGridWithIndicators() {
		ViewGroup row = (ViewGroup) grid.getParent();
		View previous = row.getChildAt(0);
		View next = row.getChildAt(2);
		// With one page, neither arrow changes the grid. There is no event to wait for, so the
		// test waits a fixed 500 ms for any effect the click might have before checking.
		for (View ignored : new View[] {next, previous}) {
			ignored.performClick();
			long settled = System.currentTimeMillis() + 500;
			ShopTestSupport.waitFor(() -> System.currentTimeMillis() > settled);
			assertEquals(4, names(grid).length);
			assertIndicators(R.drawable.ic_circle_white);
		}

		LinearLayout types = tablet.findViewById(R.id.typeLinearLayout);
		((ViewGroup) types.getChildAt(3)).getChildAt(2).performClick();
		ShopTestSupport.waitFor(() -> names(grid)[0].startsWith("Sesli"));
		// The audio-book type has nine items: eight on page one and one on page two. That gives a
		// white circle for the current page and a grey one for the other.
		assertEquals(8, names(grid).length);
		assertIndicators(R.drawable.ic_circle_white, R.drawable.ic_circle_grey);

		next.performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 1);
		assertEquals("Sesli Masal 9", names(grid)[0]);
		assertIndicators(R.drawable.ic_circle_grey, R.drawable.ic_circle_white);
		// On the last page the next arrow leaves the single item in place. The previous click that
		// follows therefore returns from page two to page one.
		next.performClick(); // the last page has no next

		previous.performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 8);
		assertEquals("Sesli Masal 1", names(grid)[0]);
		assertIndicators(R.drawable.ic_circle_white, R.drawable.ic_circle_grey);

		// A type's page starts at its first page, whichever page the type before showed.
		next.performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 1);
		((ViewGroup) types.getChildAt(0)).getChildAt(2).performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 4);
		assertEquals("Sessiz Liman", names(grid)[0]);
		assertIndicators(R.drawable.ic_circle_white);
	}

	@Test
	public void reopenedScreenAndListSubTypeStartAtFirstPage() {
		((ViewGroup) ((ViewGroup) tablet.findViewById(R.id.typeLinearLayout)).getChildAt(3)).getChildAt(2).performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 8);
		((ViewGroup) grid.getParent()).getChildAt(2).performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 1);
		// Kept so the test can come back to the screen that was left on page two.
		ShopMainTabletActivity paged = tablet;

		// Opened again after paging forward, the screen starts at its first page.
		tablet = Robolectric.buildActivity(ShopMainTabletActivity.class).setup().get();
		GridView again = tablet.findViewById(R.id.publicationItemGrid);
		ShopTestSupport.waitFor(() -> names(again).length == 4);
		assertIndicators(R.drawable.ic_circle_white);

		// A list sub-type tapped on the paged screen counts its own pages.
		tablet = paged;
		ViewGroup subTypes = (ViewGroup) ((ViewGroup) tablet.findViewById(R.id.horizontalListView)).getChildAt(0);
		((ViewGroup) subTypes.getChildAt(0)).getChildAt(2).performClick();
		ShopTestSupport.waitFor(() -> names(grid).length == 2);
		assertEquals("Yeni Masallar", text(R.id.currentSubTypeName));
		assertIndicators(R.drawable.ic_circle_white);
	}

	@Test
	public void subTypeTapsFollowListShowType() {
		ViewGroup subTypes = (ViewGroup) ((ViewGroup) tablet.findViewById(R.id.horizontalListView)).getChildAt(0);
		((ViewGroup) subTypes.getChildAt(0)).getChildAt(2).performClick();
		// The first sub-type is shown inside the grid itself, so no activity is started.
		ShopTestSupport.waitFor(() -> names(grid).length == 5);
		assertEquals("Çok Satanlar", text(R.id.currentSubTypeName));
		assertEquals("Kısa Günler", names(grid)[1]);
		assertNull(shadowOf(tablet).getNextStartedActivity());

		Class<?>[] lists = {ShopCategoryListActivity.class, ShopPublisherListActivity.class, ShopCampaignListActivity.class};
		String[] titles = {"Kategoriler", "Yayınevleri", "Kampanyalar"};
		// Sub-types 1 to 3 each start a list screen. The subTypeId extras are 3, 4 and 5, and
		// typeId is 1 because the first type is selected.
		for (int i = 0; i < 3; i++) {
			((ViewGroup) subTypes.getChildAt(i + 1)).getChildAt(2).performClick();
			Intent intent = shadowOf(tablet).getNextStartedActivity();
			assertEquals(lists[i].getName(), intent.getComponent().getClassName());
			assertEquals(3 + i, intent.getIntExtra("subTypeId", 0));
			assertEquals(1, intent.getIntExtra("typeId", 0));
			assertEquals("0", intent.getStringExtra("sectionType"));
			assertEquals(titles[i], intent.getStringExtra("title"));
		}
	}

	@Test
	public void sliderShowAllAndGridItemOpenTheirScreens() {
		ViewPager sliders = tablet.findViewById(R.id.sliderListPager);
		// Only pages the pager has created are its children. The test clicks the slider whose tag
		// is named "Yaz Okumaları".
		for (int i = 0; i < sliders.getChildCount(); i++) {
			ImageView image = sliders.getChildAt(i).findViewById(R.id.imagePagerImage);
			if ("Yaz Okumaları".equals(((Slider) image.getTag()).getName()))
				image.performClick();
		}
		assertArrayEquals(new String[] {"Sessiz Liman", "Kısa Günler", "Uzak Ada"}, listedNames("Yaz Okumaları"));

		tablet.findViewById(R.id.showAllButton).performClick();
		assertArrayEquals(new String[] {"Sessiz Liman", "Rüzgârın Kızı", "Yıldızların Dili", "Eski Şehir Notları"},
				listedNames("Yeni Çıkanlar".toUpperCase()));

		// Position 2 is the third item. Its detail screen is opened with publicationItemId 4.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent detail = shadowOf(tablet).getNextStartedActivity();
		assertEquals(PublicationItemDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(4, detail.getIntExtra("publicationItemId", 0));
	}

	/** Builds the list screen the tablet started, as Android would, and gives the names it lists. */
	private String[] listedNames(String title) {
		Intent intent = shadowOf(tablet).getNextStartedActivity();
		ShopPublicationItemListActivity list = Robolectric.buildActivity(ShopPublicationItemListActivity.class, intent)
				.setup().get();
		assertEquals(title, ((TextView) list.findViewById(R.id.shopTitleText)).getText().toString());
		ListView rows = list.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> rows.getAdapter() != null && !rows.getAdapter().isEmpty());
		String[] names = new String[rows.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.bookName)).getText().toString();
		return names;
	}

	/**
	 * Returns an empty array while the adapter is still null, so waits can poll before the first
	 * reply arrives.
	 */
	private static String[] names(GridView grid) {
		int count = grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
		String[] names = new String[count];
		for (int i = 0; i < count; i++)
			names[i] = ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.bookName)).getText().toString();
		return names;
	}

	/**
	 * Reads the TextView at the given child index of each cell in the row, in order.
	 */
	private static String[] texts(ViewGroup row, int child) {
		String[] texts = new String[row.getChildCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(child)).getText().toString();
		return texts;
	}

	private String text(int id) {
		return ((TextView) tablet.findViewById(id)).getText().toString();
	}

	/**
	 * The selected cell must use the selected background resource and every other cell the plain
	 * one.
	 */
	private static void assertSelectedType(LinearLayout types, int selected) {
		for (int i = 0; i < types.getChildCount(); i++)
			assertEquals(i == selected ? R.drawable.type_selected_samsung_background : R.drawable.type_samsung_background,
					shadowOf(types.getChildAt(i).getBackground()).getCreatedFromResId());
	}

	/**
	 * The expected values are View visibility constants such as GONE or VISIBLE.
	 */
	private void assertArrows(int previous, int next) {
		assertEquals(previous, tablet.findViewById(R.id.previousSubType).getVisibility());
		assertEquals(next, tablet.findViewById(R.id.nextSubType).getVisibility());
	}

	/** The page indicators above and below the grid, one circle a page. */
	private void assertIndicators(int... circles) {
		// Both indicators must show the same circle sequence, one resource id per page in order.
		for (int id : new int[] {R.id.publicationItemsIndicatorTop, R.id.publicationItemsIndicatorBelow}) {
			LinearLayout indicator = tablet.findViewById(id);
			assertEquals(circles.length, indicator.getChildCount());
			for (int i = 0; i < circles.length; i++)
				assertEquals(circles[i], shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}

	/** Draws the slider indicator and gives the index of its filled circle. */
	private int filledCircle() {
		View indicator = tablet.findViewById(R.id.sliderListIndicator);
		// The bitmap takes the indicator's measured width, so the indicator must be laid out
		// first. The 20 px height is only a drawing surface.
		Canvas canvas = new Canvas(Bitmap.createBitmap(indicator.getWidth(), 20, Bitmap.Config.ARGB_8888));
		indicator.draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		int filled = -1;
		// The last circle drawn with a FILL style is taken as the filled one. The others are
		// expected to be outlines.
		for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++)
			if (drawn.getDrawnCircle(i).paint.getStyle() == Paint.Style.FILL)
				filled = i;
		// Exactly two circles are expected, one per slide.
		assertEquals(2, drawn.getCirclePaintHistoryCount());
		return filled;
	}
}
