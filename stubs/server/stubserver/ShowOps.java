package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend: player shows (a photo with a text), their likes
 * (one per user) and comments, and reports.
 */
final class ShowOps extends Ops {
	@Override
	void register() {
		on("playerShow", "count userId", r -> shows(r, false));
		on("myPlayerShow", "count userId", r -> shows(r, true));
		on("submitPlayerShow", "userId Tittle content+ img", this::submit);
		on("delPlayerShow", "showId userId", this::delete);
		on("praiseUser", "count showId", r -> reactions(r, true));
		on("comment", "count showId", r -> reactions(r, false));
		on("submitComment", "userId showId content+ commentType", this::react);
		on("submitComment", "userId showId commentType", this::react);
		on("report", "userId content+ showId", this::report);
	}

	private List<String[]> of(String showId, boolean likes) {
		List<String[]> rows = new ArrayList<>();
		for (String[] c : state.comments)
			if (c[0].equals(showId) && (c[2] == null) == likes)
				rows.add(0, c);
		return rows;
	}

	private boolean liked(String showId, String uid) {
		for (String[] c : of(showId, true))
			if (c[1].equals(uid))
				return true;
		return false;
	}

	/** All shows, or the user's own, newest first, with isPraised for the user. */
	private Object shows(Req r, boolean own) {
		String uid = r.get("userId");
		List<Json> rows = new ArrayList<>();
		for (State.Show sh : state.shows.values())
			if (!own || sh.userId.equals(uid)) {
				State.User u = state.user(sh.userId);
				rows.add(0, State.person(u).put("showId", sh.showId).put("img", sh.img).put("content", sh.content).put("datetime", sh.time)
						.put("praiseCount", of(sh.showId, true).size()).put("commentCount", of(sh.showId, false).size())
						.put("isPraised", liked(sh.showId, uid) ? "1" : "0"));
			}
		return Json.ok().page("PlayerShow", rows, r.getInt("count"));
	}

	/** The photo must have been uploaded to playerShow first. */
	private Object submit(Req r) {
		State.User u = user(r, "userId");
		String img = state.upload("playerShow", r.get("img"));
		if (u == null || img == null || r.get("content").trim().isEmpty())
			return Json.fail("发布失败");
		State.Show sh = new State.Show();
		sh.showId = state.id();
		sh.userId = u.userId;
		sh.content = r.get("content").trim();
		sh.img = img;
		sh.time = state.nowText();
		state.shows.put(sh.showId, sh);
		return Json.ok().info("发布成功");
	}

	private Object delete(Req r) {
		State.Show sh = state.shows.get(r.get("showId"));
		if (sh == null || !sh.userId.equals(r.get("userId")))
			return Json.fail("删除失败");
		state.shows.remove(sh.showId);
		state.comments.removeIf(c -> c[0].equals(sh.showId));
		return Json.ok().info("删除成功");
	}

	/** Likers (PraiseUsers) or comments (Comment) of a show, newest first. */
	private Object reactions(Req r, boolean likes) {
		List<Json> rows = new ArrayList<>();
		for (String[] c : of(r.get("showId"), likes))
			rows.add(State.person(state.user(c[1])).put("content", c[2]).put("datetime", c[3]));
		return Json.ok().page(likes ? "PraiseUsers" : "Comment", rows, r.getInt("count"));
	}

	/** commentType "1": a like, once per user; otherwise a comment with its content. */
	private Object react(Req r) {
		State.User u = user(r, "userId");
		String showId = r.get("showId"), content = r.get("content").trim();
		boolean like = r.get("commentType").equals("1");
		if (u == null || !state.shows.containsKey(showId) || !like && content.isEmpty())
			return Json.fail("操作失败");
		if (like && liked(showId, u.userId))
			return Json.fail("您已经赞过了");
		state.comments.add(new String[] { showId, u.userId, like ? null : content, state.nowText() });
		return Json.ok().info(like ? "点赞成功" : "评论成功");
	}

	/** showId is a show, or a user when reported from the chat. */
	private Object report(Req r) {
		if (user(r, "userId") == null || r.get("content").trim().isEmpty())
			return Json.fail("举报失败");
		state.reports.add(new String[] { r.get("userId"), r.get("content"), r.get("showId") });
		return Json.ok().info("举报成功");
	}
}
