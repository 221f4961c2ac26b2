/*
 * Draws a row of dots for a ViewPager's pages. It tracks the selected page through a page change
 * listener installed in setViewPager, and redraws on each selection. Nothing is drawn until
 * setViewPager has been given a pager that has an adapter.
 */
package com.ixvilor.mobile.android.ebook.custom.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one small circle a page of its ViewPager, centered; the current page's circle is filled,
 * the others outlined.
 */
public class CirclePageIndicator extends View implements IPageIndicator {
	private ViewPager viewPager;
	private int currentPage;
	private float radius;
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 4 dp in pixels, and the stroke width and the dot spacing follow from it.
		// For example, at density 2 the radius is 8 px, the stroke is 8/3 px and dot centres are
		// 24 px apart.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		fillPaint.setColor(Color.GRAY);
		strokePaint.setColor(Color.GRAY);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 3);
	}

	@Override
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		currentPage = viewPager.getCurrentItem();
		// setOnPageChangeListener keeps a single listener, so this replaces any listener set on
		// the pager before.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				invalidate();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		float gap = 3 * radius;
		// Centres the row of dots: the span from the first centre to the last is (count - 1) *
		// gap. For example, with width 200, no padding, 5 pages and radius 4, the gap is 12, the
		// span is 48 and the first centre is at x = 76. With 0 pages the loop draws nothing.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * gap) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++)
			canvas.drawCircle(x + i * gap, y, radius, i == currentPage ? fillPaint : strokePaint);
	}
}
