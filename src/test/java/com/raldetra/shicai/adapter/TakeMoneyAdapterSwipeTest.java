package com.raldetra.shicai.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.MoneyApplyList;
import com.raldetra.shicai.view.xlistview.XListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TakeMoneyAdapterSwipeTest {
	private XListView list;
	private int clicked = -1;

	private void touch(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	private void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void swipeOpensTheDeleteAndTapsReachDeleteOrItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<MoneyApplyList> entries = new ArrayList<MoneyApplyList>();
		entries.add(new Gson().fromJson("{dataId:'7',state:'0',money:'5',zhifubao:'a@b',datatime:'t'}",
				MoneyApplyList.class));
		list = new XListView(activity, null);
		list.setAdapter(new TakeMoneyAdapter(activity, entries));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clicked = position;
			}
		});
		activity.setContentView(list);
		settle();
		View row = list.findViewById(R.id.swipe_takeMoneyInfo_item);
		View surface = ((android.view.ViewGroup) row).getChildAt(1);
		View delete = row.findViewById(R.id.layout_takeMoneyInfo_delete);
		float w = row.getWidth(), y = row.getTop() + row.getHeight() / 2f;

		// 左滑: 表层让出删除按钮的宽度
		touch(MotionEvent.ACTION_DOWN, w - 10, y);
		for (float x = w - 10; x >= w - 200; x -= 20) {
			touch(MotionEvent.ACTION_MOVE, x, y);
		}
		touch(MotionEvent.ACTION_UP, w - 200, y);
		settle();
		assertEquals(-delete.getWidth(), surface.getTranslationX(), 0.5f);
		assertEquals(-1, clicked);

		// 点露出的删除: 发出删除并合上
		touch(MotionEvent.ACTION_DOWN, w - 10, y);
		touch(MotionEvent.ACTION_UP, w - 10, y);
		settle();
		assertEquals(0f, surface.getTranslationX(), 0.5f);
		// 删除请求已发出: 等到它的结果提示(成功或失败)
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			sleep();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(ShadowToast.getLatestToast());

		// 合上时轻点行 = 列表项点击(刷新头占第 0 项)
		touch(MotionEvent.ACTION_DOWN, w / 3, y);
		touch(MotionEvent.ACTION_UP, w / 3, y);
		assertEquals(1, clicked);
	}
}
