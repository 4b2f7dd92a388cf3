package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: shows (photo posts). A show is published with a
 * photo uploaded to dir=playerShow; anyone signed up may like it once and comment on it; only its
 * owner may delete it (its likes and comments go with it). Reports name a show, or a user when
 * they come from the chat room.
 */
final class ShowOps extends Ops {
	static final String PRAISE = "1";

	@Override
	void register() {
		on("playerShow", "count userId", r -> list(r, false));
		on("myPlayerShow", "count userId", r -> list(r, true));
		on("submitPlayerShow", "userId Tittle content+ img", this::submit);
		on("delPlayerShow", "showId userId", this::delete);
		on("praiseUser", "count showId", this::praisers);
		on("comment", "count showId", this::comments);
		on("submitComment", "userId showId content+ commentType", this::submitComment);
		on("submitComment", "userId showId commentType", this::submitComment);
		on("report", "userId content+ showId", this::report);
	}

	/** The SHOW shape, isPraised seen by viewer. */
	private J show(State.Show w, String viewer) {
		State.User u = s.user(w.userId);
		return new J().put("showId", w.showId).put("userId", w.userId).put("nickName", u.nickName)
				.put("headImg", u.headImg).put("img", w.img).put("content", w.content).put("datetime", w.datetime)
				.put("praiseCount", w.praises.size()).put("commentCount", w.comments.size())
				.put("isPraised", w.praises.containsKey(viewer) ? "1" : "0");
	}

	/** Newest first; mine: only the viewer's own. */
	private Object list(Req r, boolean mine) {
		String viewer = r.s("userId");
		List<J> rows = new ArrayList<>();
		for (State.Show w : s.shows)
			if (!mine || w.userId.equals(viewer))
				rows.add(0, show(w, viewer));
		return J.ok().page("PlayerShow", rows, r.i("count"));
	}

	private Object submit(Req r) {
		State.User u = user(r, "userId");
		String content = r.s("content").trim(), img = s.upload("playerShow", r.s("img"));
		if (u == null)
			return J.fail("请先登录");
		if (img == null)
			return J.fail("请选择秀单图片");
		if (content.isEmpty() || content.length() > 140)
			return J.fail("请填写内容");
		State.Show w = new State.Show();
		w.showId = s.id();
		w.userId = u.userId;
		w.content = content;
		w.img = img;
		w.datetime = s.nowText();
		s.shows.add(w);
		return J.ok().info("发布成功");
	}

	private State.Show find(String showId) {
		for (State.Show w : s.shows)
			if (w.showId.equals(showId))
				return w;
		return null;
	}

	private Object delete(Req r) {
		State.Show w = find(r.s("showId"));
		if (w == null)
			return J.fail("秀不存在");
		if (!w.userId.equals(r.s("userId")))
			return J.fail("只能删除自己的秀");
		s.shows.remove(w);
		return J.ok().info("删除成功");
	}

	/** The likers, newest first. */
	private Object praisers(Req r) {
		State.Show w = find(r.s("showId"));
		List<J> rows = new ArrayList<>();
		if (w != null)
			for (Map.Entry<String, String> e : w.praises.entrySet())
				rows.add(0, person(e.getKey()).put("datetime", e.getValue()));
		return J.ok().page("PraiseUsers", rows, r.i("count"));
	}

	/** The comments, newest first. */
	private Object comments(Req r) {
		State.Show w = find(r.s("showId"));
		List<J> rows = new ArrayList<>();
		if (w != null)
			for (String[] c : w.comments)
				rows.add(0, person(c[0]).put("content", c[1]).put("datetime", c[2]));
		return J.ok().page("Comment", rows, r.i("count"));
	}

	private J person(String userId) {
		State.User u = s.user(userId);
		return new J().put("userId", userId).put("nickName", u.nickName).put("headImg", u.headImg);
	}

	/** commentType "1" likes the show (once per user); any other type comments with content. */
	private Object submitComment(Req r) {
		State.User u = user(r, "userId");
		State.Show w = find(r.s("showId"));
		String content = r.s("content").trim();
		if (u == null)
			return J.fail("请先登录");
		if (w == null)
			return J.fail("秀不存在");
		if (r.s("commentType").equals(PRAISE)) {
			if (w.praises.containsKey(u.userId))
				return J.fail("您已经赞过了");
			w.praises.put(u.userId, s.nowText());
			return J.ok().info("点赞成功");
		}
		if (content.isEmpty())
			return J.fail("请填写评论内容");
		w.comments.add(new String[] { u.userId, content, s.nowText() });
		return J.ok().info("评论成功");
	}

	/** The reason (with its note) is required; showId is a show, or a user reported from chat. */
	private Object report(Req r) {
		State.User u = user(r, "userId");
		String content = r.s("content").trim(), target = r.s("showId");
		if (u == null)
			return J.fail("请先登录");
		if (content.isEmpty())
			return J.fail("请选择举报原因");
		if (find(target) == null && s.user(target) == null)
			return J.fail("举报对象不存在");
		s.reports.add(new String[] { u.userId, target, content, s.nowText() });
		return J.ok().info("举报成功");
	}
}
