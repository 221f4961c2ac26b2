package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.talritra.mobile.android.ebook.R;

/** What a user does on the shop's list screens, for the browsing and search tests. */
final class ShopScreens {

	private ShopScreens() {
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs create, start, resume and visible, so the views exist and are attached when
		// this returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Lets the activity's posted starts run, then opens the screen it started last, checked, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Runs everything posted for the next 1.1 s of looper time, so a start posted with a
		// shorter delay is seen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// If nothing was started, the intent is null and this line throws NullPointerException.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	/** The screen's list once its reply has filled it. */
	static ListView list(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// An empty reply never satisfies this, so a list left empty fails by timeout rather than
		// returning.
		ShopTestSupport.waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return list;
	}

	/** Each row's texts, joined with " | ". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	static void tap(ListView list, int position) {
		// The row's position doubles as its id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Drags the list to its last row and lets go, as a finger does; returns when the loading is over. */
	static void scrollToEnd(ListView list) {
		int count = list.getAdapter().getCount();
		// setSelection only asks for it; the layout runs on the looper, so wait until the last row
		// is really shown.
		list.setSelection(count - 1);
		ShopTestSupport.waitFor(() -> list.getLastVisiblePosition() == count - 1);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// 2 px above the last row's bottom or the list's bottom, whichever is higher, so the touch
		// lands inside the list.
		float y = Math.min(list.getChildAt(list.getChildCount() - 1).getBottom(), list.getHeight()) - 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 40 px drag goes beyond the touch slop, so the list takes it as a scroll, not a tap on
		// a row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - 40, 0));
		// Returns once the latest dialog is closed. If no dialog was ever shown, getLatestDialog
		// gives null and this throws.
		ShopTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Types into the top bar's search field and leaves it. */
	static void search(Activity screen, String text) {
		EditText field = (EditText) screen.findViewById(R.id.searchKeyword);
		// The search is expected to start when the field loses focus, so focus is taken before the
		// text is set and cleared after.
		field.requestFocus();
		field.setText(text);
		field.clearFocus();
	}

	static String title(Activity screen) {
		return text(screen, R.id.shopTitleText);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A view's texts, joined with " | ". */
	static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			// Children with no text, such as images, add nothing and no separator.
			if (!text.isEmpty())
				all.append(all.length() > 0 ? " | " : "").append(text);
		}
		return all.toString();
	}
}
