/*
 * Tests TryRefreshableView's pull gestures. The view holds the ScrollView sv with a footer below
 * it, and is given 800x800. Pulling far enough down while sv is at the top calls the refresh
 * listener and moves mRefreshState to 4. Pulling up while sv is at the bottom shows the footer and
 * sets mfooterRefreshState to 4 instead. finishRefresh puts both states back to 1 and hides the
 * footer again.
 */
package com.raltedex.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TryRefreshableViewTest {
	private TryRefreshableView rv;
	private int refreshes;

	@Before
	public void setUp() {
		Context c = RuntimeEnvironment.getApplication();
		rv = new TryRefreshableView(c, null);
		// Content 2000 high inside an 800-high ScrollView makes it scrollable, with 1200 of scroll
		// range.
		rv.sv = new ScrollView(c);
		rv.sv.addView(new View(c), new ViewGroup.LayoutParams(480, 2000));
		// Height 0 with weight 1 lets the ScrollView take all the height the footer leaves free;
		// the footer is GONE, so that is all 800.
		rv.addView(rv.sv, new LinearLayout.LayoutParams(480, 0, 1));
		LinearLayout footer = new LinearLayout(c);
		rv.mfooterViewText = new TextView(c);
		footer.addView(rv.mfooterViewText);
		footer.setVisibility(View.GONE);
		rv.addView(footer);
		rv.mfooterView = footer;
		rv.setRefreshListener(() -> refreshes++);
		int spec = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
		rv.measure(spec, spec);
		rv.layout(0, 0, 800, 800);
	}

	/**
	 * The first move goes a quarter of the way, so the view sees a gradual drag: drag(100, 500)
	 * moves to 200 and then 500 before lifting.
	 */
	private void drag(float from, float to) {
		long t = SystemClock.uptimeMillis();
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (from * 3 + to) / 4, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
	}

	@Test
	public void pullDownAtTopRefreshesUntilFinished() {
		// A 40-pixel pull is too short to start a refresh; the 400-pixel pull after it is long
		// enough.
		drag(100, 140);
		assertEquals(0, refreshes);
		drag(100, 500);
		assertEquals(1, refreshes);
		assertEquals(4, rv.mRefreshState);
		rv.finishRefresh();
		assertEquals(1, rv.mRefreshState);
	}

	@Test
	public void pullUpAtBottomShowsFooterAndLoadsMore() {
		// ScrollView clamps scrollTo, so this lands at the bottom, 1200.
		rv.sv.scrollTo(0, 2000);
		drag(700, 300);
		assertEquals(1, refreshes);
		assertEquals(4, rv.mfooterRefreshState);
		// Pulling up at the bottom changes only the footer state; the header state stays at 1.
		assertEquals(1, rv.mRefreshState);
		assertEquals(View.VISIBLE, rv.mfooterView.getVisibility());
		rv.finishRefresh();
		assertEquals(1, rv.mfooterRefreshState);
		assertEquals(View.GONE, rv.mfooterView.getVisibility());
	}
}
