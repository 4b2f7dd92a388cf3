package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend: its in-memory data (the backend's database) and the
 * rules every area shares: the clock, money in cents, balance changes with their income rows, and
 * the JSON shapes of a user. The catalogue (shop platforms, slogans, goods) is data here too.
 */
final class State {
	static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Accounts: 0 零钱 (score), 1 红利 (bonusScore), 2 体验金 (prizeScore). */
	static final String[] ACCOUNT = { "零钱", "红利", "体验金" };
	static final String[][] PLATFORMS = { { "taobao", "淘宝" }, { "jd", "京东" }, { "tmall", "天猫" },
			{ "meituan", "美团" }, { "dianping", "大众点评" }, { "yhd", "一号店" } };
	/** Slogan names the app draws (sloganId = index + 1). */
	static final String[] SLOGANS = { "吃货梦想", "扮美梦想", "充值梦想", "旅行梦想", "其他梦想", "数码梦想", "电器梦想", "学习梦想" };
	/** Goods on the shops' pages: platform, name, original price (id = index). */
	static final String[][] GOODS = { { "taobao", "东北大米 5kg", "59.90" }, { "taobao", "红糖 100g", "1.50" },
			{ "jd", "橄榄油 1L", "88.00" }, { "jd", "蓝牙耳机", "199.00" }, { "tmall", "坚果礼盒", "128.50" },
			{ "tmall", "口红", "230.00" }, { "meituan", "火锅双人餐", "168.00" }, { "meituan", "奶茶", "12.00" },
			{ "dianping", "自助晚餐", "99.00" }, { "dianping", "蛋糕券", "45.80" }, { "yhd", "牛奶一箱", "66.00" },
			{ "yhd", "电饭煲", "359.00" } };

	final String base;
	final Random random = new Random();
	long clockOffset;
	long seq = 10000;
	String version = "1.0";
	/** "0": the home banner's share opens the share popup; else the share web page. */
	String isShareWeb = "0";
	/** Non-null: the courier service's lookup fails with this reason. */
	String logisticsError;

	final Map<String, User> users = new LinkedHashMap<>();
	/** phone → the code sent by "SMS" and when, until it passes checkValidate; phones whose code passed. */
	final Map<String, Code> codes = new HashMap<>();
	final Set<String> verified = new HashSet<>();
	/** Follow edges "from>to". */
	final Set<String> follows = new java.util.LinkedHashSet<>();
	final List<Income> income = new ArrayList<>();
	/** Uploaded files by "dir/name". */
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Project> projects = new LinkedHashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	/** Withdrawal requests. */
	final Map<String, Apply> applies = new LinkedHashMap<>();
	final Map<String, Show> shows = new LinkedHashMap<>();
	/** Comments and likes of shows ({showId, userId, content, time}; a like has content null), and reports. */
	final List<String[]> comments = new ArrayList<>(), reports = new ArrayList<>();
	final Map<String, Packet> packets = new LinkedHashMap<>();
	/** The chat room: relayed frames (for offlineMsg), system notices, gagged users. */
	final List<Map<String, String>> history = new ArrayList<>(), notices = new ArrayList<>();
	final Set<String> gagged = new HashSet<>();
	/** Heartbeat frames received per user. */
	final Map<String, Integer> heartbeats = new HashMap<>();
	/** Gateway payments (getSign / wxGetSign), pending until the payment hook marks them paid. */
	final List<Payment> payments = new ArrayList<>();
	/** The HTTP request lines received, "METHOD /path?query", as a server's access log keeps them. */
	final List<String> requests = new ArrayList<>();

	State(String base) {
		this.base = base;
	}

	record Code(String code, long at) {
	}

	static final class User {
		String userId, userName, pwd, tell, nickName, headImg = "", trueName = "", address = "", weibo = "", qq = "",
				uDid = "", signDay = "", zhiFuBao = "";
		/** Balances in cents by account. */
		final long[] bal = new long[3];
		int wScore;
	}

	static final class Income {
		String dId, userId, name, time;
		int account;
		long delta;
		/** Listed to its user through inComeInfo (the Me tab's red dot counts the others). */
		boolean seen;
	}

	static final class Project {
		String cId, creator, platform, linkOrId, friendOnly, created, state = "0", winner = "", threeNumber,
				fiveNumber, prizeCode, prizeMath;
		int sloganId, upperLimit, maxScore;
		/** The price of one share in cents; the draw and deadline times. */
		long price, endAt, openAt;
		final List<Share> shares = new ArrayList<>();
	}

	/** One share of a project: its holder, join code and time, and what it was paid from. */
	static final class Share {
		String userId, joinCode, joinTime;
		long at;
		long[] paid;
	}

	/** A shop order (代购): 0 submitted, 1 priced, 2 paid, 3 cancelled, 4 shipped. */
	static final class Order {
		String oId, userId, url, img, name, trueName, address, phone, orderImg, des, date, state = "0", prizeOf = "",
				carrier = "", waybill = "";
		long goods = -1, postage = -1;
		/** Progress rows and tracking events, oldest first: {text, time}. */
		final List<String[]> progress = new ArrayList<>(), tracking = new ArrayList<>();
	}

	static final class Show {
		String showId, userId, content, img, time;
	}

	/** A red packet; senderId "0" for the operator's. Shares left, and takers {userId, cents, time}. */
	static final class Packet {
		String id, senderId, msg;
		int count, account;
		long total, expireAt;
		final List<Long> left = new ArrayList<>();
		final List<String[]> takers = new ArrayList<>();
	}

	static final class Apply {
		String dataId, userId, time, zhifubao, state = "0", des = "";
		long money;
	}

	static final class Payment {
		String id, userId, orderType;
		long amount;
		Map<String, String> params;
		boolean paid;
	}

	long now() {
		return Instant.now().toEpochMilli() + clockOffset;
	}

	static String fmt(long t) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).format(DATE);
	}

	String nowText() {
		return fmt(now());
	}

	String id() {
		return String.valueOf(++seq);
	}

	/** "33.34" → 3334; -1 when it is no amount. */
	static long cents(String s) {
		try {
			long c = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
			return c < 0 ? -1 : c;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static String money(long c) {
		return (c < 0 ? "-" : "") + Math.abs(c) / 100 + "." + String.format("%02d", Math.abs(c) % 100);
	}

	/** A file the stand-in serves: uploads under their dir, generated art under "art". */
	String url(String dir, String name) {
		return base + dir + "/" + name;
	}

	String art(String name) {
		return url("art", name + ".png");
	}

	/** The URL of an uploaded file, or null when nothing was uploaded under that name. */
	String upload(String dir, String name) {
		return files.containsKey(dir + "/" + name) ? url(dir, name) : null;
	}

	User user(String id) {
		return users.get(id);
	}

	User byPhone(String phone) {
		for (User u : users.values())
			if (u.userName.equals(phone))
				return u;
		return null;
	}

	boolean follows(String from, String to) {
		return follows.contains(from + ">" + to);
	}

	/** ATT, seen from viewer towards u: 0 none, 1 viewer follows, 2 followed by, 3 mutual. */
	String attention(String viewer, String u) {
		return String.valueOf((follows(viewer, u) ? 1 : 0) + (follows(u, viewer) ? 2 : 0));
	}

	int countFollows(String id, boolean fans) {
		int n = 0;
		for (String e : follows)
			if (fans ? e.endsWith(">" + id) : e.startsWith(id + ">"))
				n++;
		return n;
	}

	/** Every balance change goes through here and writes an income row. */
	void change(User u, int account, long delta, String what) {
		u.bal[account] += delta;
		Income r = new Income();
		r.dId = id();
		r.userId = u.userId;
		r.account = account;
		r.delta = delta;
		r.name = what;
		r.time = nowText();
		income.add(r);
	}

	/**
	 * Takes amount from u: 1.00 体验金 first when deductible, the rest from 零钱 (scoreType "0") or
	 * 红利 ("1"). Returns what came from each account, or null (nothing taken) when u is short.
	 */
	long[] charge(User u, long amount, String scoreType, boolean deductible, String what) {
		long[] part = new long[3];
		part[2] = deductible ? Math.min(100, amount) : 0;
		part[scoreType.equals("1") ? 1 : 0] = amount - part[2];
		for (int a = 0; a < 3; a++)
			if (u.bal[a] < part[a])
				return null;
		for (int a = 0; a < 3; a++)
			if (part[a] > 0)
				change(u, a, -part[a], what);
		return part;
	}

	/** Gives back what charge took, to the same accounts. */
	void refund(User u, long[] part, String what) {
		for (int a = 0; a < 3; a++)
			if (part[a] > 0)
				change(u, a, part[a], what);
	}

	/** The requester and those they follow. */
	Set<String> friends(String uid) {
		Set<String> f = new HashSet<>();
		f.add(uid);
		for (String e : follows)
			if (e.startsWith(uid + ">"))
				f.add(e.substring(uid.length() + 1));
		return f;
	}

	/** The USER shape (login, userScore, the userInfo of project lists). */
	Json userJson(User u) {
		return person(u).put("userName", u.userName).put("tell", u.tell).put("trueName", u.trueName)
				.put("address", u.address).put("weibo", u.weibo).put("qq", u.qq).put("wScore", u.wScore).put("zhiFuBao", u.zhiFuBao)
				.putAll(balances(u));
	}

	/** A user as rows show them: id, nickname and head. */
	static Json person(User u) {
		return new Json().put("userId", u.userId).put("nickName", u.nickName).put("headImg", u.headImg);
	}

	static Json balances(User u) {
		return new Json().put("score", money(u.bal[0])).put("bonusScore", money(u.bal[1]))
				.put("prizeScore", money(u.bal[2]));
	}

	/** One user row (Users / UserInfos, another's profile) with the attention state seen from viewer. */
	Json userRow(User u, String viewer) {
		return person(u).put("wScore", u.wScore).put("attentionState", attention(viewer, u.userId));
	}

	/** The shops' page of a good, the URL the app's WebView shows and getCommodityPrice sends. */
	String goodsUrl(int id) {
		return base + "shop/" + GOODS[id][0] + "/" + id + ".html";
	}

	/** The good a shop page URL shows, or -1. */
	int goodsOf(String link) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("/shop/(\\w+)/(\\d{1,4})\\.html").matcher(link);
		if (!m.find())
			return -1;
		int id = Integer.parseInt(m.group(2));
		return id < GOODS.length && GOODS[id][0].equals(m.group(1)) ? id : -1;
	}
}
