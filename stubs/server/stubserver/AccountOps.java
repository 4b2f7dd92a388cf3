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
		String phone = r.s("phone");
		boolean forget = r.s("forget").equals("1");
		if (!phone.matches("1\\d{10}"))
			return J.fail("手机号码格式不正确");
		if ((s.byPhone(phone) != null) != forget)
			return J.fail(forget ? "该手机号未注册" : "该手机号已注册");
		State.Code last = s.codes.get(phone);
		if (last != null && s.now() - last.at() < CODE_GAP)
			return J.fail("验证码已发送，请稍后再试");
		String code = String.format("%06d", s.random.nextInt(1_000_000));
		s.codes.put(phone, new State.Code(code, s.now()));
		System.out.println("[SMS] " + phone + " 验证码 " + code);
		return J.ok().info("验证码已发送");
	}

	private Object checkValidate(Req r) {
		String phone = r.s("phone");
		State.Code c = s.codes.get(phone);
		if (c == null || s.now() - c.at() > CODE_LIFE || !c.code().equals(r.s("validateCode").trim()))
			return J.fail("验证码错误");
		s.codes.remove(phone);
		s.verified.add(phone);
		return J.ok().info("验证成功");
	}

	/** Needs the phone verified by checkValidate. */
	private Object reg(Req r) {
		String phone = r.s("userName"), pwd = r.s("userPwd"), type = r.s("requestType"), openId = r.s("requestUserName");
		if (s.byPhone(phone) != null)
			return J.fail("该手机号已注册");
		if (pwd.length() < 6)
			return J.fail("密码不得少于6位");
		if (r.form == 5 && (!isThird(type) || openId.isEmpty() || boundTo(type, openId) != null))
			return J.fail("第三方账号无效或已绑定");
		if (!s.verified.remove(phone))
			return J.fail("请先验证手机号");
		State.User u = new State.User();
		u.userId = s.id();
		u.userName = u.tell = phone;
		u.pwd = pwd;
		u.nickName = "用户" + phone.substring(phone.length() - 4);
		if (r.form == 5)
			bind(u, type, openId);
		s.users.put(u.userId, u);
		return J.ok().info("注册成功").putAll(s.userJson(u));
	}

	private Object login(Req r) {
		State.User u = s.byPhone(r.s("userName"));
		if (u == null || !u.pwd.equals(r.s("userPwd")))
			return J.fail("您的密码或账号不正确");
		return J.ok().info("登录成功").putAll(s.userJson(u));
	}

	/** For the phone that just passed checkValidate. */
	private Object updatePwd(Req r) {
		State.User u = s.byPhone(r.s("userName"));
		if (u == null || r.s("userPwd").length() < 6 || !s.verified.remove(u.userName))
			return J.fail("修改失败");
		u.pwd = r.s("userPwd");
		return J.ok().info("密码修改成功");
	}

	private Object updateUserParms(Req r) {
		State.User u = user(r, "userId");
		String v = r.s("parmData").trim();
		if (u == null || v.isEmpty())
			return J.fail("修改失败");
		switch (r.s("parmName")) {
		case "headImg":
			if ((v = s.upload("userHead", v)) == null)
				return J.fail("头像未上传");
			u.headImg = v;
			break;
		case "nickName":
			u.nickName = v;
			break;
		default:
			return J.fail("不能修改该项");
		}
		return J.ok().info("修改成功");
	}

	/** The delivery address, stored as prov*city*district*street. */
	private Object updateThreeUserParms(Req r) {
		State.User u = user(r, "userId");
		String name = r.s("trueName").trim(), tel = r.s("tel").trim(), address = r.s("address").trim();
		if (u == null || name.isEmpty() || !tel.matches("1\\d{10}") || address.split("\\*", -1).length != 4)
			return J.fail("地址信息不完整");
		u.trueName = name;
		u.tell = tel;
		u.address = address;
		return J.ok().info("保存成功");
	}

	/** One argument: the own profile with balances; two: userId's profile seen by fromUser. */
	private Object userScore(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("用户不存在");
		J j = J.ok().put("fansCount", s.countFollows(u.userId, true)).put("attentionCount", s.countFollows(u.userId, false));
		if (r.form == 2)
			return j.putAll(s.userRow(u, r.s("fromUser")));
		long unseen = s.income.stream().filter(i -> i.userId.equals(u.userId) && !i.seen).count();
		return j.putAll(s.userJson(u)).put("scoreMessageCount", String.valueOf(unseen));
	}

	/** The version, and the catalogue the create flow reads: platforms (with their shops) and slogans. */
	private Object version(Req r) {
		State.User u = user(r, "userId");
		if (u != null && !r.s("uDid").isEmpty())
			u.uDid = r.s("uDid");
		List<J> platforms = new ArrayList<>(), slogans = new ArrayList<>();
		for (String[] p : State.PLATFORMS)
			platforms.add(new J().put("shortName", p[0]).put("pName", p[1]).put("pLogo", s.art("p_" + p[0]))
					.put("url", srv.shopUrl(p[0])));
		for (int i = 1; i <= State.SLOGANS.length; i++)
			slogans.add(new J().put("sloganId", i).put("sloganName", State.SLOGANS[i - 1]).put("sloganImg", s.art("s_" + i)));
		return J.ok().put("version", s.version).put("downloadUrl", s.base + "shicai.apk").put("platforms", platforms)
				.put("slogans", slogans);
	}

	/** Once a day; the sign-in earns 1.00 体验金. */
	private Object daySign(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("请先登录");
		String today = s.nowText().substring(0, 10);
		if (!today.equals(u.signDay)) {
			u.signDay = today;
			s.change(u, 2, 100, "每日签到");
		}
		return J.ok();
	}

	private Object loginOut(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("用户不存在");
		u.uDid = "";
		return J.ok().info("已退出");
	}

	/** InfoType "1" with the user when the openid is bound, "0" when it still needs a sign-up. */
	private Object loginByThirdService(Req r) {
		String type = r.s("requestType"), openId = r.s("requestUserName");
		if (!isThird(type) || openId.isEmpty())
			return J.fail("登录失败");
		State.User u = boundTo(type, openId);
		if (u == null)
			return J.ok().put("InfoType", "0");
		return J.ok().put("InfoType", "1").info("登录成功").putAll(s.userJson(u));
	}

	private Object bindThirdPlatform(Req r) {
		String type = r.s("requestType"), openId = r.s("requestUserName");
		State.User u = user(r, "userId"), other = boundTo(type, openId);
		if (u == null || !isThird(type) || openId.isEmpty() || other != null && other != u)
			return J.fail("绑定失败");
		bind(u, type, openId);
		return J.ok().info("绑定成功");
	}

	private static boolean isThird(String type) {
		return type.equals("qq") || type.equals("weibo");
	}

	private State.User boundTo(String type, String openId) {
		for (State.User u : s.users.values())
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
