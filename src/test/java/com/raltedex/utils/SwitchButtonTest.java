/*
 * Tests SwitchButton's change listener. Calling setChecked directly does not report anything. Each
 * tap flips the state and reports the new state together with the name given to
 * SetOnChangedListener. name and state keep the last values reported, so a name still null means
 * no report yet.
 */
package com.raltedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {
	private String name;
	private Boolean state;

	/**
	 * A down and an up at the same point 50 ms apart count as a tap. Idling afterwards runs any
	 * callback the button posted.
	 */
	private void tap(SwitchButton sb) {
		long t = SystemClock.uptimeMillis();
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sb.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapReportsNewStateUnderGivenName() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwitchButton sb = new SwitchButton(activity, null);
		activity.setContentView(sb);
		shadowOf(Looper.getMainLooper()).idle();
		sb.SetOnChangedListener("the one", (n, s) -> {
			name = n;
			state = s;
		});
		sb.setChecked(true);
		// setChecked(true) must not fire the listener, which is why name is still null here.
		assertNull(name);
		tap(sb);
		assertEquals("the one", name);
		// The tap flips true to false and reports that new state.
		assertEquals(false, state);
		tap(sb);
		assertEquals(true, state);
	}
}
