/*
 * Checks in Robolectric that the about screen's back button finishes the activity and queues
 * slide_in_top and slide_out_bottom as its transition.
 */
package com.ixvilor.mobile.android.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.talritra.mobile.android.ebook.R;

@RunWith(RobolectricTestRunner.class)
public class AboutApplicationActivityTest {

	@Test
	public void backButtonClosesWithSlideAnimation() {
		AboutApplicationActivity activity = Robolectric.setupActivity(AboutApplicationActivity.class);

		activity.findViewById(R.id.infoBackButton).performClick();

		assertTrue(activity.isFinishing());
		// The shadow records the resource ids the activity passed to overridePendingTransition, so
		// both halves of the animation pair are pinned.
		assertEquals(R.anim.slide_in_top, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.slide_out_bottom, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}
}
