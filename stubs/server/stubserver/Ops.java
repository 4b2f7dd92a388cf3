package stubserver;

import java.util.function.Function;

/**
 * Part of the stand-in for the app's backend: one area of ops. Each area registers its ops with
 * the parameter names in the order the app's InfoManager sends them, and works on the shared
 * state (replaced on reset). All handlers run under the server's lock.
 */
abstract class Ops {
	StubServer srv;
	State state;

	abstract void register();

	/** keys: space-separated, as in InfoManager; a trailing '+' marks a URLEncoder-encoded value. */
	void on(String op, String keys, Function<Req, Object> h) {
		srv.on(op, keys.isEmpty() ? new String[0] : keys.split(" "), h);
	}

	/** Lazy time-driven rules, run before every request. */
	void tick() {
	}

	State.User user(Req r, String key) {
		return state.user(r.get(key));
	}
}
