package com.raltedex.alipay;

import android.content.Context;

/**
 * Stand-in for the Alipay secure-pay plugin check: the plugin is MobileSecurePayer's stand-in, always present.
 */
public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
