/*
 * Gives each test a running StubServer on NetConf.HOST and an InfoManager to call it with. It also
 * has helpers that turn the app's asynchronous replies and UI effects into synchronous steps.
 * Every helper that waits uses idleUntil, which alternates short sleeps with draining the main
 * looper, where loopj delivers its callbacks. startServer must run before each test: it reuses
 * this sandbox's server, replaces one left by another sandbox, and resets the data. signUp,
 * newUser, login and project build state through the same requests the app makes.
 */
package com.raldetra.shicai;

import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;

import javax.imageio.ImageIO;

import org.apache.http.Header;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import stubserver.StubServer;

/**
 * Base of the tests that run the app's code against the server stand-in: one stand-in per JVM on
 * the app's own address (NetConf.HOST, ports 1601 and 8885), emptied before each test.
 */
public abstract class ServerTestBase {
	/** Stops the stand-in of an earlier Robolectric sandbox (another class loader) before a new one binds. */
	private static final String STOP_KEY = "stubserver.stop";
	/**
	 * Static per class loader, so each Robolectric sandbox sees its own copy.
	 */
	protected static StubServer server;
	/** This sandbox's entry under STOP_KEY: another there means its stand-in was stopped for another sandbox's. */
	private static Runnable stop;
	/**
	 * Created new for each test instance; requests go through the app's own InfoManager.
	 */
	protected final InfoManager manager = new InfoManager();
	protected final Gson gson = new Gson();

	@Before
	public void startServer() throws IOException {
		// Starts a server when this sandbox has none yet, or when the property holds another
		// sandbox's stop action.
		if (server == null || System.getProperties().get(STOP_KEY) != stop) {
			Object earlier = System.getProperties().get(STOP_KEY);
			// System properties are shared across class loaders, and this is how an older
			// sandbox's server gives up the ports.
			if (earlier instanceof Runnable)
				((Runnable) earlier).run();
			StubServer s = new StubServer();
			// Another test JVM on this machine may hold the ports for a while: wait for them.
			for (int tries = 0;; tries++)
				try {
					s.start(NetConf.HOST, 1601, 8885);
					break;
				} catch (BindException e) {
					// At most 1500 waits of 200 ms each, about five minutes, before the
					// BindException is rethrown.
					if (tries == 1500)
						throw e;
					sleep(200);
				}
			server = s;
			// The same Runnable object is stored here and in the property, so the identity check
			// above can tell whether the entry is still this sandbox's.
			stop = server::stop;
			System.getProperties().put(STOP_KEY, stop);
		}
		// Runs for a reused server too, so every test starts with the server emptied.
		server.reset();
	}

	/** loopj posts its results to the main looper: idle it until done (about 10 s at most). */
	protected static void idleUntil(BooleanSupplier done, long timeoutMillis) {
		// The condition is checked before each wait, so one already true returns at once. The
		// throw comes on the check after waited passes the limit: 10000 allows 501 sleeps of 20
		// ms.
		for (long waited = 0; !done.getAsBoolean(); waited += 20) {
			if (waited > timeoutMillis)
				throw new AssertionError("timed out");
			sleep(20);
			// Idling after each sleep lets callbacks posted from loopj's threads run before the
			// next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt becomes a test failure instead of a checked exception.
			throw new AssertionError(e);
		}
	}

	/** Runs one InfoManager call and returns the reply body ("failure <status>" on failure). */
	protected static String call(Consumer<TextHttpResponseHandler> request) {
		// A one-element array, so the anonymous handler can write the reply that the wait
		// condition reads.
		String[] reply = new String[1];
		request.accept(new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				reply[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable error) {
				// A failure still gives a non-null reply, so the wait ends instead of timing out.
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
		// The order matters: the code must be requested and then checked before reg succeeds.
		assertEquals("1", call(Base.class, h -> manager.getValidate(phone, h)).getIsSuccess());
		// Reads the code the server issued for this phone.
		String code = server.smsCode(phone);
		assertEquals("1", call(Base.class, h -> manager.checkValidate(phone, code, h)).getIsSuccess());
		return call(UserInfo.class, h -> manager.reg(phone, pwd, "", h));
	}

	/** A signed-up user's id. */
	protected String newUser(String phone) {
		return signUp(phone, "secret1").getUserId();
	}

	protected static SharedPreferencesUtil prefs() {
		return SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Sets the login state as LogInActivity's success stores it; returns uid. */
	protected static String loginAs(String uid) {
		prefs().setBoolean("islogin", true);
		prefs().setString("user_uid", uid);
		return uid;
	}

	/** A signed-up user, logged in. */
	protected String login(String phone) {
		return loginAs(newUser(phone));
	}

	/** uid's new open project for the stand-in shop's jd good (88 yuan) among people, paid from 100 credited; its id. */
	protected String project(String uid, String people) {
		server.credit(uid, 0, 100);
		call(h -> manager.creatSrowdFunding(uid, "1", "jd", people, "88", "0",
				URLEncoder.encode(NetConf.SERVER + "shop/jd/2.html"), "0", "0", "88.00", h));
		// Lists the user's projects and takes the first; on a server emptied before the test, a
		// single call leaves this project as the user's only one.
		return call(CrowdfundingInfo.class, h -> manager.mySrowdFunding("0", "desc", uid, "", h)).getSrowdFunding().get(0)
				.getcId();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A screen that shows the tab page f alone (MainActivity shows it among others). */
	protected static FragmentActivity host(Fragment f) {
		// A bare FragmentActivity taken through setup, into whose content view f is then added.
		FragmentActivity a = start(FragmentActivity.class, new Intent());
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		// Runs the commit now, so f's views exist when this returns.
		a.getSupportFragmentManager().executePendingTransactions();
		return a;
	}

	/** The activity that a starts, once started (server replies start many). */
	protected static Intent next(Activity a) {
		// Peeks first so that waiting does not consume the intent; get then removes it.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static void waitToast(String expected) {
		// Waits until the latest toast equals expected; earlier toasts with other text are passed
		// over.
		idleUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The toast that click leads to. */
	protected static String toastAfter(Runnable click) {
		// Clears earlier toasts, so a toast shown before the click is not taken as its result.
		ShadowToast.reset();
		click.run();
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Presses the positive button of the latest dialog. */
	protected static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Clicks the view under v that shows text (an ActionSheet's buttons); false if none does. */
	protected static boolean clickText(View v, String text) {
		// Searches depth-first: the first matching view in child order is clicked, and its
		// performClick result is returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (clickText(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	/** A small picture in file, as a camera or gallery leaves one. */
	protected static File png(File file) throws IOException {
		file.getParentFile().mkdirs();
		// Writes a 16 by 16 RGB PNG through ImageIO, after creating the parent directories.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The gallery answers a query for picked with path in its DATA column. */
	protected static void gallery(Activity a, android.net.Uri picked, String path) {
		// The cursor maps every column name to index 0, moveToFirst always succeeds and every
		// string read returns path, so any query for picked yields path.
		shadowOf(a.getContentResolver()).setCursor(picked, new org.robolectric.fakes.BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}
		});
	}
}
