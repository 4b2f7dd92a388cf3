package stubserver;

import java.io.FilterReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.Strictness;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

/**
 * Part of the stand-in for the app's backend: the chat socket's transport. The app writes JSON
 * objects back to back with no delimiter, so they are decoded incrementally (NUL bytes skipped).
 * Frames to the app are flat JSON objects in one write, ASCII only, with braces inside strings
 * escaped, since the app cuts frames from the first '{' to the first '}' of each read.
 */
final class ChatSocket {
	/** One connection; uid and the names are set by its login frame. */
	final class Client {
		final Socket socket;
		String uid, nickname = "", img = "";
		boolean inRoom;

		Client(Socket socket) {
			this.socket = socket;
		}

		void send(Map<String, String> frame) {
			try {
				OutputStream out = socket.getOutputStream();
				synchronized (this) {
					out.write(flat(frame).getBytes(StandardCharsets.US_ASCII));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			clients.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}

	final List<Client> clients = new CopyOnWriteArrayList<>();
	private final Object lock;
	private final ChatOps room;
	private ServerSocket server;

	ChatSocket(Object lock, ChatOps room) {
		this.lock = lock;
		this.room = room;
	}

	void start(String host, int port) throws IOException {
		server = new ServerSocket();
		server.bind(new InetSocketAddress(host, port));
		daemon(() -> {
			while (!server.isClosed())
				try {
					Client c = new Client(server.accept());
					clients.add(c);
					daemon(() -> serve(c));
				} catch (IOException e) {
					// closed by stop()
				}
		});
	}

	void stop() throws IOException {
		if (server != null)
			server.close();
		closeAll();
	}

	void closeAll() {
		for (Client c : clients)
			c.close();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver-chat");
		t.setDaemon(true);
		t.start();
	}

	private void serve(Client c) {
		try (JsonReader in = new JsonReader(new NoNul(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8)))) {
			in.setStrictness(Strictness.LENIENT);
			while (in.peek() != JsonToken.END_DOCUMENT) {
				JsonElement e = JsonParser.parseReader(in);
				if (!e.isJsonObject())
					continue;
				Map<String, String> frame = new LinkedHashMap<>();
				for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet())
					if (kv.getValue().isJsonPrimitive())
						frame.put(kv.getKey(), kv.getValue().getAsString());
				synchronized (lock) {
					room.onFrame(c, frame);
				}
			}
		} catch (IOException | RuntimeException e) {
			// the app went away or sent garbage: drop the connection
		} finally {
			c.close();
		}
	}

	/** A flat JSON object with only printable ASCII (and no braces) inside its strings. */
	static String flat(Map<String, String> frame) {
		StringBuilder b = new StringBuilder("{");
		for (Map.Entry<String, String> e : frame.entrySet()) {
			if (b.length() > 1)
				b.append(',');
			quote(b, e.getKey()).append(':');
			quote(b, e.getValue() == null ? "" : e.getValue());
		}
		return b.append('}').toString();
	}

	private static StringBuilder quote(StringBuilder b, String s) {
		b.append('"');
		for (char ch : s.toCharArray())
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20 || ch > 0x7e || ch == '{' || ch == '}')
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		return b.append('"');
	}

	/** Drops NUL characters (an urgent byte that shows up inline). */
	private static final class NoNul extends FilterReader {
		NoNul(Reader in) {
			super(in);
		}

		@Override
		public int read(char[] buf, int off, int len) throws IOException {
			if (len == 0)
				return 0;
			int n;
			do {
				n = in.read(buf, off, len);
				int k = off;
				for (int i = off; i < off + Math.max(n, 0); i++)
					if (buf[i] != 0)
						buf[k++] = buf[i];
				if (n > 0)
					n = k - off;
			} while (n == 0);
			return n;
		}
	}
}
