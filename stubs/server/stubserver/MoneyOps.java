package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: money records. The balance-change log by account,
 * and withdrawals of 红利 to Alipay: checked against the login password and the bonus, taken at
 * once, given back when a pending request is deleted.
 */
final class MoneyOps extends Ops {
	@Override
	void register() {
		on("inComeInfo", "userId count keyWord", this::income);
		on("delInComeInfo", "userId dId", this::delIncome);
		on("addMoneyApply", "userid zhifubao price pwd", this::apply);
		on("moneyApplyList", "userid count", this::applies);
		on("delMoneyApply", "userid dataId", this::delApply);
	}

	/** Newest first; keyWord "0" 零钱, "1" 红利, "2" 体验金, "" all. */
	private Object income(Req r) {
		State.User u = user(r, "userId");
		if (u == null)
			return J.fail("用户不存在");
		List<J> rows = new ArrayList<>();
		for (State.Income i : s.income)
			if (i.userId.equals(u.userId) && (r.s("keyWord").isEmpty() || r.s("keyWord").equals(String.valueOf(i.account))))
				rows.add(0, new J().put("dId", i.dId).put("dIcon", s.art("account" + i.account))
						.put("dName", State.ACCOUNT[i.account] + " " + i.name).put("datatime", i.time)
						.put("score", (i.delta > 0 ? "+" : "") + State.money(i.delta)));
		return J.ok().page("InComeDetial", rows, r.i("count"));
	}

	private Object delIncome(Req r) {
		return s.income.removeIf(i -> i.dId.equals(r.s("dId")) && i.userId.equals(r.s("userId"))) ? J.ok().info("删除成功")
				: J.fail("记录不存在");
	}

	private Object apply(Req r) {
		State.User u = user(r, "userid");
		if (u == null)
			return J.fail("用户不存在");
		if (!u.pwd.equals(r.s("pwd")))
			return J.fail("密码错误");
		long money = r.cents("price");
		if (r.s("zhifubao").trim().isEmpty() || money <= 0)
			return J.fail("请填写支付宝账号和提现金额");
		if (money > u.bal[1])
			return J.fail("可提现红利不足");
		s.change(u, 1, -money, "提现");
		State.MoneyApply a = new State.MoneyApply();
		a.dataId = s.id();
		a.userId = u.userId;
		a.time = s.nowText();
		a.zhifubao = u.zhiFuBao = r.s("zhifubao").trim();
		a.money = money;
		s.applies.add(a);
		return J.ok().info("提现申请已提交").putAll(State.balances(u));
	}

	/** Newest first. */
	private Object applies(Req r) {
		State.User u = user(r, "userid");
		if (u == null)
			return J.fail("用户不存在");
		List<J> rows = new ArrayList<>();
		for (State.MoneyApply a : s.applies)
			if (a.userId.equals(u.userId))
				rows.add(0, new J().put("dataId", a.dataId).put("datatime", a.time).put("money", State.money(a.money))
						.put("zhifubao", a.zhifubao).put("state", a.state).put("des", a.des));
		return J.ok().page("moneyApplyList", rows, r.i("count"));
	}

	/** A request still under review gives its money back to 红利. */
	private Object delApply(Req r) {
		for (State.MoneyApply a : s.applies)
			if (a.dataId.equals(r.s("dataId")) && a.userId.equals(r.s("userid"))) {
				s.applies.remove(a);
				if (a.state.equals("0"))
					s.change(s.user(a.userId), 1, a.money, "提现撤回");
				return J.ok().info("删除成功");
			}
		return J.fail("记录不存在");
	}
}
