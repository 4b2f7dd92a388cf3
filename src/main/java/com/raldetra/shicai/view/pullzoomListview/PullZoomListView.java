/*
 * A ListView whose header grows when the list is at its top and the user drags down, then springs
 * back on release, while a footer row drives load-more paging. onTouchEvent turns finger movement
 * into a scale between 1 and mMaxScale. It sets the header height to mHeaderHeight times that
 * scale and reports progress through OnRefreshListener.onPull. On release, finishPull chooses
 * between refresh and cancel and starts pullBackAnimation. InternalScrollerListener, installed
 * once a header is added, shifts the header image as the header scrolls away, forwards events to
 * the client scroll listener and shows the footer when the last row is reached. A header must be
 * added before touch events arrive, since the touch and release code uses mHeaderContainer.
 */
package com.raldetra.shicai.view.pullzoomListview;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldetra.shicai.R;

@SuppressLint("NewApi")
@TargetApi(11)
public class PullZoomListView extends ListView {
    /**
     * Marks that no pointer is being tracked; it is set on release and checked before each move is
     * handled.
     */
    private static final int INVALID_POINTER = -1;
    private static final int MIN_SETTLE_DURATION = 200;
    /**
     * Quintic ease-out curve used by pullBackAnimation, built in the static block at the end of
     * the class.
     */
    private static final Interpolator sInterpolator;
    private boolean isNeedCancelParent;
    /**
     * Last state from onScrollStateChanged; load-more fires only while this is not
     * SCROLL_STATE_IDLE.
     */
    private int mCurrentScrollState;
    private ProgressBar mEndLoadProgressBar;
    protected int mActivePointerId;
    private TextView mEndLoadTipsTextView;
    private View mFooterView;
    private View mHeaderContainer;
    /**
     * Rest height of the header as measured when it was added; every scale is relative to it, so
     * 1.0 means unstretched.
     */
    private int mHeaderHeight;
    private ImageView mHeaderImg;
    private float mLastMotionY;
    /**
     * Scale reached by the previous move event, used to halve each new step and to detect an
     * upward drag at rest.
     */
    private float mLastScale;
    private OnLoadMoreListener mOnLoadMoreListener;
    private OnRefreshListener mRefreshListener;
    /**
     * Last clamped scale, within 1.0 to mMaxScale; finishPull and pullBackAnimation read it after
     * the finger lifts.
     */
    private float mScale;
    /**
     * Client scroll listener. It only receives events forwarded by InternalScrollerListener,
     * because setOnScrollListener stores it instead of registering it.
     */
    private android.widget.AbsListView.OnScrollListener mScrollListener;
    private final float mMaxScale;
    private final float REFRESH_SCALE;
    /**
     * True from the moment load-more fires until onLoadMoreComplete, so one load is requested per
     * trip to the bottom.
     */
    private boolean isFootLoading;
    private float multiple;

    public PullZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivePointerId = INVALID_POINTER;
        mMaxScale = 2.0F;
        REFRESH_SCALE = 1.2F;
        isFootLoading = false;
        multiple = 4F;
        init(context);
    }

    public PullZoomListView(Context context) {
        this(context, null);
    }

    public PullZoomListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        initFootView(context);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
    }

    public void addHeaderView(View v) {
        addHeaderView(v, null);
    }

    /**
     * Keeps the header and the image to be shifted on scroll, adds the header to the list and
     * measures its rest height; the one-argument overload passes a null image.
     */
    public void addHeaderView(View v, ImageView image) {
        mHeaderContainer = v;
        mHeaderImg = image;
        super.addHeaderView(v);
        measureHeaderView();
    }

    /**
     * Measures the header to get mHeaderHeight and then installs InternalScrollerListener, so
     * scroll handling and load-more only begin once a header is present.
     */
    private void measureHeaderView() {
        if (mHeaderContainer != null) {
            android.view.ViewGroup.LayoutParams localLayoutParams = mHeaderContainer.getLayoutParams();
            if (localLayoutParams == null) {
                localLayoutParams = generateDefaultLayoutParams();
                mHeaderContainer.setLayoutParams(localLayoutParams);
            }
            // In UNSPECIFIED mode the header reports its natural height unless a positive
            // fixed height is given as the size.
            int widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(localLayoutParams.width, MeasureSpec.UNSPECIFIED);
            int heightSpec;
            if (localLayoutParams.height > 0)
                heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(
                        localLayoutParams.height, MeasureSpec.UNSPECIFIED);
            else
                heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mHeaderContainer.measure(widthSpec, heightSpec);
            mHeaderHeight = mHeaderContainer.getMeasuredHeight();
            // Registered on super because this class's own setOnScrollListener only stores the
            // client listener.
            super.setOnScrollListener(new InternalScrollerListener());
        }
    }

    @SuppressLint({ "Recycle", "ClickableViewAccessibility" })
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Masking drops the pointer index bits, so a secondary finger's lift compares equal to
        // ACTION_POINTER_UP.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                int pointindex = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev,
                        pointindex);
                if (mActivePointerId == INVALID_POINTER)
                    break;
                mLastMotionY = MotionEventCompat.getY(ev, pointindex);
                abortAnimation();
                // Starting scale from the header's current bottom over its rest height; it is 1
                // when the header sits unstretched at the top.
                mLastScale = mHeaderContainer.getBottom() / mHeaderHeight;
                // Allows one cancel event to be sent to the base list on the first zooming move of
                // this gesture.
                isNeedCancelParent = true;
                break;
            case MotionEvent.ACTION_UP:
                finishPull();
                break;
            case MotionEvent.ACTION_MOVE:
                final int pointerIndex = MotionEventCompat.getActionIndex(ev);
                mActivePointerId = MotionEventCompat.getPointerId(ev,
                        pointerIndex);

                // An untracked pointer ends the pull. Otherwise dragging zooms the header only
                // while its bottom is at least its rest height, i.e. it is fully on screen, and
                // the list scrolls normally in other cases.
                if (mActivePointerId == INVALID_POINTER) {
                    finishPull();
                    isNeedCancelParent = true;
                    break;
                } else if (mHeaderContainer.getBottom() >= mHeaderHeight) {
                    ViewGroup.LayoutParams params =  mHeaderContainer.getLayoutParams();
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    // 滑动距离
                    float distanceY = y - mLastMotionY;
                    // 缩放比例
                    float s = (float) (distanceY + mHeaderContainer.getBottom()) / (float) mHeaderHeight;
                    // Moves the new scale halfway from the previous one; for example, a previous
                    // scale of 1.0 and a raw scale of 1.2 give 1.1.
                    s = (s - mLastScale) / 2.0F + mLastScale;
                    // 若果缩放比例小于等于1.0，并且当前滑动返回，缩放比例小于起始缩放比例
                    if (mLastScale <= 1.0 && s <= mLastScale) {
                        // 恢复高度
                        params.height = mHeaderHeight;
                        mHeaderContainer.setLayoutParams(params);
                        // Hands the event to the list so an upward drag at rest scrolls the rows
                        // instead of shrinking the header.
                        return super.onTouchEvent(ev);
                    }
                    // Damps the drag by half and by how stretched the header already is. With a
                    // rest height of 200, a 40 px move adds 20 px at height 200 but about 13 px at
                    // height 300.
                    distanceY = distanceY * 0.5f * (mHeaderHeight * 1.0f / params.height);
                    // New scale from the damped height, e.g. (200 + 20) / 200 = 1.1.
                    mLastScale = (float) (params.height + distanceY) * 1.0f / (float) mHeaderHeight;
                    mScale = clamp(mLastScale, 1.0f, mMaxScale);
                    // Progress reaches 1 when the unclamped scale is 2.2; at a scale of 1.1 it is
                    // about 0.083.
                    float scaleProgress = (mLastScale - 1.0f) / REFRESH_SCALE;
					mRefreshListener.onPull(scaleProgress);
                    // 改变视图布局
                    params.height = (int) (mHeaderHeight * mScale);
                    mHeaderContainer.setLayoutParams(params);
                    // The next move measures its distance from here, so steps do not accumulate.
                    mLastMotionY = y;
                    // 执行cancel事件，用于父控件中拦截事件
                    if (isNeedCancelParent) {
						isNeedCancelParent = false;
						// A copy of the current event turned into ACTION_CANCEL, so the base
						// ListView ends its own press and scroll tracking for this gesture.
						MotionEvent motionEvent = MotionEvent.obtain(ev);
						motionEvent.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(motionEvent);
					}
					// Consumed so the base list does not scroll while the header is being
					// stretched.
					return true;
                }else { 
                    // The header is partly scrolled away, so this only tracks Y; zooming then
                    // starts from this point once the header is fully back.
                    mLastMotionY = MotionEventCompat.getY(ev, pointerIndex);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int upindex = MotionEventCompat.getActionIndex(ev);
                int pointer = MotionEventCompat.getPointerId(ev, upindex);
                // A secondary finger lifting ends nothing; only the tracked pointer's lift
                // finishes the pull.
                if (pointer != mActivePointerId)
                    break;
                finishPull();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setOnScrollListener(android.widget.AbsListView.OnScrollListener l) {
        mScrollListener = l;
    }

    private void abortAnimation() {
    }

    /**
     * Ends a drag by clearing the tracked pointer. It refreshes when the header is stretched and
     * mScale is above 1.2, or cancels otherwise; a stretched header is animated back in both
     * cases.
     */
    private void finishPull() {
        mActivePointerId = INVALID_POINTER;
		// A bottom above the rest height means the header is still stretched; at rest there is
		// nothing to animate, so only a cancel is sent.
		if (mHeaderContainer.getBottom() > mHeaderHeight) {
			if (mScale > 1.2f) {
				if (mRefreshListener != null)
					mRefreshListener.onRefresh();
			} else {
				if (mRefreshListener != null)
					mRefreshListener.onPullToRefreshCancel();
			}
			pullBackAnimation();
		} else {
			if (mRefreshListener != null) 
				mRefreshListener.onPullToRefreshCancel();
		}
    }

    @SuppressLint("NewApi")
	@TargetApi(11)
	private void pullBackAnimation() {
		// Animates from the last scale down to 1, writing mHeaderHeight times the current value
		// into the header height on each frame.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(new float[] {
                mScale, 1.0F });
        valueAnimator.setInterpolator(sInterpolator);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = ((Float) animator.getAnimatedValue()).floatValue();
                android.widget.AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) mHeaderContainer
                        .getLayoutParams();
                layoutParams.height = (int)(mHeaderHeight * value);
                mHeaderContainer.setLayoutParams(layoutParams);

            }
        });
        // Longer pulls take longer to settle: scale 2.0 gives 400 ms and scale 1.1 gives 220 ms.
        valueAnimator.setDuration((long) (200.0F * mScale));
        valueAnimator.start(); 
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public ImageView getHeaderImageView() {
        return mHeaderImg;
    }

    /**
     * Limits value to [min, max]; e.g. clamp(2.5, 1, 2) gives 2 and clamp(0.8, 1, 2) gives 1.
     */
    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    public void computeRefresh() {

    }

   	/**
   	 * 初始化底部加载view
   	 */
   	private void initFootView(Context context) {
   		// The footer is added once and then hidden; its visibility, not its presence, shows that a
   		// load is running.
   		mFooterView = View.inflate(context, R.layout.load_more_footview, null);
   		mEndLoadProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
   		mEndLoadTipsTextView = (TextView) mFooterView.findViewById(R.id.load_more);
   		addFooterView(mFooterView);
   		hideFooterView();
   	}

   	/**
   	 * 隐藏底部加载view
   	 */
   	private void hideFooterView() {
   		mEndLoadProgressBar.setVisibility(View.GONE);
   		mFooterView.setVisibility(View.GONE);
   	}

   	/**
   	 * 显示底部加载view
   	 */
   	private void showFooterView() {
   		mEndLoadTipsTextView.setText("加载中....");
   		mEndLoadProgressBar.setVisibility(View.VISIBLE);
   		mFooterView.setVisibility(View.VISIBLE);
   	}

   	private class InternalScrollerListener implements
   			android.widget.AbsListView.OnScrollListener {

   		@Override
   		public void onScrollStateChanged(AbsListView view, int scrollState) {
   			mCurrentScrollState = scrollState;
   			if (mScrollListener != null) {
   				mScrollListener.onScrollStateChanged(view, scrollState);
   			}
   		}

   		@Override
   		public void onScroll(AbsListView view, int firstVisibleItem,
   				int visibleItemCount, int totalItemCount) {
   			// How much of the header has scrolled off the top; it is 0 when the header is fully
   			// shown and negative when stretched.
   			float diff = mHeaderHeight - mHeaderContainer.getBottom();
   			if (diff > 0.0F && diff < mHeaderHeight) {
   				// Shifts the image down by 30% of the hidden amount, so the image moves slower
   				// than the list. For example, header 200 and bottom 100 give diff 100 and a 30 px
   				// shift.
   				int offset = (int) (0.3 * diff);
   				mHeaderImg.scrollTo(0, -offset);
   			} else if (mHeaderImg.getScrollY() != 0) {
   				mHeaderImg.scrollTo(0, 0);
   			}
   			if (mScrollListener != null) {
   				mScrollListener.onScroll(view, firstVisibleItem,
   						visibleItemCount, totalItemCount);
   			}
   			// All rows fit on screen, so there is nothing more to page in; the counts include
   			// header and footer views.
   			if (visibleItemCount == totalItemCount) {
   				hideFooterView();
   			} else {
   				if (!isFootLoading) {
   					if (firstVisibleItem + visibleItemCount >= totalItemCount) {
   						// Requires an active scroll, so the bottom being visible while the list is
   						// idle does not start a load.
   						if (mCurrentScrollState != SCROLL_STATE_IDLE) {
   							showFooterView();
   							isFootLoading = true;
   							if (mOnLoadMoreListener != null) {
   								mOnLoadMoreListener.onLoadMore();
   							}
   						}
   					}
   				}
   			}

   		}

   	}

    /**
     * Callbacks for the header pull: progress during the drag, then onRefresh or
     * onPullToRefreshCancel when the pull ends.
     */
    public static interface OnRefreshListener {
    	/**
         * 拉动
         * @param progress 拉动的比例，用于展示指定动画
         */
        public abstract void onPull(float progress);
        /**
         * 松开
         */
        public abstract void onRefresh();
        /**
         * 取消下拉
         */
        public abstract void onPullToRefreshCancel();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
    }

    public static interface OnLoadMoreListener {
        public void onLoadMore();
    }

    /**
     * The client must call this after each load so the next arrival at the bottom can request
     * more.
     */
    public void onLoadMoreComplete() {
        isFootLoading = false;
        hideFooterView();
    }

    public float getMultiple() {
        return multiple;
    }

    public void setMultiple(float multiple) {
        this.multiple = multiple;
    }

    static {
        // Quintic ease-out: f = input - 1 and the result is 1 + f^5. So 0 maps to 0, 1 maps to 1
        // and 0.5 maps to 0.96875, giving a fast start and a slow finish.
        sInterpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                float f = input - 1.0F;
                return 1.0F + f * (f * (f * (f * f)));
            }

        };
    }
}
