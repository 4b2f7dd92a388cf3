package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

/**
 * Part of the stand-in for the app's backend: crowdfunding projects and their lifecycle. A project
 * is created with its creator's first share and joined once per user while open (state 0); when
 * full it waits for its draw (1, with a countdown), then is drawn (2). Past its deadline an open
 * project fails (3) and every share is refunded. Also the price probe of the shops' goods and the
 * payment gateways' order signing (payments stay pending until the payment hook).
 */
final class ProjectOps extends Ops {
	static final long WINDOW = 72 * 3600_000L, DRAW_DELAY = 3 * 60_000L;
	static final int FIRST_CODE = 10000001;

	@Override
	void register() {
		on("getSrowdFunding", "userId count keyWord orderType orderString state friends", this::list);
		on("creatSrowdFunding", "userId sloganId platform upperLimit maxScore scoreType linkUrl+ friendOnly deductible oldPrice", this::create);
		on("getJoinPeoples", "count cId userId", this::joinPeoples);
		on("joinSrowdFunding", "userId deductible cId scoreType", this::join);
		on("srowdFundingResault", "cId", this::result);
		on("mySrowdFunding", "count orderType userId state", this::mine);
		on("userSrowdFunding", "count orderType viewUserId userId", this::created);
		on("getSrowdFoundingById", "cId userId", this::byId);
		on("getCommodityPrice", "url+ reScource", this::price);
		on("randomCommodity", "minPrice maxPrice", this::randomCommodity);
		for (String op : new String[] { "getSign", "wxGetSign" }) {
			on(op, "pId userId orderType cId", r -> sign(op, r));
			on(op, "pId userId platform orderType sloganId upperLimit maxScore scoreType linkUrl+ friendOnly oldPrice", r -> sign(op, r));
			on(op, "pId packetId pType pCount pTittle orderType userId", r -> sign(op, r));
		}
	}

	/** Deadlines and draws, due by the (hookable) clock. */
	@Override
	void tick() {
		for (State.Project p : state.projects.values())
			if (p.state.equals("0") && state.now() >= p.endAt) {
				p.state = "3";
				for (State.Share sh : p.shares)
					state.refund(state.user(sh.userId), sh.paid, "众筹失败退款");
			} else if (p.state.equals("1") && state.now() >= p.openAt) {
				draw(p);
			}
	}

	/**
	 * threeNumber = the sum of all join times as HHmmss, mod 1000; fiveNumber = a 5-digit number
	 * drawn now; the winning code is 10000001 + (threeNumber + fiveNumber) % upperLimit.
	 */
	private void draw(State.Project p) {
		long sum = 0;
		for (State.Share sh : p.shares)
			sum += Long.parseLong(sh.joinTime.substring(11).replace(":", ""));
		long three = sum % 1000, five = 10000 + state.random.nextInt(90000);
		State.Share w = p.shares.get((int) ((three + five) % p.upperLimit));
		p.threeNumber = String.valueOf(three);
		p.fiveNumber = String.valueOf(five);
		p.prizeCode = w.joinCode;
		p.prizeMath = "(" + three + "+" + five + ")%" + p.upperLimit + "+" + FIRST_CODE + "=" + w.joinCode;
		p.winner = w.userId;
		p.state = "2";
	}

	/** Friend-only projects show to their creator, the creator's followers and those who joined. */
	boolean visible(State.Project p, String viewer) {
		return !p.friendOnly.equals("1") || p.creator.equals(viewer) || state.follows(viewer, p.creator) || share(p, viewer) != null;
	}

	static State.Share share(State.Project p, String uid) {
		for (State.Share sh : p.shares)
			if (sh.userId.equals(uid))
				return sh;
		return null;
	}

	/** The SrowdFunding shape, seen by viewer (isJoined, joinTime). */
	Json projectJson(State.Project p, String viewer) {
		State.User c = state.user(p.creator), w = state.user(p.winner);
		State.Share mine = share(p, viewer);
		return new Json().put("cId", p.cId).put("userId", p.creator).put("nickName", c.nickName).put("userImg", c.headImg)
				.put("tittle", State.SLOGANS[p.sloganId - 1]).put("des", state.art("s_" + p.sloganId)).put("scroeType", "0")
				.put("maxScore", p.maxScore).put("upperLimit", p.upperLimit).put("joinNumber", p.shares.size())
				.put("state", p.state).put("isJoined", String.valueOf(mine != null)).put("datetime", p.created)
				.put("joinTime", mine == null ? "" : mine.joinTime).put("endDate", State.fmt(p.endAt))
				.put("nextOpenTime", p.openAt == 0 ? "" : State.fmt(p.openAt))
				.put("openTime", p.state.equals("2") ? State.fmt(p.openAt) : "").put("linkOrId", p.linkOrId)
				.put("platform", p.platform).put("pLogo", p.platform.isEmpty() ? "" : state.art("p_" + p.platform))
				.put("priceUserId", p.winner).put("priceUserNickName", w == null ? "" : w.nickName)
				.put("priceUserHead", w == null ? "" : w.headImg);
	}

	/** Whether state is in the comma list; "" means all. */
	private static boolean in(String list, String state) {
		return list.isEmpty() || List.of(list.split(",")).contains(state);
	}

	/** A page of the projects kept, as viewer sees them, sorted by key (then id) as orderType asks. */
	Json page(Req r, String viewer, Predicate<State.Project> keep, ToLongFunction<State.Project> key) {
		List<State.Project> list = new ArrayList<>(state.projects.values());
		list.removeIf(keep.negate());
		Comparator<State.Project> c = Comparator.comparingLong(key).thenComparingLong(p -> Long.parseLong(p.cId));
		list.sort(r.get("orderType").equals("asc") ? c : c.reversed());
		List<Json> rows = new ArrayList<>();
		for (State.Project p : list)
			rows.add(projectJson(p, viewer));
		return Json.ok().page("SrowdFunding", rows, r.getInt("count"));
	}

	/** The home and draws lists: by states, friends' projects only if asked, sorted, paged. */
	private Object list(Req r) {
		String viewer = r.get("userId"), order = r.get("orderString");
		Set<String> friends = state.friends(viewer);
		ToLongFunction<State.Project> key = order.equals("upperLimit") ? p -> p.upperLimit
				: order.equals("maxScore") ? p -> p.maxScore : order.equals("maxScore/upperLimit") ? p -> p.price
				: p -> Long.parseLong(p.cId);
		State.User u = user(r, "userId");
		Json j = page(r, viewer, p -> in(r.get("state"), p.state) && visible(p, viewer)
				&& (!r.get("friends").equals("1") || friends.contains(p.creator)), key).put("shareUrl", state.base)
				.put("shareImg", state.art("share")).put("shareTittle", "食材众筹").put("shareContent", "一起来实现吃货梦想")
				.put("shareOutput", "").put("isShareWeb", state.isShareWeb);
		return u == null ? j : j.put("userInfo", state.userJson(u));
	}

	boolean matches(State.Project p, String kw) {
		return State.SLOGANS[p.sloganId - 1].contains(kw) || state.user(p.creator).nickName.contains(kw);
	}

	private Object create(Req r) {
		State.User u = user(r, "userId");
		int slogan = r.getInt("sloganId"), upper = r.getInt("upperLimit"), max = r.getInt("maxScore");
		String link = r.get("linkUrl").trim();
		if (u == null)
			return Json.fail("请先登录");
		if (slogan < 1 || slogan > State.SLOGANS.length || link.isEmpty() || max < 2 || upper < 2 || upper > max)
			return Json.fail("活动信息有误");
		long price = (max * 100L + upper - 1) / upper;
		long[] paid = state.charge(u, price, r.get("scoreType"), r.get("deductible").equals("1"), "创建众筹");
		if (paid == null)
			return Json.fail("余额不足").put("errType", "1").putAll(State.balances(u));
		State.Project p = new State.Project();
		p.cId = state.id();
		p.creator = u.userId;
		p.sloganId = slogan;
		p.platform = List.of(State.PLATFORMS).stream().anyMatch(x -> x[0].equals(r.get("platform"))) ? r.get("platform") : "";
		p.upperLimit = upper;
		p.maxScore = max;
		p.price = price;
		p.linkOrId = link;
		p.friendOnly = r.get("friendOnly").equals("1") ? "1" : "0";
		p.created = state.nowText();
		p.endAt = state.now() + WINDOW;
		state.projects.put(p.cId, p);
		addShare(p, u, paid);
		return Json.ok().info("创建成功").putAll(State.balances(u));
	}

	private void addShare(State.Project p, State.User u, long[] paid) {
		State.Share sh = new State.Share();
		sh.userId = u.userId;
		sh.joinCode = String.valueOf(FIRST_CODE + p.shares.size());
		sh.at = state.now();
		sh.joinTime = State.fmt(sh.at);
		sh.paid = paid;
		p.shares.add(sh);
		if (p.shares.size() == p.upperLimit) {
			p.state = "1";
			p.openAt = state.now() + DRAW_DELAY;
		}
	}

	private Object join(Req r) {
		State.User u = user(r, "userId");
		State.Project p = state.projects.get(r.get("cId"));
		String why = u == null ? "请先登录" : p == null ? "活动不存在" : !p.state.equals("0") ? "活动已满员或已结束"
				: share(p, u.userId) != null ? "您已参与过该活动" : !visible(p, u.userId) ? "该活动仅限好友参与" : null;
		if (why != null)
			return Json.fail(why).put("score", u == null ? "0.00" : State.money(u.bal[0]));
		long[] paid = state.charge(u, p.price, r.get("scoreType"), r.get("deductible").equals("1"), "参与众筹");
		if (paid == null)
			return Json.fail("余额不足").put("errType", "1").putAll(State.balances(u));
		addShare(p, u, paid);
		state.user(p.creator).wScore++;
		return Json.ok().info("参与成功").putAll(State.balances(u));
	}

	private Object joinPeoples(Req r) {
		State.Project p = state.projects.get(r.get("cId"));
		if (p == null)
			return Json.fail("活动不存在");
		List<Json> rows = new ArrayList<>();
		for (State.Share sh : p.shares)
			rows.add(state.userRow(state.user(sh.userId), r.get("userId")).put("joinCode", sh.joinCode).put("joinTime", sh.joinTime));
		State.Share mine = share(p, r.get("userId"));
		return Json.ok().put("myCode", mine == null ? "" : mine.joinCode).page("UserInfo", rows, r.getInt("count"));
	}

	private Object result(Req r) {
		State.Project p = state.projects.get(r.get("cId"));
		if (p == null || !p.state.equals("2"))
			return Json.fail("尚未开奖");
		State.User c = state.user(p.creator), w = state.user(p.winner);
		Json res = new Json().put("cId", p.cId).put("commityUrl", p.linkOrId).put("createDate", p.created)
				.put("createNickName", c.nickName).put("createUserHead", c.headImg).put("createUserId", c.userId)
				.put("tittle", State.SLOGANS[p.sloganId - 1]).put("des", state.art("s_" + p.sloganId))
				.put("maxScore", p.maxScore).put("upperLimit", p.upperLimit).put("scroeType", "0").put("state", p.state)
				.put("threeNumber", p.threeNumber).put("fiveNumber", p.fiveNumber).put("prizeCode", p.prizeCode)
				.put("prizeMath", p.prizeMath).put("prizeDate", State.fmt(p.openAt)).put("userId", w.userId)
				.put("nickName", w.nickName).put("userHead", w.headImg)
				.put("userName", w.userName.substring(0, 3) + "****" + w.userName.substring(7));
		return Json.ok().put("SrowdFundingResault", res);
	}

	/** Projects the user holds a share in, by states, in order of the user's join time. */
	private Object mine(Req r) {
		String uid = r.get("userId");
		return page(r, uid, p -> share(p, uid) != null && in(r.get("state"), p.state), p -> share(p, uid).at);
	}

	/** Projects created by userId, as viewUserId sees them. */
	private Object created(Req r) {
		String viewer = r.get("viewUserId");
		return page(r, viewer, p -> p.creator.equals(r.get("userId")) && visible(p, viewer), p -> Long.parseLong(p.cId));
	}

	private Object byId(Req r) {
		State.Project p = state.projects.get(r.get("cId"));
		if (p == null)
			return Json.fail("活动不存在");
		return Json.ok().put("hasData", "1").put("SrowdFunding", projectJson(p, r.get("userId")));
	}

	/**
	 * The price probe: the good on a shop page of this server. price is the original rounded up to
	 * whole yuan (it becomes maxScore); "2" is the app's code for an original below 2 yuan.
	 */
	private Object price(Req r) {
		int g = state.goodsOf(r.get("url"));
		if (g < 0)
			return Json.fail("无法识别商品价格");
		long original = State.cents(State.GOODS[g][2]);
		return Json.ok().put("price", original < 200 ? 2 : (original + 99) / 100).put("oldPrice", State.money(original));
	}

	private Object randomCommodity(Req r) {
		long min = r.cents("minPrice"), max = r.cents("maxPrice");
		List<Integer> fit = new ArrayList<>();
		for (int i = 0; i < State.GOODS.length; i++) {
			long c = State.cents(State.GOODS[i][2]);
			if (c >= 200 && c >= min && (max < 0 || c <= max))
				fit.add(i);
		}
		if (fit.isEmpty())
			return Json.fail("没有合适的商品");
		int g = fit.get(state.random.nextInt(fit.size()));
		long original = State.cents(State.GOODS[g][2]);
		String platform = State.GOODS[g][0];
		String name = List.of(State.PLATFORMS).stream().filter(x -> x[0].equals(platform)).findFirst().get()[1];
		return Json.ok().put("randomCommodity", new Json().put("commodityName", State.GOODS[g][1]).put("platform", platform)
				.put("pName", name).put("pLogo", state.art("p_" + platform))
				.put("linkUrl", state.goodsUrl(g)).put("img", state.art("goods" + g)).put("price", (original + 99) / 100)
				.put("oldPrice", State.money(original)));
	}

	/** Records a pending gateway payment: Alipay gets an order string, WeChat a prepay JSON. */
	private Object sign(String op, Req r) {
		State.Payment pay = new State.Payment();
		pay.id = state.id();
		pay.userId = r.get("userId");
		pay.orderType = r.get("orderType");
		pay.amount = r.cents("pId");
		pay.params = new HashMap<>(r.params);
		if (state.user(pay.userId) == null || pay.amount <= 0)
			return op.equals("getSign") ? "" : new Json().put("return_code", "FAIL").put("return_msg", "参数错误");
		state.payments.add(pay);
		String notify = state.base + "notify";
		// The order string carries the fixed sign "unsigned" under sign_type RSA, whereas a real
		// Alipay mobile payment order string must carry an RSA signature over its parameters,
		// which Alipay checks before it accepts the payment.
		if (op.equals("getSign"))
			return "partner=\"stub\"&seller_id=\"stub\"&out_trade_no=\"" + pay.id + "\"&subject=\"食材\"&body=\"食材\"&total_fee=\""
					+ State.money(pay.amount) + "\"&notify_url=\"" + notify + "\"&service=\"mobile.securitypay.pay\""
					+ "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"&sign=\"unsigned\"&sign_type=\"RSA\"";
		// prepay_id and nonce_str here are this server's own payment id and sign is the fixed
		// "unsigned", whereas with WeChat Pay the prepay_id is issued by WeChat's unified order
		// call and the reply carries a real signature over its fields.
		return new Json().put("appid", "YOUR_WX_APP_ID").put("mch_id", "stub").put("nonce_str", pay.id).put("prepay_id", pay.id)
				.put("result_code", "SUCCESS").put("return_code", "SUCCESS").put("return_msg", "OK").put("sign", "unsigned")
				.put("trade_type", "APP").put("notify_url", notify);
	}

	/**
	 * The gateway's notify for the user's latest pending payment: the amount lands in 零钱, then
	 * the paid-for create, join or red packet runs from it (a recharge is done then). False when nothing is
	 * pending or the action failed (the money then stays in 零钱).
	 */
	boolean markPaid(String userId) {
		for (int i = state.payments.size() - 1; i >= 0; i--) {
			State.Payment pay = state.payments.get(i);
			if (pay.paid || !pay.userId.equals(userId))
				continue;
			pay.paid = true;
			state.change(state.user(userId), 0, pay.amount, "在线支付");
			Map<String, String> p = new HashMap<>(pay.params);
			p.put("scoreType", "0");
			p.put("deductible", "0");
			Req r = new Req(p, p.size());
			if (pay.orderType.equals("3"))
				r = new Req(Map.of("id", p.getOrDefault("packetId", ""), "userId", userId, "type", p.getOrDefault("pType", ""),
						"msg", p.getOrDefault("pTittle", ""), "perPrice", p.get("pId"), "count", p.getOrDefault("pCount", ""), "scoreType", "0"), 7);
			Object done = pay.orderType.equals("0") ? create(r) : pay.orderType.equals("1") ? join(r)
					: pay.orderType.equals("3") ? srv.chat.create(r) : Json.ok();
			return done instanceof Json && ((Json) done).obj.get("isSuccess").getAsString().equals("1");
		}
		return false;
	}
}
