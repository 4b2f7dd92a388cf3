package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: shop orders (代购). Submitted orders wait for the
 * operator to price them (0 → 1), the user pays them from 零钱 then 红利 or cancels (1 → 2 / 3),
 * the operator ships them with a carrier, a waybill and tracking events (2 → 4), which the
 * logistics lookup (GET /rest/) serves. Each step writes the order's state history.
 */
final class OrderOps extends Ops {
	static final String[] STATE_DES = { "已提交", "待确认", "已支付", "已取消", "已寄出" };
	static final Map<String, String> CARRIERS = Map.of("shunfeng", "顺丰速运", "yuantong", "圆通速递", "zhongtong", "中通快递",
			"yunda", "韵达快递", "shentong", "申通快递", "ems", "EMS");

	@Override
	void register() {
		on("submitCommodityOrder", "userId commodityUrl+ commodityImg commodityName trueName+ userAddress+ tel orderImg orderDes+",
				this::submit);
		on("getCommodityOrders", "userId state count", this::list);
		on("payCommodityOrders", "oId userId operation", this::pay);
		on("delCommodityOrder", "oId userId", this::delete);
		on("getOrderStateInfos", "userId oId", this::states);
	}

	private void step(State.Order o, String state, String des) {
		o.state = state;
		o.states.add(new String[] { des, s.nowText() });
	}

	/** A won project's product ordered by its winner costs nothing. */
	private Object submit(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("用户不存在");
		if (r.s("trueName").isEmpty() || r.s("tel").isEmpty() || r.s("userAddress").split("\\*", 4).length < 4)
			return J.fail("请填写收货地址信息");
		if (r.s("orderImg").isEmpty())
			return J.fail("请上传订单详情页面截图");
		State.Order o = new State.Order();
		o.oId = s.id();
		o.userId = u.userId;
		o.date = s.nowText();
		o.url = r.s("commodityUrl");
		int g = s.goodsOf(o.url);
		o.name = !r.s("commodityName").isEmpty() ? r.s("commodityName") : g >= 0 ? State.GOODS[g][1] : "代购商品";
		o.img = !r.s("commodityImg").isEmpty() ? r.s("commodityImg") : g >= 0 ? s.art("goods" + g) : "";
		o.trueName = r.s("trueName");
		o.address = r.s("userAddress");
		o.tel = r.s("tel");
		o.orderImg = s.url("orderImg", r.s("orderImg"));
		o.des = r.s("orderDes");
		s.orders.put(o.oId, o);
		step(o, "0", "订单已提交，等待审核");
		for (State.Project p : s.projects.values())
			if (p.winner.equals(u.userId) && p.linkOrId.equals(o.url)) {
				o.price = o.postCost = 0;
				step(o, "1", "中奖商品，免费兑换，请确认订单");
			}
		return J.ok().info("提交成功");
	}

	J json(State.Order o) {
		String platform = o.url.replaceFirst(".*/shop/(\\w+)/.*", "$1");
		return new J().put("oId", o.oId).put("orderDate", o.date).put("orderState", o.state)
				.put("examineDes", STATE_DES[Integer.parseInt(o.state)]).put("tittleDes", o.name)
				.put("payImg", s.art("p_" + (platform.equals(o.url) ? "shop" : platform))).put("orderImg", o.orderImg)
				.put("commodityUrl", URLEncoder.encode(o.url, StandardCharsets.UTF_8)).put("commodityImg", o.img)
				.put("commodityName", o.name).put("userTrueName", o.trueName).put("userAddress", o.address)
				.put("userPhone", o.tel).put("orderDes", o.des).put("commodityPrize", o.price < 0 ? "" : State.money(o.price))
				.put("postCost", o.postCost < 0 ? "" : State.money(o.postCost)).put("logisticsCompany", o.carrier)
				.put("logisticsCompanyNumber", o.waybill);
	}

	/** Newest first, filtered by state ("" all), with the counts of the tabs over all the user's orders. */
	private Object list(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("用户不存在");
		int[] counts = new int[5];
		List<J> rows = new ArrayList<>();
		for (State.Order o : s.orders.values())
			if (o.userId.equals(u.userId)) {
				counts[Integer.parseInt(o.state)]++;
				if (r.s("state").isEmpty() || r.s("state").equals(o.state))
					rows.add(json(o));
			}
		Collections.reverse(rows);
		return J.ok().put("orderCount0", counts[0]).put("orderCount1", counts[1]).put("orderCount3", counts[3])
				.put("orderCount4", counts[4]).page("CommodityOrders", rows, r.i("count"));
	}

	private State.Order own(Req r) {
		State.Order o = s.orders.get(r.s("oId"));
		return o != null && o.userId.equals(r.s("userId")) ? o : null;
	}

	/** operation "0": pay the price and postage from 零钱, the rest from 红利; "1": cancel. */
	private Object pay(Req r) {
		State.Order o = own(r);
		if (o == null)
			return J.fail("订单不存在");
		if (!o.state.equals("1"))
			return J.fail("订单状态已改变");
		State.User u = s.user(o.userId);
		if (r.s("operation").equals("1")) {
			step(o, "3", "订单已取消");
			return J.ok().info("订单已取消");
		}
		if (!r.s("operation").equals("0"))
			return J.fail("参数错误");
		long total = o.price + o.postCost, fromScore = Math.min(total, Math.max(0, u.bal[0]));
		if (u.bal[1] < total - fromScore)
			return J.fail("余额不足");
		if (fromScore > 0)
			s.change(u, 0, -fromScore, "代购订单支付");
		if (total > fromScore)
			s.change(u, 1, fromScore - total, "代购订单支付");
		step(o, "2", "订单已支付，正在采购");
		return J.ok().info("支付成功").putAll(State.balances(u));
	}

	/** An order being bought (paid, not shipped) stays. */
	private Object delete(Req r) {
		State.Order o = own(r);
		if (o == null || o.state.equals("2"))
			return J.fail(o == null ? "订单不存在" : "订单正在处理，不能删除");
		s.orders.remove(o.oId);
		return J.ok().info("删除成功");
	}

	/** Newest first. */
	private Object states(Req r) {
		State.Order o = own(r);
		if (o == null)
			return J.fail("订单不存在");
		List<J> rows = new ArrayList<>();
		for (String[] st : o.states)
			rows.add(0, new J().put("stateDes", st[0]).put("datetime", st[1]));
		return J.ok().put("hasData", "1").put("OrderStateInfo", rows);
	}

	/** Operator: 0 → 1 with the price and postage in yuan. */
	boolean price(String oId, double price, double postCost) {
		State.Order o = s.orders.get(oId);
		if (o == null || !o.state.equals("0") || price < 0 || postCost < 0)
			return false;
		o.price = Math.round(price * 100);
		o.postCost = Math.round(postCost * 100);
		step(o, "1", "订单已审核，请确认并支付");
		return true;
	}

	/** Operator: 2 → 4 with the carrier code, the waybill and the carrier's tracking events. */
	boolean ship(String oId, String carrier, String waybill, String... events) {
		State.Order o = s.orders.get(oId);
		if (o == null || !o.state.equals("2") || carrier.isEmpty() || waybill.isEmpty())
			return false;
		o.carrier = carrier;
		o.waybill = waybill;
		o.img = s.art("bought" + oId);
		for (String e : events)
			o.tracking.add(new String[] { s.nowText(), e });
		step(o, "4", "订单已寄出，" + CARRIERS.getOrDefault(carrier, carrier) + " " + waybill);
		return true;
	}

	/** The courier lookup: ?key&order=<waybill>&id=<carrier>&ord=desc|asc&show=json. */
	J logistics(String q) {
		Map<String, String> p = Req.parse(q, new String[] { "key", "order", "id", "ord", "show" });
		List<J> rows = new ArrayList<>();
		String name = "", order = "";
		for (State.Order o : s.orders.values())
			if (p != null && !o.waybill.isEmpty() && o.waybill.equals(p.get("order")) && o.carrier.equals(p.get("id"))) {
				name = CARRIERS.getOrDefault(o.carrier, o.carrier);
				order = o.waybill;
				for (String[] t : o.tracking)
					rows.add(new J().put("time", t[0]).put("content", t[1]));
				if (!"asc".equals(p.get("ord")))
					Collections.reverse(rows);
			}
		return new J().put("name", name).put("order", order).put("data", rows);
	}
}
