/*
 * Checks XListView's pull-to-refresh and load-more footer on their own. A listener counts
 * onRefresh and onLoadMore calls, touch events simulate a drag, and clicks on the footer ask for
 * more. Each callback fires once and then stays blocked until stopRefresh or stopLoadMore re-arms
 * it.
 */
package com.raldetra.shicai.view.xlistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.raldetra.shicai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	private XListView list;
	private int refreshes, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new XListView(activity, null);
		// 和 AwardInfoActivity 一样, 先开加载更多再 setAdapter
		list.setPullLoadEnable(true);
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		// Attaching the list lets it measure its header, which decides whether a 40 or 400 pixel
		// pull passes it; idle runs the posted layout.
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pullDown(int distance) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Moves in 20-pixel steps from y=10, all with the same timestamp, so the list sees a
		// continuous drag.
		for (int y = 10; y <= 10 + distance; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullPastTheHeaderRefreshesOnceUntilStopped() {
		pullDown(40); // 没拉过整个头部
		assertEquals(0, refreshes);
		pullDown(400);
		pullDown(400); // 刷新中再拉不重复回调
		assertEquals(1, refreshes);
		list.stopRefresh();
		pullDown(400);
		assertEquals(2, refreshes);
	}

	@Test
	public void footerLoadsOneAtATimeUntilStopped() {
		// The footer is the parent of the load_more view; clicking it asks for the next page.
		View footer = (View) list.findViewById(R.id.load_more).getParent();
		footer.performClick();
		footer.performClick();
		assertEquals(1, loads);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
	}
}
