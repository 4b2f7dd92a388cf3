/*
 * Pages a ViewPager forward on a timer. startAutoScroll posts scrollTask on the view's own
 * Handler, and each run advances one page and then reposts itself. The loop therefore ends only
 * when stopAutoScroll removes the pending callback.
 */
package com.raldetra.shicai.widget;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 自动翻页的 ViewPager: startAutoScroll 后每隔 interval 毫秒翻到下一页(末页后回到第一页),
 * stopAutoScroll 停止; 两者重复调用无害。
 */
public class AutoScrollViewPager extends ViewPager {
	private long interval = 3000L;
	/**
	 * Created on the thread that constructs the view, so scrollTask runs on that thread's looper.
	 */
	private Handler handler = new Handler();
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				// The modulo wraps the last page to the first: with 4 pages, item 3 goes to (3 +
				// 1) % 4 = 0.
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount(), true);
			}
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void startAutoScroll() {
		// Removing first keeps at most one pending run, so repeated starts do not speed up paging.
		handler.removeCallbacks(scrollTask);
		handler.postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}
}
