/*
 * Static shortcuts for a one-button alert dialog, a progress dialog and an info-level log line.
 */
package com.raltedex.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class BaseHelper {
	public static void showDialog(Activity context, String title, String message, int icon) {
		// The confirm button has no listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		// Returns a dialog that is already showing; the caller must dismiss it.
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}

	public static void log(String tag, String info) {
		Log.i(tag, info);
	}
}
