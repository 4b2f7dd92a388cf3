/*
 * Exercises ZSwipeItem inside MyEarningsActivity's list by sending synthetic touch events to the
 * ListView. A tap on a closed row must reach the OnItemClickListener. A leftward drag must leave
 * the surface shifted by the delete view's width. A tap on the exposed delete must close the row
 * and remove the item on the server. Positions are in list coordinates, and settle moves the
 * looper clock forward so the animations finish.
 */
package com.raldetra.shicai.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.ServerTestBase;
import com.raldetra.shicai.main.MyEarningsActivity;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 收益列表的滑动行: 左滑露出删除, 点删除即删掉; 合上时轻点行是列表项点击。 */
@RunWith(RobolectricTestRunner.class)
public class MyEarningsAdapterSwipeTest extends ServerTestBase {
	private ListView list;
	/**
	 * Stays -1 until an item click records its position.
	 */
	private int clicked = -1;

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Sends a fresh event each call, with down time and event time both now and meta state 0.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private static void settle() {
		// Moves looper time on by 500 ms, longer than ZSwipeItem's 200 ms animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private int rows() {
		// The list wraps its adapter because of the header, so the wrapped adapter is counted to
		// leave the header out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void swipeOpensTheDeleteAndTappingItDeletesTheRow() {
		String uid = newUser("13800000002");
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication());
		util.setBoolean("islogin", true);
		util.setString("user_uid", uid);
		// Gives the user an earnings entry, so the list shows one row.
		server.credit(uid, 1, 5);
		MyEarningsActivity a = Robolectric.buildActivity(MyEarningsActivity.class).setup().get();
		list = a.findViewById(R.id.lst_myEarnings);
		// Waits both for the reply and for the row view to exist.
		idleUntil(() -> rows() == 1 && list.findViewById(R.id.swipe_item) != null, 10000);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked = position;
			}
		});
		View row = list.findViewById(R.id.swipe_item);
		View surface = ((ViewGroup) row).getChildAt(1);
		View delete = row.findViewById(R.id.layout_myErning_delete);
		float w = row.getWidth(), y = row.getHeight() / 2f;
		for (View v = row; v != list; v = (View) v.getParent())
			y += v.getTop(); // 行中线在列表里的位置

		// 合上时轻点 = 列表项点击(刷新头占第 0 项)
		touch(MotionEvent.ACTION_DOWN, w / 3, y);
		touch(MotionEvent.ACTION_UP, w / 3, y);
		assertEquals(1, clicked);

		// 左滑: 表层让出删除按钮的宽度, 不算点击
		clicked = -1;
		// Starts 10 px from the right edge and moves left in 20 px steps down to w - 190; the
		// first step past touchSlop turns the gesture into a drag.
		touch(MotionEvent.ACTION_DOWN, w - 10, y);
		for (float x = w - 10; x >= w - 200; x -= 20)
			touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, w - 200, y);
		settle();
		// Fully open means the translation equals minus the delete view's width, which the release
		// past half that width brings about.
		assertEquals(-delete.getWidth(), surface.getTranslationX(), 0.5f);
		assertEquals(-1, clicked);

		// 点露出的删除: 行合上, 服务器删掉后列表为空
		touch(MotionEvent.ACTION_DOWN, w - 10, y);
		touch(MotionEvent.ACTION_UP, w - 10, y);
		settle();
		// A translation back at 0 shows that the row was closed.
		assertEquals(0f, surface.getTranslationX(), 0.5f);
		// The delete reply arrives through the looper; its toast is awaited before the row count
		// is checked.
		idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(0, rows());
	}
}
