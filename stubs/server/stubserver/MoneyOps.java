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
		List<J> rows = new ArrayList<>();
		List<State.Income> listed = new ArrayList<>();
		for (State.Income i : s.income)
			if (i.userId.equals(r.s("userId")) && (r.s("keyWord").isEmpty() || r.s("keyWord").equals(String.valueOf(i.account)))) {
				listed.add(0, i);
				rows.add(0, new J().put("dId", i.dId).put("dIcon", s.art("acct" + i.account))
						.put("dName", i.name + "（" + State.ACCOUNT[i.account] + "）").put("datatime", i.time)
						.put("score", (i.delta >= 0 ? "+" : "") + State.money(i.delta)));
			}
		for (int k = Math.max(0, r.i("count")); k < Math.min(listed.size(), r.i("count") + J.PAGE); k++)
			listed.get(k).seen = true;
		return J.ok().page("InComeDetial", rows, r.i("count"));
	}

	private Object deleteIncome(Req r) {
		boolean gone = s.income.removeIf(i -> i.dId.equals(r.s("dId")) && i.userId.equals(r.s("userId")));
		return gone ? J.ok().info("删除成功") : J.fail("删除失败");
	}

	private Object apply(Req r) {
		State.User u = user(r, "userid");
		long money = r.cents("price");
		if (u == null || !u.pwd.equals(r.s("pwd")))
			return J.fail("密码错误");
		if (r.s("zhifubao").trim().isEmpty() || money < 1)
			return J.fail("提现信息有误");
		if (money > u.bal[1])
			return J.fail("红利不足");
		s.change(u, 1, -money, "提现");
		State.Apply a = new State.Apply();
		a.dataId = s.id();
		a.userId = u.userId;
		a.time = s.nowText();
		a.zhifubao = u.zhiFuBao = r.s("zhifubao").trim();
		a.money = money;
		s.applies.put(a.dataId, a);
		return J.ok().info("提现申请已提交").putAll(State.balances(u));
	}

	private Object applies(Req r) {
		List<J> rows = new ArrayList<>();
		for (State.Apply a : s.applies.values())
			if (a.userId.equals(r.s("userid")))
				rows.add(0, new J().put("dataId", a.dataId).put("datatime", a.time).put("money", State.money(a.money))
						.put("zhifubao", a.zhifubao).put("state", a.state).put("des", a.des));
		return J.ok().page("moneyApplyList", rows, r.i("count"));
	}

	/** The transfer of the user's oldest pending withdrawal: done ("1") or failed ("2", refunded, des its reason). */
	boolean settle(String userId, boolean transferred, String des) {
		for (State.Apply a : s.applies.values())
			if (a.userId.equals(userId) && a.state.equals("0")) {
				a.state = transferred ? "1" : "2";
				if (!transferred) {
					a.des = des;
					s.change(s.user(userId), 1, a.money, "提现失败退款");
				}
				return true;
			}
		return false;
	}

	private Object deleteApply(Req r) {
		State.Apply a = s.applies.get(r.s("dataId"));
		if (a == null || !a.userId.equals(r.s("userid")))
			return J.fail("删除失败");
		if (a.state.equals("0"))
			s.change(s.user(a.userId), 1, a.money, "提现取消退款");
		s.applies.remove(a.dataId);
		return J.ok().info("删除成功");
	}
}
