package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the app's backend server, which cannot be had here. It serves the ops the app's
 * InfoManager sends (GET /Default.aspx?op=..., the password ops as POSTs with a form body),
 * uploads (POST /upload.aspx?dir=...) and the uploaded files, the shops' pages the create flow
 * prices, the logistics lookup (GET /rest/) and the chat socket, all from in-memory state with
 * the backend's rules. The public methods below the lifecycle are operator hooks for tests and
 * runs; the app has no op for them.
 */
public class StubServer {
	static final String[] UPLOAD_DIRS = { "chatImg", "orderImg", "userHead", "playerShow" };

	private record Form(String[] keys, Function<Req, Object> handler) {
	}

	private final Map<String, List<Form>> ops = new HashMap<>();
	final ProjectOps projects = new ProjectOps();
	private final OrderOps orders = new OrderOps();
	private final MoneyOps money = new MoneyOps();
	final ChatOps chat = new ChatOps();
	private final List<Ops> areas = List.of(new AccountOps(), projects, new SocialOps(), orders, money, new ShowOps(), chat);
	private final ChatSocket chatSocket = new ChatSocket(this, chat);
	private HttpServer http;
	private ExecutorService pool;
	State state;

	public StubServer() {
		chat.socket = chatSocket;
		for (Ops o : areas) {
			o.srv = this;
			o.register();
		}
	}

	void on(String op, String[] keys, Function<Req, Object> h) {
		List<Form> forms = ops.computeIfAbsent(op, k -> new ArrayList<>());
		forms.add(new Form(keys, h));
		forms.sort(Comparator.comparingInt((Form f) -> -f.keys.length));
	}

	public synchronized void start(String host, int httpPort, int chatPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 50);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		try {
			chatSocket.start(host, chatPort);
		} catch (IOException e) {
			http.stop(0);
			pool.shutdownNow();
			throw e;
		}
		setState(new State("http://" + host + ":" + httpPort + "/"));
		http.start();
	}

	public synchronized void stop() {
		try {
			chatSocket.stop();
		} catch (IOException e) {
			// closing anyway
		}
		if (http != null)
			http.stop(0);
		if (pool != null)
			pool.shutdownNow();
		http = null;
	}

	/** Forgets all data (tests start each case from an empty backend). */
	public synchronized void reset() {
		chatSocket.closeAll();
		setState(new State(state.base));
	}

	private void setState(State st) {
		state = st;
		for (Ops o : areas)
			o.state = st;
	}

	public static void main(String[] args) throws IOException {
		String host = System.getProperty("shicai.host", "127.0.0.1");
		StubServer s = new StubServer();
		s.start(host, 1601, 8885);
		System.out.println("stand-in backend on http://" + host + ":1601/ : Default.aspx?op=" + s.ops.keySet());
		System.out.println("  upload.aspx?dir=" + String.join("|", UPLOAD_DIRS) + ", shops at /shop/<platform>/, logistics at /rest/");
		System.out.println("  chat socket on " + host + ":8885");
	}

	// ---- operator hooks (tests and runs only) ----

	/** The "SMS" stand-in: the code sent to phone and not yet passed, or null. */
	public synchronized String smsCode(String phone) {
		State.Code c = state.codes.get(phone);
		return c == null ? null : c.code();
	}

	/** Offers a newer app version (the app then asks to update). */
	public synchronized void setVersion(String version) {
		state.version = version;
	}

	/** Makes the home banner's share open the share web page (true) or the share popup (false). */
	public synchronized void setShareWeb(boolean web) {
		state.isShareWeb = web ? "1" : "0";
	}

	/** The push client id the app registered for a user ("" after logout). */
	public synchronized String pushId(String userId) {
		return state.user(userId).uDid;
	}

	/** Moves the server's clock forward (code expiry, draws, project deadlines). */
	public synchronized void advanceClock(long millis) {
		state.clockOffset += millis;
	}

	/** Credits yuan to a user's account (0 零钱, 1 红利, 2 体验金), with its income row. */
	public synchronized void credit(String userId, int account, double yuan) {
		state.change(state.user(userId), account, Math.round(yuan * 100), "充值");
	}

	/** The payment gateway's notify for the user's latest pending getSign/wxGetSign payment. */
	public synchronized boolean markPaid(String userId) {
		return projects.markPaid(userId);
	}

	/** Settles the user's oldest pending withdrawal as transferred, or as failed (refunded) for the reason des. */
	public synchronized boolean settleWithdrawal(String userId, boolean transferred, String des) {
		return money.settle(userId, transferred, des);
	}

	/** Chat notices to everyone in the room (the newest three are replayed on entry). */
	public synchronized void sysTxt(String text) {
		chat.sysTxt(text);
	}

	public synchronized void sysImg(String imageUrl, String targetUrl) {
		chat.sysImg(imageUrl, targetUrl);
	}

	/** An operator's red packet of total yuan in count random shares; returns its id (null if refused). */
	public synchronized String sysMoney(double total, int count, String msg) {
		return chat.sysMoney(Math.round(total * 100), count, msg);
	}

	/** Gags (true) or ungags a user in the chat room. */
	public synchronized void gag(String userId, boolean gagged) {
		chat.gag(userId, gagged);
	}

	/** The HTTP request lines received since the last reset, "METHOD /path?query" (the access log). */
	public synchronized List<String> requests() {
		return new ArrayList<>(state.requests);
	}

	/** How many heartbeat frames the user's chat connections have sent. */
	public synchronized int heartbeats(String userId) {
		return state.heartbeats.getOrDefault(userId, 0);
	}

	/** Closes every chat connection without a frame, as the server does when it restarts. */
	public synchronized void dropChat() {
		chatSocket.closeAll();
	}

	/** Puts a user out of the chat room. */
	public synchronized void kick(String userId) {
		chat.kick(userId);
	}

	/** The reports received, each "reporter>show or user id:reason". */
	public synchronized List<String> reports() {
		List<String> list = new ArrayList<>();
		for (String[] r : state.reports)
			list.add(r[0] + ">" + r[2] + ":" + r[1]);
		return list;
	}

	/** Prices a submitted shop order (state 0 → 1). */
	public synchronized boolean priceOrder(String oId, double goods, double postage) {
		return orders.price(oId, Math.round(goods * 100), Math.round(postage * 100));
	}

	/** Ships a paid shop order (2 → 4): carrier code (e.g. "shunfeng"), waybill number, tracking events oldest first. */
	public synchronized boolean shipOrder(String oId, String carrier, String waybill, String... events) {
		return orders.ship(oId, carrier, waybill, events);
	}

	/** Makes the courier service's lookup fail with reason, its answer then carrying no data list (null: it works again). */
	public synchronized void failLogistics(String reason) {
		state.logisticsError = reason;
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getRawPath();
			String q = ex.getRequestURI().getRawQuery();
			q = q == null ? "" : q;
			synchronized (this) {
				state.requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (q.isEmpty() ? "" : "?" + q));
			}
			if (path.equals("/Default.aspx")) {
				Object reply = dispatch(q, form(ex));
				if (reply == null)
					send(ex, 404, "text/plain", "unknown op".getBytes());
				else
					send(ex, 200, reply instanceof Json ? "application/json; charset=utf-8" : "text/plain; charset=utf-8",
							reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/rest/")) {
				Map<String, String> p = Req.parse(q, new String[] { "key", "order", "id", "ord", "show" });
				String body;
				synchronized (this) {
					body = p == null ? null : orders.logistics(new Req(p, 5)).toString();
				}
				send(ex, p == null ? 404 : 200, "application/json; charset=utf-8", body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/upload.aspx") && ex.getRequestMethod().equals("POST")) {
				upload(ex, Req.decode(q.replaceFirst("^dir=", ""), false));
			} else if (path.startsWith("/shop/")) {
				shopPage(ex, path);
			} else if (path.startsWith("/art/")) {
				send(ex, 200, "image/png", art(path));
			} else {
				byte[] f;
				synchronized (this) {
					f = state.files.get(Req.decode(path.substring(1), false));
				}
				send(ex, f == null ? 404 : 200, contentType(path), f == null ? new byte[0] : f);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	/** The fields of a POST's form-encoded body (none for a GET), as an ASP.NET page reads Request.Form. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<>();
		if (ex.getRequestMethod().equals("POST"))
			try (InputStream in = ex.getRequestBody()) {
				for (String kv : new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0)
						m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
								URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		return m;
	}

	/** posted: the form fields, read along with the query's (the backend reads Request[key]). */
	private synchronized Object dispatch(String q, Map<String, String> posted) {
		int amp = q.indexOf('&');
		String op = q.startsWith("op=") ? q.substring(3, amp < 0 ? q.length() : amp) : "";
		for (Form f : ops.getOrDefault(op, List.of())) {
			Map<String, String> p = Req.parse(q, f.keys, posted);
			if (p != null) {
				for (Ops o : areas)
					o.tick();
				return f.handler.apply(new Req(p, f.keys.length));
			}
		}
		return null;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
	}

	private static String contentType(String path) {
		return path.endsWith(".png") ? "image/png" : path.matches("(?i).*\\.jpe?g") ? "image/jpeg"
				: path.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	/** multipart/form-data with any part name: every file part is stored as dir/basename. */
	private void upload(HttpExchange ex, String dir) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (!List.of(UPLOAD_DIRS).contains(dir) || b < 0) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		String boundary = "--" + type.substring(b + 9).replaceAll("^\"|\"?(;.*)?$", "");
		String body;
		try (InputStream in = ex.getRequestBody()) {
			body = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
		}
		int stored = 0;
		for (int at = body.indexOf(boundary); at >= 0;) {
			int next = body.indexOf(boundary, at + boundary.length());
			if (next < 0)
				break;
			String part = body.substring(at + boundary.length(), next);
			int head = part.indexOf("\r\n\r\n");
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
			if (head >= 0 && m.find() && m.start() < head) {
				String name = m.group(1).replaceAll(".*[/\\\\]", "");
				byte[] data = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
				if (!name.isEmpty())
					synchronized (this) {
						state.files.put(dir + "/" + new String(name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), data);
						stored++;
					}
			}
			at = next;
		}
		send(ex, stored > 0 ? 200 : 400, "application/json", (stored > 0 ? "{\"isSuccess\":\"1\"}" : "").getBytes());
	}

	/** The shops behind the platforms' url: a list page per platform and a page per good. */
	private void shopPage(HttpExchange ex, String path) throws IOException {
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		String[] seg = path.split("/");
		String platform = seg.length > 2 ? seg[2] : "";
		int good = state.goodsOf(path);
		if (good >= 0) {
			String[] g = State.GOODS[good];
			h.append(g[1]).append("</title></head><body><h1>").append(g[1]).append("</h1><img src=\"")
					.append(state.art("goods" + good)).append("\"><p>价格：￥").append(g[2]).append("</p>");
		} else {
			h.append(platform).append("</title></head><body><ul>");
			for (int i = 0; i < State.GOODS.length; i++)
				if (State.GOODS[i][0].equals(platform))
					h.append("<li><a href=\"").append(state.goodsUrl(i)).append("\">").append(State.GOODS[i][1])
							.append(" ￥").append(State.GOODS[i][2]).append("</a></li>");
			h.append("</ul>");
		}
		send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The URL-encoded address of a platform's shop (the app URL-decodes Platform.url). */
	String shopUrl(String platform) {
		return URLEncoder.encode(state.base + "shop/" + platform + "/", StandardCharsets.UTF_8);
	}

	/** Placeholder art: one solid square, its colour from the name. */
	private static byte[] art(String path) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
