package com.raldetra.shicai;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.junit.Before;

import android.os.Looper;

import com.loopj.android.http.TextHttpResponseHandler;

import stubserver.StubServer;

/**
 * Base of the tests that run the app's code against the server stand-in: one stand-in per JVM on
 * the app's own address (127.0.0.1, ports 1601 and 8885), emptied before each test.
 */
public abstract class ServerTestBase {
	/** Stops the stand-in of an earlier Robolectric sandbox (another class loader) before a new one binds. */
	private static final String STOP_KEY = "stubserver.stop";
	protected static StubServer server;

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			Object earlier = System.getProperties().get(STOP_KEY);
			if (earlier instanceof Runnable)
				((Runnable) earlier).run();
			server = new StubServer();
			server.start("127.0.0.1", 1601, 8885);
			System.getProperties().put(STOP_KEY, (Runnable) server::stop);
		}
		server.reset();
	}

	/** loopj posts its results to the main looper: idle it until done (about 10 s at most). */
	protected static void idleUntil(BooleanSupplier done, long timeoutMillis) {
		for (long waited = 0; !done.getAsBoolean(); waited += 20) {
			if (waited > timeoutMillis)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs one InfoManager call and returns the reply body ("failure <status>" on failure). */
	protected static String call(Consumer<TextHttpResponseHandler> request) {
		String[] reply = new String[1];
		request.accept(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				reply[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable error) {
				reply[0] = "failure " + status;
			}
		});
		idleUntil(() -> reply[0] != null, 10000);
		return reply[0];
	}
}
