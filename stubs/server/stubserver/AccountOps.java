package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: accounts. Codes by "SMS" (recorded and printed,
 * there is no gateway), sign-up, login, passwords, profile fields, third-party logins, the version
 * check with the shop platforms and slogans, and the daily sign-in.
 */
final class AccountOps extends Ops {
	static final long CODE_GAP = 60_000, CODE_LIFE = 600_000;

	@Override
	void register() {
		on("validate", "phone forget", this::validate);
		on("validate", "phone", this::validate);
		on("checkValidate", "phone validateCode", this::checkValidate);
		on("reg", "userName userPwd requestUserName requestType introducer", this::reg);
		on("reg", "userName userPwd introducer", this::reg);
		on("login", "userName userPwd", this::login);
		on("updatePwd", "userName userPwd", this::updatePwd);
		on("updateUserParms", "parmName parmData+ userId", this::updateUserParms);
		on("updateThreeUserParms", "userId trueName+ tel address+", this::updateThreeUserParms);
		on("userScore", "userId fromUser", this::userScore);
		on("userScore", "userId", this::userScore);
		on("version", "versionId userId uDid", this::version);
		on("daySign", "userId", this::daySign);
		on("loginOut", "userId vId uDid", this::loginOut);
		on("loginByThirdService", "requestUserName requestType", this::loginByThirdService);
		on("bindThirdPlatform", "requestType requestUserName userId", this::bindThirdPlatform);
	}

	/** forget "1": a code to reset the password of a registered phone; else one to sign up. */
	private Object validate(Req r) {
		String phone = r.get("phone");
		boolean forget = r.get("forget").equals("1");
		if (!phone.matches("1\\d{10}"))
			return Json.fail("手机号码格式不正确");
		if ((state.byPhone(phone) != null) != forget)
			return Json.fail(forget ? "该手机号未注册" : "该手机号已注册");
		State.Code last = state.codes.get(phone);
		if (last != null && state.now() - last.at() < CODE_GAP)
			return Json.fail("验证码已发送，请稍后再试");
		String code = String.format("%06d", state.random.nextInt(1_000_000));
		state.codes.put(phone, new State.Code(code, state.now()));
		System.out.println("[SMS] " + phone + " 验证码 " + code);
		return Json.ok().info("验证码已发送");
	}

	private Object checkValidate(Req r) {
		String phone = r.get("phone");
		State.Code c = state.codes.get(phone);
		if (c == null || state.now() - c.at() > CODE_LIFE || !c.code().equals(r.get("validateCode").trim()))
			return Json.fail("验证码错误");
		state.codes.remove(phone);
		state.verified.add(phone);
		return Json.ok().info("验证成功");
	}

	/** Needs the phone verified by checkValidate. */
	private Object reg(Req r) {
		String phone = r.get("userName"), pwd = r.get("userPwd"), type = r.get("requestType"), openId = r.get("requestUserName");
		if (state.byPhone(phone) != null)
			return Json.fail("该手机号已注册");
		if (pwd.length() < 6)
			return Json.fail("密码不得少于6位");
		if (r.form == 5 && (!isThird(type) || openId.isEmpty() || boundTo(type, openId) != null))
			return Json.fail("第三方账号无效或已绑定");
		if (!state.verified.remove(phone))
			return Json.fail("请先验证手机号");
		State.User u = new State.User();
		u.userId = state.id();
		u.userName = u.tell = phone;
		u.pwd = pwd;
		u.nickName = "用户" + phone.substring(phone.length() - 4);
		if (r.form == 5)
			bind(u, type, openId);
		state.users.put(u.userId, u);
		return Json.ok().info("注册成功").putAll(state.userJson(u));
	}

	private Object login(Req r) {
		State.User u = state.byPhone(r.get("userName"));
		if (u == null || !u.pwd.equals(r.get("userPwd")))
			return Json.fail("您的密码或账号不正确");
		return Json.ok().info("登录成功").putAll(state.userJson(u));
	}

	/** For the phone that just passed checkValidate. */
	private Object updatePwd(Req r) {
		State.User u = state.byPhone(r.get("userName"));
		if (u == null || r.get("userPwd").length() < 6 || !state.verified.remove(u.userName))
			return Json.fail("修改失败");
		u.pwd = r.get("userPwd");
		return Json.ok().info("密码修改成功");
	}

	private Object updateUserParms(Req r) {
		State.User u = user(r, "userId");
		String v = r.get("parmData").trim();
		if (u == null || v.isEmpty())
			return Json.fail("修改失败");
		switch (r.get("parmName")) {
		case "headImg":
			if ((v = state.upload("userHead", v)) == null)
				return Json.fail("头像未上传");
			u.headImg = v;
			break;
		case "nickName":
			u.nickName = v;
			break;
		default:
			return Json.fail("不能修改该项");
		}
		return Json.ok().info("修改成功");
	}

	/** The delivery address, stored as prov*city*district*street. */
	private Object updateThreeUserParms(Req r) {
		State.User u = user(r, "userId");
		String name = r.get("trueName").trim(), tel = r.get("tel").trim(), address = r.get("address").trim();
		if (u == null || name.isEmpty() || !tel.matches("1\\d{10}") || address.split("\\*", -1).length != 4)
			return Json.fail("地址信息不完整");
		u.trueName = name;
		u.tell = tel;
		u.address = address;
		return Json.ok().info("保存成功");
	}

	/** One argument: the own profile with balances; two: userId's profile seen by fromUser. */
	private Object userScore(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return Json.fail("用户不存在");
		Json j = Json.ok().put("fansCount", state.countFollows(u.userId, true)).put("attentionCount", state.countFollows(u.userId, false));
		if (r.form == 2)
			return j.putAll(state.userRow(u, r.get("fromUser")));
		long unseen = state.income.stream().filter(i -> i.userId.equals(u.userId) && !i.seen).count();
		return j.putAll(state.userJson(u)).put("scoreMessageCount", String.valueOf(unseen));
	}

	/** The version, and the catalogue the create flow reads: platforms (with their shops) and slogans. */
	private Object version(Req r) {
		State.User u = user(r, "userId");
		if (u != null && !r.get("uDid").isEmpty())
			u.uDid = r.get("uDid");
		List<Json> platforms = new ArrayList<>(), slogans = new ArrayList<>();
		for (String[] p : State.PLATFORMS)
			platforms.add(new Json().put("shortName", p[0]).put("pName", p[1]).put("pLogo", state.art("p_" + p[0]))
					.put("url", srv.shopUrl(p[0])));
		for (int i = 1; i <= State.SLOGANS.length; i++)
			slogans.add(new Json().put("sloganId", i).put("sloganName", State.SLOGANS[i - 1]).put("sloganImg", state.art("s_" + i)));
		return Json.ok().put("version", state.version).put("downloadUrl", state.base + "shicai.apk").put("platforms", platforms)
				.put("slogans", slogans);
	}

	/** Once a day; the sign-in earns 1.00 体验金. */
	private Object daySign(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return Json.fail("请先登录");
		String today = state.nowText().substring(0, 10);
		if (!today.equals(u.signDay)) {
			u.signDay = today;
			state.change(u, 2, 100, "每日签到");
		}
		return Json.ok();
	}

	private Object loginOut(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return Json.fail("用户不存在");
		u.uDid = "";
		return Json.ok().info("已退出");
	}

	/** InfoType "1" with the user when the openid is bound, "0" when it still needs a sign-up. */
	private Object loginByThirdService(Req r) {
		String type = r.get("requestType"), openId = r.get("requestUserName");
		if (!isThird(type) || openId.isEmpty())
			return Json.fail("登录失败");
		State.User u = boundTo(type, openId);
		if (u == null)
			return Json.ok().put("InfoType", "0");
		return Json.ok().put("InfoType", "1").info("登录成功").putAll(state.userJson(u));
	}

	private Object bindThirdPlatform(Req r) {
		String type = r.get("requestType"), openId = r.get("requestUserName");
		State.User u = user(r, "userId"), other = boundTo(type, openId);
		if (u == null || !isThird(type) || openId.isEmpty() || other != null && other != u)
			return Json.fail("绑定失败");
		bind(u, type, openId);
		return Json.ok().info("绑定成功");
	}

	private static boolean isThird(String type) {
		return type.equals("qq") || type.equals("weibo");
	}

	private State.User boundTo(String type, String openId) {
		for (State.User u : state.users.values())
			if (openId.equals(type.equals("qq") ? u.qq : u.weibo) && !openId.isEmpty())
				return u;
		return null;
	}

	private static void bind(State.User u, String type, String openId) {
		if (type.equals("qq"))
			u.qq = openId;
		else
			u.weibo = openId;
	}
}
