/*
 * Shows a pull-to-zoom list of crowdfunding items under a header with the user's avatar, score
 * total and shortcut buttons, and a title bar that fades in as the list scrolls. Each resume calls
 * onRefresh, which asks InfoManager for the first page. The response handler replaces or extends
 * srowdFundings, stores share settings and user scores through SharedPreferencesUtil, and posts
 * message 1 so the handler hands the list to the adapter. A Timer posts message 3 one second after
 * each refresh to hide the spinner and animate the avatar. The sort state (orderString, orderby,
 * orderNum, friends) is shared: MainMunuPopupWindows changes it and reloads, the handler relabels
 * the title buttons from it, and every request sends it.
 */
package com.raldetra.shicai.view.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.CrowdfundingXListViewAdapter;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.MoneyInfoActivity;
import com.raldetra.shicai.main.MyCrowdfundingActivity;
import com.raldetra.shicai.main.MyEarningsActivity;
import com.raldetra.shicai.main.RankingActivity;
import com.raldetra.shicai.main.RechargeActivity;
import com.raldetra.shicai.main.SearchActivity;
import com.raldetra.shicai.main.SelectStoreActivity;
import com.raldetra.shicai.main.SettingActivity;
import com.raldetra.shicai.main.ShareWebActivity;
import com.raldetra.shicai.main.XinShouGuideActivity;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.util.OneSharedPreferencesUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.circleprogress.RoundProgressBar;
import com.raldetra.shicai.view.popupwindows.SharePopupWindows;
import com.raldetra.shicai.view.popupwindows.XinShouPopupWindows;
import com.raldetra.shicai.view.pullzoomListview.PullZoomListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 众筹商品版块
 * 
 */
public class CrowdfundingFrament extends Fragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullZoomListView.OnRefreshListener, PullZoomListView.OnLoadMoreListener {
	private PullZoomListView xListView;
	private CrowdfundingXListViewAdapter adapter;
	/**
	 * Backs the adapter. A first-page response puts a new list object here, so message 1 must pass
	 * it to the adapter again rather than relying on the reference given at construction.
	 */
	private ArrayList<SrowdFundings> srowdFundings = new ArrayList<SrowdFundings>();

	private View mHeaderView;

	/**
	 * mHeadFromSize and mHeadToSize set how far the header avatar shrinks, and mTranslateY is the
	 * scroll distance over which it shrinks and after which the title bar starts to appear; all
	 * three are filled in initData.
	 */
	private float mHeadFromSize;
	private float mHeadToSize;
	private int mTranslateY;
	private ImageView orderby_title_imgbtn1;
	private ImageView orderby_title_imgbtn2;
	private RelativeLayout orderby_title_textbtn1;
	private RelativeLayout orderby_title_textbtn2;
	/**
	 * Sort direction sent with each request, "desc" or "asc".
	 */
	private String orderby = "desc";
	/**
	 * Offset sent with the request, as a string: "0" for a refresh, the current item count for
	 * load more.
	 */
	private String count = "0";
	/**
	 * Sort field sent with the request; orderNum (0 to 5) records which menu entry produced
	 * orderString and orderby, for labels and highlighting.
	 */
	private String orderString = "datetime";
	private int orderNum = 0;
	private ImageView img_homePage_headImg;
	private ImageView btn_main_login;
	private TextView txt_homePage_money;
	// 排名
	private LinearLayout layout_homePage_ranking;
	// 购物
	private LinearLayout layout_homePage_shopping;
	// 收益
	private LinearLayout layout_homePage_earnings;
	// 充值
	private LinearLayout layout_homePage_recharge;

	private LinearLayout layout_main_login;
	private LinearLayout layout_main_Nologin;

	private TextView txt_textbtn1;
	private TextView txt_textbtn2;
	private SharedPreferencesUtil util;

	private ImageView titleHeadImg;
	private InfoManager manager;
	private TimerTask timerTask;
	private Timer timer;
	private RoundProgressBar mRoundProgressView;
	private int mProgress;
	/**
	 * Scope flag sent with the request: "0" for the home list, "1" for the friends circle, which
	 * the menu only allows when logged in.
	 */
	private String friends = "0";
	private View mTitleBgView;
	private ProgressBar mProgressBar;
	private LinearLayout crowdfunding_order;
	/**
	 * While true, onPull keeps the round pull indicator hidden.
	 */
	private boolean isRefresh = false;
	private ImageView headerBgIV;
	private ImageView img_title_right;
	/**
	 * The open sort or scope menu, or null. While it is open, the search and right title buttons
	 * only close it, and its dismiss listener sets this back to null.
	 */
	private MainMunuPopupWindows popupWindows;

	/**
	 * 主页刷新
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (orderNum == 0) {
				txt_textbtn1.setText("综合排序");
			} else if (orderNum == 1) {
				txt_textbtn1.setText("中奖率排序");
			} else if (orderNum == 2) {
				txt_textbtn1.setText("人均投入最低");
			} else if (orderNum == 3) {
				txt_textbtn1.setText("人均投入最高");
			} else if (orderNum == 4) {
				txt_textbtn1.setText("购物资金最低");
			} else {
				txt_textbtn1.setText("购物资金最高");
			}
			if (friends.equals("0")) {
				txt_textbtn2.setText("进行中·首页");
			} else {
				txt_textbtn2.setText("进行中·朋友圈");
			}
			switch (msg.what) {
			case 1:
				adapter.setSrowdFundings(srowdFundings);
				adapter.setNum(srowdFundings.size() + 1);
				adapter.notifyDataSetChanged();
				break;
			case 3:
				mProgressBar.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.headimg_scale);
				img_homePage_headImg.startAnimation(animation);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent; the fragment manager attaches the returned view.
		View view = inflater.inflate(R.layout.activity_crowdfunding, null);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(getActivity());
		// The flag defaults to true, so the guide activity opens on each view creation until false
		// is stored under isOneShow.
		if (OneSharedPreferencesUtil.getInstance(getActivity()).getBoolean(
				"isOneShow", true)) {
			Intent intent = new Intent(getActivity(), XinShouGuideActivity.class);
			startActivity(intent);
		}
		// Order matters: initView adds mHeaderView to the list and calls setHeadView, which uses
		// the header views and util, so util, initData and initHeadView must come first.
		initData();
		initHeadView();
		initView(view);
		return view;
	};

	@Override
	public void onResume() {
		super.onResume();
		// Stored activityState "2" selects the new-notice icon; any other value or none selects
		// the plain one.
		if (util.getString("activityState", "0").equals("2")) {
			img_title_right.setBackgroundResource(R.drawable.btn_notice_new);
		} else {
			img_title_right.setBackgroundResource(R.drawable.notice_selected);
		}
		// Each resume reloads the first page and re-reads login state and scores, which other
		// activities may have changed.
		onRefresh();
		setHeadView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mHeadFromSize = getResources().getDimension(
				R.dimen.main_first_header_image_top_margin);
		mHeadToSize = getResources().getDimension(
				R.dimen.main_first_title_image_size);
		// The added and subtracted halves use the same dimension, so they cancel and mTranslateY
		// is the title height cut to int: a 48.5 px title gives 48.
		mTranslateY = (int) (getResources().getDimension(
				R.dimen.main_first_title_height)
				+ mHeadFromSize / 2 - getResources().getDimension(
				R.dimen.main_first_header_image_top_margin) / 2);
	}

	private void initHeadView() {
		// Inflated without a parent; initView adds it to the list as a header.
		mHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.crowdfunding_headview, null);
		// 主界面登录按钮
		btn_main_login = (ImageView) mHeaderView.findViewById(R.id.btn_main_login);

		layout_main_login = (LinearLayout) mHeaderView.findViewById(R.id.layout_main_login);
		layout_main_Nologin = (LinearLayout) mHeaderView.findViewById(R.id.layout_main_Nologin);

		// 用户头像
		img_homePage_headImg = (ImageView) mHeaderView.findViewById(R.id.img_homePage_headImg);

		headerBgIV = (ImageView) mHeaderView.findViewById(R.id.headerBgIV);

		// 用户的有效积分
		txt_homePage_money = (TextView) mHeaderView.findViewById(R.id.txt_homePage_money);
		// 排名
		layout_homePage_ranking = (LinearLayout) mHeaderView.findViewById(R.id.layout_homePage_ranking);
		// 购物
		layout_homePage_shopping = (LinearLayout) mHeaderView.findViewById(R.id.layout_homePage_shopping);
		// 收益
		layout_homePage_earnings = (LinearLayout) mHeaderView.findViewById(R.id.layout_homePage_earnings);
		// 充值
		layout_homePage_recharge = (LinearLayout) mHeaderView.findViewById(R.id.layout_homePage_recharge);

		// Round indicator that tracks pull distance in onPull; its max is set to 100 in
		// setHeadView.
		mRoundProgressView = (RoundProgressBar) mHeaderView.findViewById(R.id.roundProgressView);

		mProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.progressBar);
	}

	private void initView(View view) {
		mTitleBgView = view.findViewById(R.id.crowdfunding_title);

		RelativeLayout layout_title_back = (RelativeLayout) view.findViewById(R.id.layout_title_back);

		crowdfunding_order = (LinearLayout) view.findViewById(R.id.crowdfunding_order);

		layout_title_back.setOnClickListener(this);

		RelativeLayout layout_title_right = (RelativeLayout) view.findViewById(R.id.layout_title_right);

		titleHeadImg = (ImageView) view.findViewById(R.id.titleHeadImg);

		img_title_right = (ImageView) view.findViewById(R.id.img_title_right);

		layout_title_right.setVisibility(View.VISIBLE);

		// The title bar and order bar start fully transparent and onScroll raises their alpha as
		// the header scrolls away.
		ViewHelper.setAlpha(mTitleBgView, 0);
		ViewHelper.setAlpha(crowdfunding_order, 0);

		orderby_title_textbtn1 = (RelativeLayout) view.findViewById(R.id.layout_title_textbtn1);
		orderby_title_textbtn2 = (RelativeLayout) view.findViewById(R.id.layout_title_textbtn2);
		// The sort buttons stay unclickable until onScroll finds the bar's alpha above 0.3, so
		// taps on the invisible bar do nothing.
		orderby_title_textbtn1.setClickable(false);
		orderby_title_textbtn2.setClickable(false);

		orderby_title_imgbtn1 = (ImageView) view.findViewById(R.id.orderby_title_imgbtn1);
		orderby_title_imgbtn2 = (ImageView) view.findViewById(R.id.orderby_title_imgbtn2);

		txt_textbtn1 = (TextView) view.findViewById(R.id.txt_textbtn1);
		txt_textbtn2 = (TextView) view.findViewById(R.id.txt_textbtn2);

		RelativeLayout layout_noviceGuide = (RelativeLayout) view.findViewById(R.id.layout_noviceGuide);

		LinearLayout layout_txtTitle = (LinearLayout) view.findViewById(R.id.layout_txtTitle);

		xListView = (PullZoomListView) view.findViewById(R.id.xlst_crowdfunding);

		xListView.addHeaderView(mHeaderView, headerBgIV);

		xListView.getHeaderImageView().setImageResource(R.drawable.bj_home);

		// The adapter starts with the same list object as srowdFundings; later pages reach it
		// through message 1.
		adapter = new CrowdfundingXListViewAdapter(getActivity(), srowdFundings);
		xListView.setAdapter(adapter);

		xListView.setOnRefreshListener(this);
		xListView.setOnLoadMoreListener(this);
		xListView.setOnScrollListener(this);

		titleHeadImg.setOnClickListener(this);
		layout_txtTitle.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		layout_noviceGuide.setOnClickListener(this);

		// With a network, the isShareWeb value stored from the last response picks the action:
		// "0", or no value yet, opens the share popup anchored on the tapped item view, anything
		// else opens the share web page.
		adapter.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if (Utils.is_Network_Available(getActivity())) {
					if (util.getString("isShareWeb", "0").equals("0")) {
						// 分享
						new SharePopupWindows(getActivity(), v);
					} else {
						myIntent(getActivity(), ShareWebActivity.class);
					}
				} else {
					Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		setHeadView();
	}

	@Override
	public void onClick(View v) {
		// Search and the right title button first close an open menu instead of navigating, so one
		// tap outside the popup area never both dismisses and opens a screen.
		switch (v.getId()) {
		// 搜索按钮
		case R.id.layout_title_back:
			if (popupWindows != null) {
				popupWindows.dismiss();
				popupWindows = null;
			} else {
				myIntent(getActivity(), SearchActivity.class);
			}
			break;
		// Tapping the small title avatar scrolls back to the header.
		case R.id.titleHeadImg:
			xListView.smoothScrollToPosition(0);
			break;
		case R.id.layout_title_right:
			// 判断是否登录
			if (util.getBoolean("islogin", false)) {
				if (popupWindows != null) {
					popupWindows.dismiss();
					popupWindows = null;
				} else {
					myIntent(getActivity(), MyCrowdfundingActivity.class);
				}
			} else {
				myIntent(getActivity(), LogInActivity.class);
			}
			break;
		// 新手引导
		case R.id.layout_noviceGuide:
			new XinShouPopupWindows(getActivity(), v);
			break;
		// 综合排序，全局，朋友圈
		case R.id.layout_title_textbtn1:
			// The same button toggles the menu; false builds the sort menu. The arrow turns up
			// while open and the popup's dismiss listener turns both arrows down again.
			if (popupWindows == null) {
				popupWindows = new MainMunuPopupWindows(v, false);
				popupWindows.show();
				orderby_title_imgbtn1.setBackgroundResource(R.drawable.button_up_arrow);
			} else {
				popupWindows.dismiss();
				popupWindows = null;
			}
			break;
		case R.id.layout_title_textbtn2:
			if (popupWindows == null) {
				// true builds the home or friends-circle scope menu.
				popupWindows = new MainMunuPopupWindows(v, true);
				popupWindows.show();
				orderby_title_imgbtn2.setBackgroundResource(R.drawable.button_up_arrow);
			} else {
				popupWindows.dismiss();
				popupWindows = null;
			}
			break;
		}
	}

	@Override
	public void onPull(float pull) {
		// Pull fraction scaled to the indicator's 0 to 100 range by the list's multiple: pull 0.4
		// with multiple 2 gives 80.
		mProgress = (int) (pull * 100 * xListView.getMultiple());
		if (!isRefresh && pull > 0) {
			mRoundProgressView.setVisibility(View.VISIBLE);
		} else {
			mRoundProgressView.setVisibility(View.GONE);
		}
		mRoundProgressView.setProgress(mProgress);
	}

	@Override
	public void onRefresh() {
		// Canceling the previous Timer drops its pending message 3, so only the newest refresh
		// ends the spinner, one second after it started. The timer thread only posts to the
		// handler and never touches views.
		mRoundProgressView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		if (timer != null) {
			timer.cancel();
		}
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 3;
				handler.sendMessage(message);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 1000);
		// Offset "0" asks for the first page and makes the callbacks replace the list and refresh
		// the header's user data.
		count = "0";
		getSrowdFunding();
	}

	@Override
	public void onPullToRefreshCancel() {
		mRoundProgressView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the items already held: with 20 items the offset is "20".
		count = srowdFundings.size() + "";
		getSrowdFunding();
	}

	/**
	 * 获取数据
	 */
	private void getSrowdFunding() {
		// The user id is sent as an empty string when none is stored; the empty and "0" arguments
		// are fixed for every request.
		final String offset = count;
		manager.getSrowdFunding(util.getString("user_uid", ""), count, "",
				orderby, orderString, "0", friends,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						Gson gson = new Gson();
						// The whole body is parsed into one CrowdfundingInfo; success needs both
						// isSuccess and hasData equal to "1".
						CrowdfundingInfo info = gson
								.fromJson(
										json,
										new TypeToken<CrowdfundingInfo>() {
										}.getType());
						if (info.getIsSuccess().equals("1")
								&& info.getHasData().equals("1")) {

							// Share settings are stored from every parsed response, with or
							// without data, and the item share click reads isShareWeb later.
							util.setString("shareUrl", info.getShareUrl());
							util.setString("shareImg", info.getShareImg());
							util.setString("shareTittle",
									info.getShareTittle());
							util.setString("shareContent",
									info.getShareContent());
							util.setString("shareOutput",
									info.getShareOutput());
							util.setString("isShareWeb", info.getIsShareWeb());
							// onLoadMoreComplete is called on every outcome, success, empty or
							// failure, so the list's load-more state is always reset.
							xListView.onLoadMoreComplete();
							// The offset this request was sent with decides whether the page
							// replaces or extends the list, even if a refresh or load more started
							// in between.
							if (offset.equals("0")) {
								srowdFundings = info.getSrowdFunding();
							} else {
								srowdFundings.addAll(info.getSrowdFunding());
							}

							handler.sendEmptyMessage(1);
						} else {
							// An empty first page clears the list on screen; an empty later page
							// leaves the shown items and posts no message.
							if (offset.equals("0")) {
								srowdFundings = new ArrayList<SrowdFundings>();
								handler.sendEmptyMessage(1);
							}
							xListView.onLoadMoreComplete();
							util.setString("shareUrl", info.getShareUrl());
							util.setString("shareImg", info.getShareImg());
							util.setString("shareTittle",
									info.getShareTittle());
							util.setString("shareContent",
									info.getShareContent());
							util.setString("shareOutput",
									info.getShareOutput());
							util.setString("isShareWeb", info.getIsShareWeb());
						}
						// Only first-page responses carry user data into preferences, so loading
						// more pages never rewrites the header.
						if (offset.equals("0")) {
							UserInfo userInfo = info.getUserInfo();
							saveData(userInfo);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure on the first page leaves the list empty. On a later page the
						// items already shown stay.
						if (offset.equals("0")) {
							srowdFundings = new ArrayList<SrowdFundings>();
						}
						// Posting message 1 on failure redraws the adapter with whatever list is
						// now held, empty for a failed first page.
						xListView.onLoadMoreComplete();
						handler.sendEmptyMessage(1);
						// The response can arrive after the fragment has left its activity, so the
						// toast is skipped then.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "连网都输没了~？！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * A missing userInfo leaves the stored scores, avatar and nickname and the header as they
	 * were.
	 */
	private void saveData(UserInfo info) {
		if (info != null) {
			util.setString("blue_score", info.getScore());
			util.setString("prizeScore", info.getPrizeScore());
			util.setString("bonusScore", info.getBonusScore());
			util.setString("user_headImg", info.getHeadImg());
			util.setString("user_nickName", info.getNickName());
			setHeadView();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// Worked case with mTranslateY 100: scrollY 50 gives ratio 0.5 and alpha 0; scrollY 106
		// gives alpha (1.06*5-5)*0.95 = 0.285, still unclickable; scrollY 110 gives 0.475 and
		// enables the buttons; from scrollY 120 alpha stays at its 0.95 cap.
		float scrollY = getScrollY();

		float ratio = clamp(scrollY / mTranslateY, 0.0f, 1.0f);
		interpolate(img_homePage_headImg, titleHeadImg, ratio);
		// Alpha stays 0 until scrollY passes mTranslateY, then climbs to 0.95 over the next fifth
		// of that distance.
		float alpha = clamp(((((scrollY / mTranslateY) * 5) - 5) * 0.95f),
				0.0f, 0.95f);
		titleHeadImg.setBackgroundColor(Color.parseColor("#ffffff"));
		mTitleBgView.setBackgroundColor(Color.parseColor("#ffffff"));
		crowdfunding_order.setBackgroundColor(Color.parseColor("#ffffff"));
		// Listeners are reassigned on each scroll event, but always to this fragment, so only
		// clickability really changes.
		if (alpha > 0.3) {
			orderby_title_textbtn1.setOnClickListener(this);
			orderby_title_textbtn2.setOnClickListener(this);
			orderby_title_textbtn1.setClickable(true);
			orderby_title_textbtn2.setClickable(true);
		} else {
			orderby_title_textbtn1.setClickable(false);
			orderby_title_textbtn2.setClickable(false);
		}

		ViewHelper.setAlpha(mTitleBgView, alpha);
		ViewHelper.setAlpha(crowdfunding_order, alpha);
		ViewHelper.setAlpha(titleHeadImg, alpha);
	}

	/**
	 * min is applied last, so when min exceeds max the result is min.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(Math.min(value, max), min);
	}

	/**
	 * Estimates the scroll offset from the first visible child only, taking every row above it to
	 * be as tall as it is.
	 */
	public float getScrollY() {
		View c = xListView.getChildAt(0);
		if (c == null) {
			return 0;
		}

		int firstVisiblePosition = xListView.getFirstVisiblePosition();
		int top = c.getTop();

		int headerHeight = 0;
		// Position 0 is the header, so its height is added only once it has scrolled off; e.g.
		// position 3, rows 200 px, top -50, header 400 gives 50 + 600 + 400 = 1050.
		if (firstVisiblePosition >= 1) {
			headerHeight = mHeaderView.getHeight();
		}

		return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	}

	private void interpolate(View view, View titleView, float f) {
		// Scale falls linearly from 1 at f 0 to mHeadToSize / mHeadFromSize at f 1: a ratio of 0.5
		// and f 0.5 give 0.75.
		ViewHelper.setScaleX(view, 1.0f - (1.0f - mHeadToSize / mHeadFromSize)
				* f);
		ViewHelper.setScaleY(view, 1.0f - (1.0f - mHeadToSize / mHeadFromSize)
				* f);
	}

	private void setHeadView() {
		// The login flag decides whether the stored avatar URL or a fixed string is passed to the
		// image loader.
		if (util.getBoolean("islogin", false)) {
			ImageLoader.getInstance().displayImage(
					util.getString("user_headImg", ""), titleHeadImg,
					Constants.options_r_user);
		} else {
			ImageLoader.getInstance().displayImage("babalal", titleHeadImg,
					Constants.options_r_user);
		}
		// Resets the pull indicator, which onPull drives on a 0 to 100 scale.
		mRoundProgressView.setMax(100);
		mRoundProgressView.setProgress(0);

		// 判断主界面是否登录
		if (util.getBoolean("islogin", false)) {
			layout_main_login.setVisibility(View.VISIBLE);
			layout_main_Nologin.setVisibility(View.GONE);

			ImageLoader.getInstance().displayImage(
					util.getString("user_headImg", ""), img_homePage_headImg,
					Constants.options_r_user);

			// Each stored score string counts as 0 when empty; a non-numeric string makes
			// Double.parseDouble throw NumberFormatException.
			double score = 0;
			if (!TextUtils
					.isEmpty(util.getString("blue_score", "")))
				score = Double.parseDouble(util.getString("blue_score",
						""));

			double prizeScore = 0;
			if (!TextUtils
					.isEmpty(util.getString("prizeScore", "")))
				prizeScore = Double.parseDouble(util.getString(
						"prizeScore", ""));

			double bonusScore = 0;
			if (!TextUtils
					.isEmpty(util.getString("bonusScore", "")))
				bonusScore = Double.parseDouble(util.getString(
						"bonusScore", ""));

			// The three scores are summed and shown with two decimals: "1.5", "2" and "" give
			// 3.50.
			double maxScore = score + prizeScore + bonusScore;

			DecimalFormat df = new DecimalFormat("0.00");
			if (maxScore == 0) {
				txt_homePage_money.setText("0.00");
			} else {
				txt_homePage_money.setText(df.format(maxScore));
			}
		} else {
			layout_main_login.setVisibility(View.GONE);
			layout_main_Nologin.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("babalal",
					img_homePage_headImg, Constants.options_r_user);
		}

		// setHeadView runs on each resume and after each first-page response, so these listeners
		// are replaced each time rather than added.
		layout_main_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 主页币个人信息页面
				myIntent(getActivity(), MoneyInfoActivity.class);
			}
		});

		layout_homePage_recharge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myIntent(getActivity(), RechargeActivity.class);
			}
		});
		// 主页上的头像
		img_homePage_headImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (util.getBoolean("islogin", false)) {
					myIntent(getActivity(), SettingActivity.class);
				} else {
					myIntent(getActivity(), LogInActivity.class);
				}
			}
		});

		// 请登录按钮
		btn_main_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myIntent(getActivity(), LogInActivity.class);
			}
		});

		// 排名
		layout_homePage_ranking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myIntent(getActivity(), RankingActivity.class);
			}
		});
		// 购物
		layout_homePage_shopping.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 购物商城
				myIntent(getActivity(), SelectStoreActivity.class);
			}
		});
		// 收益
		layout_homePage_earnings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 我的收益
				if (util.getBoolean("islogin", false)) {
					myIntent(getActivity(), MyEarningsActivity.class);
				} else {
					myIntent(getActivity(), LogInActivity.class);
				}
			}
		});
	}

	public void myIntent(Context context, Class<?> cls) {
		// Needs the fragment attached, because the zoom transition is applied through
		// getActivity().
		Intent intent = new Intent();
		intent.setClass(context, cls);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}

	/**
	 * 综合排序条件
	 *
	 */
	public class MainMunuPopupWindows extends PopupWindow {
		/**
		 * The view the popup drops down from, that is, the title button that opened it.
		 */
		private View parent;
		private RelativeLayout main_orderLayout4;
		private RelativeLayout main_orderLayout3;
		private RelativeLayout main_orderLayout2;
		private RelativeLayout main_orderLayout1;
		private RelativeLayout main_orderLayout6;
		private RelativeLayout main_orderLayout5;

		/**
		 * isFriend picks the scope menu, which uses only the first row, or the six-entry sort
		 * menu; each entry stores its choice in the fragment's fields, reloads the first page and
		 * closes the popup.
		 */
		public MainMunuPopupWindows(View view, Boolean isFriend) {
			this.parent = view;
			View layout = View.inflate(getActivity(),
					R.layout.main_order_popupwindows, null);

			// A background drawable is set so that outside touches and the back key can dismiss
			// the popup on platform versions that need one for that.
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setContentView(layout);

			// The popup fills the screen below the anchor, and a tap on its backdrop, mian_menu,
			// dismisses it.
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setOutsideTouchable(true);

			RelativeLayout mian_menu = (RelativeLayout) layout
					.findViewById(R.id.mian_menu);

			// 左
			main_orderLayout1 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout1);
			// 右
			main_orderLayout2 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout2);

			// 左
			main_orderLayout3 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout3);
			// 右
			main_orderLayout4 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout4);

			// 左
			main_orderLayout5 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout5);
			// 右
			main_orderLayout6 = (RelativeLayout) layout
					.findViewById(R.id.main_orderLayout6);

			LinearLayout main_orderLayout = (LinearLayout) layout
					.findViewById(R.id.main_orderLayout);

			TextView main_orderTxt1 = (TextView) layout
					.findViewById(R.id.main_orderTxt1);
			TextView main_orderTxt2 = (TextView) layout
					.findViewById(R.id.main_orderTxt2);

			// Every way of closing the popup ends here, so both arrows reset and the fragment can
			// open a new menu on the next tap.
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					orderby_title_imgbtn1.setBackgroundResource(R.drawable.button_down_arrow);
					orderby_title_imgbtn2.setBackgroundResource(R.drawable.button_down_arrow);
					popupWindows = null;
				}
			});

			// Scope mode hides the lower rows and gives the current scope the pressed colour:
			// friends "0" marks the left entry, anything else the right.
			if (isFriend) {
				main_orderTxt1.setText("进行中·首页");
				main_orderTxt2.setText("进行中·朋友圈");
				main_orderLayout.setVisibility(View.INVISIBLE);

				if (friends.equals("0")) {
					main_orderLayout2.setBackgroundResource(R.drawable.main_popu_selected);

					main_orderLayout1.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else {
					main_orderLayout1.setBackgroundResource(R.drawable.main_popu_selected);

					main_orderLayout2.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));

				}
			} else {
				main_orderTxt1.setText("综合排序");
				main_orderTxt2.setText("中奖率排序");

				main_orderLayout.setVisibility(View.VISIBLE);
				// Sort mode first resets all six entries to the plain drawable, then marks the
				// entry matching orderNum, which falls to entry 6 for any value above 4.
				if (orderNum == 0) {
					initBottemBtn();

					main_orderLayout1.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else if (orderNum == 1) {
					initBottemBtn();
					main_orderLayout2.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else if (orderNum == 2) {
					initBottemBtn();
					main_orderLayout3.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else if (orderNum == 3) {
					initBottemBtn();
					main_orderLayout4.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else if (orderNum == 4) {
					initBottemBtn();
					main_orderLayout5.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				} else {
					initBottemBtn();
					main_orderLayout6.setBackgroundColor(getResources()
							.getColor(R.color.mian_popu_pressed));
				}
			}

			mian_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}

			});

			// 第1行左
			main_orderLayout1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Left of row 1: in scope mode selects the home list, in sort mode datetime
					// descending as entry 0.
					if (isFriend) {
						friends = "0";
						onRefresh();
						dismiss();
					} else {
						orderString = "datetime";
						orderby = "desc";
						orderNum = 0;
						onRefresh();
						dismiss();
					}
				}

			});

			// 第1行右
			main_orderLayout2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The friends circle needs a login; without one the login screen opens and
					// friends stays unchanged. In sort mode this entry is upperLimit ascending,
					// entry 1.
					if (isFriend) {
						if (util.getBoolean("islogin", false)) {
							// 登录后的朋友圈
							friends = "1";
							onRefresh();
							dismiss();
						} else {
							// 没有登录
							myIntent(getActivity(), LogInActivity.class);
							dismiss();
						}
					} else {
						orderString = "upperLimit";
						orderby = "asc";
						orderNum = 1;
						onRefresh();
						dismiss();
					}
				}
			});

			// 第2行左
			main_orderLayout3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rows 2 and 3 are hidden in scope mode, so their listeners need no isFriend
					// check: maxScore/upperLimit ascending and descending are entries 2 and 3,
					// maxScore ascending and descending entries 4 and 5.
					orderString = "maxScore/upperLimit";
					orderby = "asc";
					orderNum = 2;
					onRefresh();
					dismiss();
				}
			});

			// 第2行右
			main_orderLayout4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderString = "maxScore/upperLimit";
					orderby = "desc";
					orderNum = 3;
					onRefresh();
					dismiss();
				}
			});

			// 第3行左
			main_orderLayout5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderString = "maxScore";
					orderby = "asc";
					orderNum = 4;
					onRefresh();
					dismiss();
				}
			});

			// 第3行右
			main_orderLayout6.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					orderString = "maxScore";
					orderby = "desc";
					orderNum = 5;
					onRefresh();
					dismiss();
				}
			});
		}

		private void initBottemBtn() {
			// Resets every sort entry to the plain drawable before one is marked as current.
			main_orderLayout1
					.setBackgroundResource(R.drawable.main_popu_selected);
			main_orderLayout2
					.setBackgroundResource(R.drawable.main_popu_selected);
			main_orderLayout3
					.setBackgroundResource(R.drawable.main_popu_selected);
			main_orderLayout4
					.setBackgroundResource(R.drawable.main_popu_selected);
			main_orderLayout5
					.setBackgroundResource(R.drawable.main_popu_selected);
			main_orderLayout6
					.setBackgroundResource(R.drawable.main_popu_selected);
		}

		public void show() {
			// Opens the popup below the title button that created it.
			this.showAsDropDown(parent);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Canceling the timer drops a pending message 3, so the spinner and avatar animation are
		// not touched after the view is destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

}
