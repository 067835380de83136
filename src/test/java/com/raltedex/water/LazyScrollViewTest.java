/*
 * Tests which LazyScrollView events a touch reports. touchAt scrolls to a position, taps, and lets
 * a second of main-looper time pass so delayed checks can run. The first tap, 100 down, reports
 * only a scroll. The second, at the end, reports only bottom. No top event is reported in either
 * case.
 */
package com.raltedex.water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LazyScrollViewTest {
	private final StringBuilder events = new StringBuilder();

	private void touchAt(LazyScrollView lsv, int y) {
		lsv.scrollTo(0, y);
		long t = SystemClock.uptimeMillis();
		lsv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		lsv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// The one-second idle lets any check the view posts after the touch ends run before events
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void reportsBottomWhenScrolledToTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LazyScrollView lsv = new LazyScrollView(activity, null);
		View content = new View(activity);
		// Content 5000 high makes the view scrollable; scrollTo(0, 5000) is clamped to the end of
		// that range.
		content.setMinimumHeight(5000);
		lsv.addView(content);
		activity.setContentView(lsv);
		shadowOf(Looper.getMainLooper()).idle();
		lsv.getView();
		lsv.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			public void onBottom() { events.append("bottom "); }
			public void onTop() { events.append("top "); }
			public void onScroll() { events.append("scroll "); }
			public void onAutoScroll(int l, int t, int oldl, int oldt) { }
		});
		touchAt(lsv, 100);
		touchAt(lsv, 5000);
		// The exact string proves the second touch reported bottom without also reporting scroll,
		// and that top never fired.
		assertEquals("scroll bottom ", events.toString());
	}
}
