package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {

	@Before
	public void setUp() {
		ShopTestSupport.newDevice();
	}

	/** "type count;" for the first rows of the library, once its list is there. */
	static String rows(LibraryActivity library, int count) {
		ListView list = library.findViewById(R.id.list);
		ShopTestSupport.waitFor(() -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.libraryTitle)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.publicationItemCount)).getText()).append(';');
		}
		return rows.toString();
	}

	@Test
	public void listsTypesWithTheUsersCounts() throws Exception {
		LibraryActivity library = LibrarySteps.tap(SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class),
				LibrarySteps.newUser(2, 9), "sifre1", false), R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 1;Dergi 1;Gazete 0;Sesli Kitap 0;", rows(library, 4));
	}

	@Test
	public void warnsWhenEmptyOrNobodyIsLoggedIn() throws Exception {
		LibraryActivity empty = LibrarySteps.tap(SettingActivityTest.logIn(Robolectric.setupActivity(SettingActivity.class),
				LibrarySteps.newUser(), "sifre1", false), R.id.libraryButton, LibraryActivity.class);
		assertEquals("Kitap 0;", rows(empty, 1));
		assertEquals(empty.getString(R.string.libraryItemNotFound), LibrarySteps.alert());

		ShopTestSupport.newDevice();
		LibraryActivity anonymous = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		assertEquals("Kitap 0;", rows(anonymous, 1));
		assertEquals(anonymous.getString(R.string.loqinRequired), LibrarySteps.alert());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShopScreens.next(anonymous, SettingActivity.class);
	}
}
