/*
 * Each test builds real activities in Robolectric, starting after ShopTestSupport.newDevice() and
 * ending with ShopTestSupport.endImageLoads(). The footer test clicks each of the four footer
 * buttons on the shop screen, follows each started intent into a new activity, and checks which
 * button is drawn selected. The menu test opens the about screen from search. The connection test
 * removes the active network and checks which screens warn and what the warning's two buttons do.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.Window;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talritra.mobile.android.ebook.R;

/** The footer, the options menu and the no-connection warning every BaseActivity screen has. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * The four arrays are parallel: index i ties a footer button to its selected icon, its normal
	 * icon and the screen it opens. They must keep the same length and order.
	 */
	private static final int[] BUTTONS = { R.id.libraryButton, R.id.shopButton, R.id.extendedSearchButton,
			R.id.settingButton };
	private static final int[] SELECTED_ICONS = { R.drawable.ic_library_selected, R.drawable.ic_shop_selected,
			R.drawable.ic_search_selected, R.drawable.ic_setting_selected };
	private static final int[] ICONS = { R.drawable.ic_library, R.drawable.ic_shop, R.drawable.ic_search,
			R.drawable.ic_setting };
	private static final Class<?>[] SCREENS = { LibraryActivity.class, ShopMainActivity.class, SearchActivity.class,
			SettingActivity.class };

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	@Test
	public void footerButtonsOpenTheirScreensWhichShowTheirButtonSelected() {
		ShopMainActivity shop = Robolectric.setupActivity(ShopMainActivity.class);
		for (int i = 0; i < BUTTONS.length; i++) {
			shop.findViewById(BUTTONS[i]).performClick();
			// Idling the main looper runs whatever the click posted, so the started intent is
			// recorded before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(shop).getNextStartedActivity();
			assertEquals(SCREENS[i].getName(), next.getComponent().getClassName());

			// The screen is built from the recorded intent, so it starts with whatever extras the
			// footer click put in.
			Activity screen = Robolectric.buildActivity(SCREENS[i].asSubclass(Activity.class), next).setup().get();
			for (int b = 0; b < BUTTONS.length; b++) {
				Button button = screen.findViewById(BUTTONS[b]);
				boolean selected = b == i;
				// Index 1 of getCompoundDrawables is the top drawable, and the shadow tells which
				// resource it was made from. For example, on the shop screen (i = 1) the shop
				// button must show ic_shop_selected and the other buttons their plain icons.
				assertEquals(selected ? SELECTED_ICONS[b] : ICONS[b],
						shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId());
				// Selected buttons get the footerGray background and white1 text; the others get
				// footerBlack and footerTextGray. The cast expects the background to be a plain
				// ColorDrawable.
				assertEquals(color(selected ? R.color.footerGray : R.color.footerBlack),
						((ColorDrawable) button.getBackground()).getColor());
				assertEquals(color(selected ? R.color.white1 : R.color.footerTextGray), button.getCurrentTextColor());
			}
		}
	}

	@Test
	public void optionsMenuOpensAboutWithTheSlideAnimation() {
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		Menu menu = new RoboMenu(search);
		// The options menu is filled into a RoboMenu by hand, and the info item is then picked
		// through onMenuItemSelected as the options panel would pick it.
		search.onCreateOptionsMenu(menu);

		search.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_info_item));

		assertEquals(AboutApplicationActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.slide_in_bottom, shadowOf(search).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_top, shadowOf(search).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void withoutConnectionScreensButTheLibraryWarn() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, every screen started below sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Robolectric.setupActivity(LibraryActivity.class);
		// The library screen must not warn, so no dialog has been shown at this point.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Robolectric.setupActivity(SearchActivity.class);
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.no_connection), shadowOf(warning).getMessage().toString());
		// The negative button must only dismiss the dialog; idling lets the dismissal run before
		// isShowing is checked.
		warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(warning.isShowing());

		ShopMainActivity shop = Robolectric.setupActivity(ShopMainActivity.class);
		// The shop screen's own warning is now the latest dialog, and its positive button must
		// open the wireless settings.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(shop).getNextStartedActivity().getAction());
	}

	/**
	 * Resolves a colour resource to its ARGB int, the form that ColorDrawable.getColor and
	 * getCurrentTextColor return.
	 */
	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}
}
