/*
 * ListView whose header grows as the user drags down at the top, starting a refresh, and whose
 * footer loads more. onTouchEvent turns vertical drag into header height, and on release either
 * starts a refresh or lets resetHeaderHeight animate the height back through mScroller and
 * computeScroll. The view is its own scroll listener and forwards events to the caller's listener.
 * mPullRefreshing and mPullLoading block repeat starts until the caller ends each with stopRefresh
 * or stopLoadMore.
 */
package com.raldetra.shicai.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 刷新头是列表第 0 项(适配器第 i 项在列表第 i+1 项); 加载更多尾部用 load_more_footview,
 * 滚到底部或点击尾部时加载。调用方设置的 OnScrollListener 照常收到滚动事件。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼
	private static final int SCROLL_DURATION = 400;

	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;
	private Scroller mScroller;
	private OnScrollListener mScrollListener; // 调用方的滚动监听
	private int mScrollState = SCROLL_STATE_IDLE;
	private IXListViewListener mListViewListener;

	// 刷新头
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header height taken from the layout at construction. Pulling past it arms a refresh,
	 * and the header rests at this height while refreshing.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	// 加载更多
	private View mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer is added, so repeated setAdapter calls never add a second footer.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// super is used because this class overrides setOnScrollListener to store the caller's
		// listener. Calling the override would never register this view with ListView.
		super.setOnScrollListener(this);

		View header = View.inflate(context, R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// Must be read before setVisibleHeight(0) changes the same LayoutParams, or the full
		// height would be lost.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		setVisibleHeight(0);
		// 头部在 setAdapter 之前加入, 不可点击
		addHeaderView(header, null, false);

		mFooterView = View.inflate(context, R.layout.load_more_footview, null);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.load_more);
		// The footer text stays hidden until setPullLoadEnable(true).
		mFooterText.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次, 且在 setAdapter 之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling sets the idle text and makes a tap anywhere on the footer call
			// startLoadMore.
			mFooterText.setText("查看更多");
			mFooterText.setVisibility(View.VISIBLE);
			mFooterView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			// Disabling hides both text and spinner and removes the click. startLoadMore also
			// refuses to run while mEnablePullLoad is false.
			mFooterText.setVisibility(View.GONE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新: " + time);
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. The flag is cleared first, so
		// resetHeaderHeight collapses the header to 0 instead of holding it open.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		// Does nothing unless a load is running. It resets only the footer and leaves the enable
		// flag as it was.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterText.setText("查看更多");
		}
	}

	private void startRefresh() {
		// The flag is set before onRefresh is called, so a listener that calls stopRefresh
		// synchronously still finds a refresh running.
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText("正在刷新...");
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Blocks repeat starts from both the end-of-list check and the footer click while a load
		// is in progress.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterText.setText("加载中...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Clamped so an upward drag never makes the height negative.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight((int) delta + getVisibleHeight());
		if (!mPullRefreshing) {
			// The hint flips once the pulled height exceeds the full header height. During a
			// refresh the hint text is left alone.
			mHeaderHint.setText(getVisibleHeight() > mHeaderViewHeight ? "松开刷新数据" : "下拉刷新");
		}
		// Position 0 is the header, so this keeps the list pinned to the top while the header
		// grows.
		setSelection(0);
	}

	/** 松手后头部回弹: 刷新中停在整个头部的高度, 否则收起 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// For example, a header pulled to 1.5 times full height animates down to mHeaderViewHeight
		// during a refresh, and down to 0 otherwise.
		if (height == 0 || (mPullRefreshing && height <= mHeaderViewHeight)) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		// Moves y from the current height by the gap to finalHeight over 400 ms. computeScroll
		// applies each step to the header.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the scroller runs, each frame copies its current y into the header height and
		// requests another frame.
		if (mScroller.computeScrollOffset()) {
			setVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was recorded, the first event seen becomes the reference, so the first deltaY
		// is zero.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is in raw screen pixels and is divided by OFFSET_RADIO, so a 90 px finger
			// move grows the header by 50 px.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// 在顶部下拉, 拉出刷新头
			if (getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// UP, CANCEL and any other action end the gesture and clear mLastY.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// 拉过整个头部的高度才刷新
				if (!mPullRefreshing && getVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		// super still receives every event, so normal list scrolling goes on while the header is
		// being pulled.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener rather than registering it. This view stays the ListView's
		// listener and forwards each event to it.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Recorded so onScroll can tell a user scroll apart from onScroll calls that arrive while
		// idle.
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// 用户把列表滚到底部(已离开顶部)时加载更多; 一屏放得下时点击尾部加载
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
