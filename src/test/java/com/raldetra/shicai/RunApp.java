/*
 * Drives the app from launch under Robolectric. It seeds the stub server with a user and a
 * project, builds StartActivity, moves the guide pager to its last page and clicks its pages. It
 * then follows each started intent by building the next activity by hand. After the usage guide
 * has been tapped through, it idles until the main screen's texts include the project's price,
 * prints those texts, and renders the decor view into a PNG under target.
 */
package com.raldetra.shicai;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldetra.shicai.main.StartActivity;

/**
 * Runs the app as its users start it (not part of the test suite): the server stand-in with one
 * project in it, the launcher activity, the first-run guides, then the main screen, whose texts
 * are printed and whose picture goes to target/main-screen.png.
 * mvn -q -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends ServerTestBase {

	@Test
	public void run() throws Exception {
		// The main screen is later awaited until it shows this project's price.
		project(newUser("13800000000"), "4");

		Activity a = open(Robolectric.buildActivity(StartActivity.class).setup().get());
		ViewPager pager = (ViewPager) a.findViewById(R.id.vpg_guide);
		pager.setCurrentItem(3, false);
		// Pager pages are built when layout runs on the looper, so at least one must exist before
		// any is clicked.
		idleUntil(() -> pager.getChildCount() > 0, 1000);
		// Clicks every attached page, which reaches whichever page view starts the next activity,
		// whatever its child index.
		for (int i = 0; i < pager.getChildCount(); i++)
			pager.getChildAt(i).performClick();
		Activity main = open(a);
		Activity usage = open(main);
		for (int tap = 0; tap < 4; tap++)
			usage.findViewById(R.id.layout_guide).performClick();
		// Main screen data comes from server replies delivered through the looper, so this polls
		// with a 10 s limit.
		idleUntil(() -> texts(main.getWindow().getDecorView(), new StringBuilder()).toString().contains("￥88"), 10000);
		System.out.println("Main screen shows:" + texts(main.getWindow().getDecorView(), new StringBuilder()));
		View root = main.getWindow().getDecorView();
		// Needs the decor view already laid out; NATIVE graphics mode is what makes draw produce
		// real pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/main-screen.png");
	}

	/** Starts the screen that from started, and says so. */
	private static Activity open(Activity from) {
		// Runs pending main-looper work first, so that a startActivity posted by a click has
		// already happened.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivity also removes the intent, so each call to open consumes one start.
		Intent next = shadowOf(from).getNextStartedActivity();
		System.out.println(from.getClass().getSimpleName() + " opens " + next.getComponent().getShortClassName());
		try {
			// The intent is passed on, so the new activity sees the extras set by the previous
			// one.
			return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts of the shown text views, in screen order. */
	private static StringBuilder texts(View v, StringBuilder out) {
		// Views that are not VISIBLE are skipped together with their subtrees.
		if (v.getVisibility() != View.VISIBLE)
			return out;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append(" | ").append(((TextView) v).getText());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}
}
