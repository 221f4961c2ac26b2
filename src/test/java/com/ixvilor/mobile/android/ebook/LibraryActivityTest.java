/*
 * Robolectric tests of the library screen, which lists publication types with the number of items
 * the logged-in user owns in each. rows renders the first rows through the list's adapter as
 * "title count;" text, so a whole screen is checked with one string comparison. keepsItsImage is
 * shared with the shelf tests and checks that a reused row keeps the image it was last given. The
 * tests log in through the settings screen and tap the library button, or open the library with
 * nobody logged in and check the alert and the screen its negative button leads to.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.ixvilor.mobile.android.ebook.controls.LibraryListAdapter;
import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	@After
	public void endImageLoads() {
		ShopTestSupport.endImageLoads();
	}

	/** "type count;" for the first rows of the library, once its list is there. */
	static String rows(LibraryActivity library, int count) {
		ListView list = library.findViewById(R.id.list);
		// The adapter is set only once the library's load finishes; calling getView before that
		// would throw on the null adapter.
		ShopTestSupport.waitFor(() -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// A null convert view makes the adapter build a new row for each position, so a row
			// reused on screen is never read by mistake.
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.libraryTitle)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.publicationItemCount)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void listsTypesWithTheUsersCounts() throws Exception {
		// newUser(2, 9) makes the user own items 2 and 9 at the shop, which the expected counts
		// place as one book and one magazine.
		LibraryActivity library = LibrarySteps.tap(SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class),
				LibrarySteps.newUser(2, 9), "sifre1", false), R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 1;Dergi 1;Gazete 0;Sesli Kitap 0;", rows(library, 4));

		// A row still loading its icon, rebound to a type with an icon file, shows that file.
		ListView list = library.findViewById(R.id.list);
		LibraryListAdapter adapter = (LibraryListAdapter) list.getAdapter();
		// The nanoTime query makes a URL no earlier load has fetched, so row 0 really starts
		// loading and shows its spinner.
		adapter.publicationTypes.get(0).setIconUrl("/img/type-1.png?" + System.nanoTime()); // not loaded yet
		View row = adapter.getView(0, null, list);
		File icon = File.createTempFile("icon", ".png");
		try (FileOutputStream out = new FileOutputStream(icon)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		adapter.publicationTypes.get(1).setIconPath(icon.getPath());
		// The same row view is rebound to type 1, which has a local icon file, while the load
		// begun for type 0 may still be running.
		adapter.getView(1, row, list);
		keepsItsImage(row, R.id.libraryListLoading, R.id.library_list_image);
	}

	/** The row's spinner is hidden and its image shown, and the load it started before does not replace that image. */
	static void keepsItsImage(View row, int spinner, int image) throws InterruptedException {
		ImageView shown = row.findViewById(image);
		Drawable given = shown.getDrawable();
		assertEquals(View.GONE, row.findViewById(spinner).getVisibility());
		assertEquals(View.VISIBLE, shown.getVisibility());
		// The pause lets the earlier icon load finish, and idling the main looper runs its result,
		// so assertSame proves that result did not replace the drawable.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(given, shown.getDrawable());
	}

	@Test
	public void warnsWhenEmptyOrNobodyIsLoggedIn() throws Exception {
		LibraryActivity empty = LibrarySteps.tap(SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class),
				LibrarySteps.newUser(), "sifre1", false), R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 0;", rows(empty, 1));
		assertEquals(empty.getString(R.string.libraryItemNotFound), LibrarySteps.alert());

		// The new device drops the logged-in user, so the next library is opened with nobody
		// logged in.
		ShopTestSupport.newDevice();
		LibraryActivity anonymous = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		assertEquals("Kitap 0;", rows(anonymous, 1));
		assertEquals(anonymous.getString(R.string.loqinRequired), LibrarySteps.alert());
		// The negative button of the login-required alert leads to the settings screen, which the
		// next step expects to be started.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShopScreens.next(anonymous, SettingActivity.class);
	}
}
