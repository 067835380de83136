package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the Umeng social SDK's share sheet: the system chooser for sending the text (the picture is not sent).
 */
public class UMServiceFactory {
	public static void shareTo(Activity activity, String content, byte[] picture) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
