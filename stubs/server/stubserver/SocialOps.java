package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: follows, fans, search and rankings. Attention states
 * come from who follows whom; friends are the requester and those they follow.
 */
final class SocialOps extends Ops {
	@Override
	void register() {
		on("search", "userId count keyWord+", this::search);
		on("payattention", "userId toUserId", r -> follow(r, true));
		on("cancelAttention", "userId toUserId", r -> follow(r, false));
		on("fansUsers", "userId count", r -> people(r, true));
		on("attentionUsers", "userId count", r -> people(r, false));
		on("rankInfo", "userId friends rankType", this::rank);
	}

	/** Users by nickname or phone, and projects (open ones first) by slogan or creator, each list paged alike. */
	private Object search(Req r) {
		String viewer = r.s("userId"), kw = r.s("keyWord").trim();
		List<J> users = new ArrayList<>();
		for (State.User u : s.users.values())
			if (u.nickName.contains(kw) || u.userName.contains(kw))
				users.add(s.userRow(u, viewer));
		// search sends no orderType: descending, open ones first, then the newest
		J j = srv.projects.page(r, viewer, p -> srv.projects.visible(p, viewer) && srv.projects.matches(p, kw),
				p -> p.state.equals("0") ? 1 : 0);
		boolean any = j.o.getAsJsonArray("SrowdFunding").size() > 0;
		j.page("userInfos", users, r.i("count"));
		return any ? j.put("hasData", "1") : j;
	}

	private Object follow(Req r, boolean on) {
		String from = r.s("userId"), to = r.s("toUserId");
		if (s.user(from) == null || s.user(to) == null || from.equals(to))
			return J.fail("操作失败");
		if (s.follows(from, to) == on)
			return J.fail(on ? "已经关注过了" : "尚未关注");
		if (on)
			s.follows.add(from + ">" + to);
		else
			s.follows.remove(from + ">" + to);
		return J.ok().put("msg", on ? "关注成功" : "已取消关注");
	}

	/** Fans (who follow userId) or attentions (whom userId follows), newest edge first. */
	private Object people(Req r, boolean fans) {
		String uid = r.s("userId");
		List<J> rows = new ArrayList<>();
		for (String e : s.follows) {
			String[] ft = e.split(">");
			if (ft[fans ? 1 : 0].equals(uid))
				rows.add(0, s.userRow(s.user(ft[fans ? 0 : 1]), uid));
		}
		return J.ok().page("users", rows, r.i("count"));
	}

	/** rankType 0: 影响力 (wScore); 1: 红利 earned. World, or friends when friends is "1". */
	private Object rank(Req r) {
		String uid = r.s("userId");
		boolean bonus = r.s("rankType").equals("1");
		List<State.User> users = new ArrayList<>();
		for (State.User u : s.users.values())
			if (!r.s("friends").equals("1") || s.friends(uid).contains(u.userId))
				users.add(u);
		users.sort(Comparator.comparingLong((State.User u) -> -metric(u, bonus)).thenComparing(u -> Long.parseLong(u.userId)));
		List<J> rows = new ArrayList<>();
		String myRanking = "", mine = "0";
		for (State.User u : users) {
			String m = bonus ? State.money(metric(u, true)) : String.valueOf(u.wScore);
			rows.add(State.person(u).put("wScore", m).put("number", rows.size() + 1));
			if (u.userId.equals(uid)) {
				myRanking = String.valueOf(rows.size());
				mine = m;
			}
		}
		return J.ok().put("Ranking", rows).put("hasData", rows.isEmpty() ? "0" : "1").put("myRanking", myRanking).put("myWscore", mine)
				.put("friendsCount", s.countFollows(uid, false));
	}

	/** wScore, or the 红利 received (refunds aside). */
	private long metric(State.User u, boolean bonus) {
		if (!bonus)
			return u.wScore;
		long sum = 0;
		for (State.Income i : s.income)
			if (i.userId.equals(u.userId) && i.account == 1 && i.delta > 0 && !i.name.contains("退款"))
				sum += i.delta;
		return sum;
	}
}
