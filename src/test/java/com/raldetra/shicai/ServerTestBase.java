package com.raldetra.shicai;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

import org.apache.http.Header;
import org.junit.Before;

import android.os.Looper;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfo;

import stubserver.StubServer;

/**
 * Base of the tests that run the app's code against the server stand-in: one stand-in per JVM on
 * the app's own address (NetConf.HOST, ports 1601 and 8885), emptied before each test.
 */
public abstract class ServerTestBase {
	/** Stops the stand-in of an earlier Robolectric sandbox (another class loader) before a new one binds. */
	private static final String STOP_KEY = "stubserver.stop";
	protected static StubServer server;
	protected final InfoManager manager = new InfoManager();
	protected final Gson gson = new Gson();

	@Before
	public void startServer() throws IOException {
		if (server == null) {
			Object earlier = System.getProperties().get(STOP_KEY);
			if (earlier instanceof Runnable)
				((Runnable) earlier).run();
			StubServer s = new StubServer();
			// Another test JVM on this machine may hold the ports for a while: wait for them.
			for (int tries = 0;; tries++)
				try {
					s.start(NetConf.HOST, 1601, 8885);
					break;
				} catch (BindException e) {
					if (tries == 1500)
						throw e;
					sleep(200);
				}
			server = s;
			System.getProperties().put(STOP_KEY, (Runnable) server::stop);
		}
		server.reset();
	}

	/** loopj posts its results to the main looper: idle it until done (about 10 s at most). */
	protected static void idleUntil(BooleanSupplier done, long timeoutMillis) {
		for (long waited = 0; !done.getAsBoolean(); waited += 20) {
			if (waited > timeoutMillis)
				throw new AssertionError("timed out");
			sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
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

	protected <T> T call(Class<T> type, Consumer<TextHttpResponseHandler> request) {
		return gson.fromJson(call(request), type);
	}

	/** Signs up through the app's calls: a code by "SMS", its check, then reg. */
	protected UserInfo signUp(String phone, String pwd) {
		assertEquals("1", call(Base.class, h -> manager.getValidate(phone, h)).getIsSuccess());
		String code = server.smsCode(phone);
		assertEquals("1", call(Base.class, h -> manager.checkValidate(phone, code, h)).getIsSuccess());
		return call(UserInfo.class, h -> manager.reg(phone, pwd, "", h));
	}

	/** A signed-up user's id. */
	protected String newUser(String phone) {
		return signUp(phone, "secret1").getUserId();
	}
}
