/*
 * Tests ResultChecker on result strings of the form resultStatus={...};memo={...};result={...}.
 * The result part holds key="value" pairs joined by &. getValue returns a value without its
 * quotes, even when it contains +, / or =. Status 9000 counts as paid and 6001 does not. checkSign
 * reports a failed check for a signature that does not verify, and an invalid parameter when the
 * result part is empty.
 */
package com.raltedex.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultCheckerTest {
	@Test
	public void paidResult() {
		ResultChecker checker = new ResultChecker("resultStatus={9000};memo={};result={partner=\"2088\"&out_trade_no=\"T100\""
				+ "&success=\"true\"&sign_type=\"RSA\"&sign=\"ab+c/=\"}");
		assertTrue(checker.isPayOk());
		assertEquals("T100", checker.getValue("out_trade_no"));
		assertEquals("ab+c/=", checker.getValue("sign"));
		// "ab+c/=" is not a real signature for these fields, so the check must come out as failed
		// rather than passing.
		assertEquals(ResultChecker.RESULT_CHECK_SIGN_FAILED, checker.checkSign());
	}

	@Test
	public void cancelledResult() {
		ResultChecker checker = new ResultChecker("resultStatus={6001};memo={操作已经取消。};result={}");
		assertFalse(checker.isPayOk());
		assertEquals("6001", checker.getResultStatus());
		assertEquals("操作已经取消。", checker.getMemo());
		// With an empty result block there is nothing to verify, which gives the invalid-parameter
		// code instead of a failed signature.
		assertEquals(ResultChecker.RESULT_INVALID_PARAM, checker.checkSign());
	}
}
