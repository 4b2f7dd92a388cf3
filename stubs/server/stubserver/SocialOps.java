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
		String viewer = r.get("userId"), kw = r.get("keyWord").trim();
		List<Json> users = new ArrayList<>();
		for (State.User u : state.users.values())
			if (u.nickName.contains(kw) || u.userName.contains(kw))
				users.add(state.userRow(u, viewer));
		// search sends no orderType: descending, open ones first, then the newest
		Json j = srv.projects.page(r, viewer, p -> srv.projects.visible(p, viewer) && srv.projects.matches(p, kw),
				p -> p.state.equals("0") ? 1 : 0);
		boolean any = j.obj.getAsJsonArray("SrowdFunding").size() > 0;
		j.page("userInfos", users, r.getInt("count"));
		return any ? j.put("hasData", "1") : j;
	}

	private Object follow(Req r, boolean on) {
		String from = r.get("userId"), to = r.get("toUserId");
		if (state.user(from) == null || state.user(to) == null || from.equals(to))
			return Json.fail("操作失败");
		if (state.follows(from, to) == on)
			return Json.fail(on ? "已经关注过了" : "尚未关注");
		if (on)
			state.follows.add(from + ">" + to);
		else
			state.follows.remove(from + ">" + to);
		return Json.ok().put("msg", on ? "关注成功" : "已取消关注");
	}

	/** Fans (who follow userId) or attentions (whom userId follows), newest edge first. */
	private Object people(Req r, boolean fans) {
		String uid = r.get("userId");
		List<Json> rows = new ArrayList<>();
		for (String e : state.follows) {
			String[] ft = e.split(">");
			if (ft[fans ? 1 : 0].equals(uid))
				rows.add(0, state.userRow(state.user(ft[fans ? 0 : 1]), uid));
		}
		return Json.ok().page("users", rows, r.getInt("count"));
	}

	/** rankType 0: 影响力 (wScore); 1: 红利 earned. World, or friends when friends is "1". */
	private Object rank(Req r) {
		String uid = r.get("userId");
		boolean bonus = r.get("rankType").equals("1");
		List<State.User> users = new ArrayList<>();
		for (State.User u : state.users.values())
			if (!r.get("friends").equals("1") || state.friends(uid).contains(u.userId))
				users.add(u);
		users.sort(Comparator.comparingLong((State.User u) -> -metric(u, bonus)).thenComparing(u -> Long.parseLong(u.userId)));
		List<Json> rows = new ArrayList<>();
		String myRanking = "", mine = "0";
		for (State.User u : users) {
			String m = bonus ? State.money(metric(u, true)) : String.valueOf(u.wScore);
			rows.add(State.person(u).put("wScore", m).put("number", rows.size() + 1));
			if (u.userId.equals(uid)) {
				myRanking = String.valueOf(rows.size());
				mine = m;
			}
		}
		return Json.ok().put("Ranking", rows).put("hasData", rows.isEmpty() ? "0" : "1").put("myRanking", myRanking).put("myWscore", mine)
				.put("friendsCount", state.countFollows(uid, false));
	}

	/** wScore, or the 红利 received (refunds aside). */
	private long metric(State.User u, boolean bonus) {
		if (!bonus)
			return u.wScore;
		long sum = 0;
		for (State.Income i : state.income)
			if (i.userId.equals(u.userId) && i.account == 1 && i.delta > 0 && !i.name.contains("退款"))
				sum += i.delta;
		return sum;
	}
}
