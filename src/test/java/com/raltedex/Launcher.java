package com.raltedex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's launcher activity against the shipped config (the server stand-in must be running) and prints
 * what each screen shows, following the activities it starts, until the screen stays the same for 3 s.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void run() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity a = null;
		String last = "";
		for (long still = System.currentTimeMillis(); System.currentTimeMillis() - still < 3000; Thread.sleep(50)) {
			if (intent != null) {
				a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			}
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(a).getNextStartedActivity();
			Dialog d = ShadowDialog.getLatestDialog();
			String now = a.getClass().getSimpleName() + ": " + show(a.getWindow().getDecorView(), new StringBuilder())
					+ (d != null && d.isShowing() ? "\n  dialog: " + show(d.getWindow().getDecorView(), new StringBuilder()) : "");
			if (!now.equals(last)) {
				System.out.println(last = now);
				still = System.currentTimeMillis();
			}
		}
	}

	/** Visible texts, shown images ("[img]") and list sizes ("[list n]") in view order. */
	private static StringBuilder show(View v, StringBuilder out) {
		if (!v.isShown()) {
			return out;
		}
		if (v instanceof TextView t && t.getText().length() > 0) {
			out.append(t.getText()).append(" · ");
		} else if (v instanceof ImageView i && i.getDrawable() != null) {
			out.append("[img] ");
		} else if (v instanceof AdapterView<?> l && l.getAdapter() != null) {
			out.append("[list ").append(l.getAdapter().getCount()).append("] ");
		}
		for (int k = 0; v instanceof ViewGroup g && k < g.getChildCount(); k++) {
			show(g.getChildAt(k), out);
		}
		return out;
	}
}
