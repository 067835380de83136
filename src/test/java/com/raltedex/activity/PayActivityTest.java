package com.raltedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.util.Base64;

import com.raltedex.alipay.MobileSecurePayer;
import com.raltedex.entity.Malipay;

import java.security.KeyPairGenerator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

	private String pay(String rsaPrivate) {
		Malipay malipay = new Malipay();
		malipay.setPartner("2088000000000001");
		malipay.setOut_trade_no("T100");
		malipay.setTotal_fee(9.5);
		malipay.setRsa_private(rsaPrivate);
		// The pay result is posted to the main looper, so it must be idled before the alert dialog
		// exists.
		Robolectric.setupActivity(PayActivity.class).alipay_pay(malipay);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// A null result means no alert dialog was shown at all.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	private String key() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// Encodes a fresh 1024-bit RSA private key in its PKCS#8 form as Base64. With DEFAULT the
		// text contains line breaks.
		generator.initialize(1024);
		return Base64.encodeToString(generator.generateKeyPair().getPrivate().getEncoded(), Base64.DEFAULT);
	}

	/**
	 * setResultForTest is static. This puts back the cancelled answer that
	 * signedOrderComesBackUnpaidWithMemo relies on, whatever order the tests run in.
	 */
	@After
	public void unpaidAgain() {
		MobileSecurePayer.setResultForTest("resultStatus={6001};memo={操作已经取消。};result={}");
	}

	@Test
	public void signedOrderComesBackUnpaidWithMemo() throws Exception {
		assertEquals("操作已经取消。", pay(key()));
	}

	@Test
	public void badKeyStopsBeforePayer() {
		// A key that cannot be read stops signing before the payer is called: a toast, and no
		// alert dialog.
		assertNull(pay("not a key"));
		assertEquals("调用支付服务失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidAnswerGoesOnToOrderCheck() throws Exception {
		// Status 9000 with success="true" for the same trade number counts as paid, so an order
		// check follows.
		MobileSecurePayer.setResultForTest("resultStatus={9000};memo={};result={out_trade_no=\"T100\"&success=\"true\"}");
		pay(key());
		boolean checking = false;
		// Searches every dialog shown, since the progress dialog need not be the latest one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			checking |= dialog instanceof ProgressDialog
					&& "正在检查订单状态...".equals(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
		}
		assertTrue(checking);
	}
}
