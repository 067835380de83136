package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (not served by any registry): the three hooks BaseActivity calls, doing nothing.
 */
public class MobclickAgent {
	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
