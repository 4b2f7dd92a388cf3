/*
 * Adds a hidden header row with a spinner and a label to a ListView, and watches touch events.
 * When the list is at its top and a finger moves down past a set distance, the header is shown and
 * the listener's onRefresh fires. The refreshing flag blocks further calls until
 * onRefreshCompleteHeader clears it and hides the header again. The touch handling only observes:
 * every event is still passed on to ListView.
 */
package com.raldetra.shicai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 聊天记录列表: 在顶部继续下拉时显示转圈头部并回调一次 onRefresh(加载更早的消息),
 * onRefreshCompleteHeader 收起头部。
 */
public class DropdownListView extends ListView {
	private LinearLayout headerContent;
	private OnRefreshListenerHeader refreshListener;
	private boolean refreshing = false;
	/**
	 * The Y where the current pull began at the top; -1 means no pull is being tracked.
	 */
	private float pullStartY = -1;
	private float pullDistance;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60 dp in pixels: at density 2 the pull must go past 120 px.
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setGravity(Gravity.CENTER);
		int pad = (int) (pullDistance / 6);
		headerContent.setPadding(0, pad, 0, pad);
		headerContent.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setPadding(pad, 0, 0, 0);
		headerContent.addView(text);
		headerContent.setVisibility(View.GONE);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is not selectable and takes position 0, so the adapter positions of real rows
		// start at 1.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
		refreshListener = listener;
	}

	public void onRefreshCompleteHeader() {
		refreshing = false;
		headerContent.setVisibility(View.GONE);
	}

	private boolean isAtTop() {
		// Counts as top when the first row is the first visible one and has not scrolled above the
		// top padding; an empty list also counts as top.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Leaving the top drops the pull, so a later pull measures again from where it
			// restarts.
			if (!isAtTop()) {
				pullStartY = -1;
			} else if (pullStartY < 0) {
				// The first event seen at the top only records the start point.
				pullStartY = ev.getY();
			} else if (!refreshing && ev.getY() - pullStartY > pullDistance) {
				// 在顶部下拉够一段距离: 加载更早的消息
				refreshing = true;
				headerContent.setVisibility(View.VISIBLE);
				// Scrolls to the header so that the spinner is in view.
				setSelection(0);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			break;
		// UP, CANCEL and all other actions end the pull.
		default:
			pullStartY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}
}
