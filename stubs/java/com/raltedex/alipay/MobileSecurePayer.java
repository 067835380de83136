package com.raltedex.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Stand-in for the Alipay secure-pay service (billing, not rebuilt): every order comes back unpaid
 * (cancelled), posted through the handler as the service's result string.
 */
public class MobileSecurePayer {
	private static String result = "resultStatus={6001};memo={操作已经取消。};result={}";

	/** Tests only: the result string the next payments answer. */
	public static void setResultForTest(String answer) {
		result = answer;
	}

	public boolean pay(String info, Handler handler, int what, Activity activity) {
		handler.obtainMessage(what, result).sendToTarget();
		return true;
	}
}
