package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: the balance-change log (every change writes a row)
 * and withdrawals of 红利 (checked against the login password; a pending one is refunded when
 * deleted).
 */
final class MoneyOps extends Ops {
	@Override
	void register() {
		on("inComeInfo", "userId count keyWord", this::income);
		on("delInComeInfo", "userId dId", this::deleteIncome);
		on("addMoneyApply", "userid zhifubao price pwd", this::apply);
		on("moneyApplyList", "userid count", this::applies);
		on("delMoneyApply", "userid dataId", this::deleteApply);
	}

	/** keyWord: "" all, else the account (0 零钱, 1 红利, 2 体验金); newest first. The page sent is marked seen. */
	private Object income(Req r) {
		List<Json> rows = new ArrayList<>();
		List<State.Income> listed = new ArrayList<>();
		for (State.Income i : state.income)
			if (i.userId.equals(r.get("userId")) && (r.get("keyWord").isEmpty() || r.get("keyWord").equals(String.valueOf(i.account)))) {
				listed.add(0, i);
				rows.add(0, new Json().put("dId", i.dId).put("dIcon", state.art("acct" + i.account))
						.put("dName", i.name + "（" + State.ACCOUNT[i.account] + "）").put("datatime", i.time)
						.put("score", (i.delta >= 0 ? "+" : "") + State.money(i.delta)));
			}
		for (int k = Math.max(0, r.getInt("count")); k < Math.min(listed.size(), r.getInt("count") + Json.PAGE); k++)
			listed.get(k).seen = true;
		return Json.ok().page("InComeDetial", rows, r.getInt("count"));
	}

	private Object deleteIncome(Req r) {
		boolean gone = state.income.removeIf(i -> i.dId.equals(r.get("dId")) && i.userId.equals(r.get("userId")));
		return gone ? Json.ok().info("删除成功") : Json.fail("删除失败");
	}

	private Object apply(Req r) {
		State.User u = user(r, "userid");
		long money = r.cents("price");
		if (u == null || !u.pwd.equals(r.get("pwd")))
			return Json.fail("密码错误");
		if (r.get("zhifubao").trim().isEmpty() || money < 1)
			return Json.fail("提现信息有误");
		if (money > u.bal[1])
			return Json.fail("红利不足");
		state.change(u, 1, -money, "提现");
		State.Apply a = new State.Apply();
		a.dataId = state.id();
		a.userId = u.userId;
		a.time = state.nowText();
		a.zhifubao = u.zhiFuBao = r.get("zhifubao").trim();
		a.money = money;
		state.applies.put(a.dataId, a);
		return Json.ok().info("提现申请已提交").putAll(State.balances(u));
	}

	private Object applies(Req r) {
		List<Json> rows = new ArrayList<>();
		for (State.Apply a : state.applies.values())
			if (a.userId.equals(r.get("userid")))
				rows.add(0, new Json().put("dataId", a.dataId).put("datatime", a.time).put("money", State.money(a.money))
						.put("zhifubao", a.zhifubao).put("state", a.state).put("des", a.des));
		return Json.ok().page("moneyApplyList", rows, r.getInt("count"));
	}

	/** The transfer of the user's oldest pending withdrawal: done ("1") or failed ("2", refunded, des its reason). */
	boolean settle(String userId, boolean transferred, String des) {
		for (State.Apply a : state.applies.values())
			if (a.userId.equals(userId) && a.state.equals("0")) {
				a.state = transferred ? "1" : "2";
				if (!transferred) {
					a.des = des;
					state.change(state.user(userId), 1, a.money, "提现失败退款");
				}
				return true;
			}
		return false;
	}

	private Object deleteApply(Req r) {
		State.Apply a = state.applies.get(r.get("dataId"));
		if (a == null || !a.userId.equals(r.get("userid")))
			return Json.fail("删除失败");
		if (a.state.equals("0"))
			state.change(state.user(a.userId), 1, a.money, "提现取消退款");
		state.applies.remove(a.dataId);
		return Json.ok().info("删除成功");
	}
}
