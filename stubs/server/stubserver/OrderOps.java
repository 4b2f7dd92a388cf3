package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: shop orders (代购) and the logistics lookup that
 * stands for the third-party courier service. An order is submitted (0), priced by the operator
 * (1), paid from the balance (2) or cancelled (3), and shipped by the operator (4); each step
 * writes a progress row. An order for a project the user won costs nothing but postage.
 */
final class OrderOps extends Ops {
	static final String[] STATES = { "已提交", "待确认", "采购中", "已取消", "已寄出" };
	static final Map<String, String> CARRIERS = Map.of("shunfeng", "顺丰速运", "yuantong", "圆通速递", "zhongtong",
			"中通快递", "shentong", "申通快递", "yunda", "韵达快递", "ems", "EMS");

	@Override
	void register() {
		on("submitCommodityOrder", "userId commodityUrl+ commodityImg commodityName trueName+ userAddress+ tel orderImg orderDes+", this::submit);
		on("getCommodityOrders", "userId state count", this::list);
		on("payCommodityOrders", "oId userId operation", this::pay);
		on("delCommodityOrder", "oId userId", this::delete);
		on("getOrderStateInfos", "userId oId", this::progress);
	}

	private void step(State.Order o, String newState, String text) {
		o.state = newState;
		o.progress.add(new String[] { text, state.nowText() });
	}

	private State.Order own(Req r) {
		State.Order o = state.orders.get(r.get("oId"));
		return o != null && o.userId.equals(r.get("userId")) ? o : null;
	}

	private Object submit(Req r) {
		State.User u = user(r, "userId");
		String url = r.get("commodityUrl").trim(), img = state.upload("orderImg", r.get("orderImg"));
		if (u == null || url.isEmpty() || img == null || r.get("trueName").trim().isEmpty()
				|| r.get("userAddress").split("\\*", -1).length != 4 || r.get("tel").trim().isEmpty())
			return Json.fail("订单信息不完整");
		State.Order o = new State.Order();
		o.oId = state.id();
		o.userId = u.userId;
		o.url = url;
		o.img = r.get("commodityImg");
		o.name = r.get("commodityName");
		o.trueName = r.get("trueName").trim();
		o.address = r.get("userAddress");
		o.phone = r.get("tel").trim();
		o.orderImg = img;
		o.des = r.get("orderDes");
		o.date = state.nowText();
		for (State.Project p : state.projects.values())
			if (p.state.equals("2") && p.winner.equals(u.userId) && p.linkOrId.equals(url) && !claimed(p.cId)) {
				o.prizeOf = p.cId;
				o.goods = 0;
			}
		state.orders.put(o.oId, o);
		step(o, "0", "订单已提交");
		return Json.ok().info("提交成功");
	}

	private boolean claimed(String cId) {
		for (State.Order o : state.orders.values())
			if (o.prizeOf.equals(cId))
				return true;
		return false;
	}

	Json orderJson(State.Order o) {
		int g = state.goodsOf(o.url);
		return new Json().put("oId", o.oId).put("orderDate", o.date).put("orderState", o.state)
				.put("examineDes", STATES[Integer.parseInt(o.state)])
				.put("tittleDes", !o.name.isEmpty() ? o.name : g >= 0 ? State.GOODS[g][1] : "代购商品")
				.put("payImg", state.art("order" + o.state)).put("orderImg", o.orderImg)
				.put("commodityUrl", URLEncoder.encode(o.url, StandardCharsets.UTF_8))
				.put("commodityImg", o.img.isEmpty() ? o.orderImg : o.img)
				.put("userTrueName", o.trueName).put("userAddress", o.address).put("userPhone", o.phone)
				.put("orderDes", o.des).put("commodityPrize", o.goods < 0 || o.state.equals("0") ? "" : State.money(o.goods))
				.put("postCost", o.postage < 0 ? "" : State.money(o.postage)).put("logisticsCompany", o.carrier)
				.put("logisticsCompanyNumber", o.waybill);
	}

	/** The user's orders by state ("" all), newest first, with the count of each tab's state. */
	private Object list(Req r) {
		int[] counts = new int[5];
		List<Json> rows = new ArrayList<>();
		for (State.Order o : state.orders.values())
			if (o.userId.equals(r.get("userId"))) {
				counts[Integer.parseInt(o.state)]++;
				if (r.get("state").isEmpty() || r.get("state").equals(o.state))
					rows.add(0, orderJson(o));
			}
		return Json.ok().page("CommodityOrders", rows, r.getInt("count")).put("orderCount0", counts[0])
				.put("orderCount1", counts[1]).put("orderCount3", counts[3]).put("orderCount4", counts[4]);
	}

	/** operation "0": pay the priced order from 零钱, then 红利; "1": cancel it. */
	private Object pay(Req r) {
		State.Order o = own(r);
		State.User u = user(r, "userId");
		if (o == null || !o.state.equals("1"))
			return Json.fail("订单不可操作");
		if (r.get("operation").equals("1")) {
			step(o, "3", "订单已取消");
			return Json.ok().info("订单已取消");
		}
		long total = o.goods + o.postage, fromScore = Math.min(u.bal[0], total);
		if (u.bal[0] + u.bal[1] < total)
			return Json.fail("余额不足");
		if (fromScore > 0)
			state.change(u, 0, -fromScore, "代购付款");
		if (total > fromScore)
			state.change(u, 1, fromScore - total, "代购付款");
		step(o, "2", "已付款，正在采购");
		return Json.ok().info("付款成功");
	}

	private Object delete(Req r) {
		State.Order o = own(r);
		if (o == null)
			return Json.fail("删除失败");
		state.orders.remove(o.oId);
		return Json.ok().info("删除成功");
	}

	private Object progress(Req r) {
		State.Order o = own(r);
		if (o == null)
			return Json.fail("订单不存在");
		List<Json> rows = new ArrayList<>();
		for (String[] p : o.progress)
			rows.add(0, new Json().put("stateDes", p[0]).put("datetime", p[1]));
		return Json.ok().put("OrderStateInfo", rows).put("hasData", "1");
	}

	/** GET /rest/?key&order&id&ord&show: a shipped order's tracking events, newest first (the app asks ord=desc). */
	Json logistics(Req r) {
		if (state.logisticsError != null)
			return new Json().put("success", false).put("reason", state.logisticsError);
		List<Json> data = new ArrayList<>();
		String name = "";
		for (State.Order o : state.orders.values())
			if (o.state.equals("4") && o.waybill.equals(r.get("order")) && o.carrier.equals(r.get("id"))) {
				name = CARRIERS.getOrDefault(o.carrier, o.carrier);
				for (String[] t : o.tracking)
					data.add(0, new Json().put("time", t[1]).put("content", t[0]));
			}
		return new Json().put("name", name).put("order", r.get("order")).put("data", data);
	}

	/** Operator: prices a submitted order (a prize's goods stay free). */
	boolean price(String oId, long goods, long postage) {
		State.Order o = state.orders.get(oId);
		if (o == null || !o.state.equals("0") || goods < 0 || postage < 0)
			return false;
		o.goods = o.prizeOf.isEmpty() ? goods : 0;
		o.postage = postage;
		step(o, "1", "订单已确认，待付款");
		return true;
	}

	/** Operator: ships a paid order with carrier code, waybill number and tracking events (oldest first). */
	boolean ship(String oId, String carrier, String waybill, String... events) {
		State.Order o = state.orders.get(oId);
		if (o == null || !o.state.equals("2") || waybill.isEmpty())
			return false;
		o.carrier = carrier;
		o.waybill = waybill;
		for (String e : events)
			o.tracking.add(new String[] { e, state.nowText() });
		step(o, "4", "已寄出：" + CARRIERS.getOrDefault(carrier, carrier) + " " + waybill);
		return true;
	}
}
