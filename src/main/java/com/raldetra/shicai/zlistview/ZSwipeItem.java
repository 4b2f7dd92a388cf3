/*
 * Makes a two-child FrameLayout slide sideways. onLayout pins the first child to the right edge,
 * and touch handling moves the second child through translationX, between 0 and minus the first
 * child's width. onInterceptTouchEvent records the down point and takes over the gesture once it
 * turns horizontal. onTouchEvent then drags, and on release settle animates the row open or
 * closed. A release without a drag either closes an open row or passes the tap to the enclosing
 * AdapterView as an item click.
 */
package com.raldetra.shicai.zlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.raldetra.shicai.zlistview.enums.DragEdge;
import com.raldetra.shicai.zlistview.enums.ShowMode;

/**
 * 可横向滑开的列表行。两个子视图: 第一个是底层(如删除按钮), 靠右放置, 其宽度就是滑开的距离;
 * 第二个是表层(行内容, 需不透明背景)。表层向左拖过底层一半宽度松手即打开, 否则合上。
 * 合上时轻点表层等同点击列表项(交给所在 AdapterView 的 OnItemClickListener), 打开时轻点则合上。
 */
public class ZSwipeItem extends FrameLayout {
	private static final int ANIM_DURATION = 200;
	/**
	 * Movement below this many pixels still counts as a tap.
	 */
	private int touchSlop;
	private float downX, downY;
	/**
	 * The surface translation at ACTION_DOWN; drag distance is added to it, so a drag continues
	 * from wherever an open or closed row already is.
	 */
	private float startOffset;
	private boolean dragging;

	public ZSwipeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 只有 LayDown 一种方式 */
	public void setShowMode(ShowMode mode) {
	}

	/** 只有 Right 一边 */
	public void setDragEdge(DragEdge edge) {
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// LayDown + Right: 底层贴右边放在表层下面
		View bottomView = getBottomView();
		if (bottomView != null) {
			int w = bottomView.getMeasuredWidth();
			// Keeps the vertical bounds from FrameLayout's pass and moves the child only
			// horizontally: a 400 px row with a 120 px child places it at 280 to 400.
			bottomView.layout(getWidth() - w, bottomView.getTop(), getWidth(), bottomView.getBottom());
		}
	}

	/** 表层当前的水平偏移, 0 为合上, -底层宽度 为打开 */
	private float getOffset() {
		return getSurfaceView() == null ? 0 : getSurfaceView().getTranslationX();
	}

	private void setOffset(float offset) {
		float open = -getBottomView().getWidth();
		// The offset is clamped: with a 120 px bottom view, -150 becomes -120 and +30 becomes 0.
		getSurfaceView().setTranslationX(Math.max(open, Math.min(0, offset)));
	}

	private void animateTo(float offset) {
		if (getSurfaceView() != null) {
			getSurfaceView().animate().translationX(offset).setDuration(ANIM_DURATION);
		}
	}

	private boolean isOpen() {
		// Any leftward translation counts as open, even part of the way, so a tap on such a row
		// closes it instead of clicking it.
		return getOffset() < 0;
	}

	private void open() {
		animateTo(-getBottomView().getWidth());
	}

	public void close() {
		animateTo(0);
	}

	/** 横向移动超过阈值且大于纵向移动时开始拖动, 并不让列表拦截 */
	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
			dragging = true;
			// Stops the ListView from intercepting the rest of the gesture and scrolling it
			// vertically.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With fewer than two children there is nothing to slide, so touches go to the children as
		// usual.
		if (getChildCount() < 2) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = getOffset();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true once dragging starts takes the rest of the gesture from the child the
			// finger landed on.
			return checkDrag(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getChildCount() < 2) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = getOffset();
			dragging = false;
			// Consuming DOWN is needed to receive the later MOVE and UP events.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (checkDrag(ev)) {
				setOffset(startOffset + ev.getX() - downX);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				settle();
			} else if (isOpen()) {
				close();
			} else {
				performItemClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				settle();
			}
			return true;
		}
		return true;
	}

	/** 拖过底层一半宽度则打开, 否则合上 */
	private void settle() {
		dragging = false;
		// The half-width rule: with a 120 px bottom view, an offset of -70 opens the row and -50
		// closes it.
		if (getOffset() < -getBottomView().getWidth() / 2f) {
			open();
		} else {
			close();
		}
	}

	private void performItemClick() {
		ViewParent parent = getParent();
		while (parent != null && !(parent instanceof AdapterView)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(this);
			if (position != AdapterView.INVALID_POSITION) {
				// getPositionForView gives the adapter position; subtracting the first visible
				// position turns it into the child index of the row view.
				View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
				adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}
}
