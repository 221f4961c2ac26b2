/*
 * Lays out every view of a ListAdapter in one horizontal LinearLayout inside the scroll view.
 * After each scroll it shows or hides the back and forward arrow views, but only those the caller
 * has assigned to the public fields.
 */
package com.ixvilor.mobile.android.ebook.custom.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * One horizontally scrolling row of a ListAdapter's views; shows the arrows previousSubType and
 * nextSubType while the row can scroll back or on.
 */
public class HorizontalListView extends HorizontalScrollView {
	public ImageView previousSubType;
	public ImageView nextSubType;
	public LinearLayout firstSubType;
	public LinearLayout lastSubType;

	private LinearLayout row;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// The row is the scroll view's single child. Its WRAP_CONTENT width lets it grow wider
		// than the view, which is what makes it scrollable.
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		// Every item is built at once with null as convertView, so no views are reused and a large
		// adapter builds all its views up front.
		for (int i = 0; i < adapter.getCount(); i++)
			row.addView(adapter.getView(i, null, row));
		scrollTo(0, 0);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateArrows();
	}

	private void updateArrows() {
		if (previousSubType != null)
			previousSubType.setVisibility(getScrollX() > 0 ? VISIBLE : GONE);
		if (nextSubType != null)
			nextSubType.setVisibility(getScrollX() + getWidth() < row.getWidth() ? VISIBLE : GONE);
	}
}
