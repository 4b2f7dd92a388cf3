package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend: the chat room and its red packets. Room frames come
 * from the chat socket: login is answered with one frame, txt/sound/money/srowdfunding go to
 * everyone in the room, img to the others (the sender shows its own), and a take notice to the
 * taker and the packet's sender. Red packets are paid from a balance and split fixed or at
 * random; each user grabs once and the share lands in 红利; what is left at expiry goes back.
 */
final class ChatOps extends Ops {
	/** The frame keys the app reads (MessageBase). */
	static final List<String> KEYS = List.of("mtype", "userid", "nickname", "img", "content", "datetime", "id", "msg", "time",
			"tag", "maxscore", "price", "probability", "dream");
	static final long PACKET_LIFE = 24 * 3600_000L;
	ChatSocket socket;

	@Override
	void register() {
		on("createMoneyPacket", "id userId type msg perPrice count scoreType", this::create);
		on("checkMoneyPacket", "mId userId", this::check);
		on("getMoneyPacket", "mId userId", this::grab);
		on("offlineMsg", "count", this::history);
	}

	@Override
	void tick() {
		for (State.Packet p : state.packets.values())
			if (state.now() >= p.expireAt && !p.left.isEmpty()) {
				State.User from = state.user(p.senderId);
				if (from != null)
					state.change(from, p.account, p.left.stream().mapToLong(Long::longValue).sum(), "红包过期退款");
				p.left.clear();
			}
	}

	// ---- the room ----

	void onFrame(ChatSocket.Client c, Map<String, String> f) {
		String type = f.getOrDefault("mtype", "");
		if (type.equals("login"))
			login(c, f);
		else if (c.uid == null)
			return;
		else if (type.equals("heart"))
			state.heartbeats.merge(c.uid, 1, Integer::sum);
		else if (type.equals("success"))
			enter(c);
		else if (type.equals("loginout"))
			c.close();
		else if (List.of("txt", "img", "sound", "money", "srowdfunding").contains(type))
			relay(c, type, f);
	}

	private Map<String, String> frame(String mtype, String uid, String nickname, String img, String content) {
		Map<String, String> f = new LinkedHashMap<>();
		f.put("mtype", mtype);
		f.put("userid", uid);
		f.put("nickname", nickname);
		f.put("img", img);
		f.put("content", content);
		f.put("datetime", state.nowText());
		return f;
	}

	private Map<String, String> system(String mtype, String content) {
		return frame(mtype, "0", "系统", "", content);
	}

	/** The identity is the server's record of the user; an older connection of the same user is closed. */
	private void login(ChatSocket.Client c, Map<String, String> f) {
		String uid = f.getOrDefault("userid", "");
		if (uid.isEmpty())
			return;
		State.User u = state.user(uid);
		c.uid = uid;
		c.nickname = u != null ? u.nickName : f.getOrDefault("nickname", "");
		c.img = u != null ? u.headImg : f.getOrDefault("img", "");
		signOut(uid, c, "您的账号已在别处登录");
		c.send(frame("login", uid, c.nickname, c.img, "success"));
	}

	/** In the room: the newest three notices, and the gag if the user is gagged. */
	private void enter(ChatSocket.Client c) {
		c.inRoom = true;
		for (Map<String, String> n : state.notices.subList(Math.max(0, state.notices.size() - 3), state.notices.size()))
			c.send(n);
		if (state.gagged.contains(c.uid))
			c.send(system("sys_gag", "您已被禁言"));
	}

	private void relay(ChatSocket.Client c, String type, Map<String, String> f) {
		if (state.gagged.contains(c.uid))
			return;
		Map<String, String> out = new LinkedHashMap<>();
		for (String k : KEYS)
			if (f.containsKey(k))
				out.put(k, f.get(k));
		out.put("userid", c.uid);
		out.put("nickname", c.nickname);
		out.put("img", c.img);
		out.putIfAbsent("content", "");
		if (out.getOrDefault("datetime", "").isEmpty())
			out.put("datetime", state.nowText());
		if (type.equals("img") || type.equals("sound")) {
			String url = state.upload("chatImg", out.get("content").replaceAll(".*/", ""));
			if (url == null)
				return;
			out.put("content", url);
		} else if (type.equals("money")) {
			State.Packet p = state.packets.get(out.getOrDefault("id", ""));
			if (p == null || !p.senderId.equals(c.uid))
				return;
			out.put("msg", p.msg);
		} else if (type.equals("srowdfunding") && !state.projects.containsKey(out.get("content"))) {
			return;
		}
		state.history.add(out);
		for (ChatSocket.Client to : socket.clients)
			if (to.inRoom && !(type.equals("img") && to == c))
				to.send(out);
	}

	/** "packetId,senderUid,senderNickname,0|1" to the taker and the sender. */
	private void takeNotice(State.Packet p, State.User taker) {
		State.User from = state.user(p.senderId);
		String sender = from == null ? "系统" : from.nickName.replace(",", "，");
		Map<String, String> f = frame("take", taker.userId, taker.nickName, taker.headImg,
				p.id + "," + p.senderId + "," + sender + "," + (p.left.isEmpty() ? "1" : "0"));
		for (ChatSocket.Client to : socket.clients)
			if (to.inRoom && (taker.userId.equals(to.uid) || p.senderId.equals(to.uid)))
				to.send(f);
	}

	void notice(Map<String, String> n) {
		state.notices.add(n);
		for (ChatSocket.Client to : socket.clients)
			if (to.inRoom)
				to.send(n);
	}

	void sysTxt(String text) {
		notice(system("sys_txt", text));
	}

	void sysImg(String imageUrl, String targetUrl) {
		Map<String, String> n = system("sys_img", imageUrl);
		n.put("targetUrl", targetUrl);
		notice(n);
	}

	/** An operator's red packet (no sender account), split at random, announced as sys_money. */
	String sysMoney(long total, int count, String msg) {
		State.Packet p = packet(state.id(), "0", "1", msg, total, count, 1);
		if (p == null)
			return null;
		Map<String, String> n = system("sys_money", msg);
		n.put("id", p.id);
		n.put("msg", msg);
		notice(n);
		return p.id;
	}

	void gag(String userId, boolean on) {
		if (on ? state.gagged.add(userId) : state.gagged.remove(userId))
			for (ChatSocket.Client c : socket.clients)
				if (userId.equals(c.uid) && c.inRoom)
					c.send(system(on ? "sys_gag" : "sys_gag_no", on ? "您已被禁言" : "您已被解除禁言"));
	}

	void kick(String userId) {
		signOut(userId, null, "您已被移出聊天室");
	}

	/** Sends why to each of the user's connections but keep, and closes them. */
	private void signOut(String userId, ChatSocket.Client keep, String why) {
		for (ChatSocket.Client c : socket.clients)
			if (c != keep && userId.equals(c.uid)) {
				c.send(system("sys_loginout", why));
				c.close();
			}
	}

	// ---- red packets and history over HTTP ----

	private boolean invalid(String id, long total, int count) {
		return id.isEmpty() || state.packets.containsKey(id) || count < 1 || count > 100 || total < count || total > 500_000;
	}

	/** A packet of total cents in count shares: type "0" equal (within a cent), "1" at random, each ≥ 0.01. */
	private State.Packet packet(String id, String senderId, String type, String msg, long total, int count, int account) {
		if (invalid(id, total, count))
			return null;
		State.Packet p = new State.Packet();
		p.id = id;
		p.senderId = senderId;
		p.msg = msg.isEmpty() ? "恭喜发财，大吉大利！" : msg;
		p.total = total;
		p.count = count;
		p.account = account;
		p.expireAt = state.now() + PACKET_LIFE;
		List<Long> cuts = new ArrayList<>(List.of(0L, total - count));
		for (int i = 1; i < count; i++)
			cuts.add(type.equals("1") ? (long) (state.random.nextDouble() * (total - count + 1)) : (total - count) * i / count);
		Collections.sort(cuts);
		for (int i = 0; i < count; i++)
			p.left.add(1 + cuts.get(i + 1) - cuts.get(i));
		state.packets.put(id, p);
		return p;
	}

	Object create(Req r) {
		State.User u = user(r, "userId");
		long total = r.cents("perPrice");
		int count = r.getInt("count");
		if (u == null)
			return Json.fail("请先登录");
		if (invalid(r.get("id"), total, count))
			return Json.fail("红包金额或个数有误");
		int account = r.get("scoreType").equals("1") ? 1 : 0;
		if (state.charge(u, total, r.get("scoreType"), false, "发红包") == null)
			return Json.fail("余额不足").put("errType", "1");
		packet(r.get("id"), u.userId, r.get("type"), r.get("msg"), total, count, account);
		return Json.ok().info("红包已发出").putAll(State.balances(u));
	}

	/** state "1": already taken by the user; "0": shares left; "2": none left or expired. */
	private Object check(Req r) {
		State.Packet p = state.packets.get(r.get("mId"));
		if (p == null)
			return Json.fail("红包不存在");
		boolean took = p.takers.stream().anyMatch(t -> t[0].equals(r.get("userId")));
		return Json.ok().put("state", took ? "1" : p.left.isEmpty() ? "2" : "0");
	}

	/** The first grab takes a share into 红利; a repeat shows that share again; "0" when none is left. */
	private Object grab(Req r) {
		State.Packet p = state.packets.get(r.get("mId"));
		State.User u = user(r, "userId");
		String[] mine = null;
		if (p != null && u != null) {
			for (String[] t : p.takers)
				if (t[0].equals(u.userId))
					mine = t;
			if (mine == null && !p.left.isEmpty()) {
				long share = p.left.remove(0);
				state.change(u, 1, share, "抢红包");
				p.takers.add(mine = new String[] { u.userId, String.valueOf(share), state.nowText() });
				takeNotice(p, u);
			}
		}
		State.User from = p == null ? null : state.user(p.senderId);
		List<Json> takers = new ArrayList<>();
		long taken = 0;
		for (String[] t : p == null ? List.<String[]> of() : p.takers) {
			taken += Long.parseLong(t[1]);
			takers.add(State.person(state.user(t[0])).put("getprice", State.money(Long.parseLong(t[1]))).put("datetime", t[2]));
		}
		return new Json().put("isSuccess", mine == null ? "0" : "1")
				.putAll(u == null ? new Json().put("score", "0.00").put("bonusScore", "0.00").put("prizeScore", "0.00") : State.balances(u))
				.put("headImg", from == null ? "" : from.headImg).put("nickName", from == null ? "系统" : from.nickName)
				.put("tittle", p == null ? "" : p.msg).put("price", mine == null ? "0" : State.money(Long.parseLong(mine[1])))
				.put("userSumMoney", State.money(taken)).put("sumPrice", State.money(p == null ? 0 : p.total))
				.put("count", p == null ? 0 : p.count).put("userCount", takers.size()).put("userList", takers);
	}

	/** The room's history page just older than the count newest rows the app holds, oldest first. */
	private Object history(Req r) {
		int n = state.history.size(), end = Math.max(0, n - Math.max(0, r.getInt("count")));
		List<Map<String, String>> page = state.history.subList(Math.max(0, end - Json.PAGE), end);
		return Json.ok().put("OfflineMsg", page).put("hasData", page.isEmpty() ? "0" : "1");
	}
}
