/*
 * Checks that PayResult, given a full pay answer that also has memo and result parts, reports only
 * the digits inside the braces after resultStatus.
 */
package com.raldetra.shicai.zhifubao;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PayResultTest {

	@Test
	public void takesTheStatusOutOfAFullResult() {
		PayResult payResult = new PayResult("resultStatus={9000};memo={处理成功};"
				+ "result={partner=\"2088\"&out_trade_no=\"0001\"&success=\"true\"}");
		assertEquals("9000", payResult.getResultStatus());
	}
}
