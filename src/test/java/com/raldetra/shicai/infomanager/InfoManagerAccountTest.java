/*
 * Checks the account flow at the request level. Each test makes InfoManager calls that call turns
 * synchronous, and reads isSuccess "1" or "0" from the JSON replies. Codes are taken from the stub
 * server. Together the tests fix the order the server requires: a code is requested, then checked,
 * and only then can reg or updatePwd succeed.
 */
package com.raldetra.shicai.infomanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfo;

/** Sign-up, login and password reset through the app's InfoManager against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InfoManagerAccountTest extends ServerTestBase {
	private static final String PHONE = "13800138000";

	private Base base(String json) {
		return gson.fromJson(json, Base.class);
	}

	private UserInfo login(String phone, String pwd) {
		return call(UserInfo.class, h -> manager.login(phone, pwd, h));
	}

	@Test
	public void registersWithTheIssuedCodeAndLogsIn() {
		UserInfo reg = signUp(PHONE, "secret1");
		assertEquals("1", reg.getIsSuccess());
		UserInfo user = login(PHONE, "secret1");
		assertEquals("1", user.getIsSuccess());
		assertEquals(reg.getUserId(), user.getUserId());
		assertEquals(PHONE, user.getUserName());
		assertEquals("0.00", user.getScore());
	}

	@Test
	public void refusesAWrongPasswordAnUnknownUserAndATakenPhone() {
		signUp(PHONE, "secret1");
		assertEquals("0", login(PHONE, "secret2").getIsSuccess());
		assertEquals("0", login("13800138001", "secret1").getIsSuccess());
		// The two-argument getValidate is refused for a phone that is already signed up.
		assertEquals("0", base(call(h -> manager.getValidate(PHONE, h))).getIsSuccess());
	}

	@Test
	public void refusesAWrongCodeAndSignUpWithoutAPassedCode() {
		assertEquals("1", base(call(h -> manager.getValidate(PHONE, h))).getIsSuccess());
		// Picks a six-digit code that always differs from the issued one.
		String wrong = server.smsCode(PHONE).equals("000000") ? "000001" : "000000";
		assertEquals("0", base(call(h -> manager.checkValidate(PHONE, wrong, h))).getIsSuccess());
		// After a failed check, reg is refused and no account exists, so login fails as well.
		assertEquals("0", base(call(h -> manager.reg(PHONE, "secret1", "", h))).getIsSuccess());
		assertEquals("0", login(PHONE, "secret1").getIsSuccess());
	}

	@Test
	public void resetsAForgottenPasswordOnlyForAnAccountWithAPassedCode() {
		// The three-argument form with "1" is refused before the account exists and accepted
		// afterwards.
		assertEquals("0", base(call(h -> manager.getValidate(PHONE, "1", h))).getIsSuccess());
		signUp(PHONE, "secret1");
		// updatePwd without a checked code is refused; it succeeds only after getValidate and
		// checkValidate.
		assertEquals("0", base(call(h -> manager.updatePwd(PHONE, "secret2", h))).getIsSuccess());
		assertEquals("1", base(call(h -> manager.getValidate(PHONE, "1", h))).getIsSuccess());
		String code = server.smsCode(PHONE);
		assertEquals("1", base(call(h -> manager.checkValidate(PHONE, code, h))).getIsSuccess());
		assertEquals("1", base(call(h -> manager.updatePwd(PHONE, "secret2", h))).getIsSuccess());
		assertEquals("0", login(PHONE, "secret1").getIsSuccess());
		assertEquals("1", login(PHONE, "secret2").getIsSuccess());
	}
}
