package com.ixvilor.mobile.android.ebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.talritra.mobile.android.ebook.R;

/**
 * The start: opens the app as Android does (the manifest's launcher activity, and the screen it
 * hands on to) with the shop stand-in running, and prints what the first screen shows. Not part
 * of the default test run; see the README. -Dqualifiers=large opens it on a large screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers", ""));
		ShopTestSupport.newDevice();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = null;
		// Follows screens that finish at once and start another. It stops at the first screen that
		// stays, or at a finishing one that started nothing.
		while (intent != null) {
			activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
		List<AbsListView> lists = new ArrayList<AbsListView>();
		// Collects every list in the window, at any depth. Only the first is waited for; the
		// others print whatever they hold by then.
		findLists(activity.getWindow().getDecorView(), lists);
		// A first screen with no list fails here with IndexOutOfBoundsException.
		ShopTestSupport.waitFor(() -> lists.get(0).getAdapter() != null && !lists.get(0).getAdapter().isEmpty());

		System.out.println("Ekran: " + activity.getClass().getSimpleName());
		// The screen must have shopTitleText; without it this throws NullPointerException.
		System.out.println("Başlık: " + ((TextView) activity.findViewById(R.id.shopTitleText)).getText());
		for (AbsListView list : lists) {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
				System.out.println("  - " + ShopScreens.texts(list.getAdapter().getView(i, null, list)));
		}
	}

	private static void findLists(View view, List<AbsListView> lists) {
		// An AbsListView's children are its rows, so the search does not descend into one.
		if (view instanceof AbsListView)
			lists.add((AbsListView) view);
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findLists(((ViewGroup) view).getChildAt(i), lists);
	}
}
