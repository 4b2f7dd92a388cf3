/*
 * Drives LogInActivity, SignUpActivity, ForgetPwdActivity and the screens opened from
 * SettingActivity by typing into views, clicking them and following the intents they start. Each
 * test then checks the toasts and prefs the app leaves, and the state the stub server reports
 * through profile and login calls. Screens are built with start rather than launched, so each step
 * reads the next started intent from the Robolectric shadow and builds that activity by hand.
 * Social logins are simulated by setting an account on UMSsoHandler, which those tests clear again
 * at the end.
 */
package com.raldetra.shicai.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.cityselect.City;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/** The account screens, started as the app starts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends ServerTestBase {
	private static final String PHONE = "13800000001", OTHER = "13800000002";

	/** Registered and logged in, with the prefs LogInActivity's success stores. */
	private SharedPreferencesUtil loggedIn() {
		// Signs up through requests and then writes the prefs a successful login stores, including
		// name and nickname, so screens that read them see a logged-in user.
		UserInfo u = signUp(PHONE, "secret1");
		loginAs(u.getUserId());
		SharedPreferencesUtil util = prefs();
		util.setString("user_name", u.getUserName());
		util.setString("user_nickName", u.getNickName());
		return util;
	}

	private UserInfo profile(String uid) {
		return call(UserInfo.class, h -> manager.userScore(uid, h));
	}

	private static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/** The screen that a Settings row opens, as Settings opens it. */
	private static <T extends Activity> T fromSettings(int row, Class<T> type) {
		// A new Settings screen is built on each call, so every row is clicked on a fresh screen.
		SettingActivity s = start(SettingActivity.class, intent(SettingActivity.class));
		click(s, row);
		Intent next = shadowOf(s).getNextStartedActivity();
		// Fails if the row opens a screen other than type.
		assertEquals(type.getName(), next.getComponent().getClassName());
		// Starts the opened screen with the intent that Settings built, keeping its extras.
		return start(type, next);
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The code step of the sign-up layout (SignUp and ForgetPwd): the code is sent, then checked. */
	private void passCode(Activity a, String phone) {
		// txt_vcode_time requests the code; the wait needs both the server's code and the toast,
		// so the reply has been handled before the code is typed.
		type(a, R.id.edt_input_phonenumeber, phone);
		click(a, R.id.txt_vcode_time);
		idleUntil(() -> server.smsCode(phone) != null && ShadowToast.getTextOfLatestToast() != null, 10000);
		type(a, R.id.edt_input_vcode, server.smsCode(phone));
		// btn_get_vcode checks the code; on success layout_signup becomes visible, which is what
		// the wait looks for.
		click(a, R.id.btn_get_vcode);
		idleUntil(() -> a.findViewById(R.id.layout_signup).getVisibility() == View.VISIBLE, 10000);
	}

	@Test
	public void logsInWithPhoneAndPassword() {
		String uid = signUp(PHONE, "secret1").getUserId();
		// The credit and the withdrawal application give the account a payout account, which login
		// then stores under user_zhifubao.
		server.credit(uid, 1, 5);
		call(h -> manager.addMoneyApply(uid, "pay@example.com", "1.00", "secret1", h));
		LogInActivity a = start(LogInActivity.class, intent(LogInActivity.class));
		type(a, R.id.edt_user_id, PHONE);
		type(a, R.id.edt_possword, "secret2");
		click(a, R.id.btn_log_in);
		// A wrong password shows the error toast and leaves the screen open.
		waitToast("您的密码或账号不正确");
		assertFalse(a.isFinishing());
		type(a, R.id.edt_possword, "secret1");
		click(a, R.id.btn_log_in);
		// Success finishes the screen; the prefs checked below are what it stored.
		idleUntil(a::isFinishing, 10000);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(a);
		assertTrue(util.getBoolean("islogin", false));
		assertEquals(uid, util.getString("user_uid", ""));
		assertEquals(PHONE, util.getString("user_tell", ""));
		assertEquals("pay@example.com", util.getString("user_zhifubao", ""));
		assertTrue(server.requests().contains("POST /Default.aspx?op=login"));
		// None of the requests the server recorded contains the text "secret", so the typed
		// password is never sent as written.
		assertFalse(server.requests().toString().contains("secret"));
	}

	@Test
	public void newQqUserSignsUpThenLogsInWithQq() {
		// The QQ login step returns this account id.
		UMSsoHandler.setAccount(SHARE_MEDIA.QQ, "qq-42");
		LogInActivity a = start(LogInActivity.class, intent(LogInActivity.class));
		click(a, R.id.img_qq_imageview);
		idleUntil(a::isFinishing, 10000);
		// An unknown QQ account is sent on to SignUpActivity with the requestType and
		// requestUserName extras.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("qq", next.getStringExtra("requestType"));
		assertEquals("qq-42", next.getStringExtra("requestUserName"));

		SignUpActivity s = start(SignUpActivity.class, next);
		passCode(s, PHONE);
		type(s, R.id.edt_set_pwd, "secret1");
		click(s, R.id.btn_signup);
		idleUntil(s::isFinishing, 10000);

		// Clearing prefs logs the user out, so the second QQ login must find, on the server, the
		// account that was bound during sign-up.
		SharedPreferencesUtil.getInstance(s).clear();
		LogInActivity again = start(LogInActivity.class, intent(LogInActivity.class));
		click(again, R.id.img_qq_imageview);
		idleUntil(again::isFinishing, 10000);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(again);
		assertEquals("qq-42", util.getString("qq", ""));
		assertEquals(PHONE, util.getString("user_name", ""));
		UMSsoHandler.setAccount(SHARE_MEDIA.QQ, null);
	}

	@Test
	public void signsUpWithAnSmsCode() {
		LogInActivity login = start(LogInActivity.class, intent(LogInActivity.class));
		click(login, R.id.txt_signup);
		// txt_signup starts SignUpActivity; its intent is consumed here and the activity built
		// from it.
		SignUpActivity a = start(SignUpActivity.class, shadowOf(login).getNextStartedActivity());
		passCode(a, PHONE);
		type(a, R.id.edt_set_pwd, "secret1");
		click(a, R.id.btn_signup);
		idleUntil(a::isFinishing, 10000);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(a);
		assertTrue(util.getBoolean("islogin", false));
		assertEquals(PHONE, util.getString("user_name", ""));
		// The account exists on the server with the password typed on screen.
		assertEquals("1", call(UserInfo.class, h -> manager.login(PHONE, "secret1", h)).getIsSuccess());
		assertFalse(server.requests().toString().contains("secret"));
	}

	@Test
	public void resetsAForgottenPassword() {
		signUp(PHONE, "secret1");
		signUp(OTHER, "secret1");
		LogInActivity login = start(LogInActivity.class, intent(LogInActivity.class));
		click(login, R.id.txt_forgetPwd);
		ForgetPwdActivity a = start(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity());
		// a code is asked for another number too, then this number's code is entered and checked
		type(a, R.id.edt_input_phonenumeber, PHONE);
		// toastAfter clears earlier toasts, so each "sent" toast comes from its own click.
		assertEquals("验证码已发送", toastAfter(() -> click(a, R.id.txt_vcode_time)));
		type(a, R.id.edt_input_phonenumeber, OTHER);
		assertEquals("验证码已发送", toastAfter(() -> click(a, R.id.txt_vcode_time)));
		// The check is made with PHONE in the field, so the reset applies to PHONE even though
		// OTHER's code was requested last.
		type(a, R.id.edt_input_phonenumeber, PHONE);
		type(a, R.id.edt_input_vcode, server.smsCode(PHONE));
		click(a, R.id.btn_get_vcode);
		idleUntil(() -> a.findViewById(R.id.layout_signup).getVisibility() == View.VISIBLE, 10000);
		type(a, R.id.edt_set_pwd, "secret2");
		click(a, R.id.btn_signup);
		idleUntil(a::isFinishing, 10000);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", call(UserInfo.class, h -> manager.login(PHONE, "secret2", h)).getIsSuccess());
		assertFalse(server.requests().toString().contains("secret"));
		// OTHER keeps its old password.
		assertEquals("1", call(UserInfo.class, h -> manager.login(OTHER, "secret1", h)).getIsSuccess());
	}

	@Test
	public void forgetPwdRefusesABadPhoneAWrongCodeAndAShortPassword() {
		signUp(PHONE, "secret1");
		ForgetPwdActivity a = start(ForgetPwdActivity.class, intent(ForgetPwdActivity.class));
		// An empty phone gives a toast at once, with no wait for the server.
		click(a, R.id.txt_vcode_time);
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		// A number that the phone format check refuses.
		type(a, R.id.edt_input_phonenumeber, "23800000001");
		click(a, R.id.txt_vcode_time);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_input_phonenumeber, PHONE);
		click(a, R.id.txt_vcode_time);
		idleUntil(() -> server.smsCode(PHONE) != null && "验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10000);
		type(a, R.id.edt_input_vcode, server.smsCode(PHONE).equals("000000") ? "000001" : "000000");
		click(a, R.id.btn_get_vcode);
		waitToast("验证失败");
		// A failed check keeps the password section hidden.
		assertEquals(View.GONE, a.findViewById(R.id.layout_signup).getVisibility());
		type(a, R.id.edt_input_vcode, server.smsCode(PHONE));
		click(a, R.id.btn_get_vcode);
		idleUntil(() -> a.findViewById(R.id.layout_signup).getVisibility() == View.VISIBLE, 10000);
		// Five characters is below the minimum the toast names, so the screen stays open.
		type(a, R.id.edt_set_pwd, "12345");
		click(a, R.id.btn_signup);
		assertEquals("密码长度6-16个字符", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void changesTheNickname() {
		SharedPreferencesUtil util = loggedIn();
		UpdateNikeNameActivity a = fromSettings(R.id.layout_set_nickName, UpdateNikeNameActivity.class);
		// The field starts filled with the nickname that loggedIn stored from the sign-up reply.
		assertEquals("用户0001", text(a, R.id.edt_nickName));
		type(a, R.id.edt_nickName, "小吃货 A");
		// The right-hand button in the title bar saves.
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小吃货 A", util.getString("user_nickName", ""));
		// The new nickname is saved both in prefs and on the server.
		assertEquals("小吃货 A", profile(util.getString("user_uid", "")).getNickName());
	}

	@Test
	public void editsTheAddressWithTheCityPicker() {
		SharedPreferencesUtil util = loggedIn();
		OrderAddressActivity a = fromSettings(R.id.layout_set_address, OrderAddressActivity.class);
		type(a, R.id.edt_order_truename, "张三");
		type(a, R.id.edt_order_phonenumber, "13912345678");
		// Clicking the city field starts CitySelectActivity for a result.
		click(a, R.id.edt_order_city);
		Intent pick = shadowOf(a).getNextStartedActivity();
		CitySelectActivity c = start(CitySelectActivity.class, pick);
		ListView list = (ListView) c.findViewById(R.id.list_city);
		// Province, city and district are picked in turn from the same ListView, which shows the
		// next level after each pick; each name is found by scanning positions.
		for (String name : new String[] { "广东省", "深圳市", "南山区" }) {
			int i = 0;
			while (!name.equals(list.getItemAtPosition(i)))
				i++;
			list.performItemClick(null, i, i);
		}
		assertTrue(c.isFinishing());
		// The result code 8 and its intent are handed back to the address screen through
		// receiveResult, as the system would do.
		assertEquals(8, shadowOf(c).getResultCode());
		Intent data = shadowOf(c).getResultIntent();
		assertEquals("深圳市", ((City) data.getParcelableExtra("city")).getCity());
		shadowOf(a).receiveResult(pick, 8, data);
		assertEquals("广东省深圳市南山区", text(a, R.id.edt_order_city));
		// Saving without a street address is refused.
		click(a, R.id.layout_title_right);
		assertEquals("请填写地址信息", ShadowToast.getTextOfLatestToast());
		type(a, R.id.edt_order_address, "科技园1号");
		click(a, R.id.layout_title_right);
		idleUntil(a::isFinishing, 10000);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The address is stored as province, city, district and street joined by '*', both in
		// prefs and on the server.
		assertEquals("广东省*深圳市*南山区*科技园1号", util.getString("user_address", ""));
		UserInfo p = profile(util.getString("user_uid", ""));
		assertEquals("广东省*深圳市*南山区*科技园1号", p.getAddress());
		assertEquals("张三", p.getTrueName());
	}

	@Test
	public void addressRefusesAPhoneOutsideTheFormat() {
		SharedPreferencesUtil util = loggedIn();
		util.setString("user_address", "广东省*深圳市*南山区*科技园1号");
		OrderAddressActivity a = start(OrderAddressActivity.class, intent(OrderAddressActivity.class));
		type(a, R.id.edt_order_truename, "张三");
		// A number that the phone format check refuses, so nothing is saved.
		type(a, R.id.edt_order_phonenumber, "15412345678");
		click(a, R.id.layout_title_right);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// Runs pending work, to show that no finish or save request follows.
		idle();
		assertFalse(a.isFinishing());
		// The server still holds an empty address.
		assertEquals("", profile(util.getString("user_uid", "")).getAddress());
	}

	@Test
	public void bindsWeiboToTheAccount() {
		SharedPreferencesUtil util = loggedIn();
		AccreditActivity a = fromSettings(R.id.layout_set_accredit, AccreditActivity.class);
		// The phone from prefs is shown masked, keeping its first three and last four digits.
		assertEquals("138****0001", text(a, R.id.txt_accredit_tell));
		// The binding status arrives from the server, so the test waits for it.
		idleUntil(() -> "未绑定".equals(text(a, R.id.txt_accredit_sina)), 10000);
		UMSsoHandler.setAccount(SHARE_MEDIA.SINA, "wb-7");
		click(a, R.id.layout_accredit_sina);
		idleUntil(() -> "已绑定".equals(text(a, R.id.txt_accredit_sina)), 10000);
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// Once bound, the row no longer responds to clicks.
		assertFalse(a.findViewById(R.id.layout_accredit_sina).isClickable());
		assertEquals("wb-7", profile(util.getString("user_uid", "")).getWeibo());
		UMSsoHandler.setAccount(SHARE_MEDIA.SINA, null);
	}

	@Test
	public void accreditOpensLoggedOut() {
		// Without loggedIn, the screen opens with an empty phone and still loads the binding
		// status.
		AccreditActivity a = fromSettings(R.id.layout_set_accredit, AccreditActivity.class);
		assertEquals("", text(a, R.id.txt_accredit_tell));
		idleUntil(() -> "未绑定".equals(text(a, R.id.txt_accredit_qq)), 10000);
	}

	@Test
	public void staticPagesOpenAndClose() {
		// Each entry holds the Settings row id, the expected screen, its title, and a snippet of
		// its static text, or null to skip that check.
		Object[][] pages = { { R.id.layout_set_agreement, UserAgreementActivity.class, "用户协议", "注册或使用本应用" },
				{ R.id.layout_set_contactUs, ContactUsActivity.class, "联系我们", "客服邮箱" },
				{ R.id.layout_set_aboutus, AboutMyActivity.class, "关于我们", null } };
		for (Object[] p : pages) {
			@SuppressWarnings("unchecked")
			Activity a = fromSettings((Integer) p[0], (Class<Activity>) p[1]);
			assertEquals(p[2], text(a, R.id.txt_title));
			if (p[3] != null)
				assertTrue(text(a, R.id.txt_static_text).contains((String) p[3]));
			// The back button in the title bar finishes each screen.
			click(a, R.id.layout_title_back);
			assertTrue(a.isFinishing());
		}
	}
}
