/*
 * Shows the participant list of one crowdfunding event passed in through the Intent, with a price,
 * either a buy bar or the user's lucky number, a countdown and an animated progress ring.
 * getJoinPeoples pages the list from the server through InfoManager, keyed by the offset in count,
 * and posts message 1 to the handler, which rebinds the adapter and picks a bottom bar from login
 * state, event state and myCode. Two Timers post message 2 (each second, started only for state
 * "1") and message 3 (each 50 ms), so the countdown text and the ring in the row at list position
 * 1 are updated on the main thread. initData must run before initView, and the timers are
 * cancelled in onStop and onDestroy, and in some other places.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.JoinpeoplesAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.JoinPeoples;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.circleprogress.RoundProgressBar;
import com.raldetra.shicai.view.popupwindows.ActivityNotePopupWindows;
import com.raldetra.shicai.view.popupwindows.ShowSharePopupWindows;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 参与人员名单列表
 *
 */
public class JoinPeoplesActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	/**
	 * Bottom bar with the price and buy action; layout_joinActivity_two shows the lucky number in
	 * its place.
	 */
	private RelativeLayout layout_joinActivity;
	private LinearLayout layout_joinActivity_two;
	private TextView txt_joinActivity_score,txt_joinActivity_luckNumber;
	private XListView xlst_join_peoples;
	/**
	 * Participants loaded so far; replaced by the first page on refresh and appended to on load
	 * more, so its size is the offset for the next page.
	 */
	private ArrayList<UserInfos> UserInfo = new ArrayList<UserInfos>();
	private SharedPreferencesUtil util;
	private InfoManager manager;
	/**
	 * count is the list offset sent to the server as a string; myCode is the user's lucky number,
	 * taken only from a first-page response and null until one arrives.
	 */
	private String count = "0", myCode;
	/**
	 * Price per share, MaxScore / UpperLimit rounded up to cents, shown in the bottom bar and sent
	 * to PayActivity as pId.
	 */
	private double money;
	private SrowdFundings srowdFundings;
	private JoinpeoplesAdapter adapter;
	/**
	 * Ring target in whole percent of JoinNumber over UpperLimit, computed once in initView.
	 */
	private int maxP;
	/**
	 * timer drives the countdown (message 2) and timerP the ring (message 3); each is cancelled
	 * and nulled before it is replaced.
	 */
	private Timer timer, timerP;
	private TimerTask timerTask, timerTaskP;
	private boolean isMy;
	private ZProgressHUD zProgressHUD;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// After a good page load, pushes the list and lucky number into the adapter, then sets
			// the bars. Logged in: states "3" and "1" never show the buy bar and show the lucky
			// number only when myCode is non-empty; state "0" shows one bar or the other; other
			// states leave the bars unchanged. Logged out: buy bar in state "0" only.
			case 1:
				adapter.setUserInfo(UserInfo);
				adapter.setMyCode(myCode);
				//如果登录了才去判断
				if (util.getBoolean("islogin", false)) {
					//结束已开奖按钮隐藏
					if (srowdFundings.getState().equals("3")) {
						if (!TextUtils.isEmpty(myCode)) {
							layout_joinActivity.setVisibility(View.GONE);
							layout_joinActivity_two.setVisibility(View.VISIBLE);
							txt_joinActivity_luckNumber.setText("我的幸运数字："+myCode);
						}else {
							layout_joinActivity.setVisibility(View.GONE);
							layout_joinActivity_two.setVisibility(View.GONE);
						}
					}
					//开奖中按钮隐藏
					if (srowdFundings.getState().equals("1")) {
						if (!TextUtils.isEmpty(myCode)) {
							layout_joinActivity.setVisibility(View.GONE);
							layout_joinActivity_two.setVisibility(View.VISIBLE);
							txt_joinActivity_luckNumber.setText("我的幸运数字："+myCode);
						}else {
							layout_joinActivity.setVisibility(View.GONE);
							layout_joinActivity_two.setVisibility(View.GONE);
						}
					}
					//进行中：未参与显示购买按钮，已参与显示幸运数字
					if (srowdFundings.getState().equals("0")) {
						if (!TextUtils.isEmpty(myCode)) {
							layout_joinActivity.setVisibility(View.GONE);
							layout_joinActivity_two.setVisibility(View.VISIBLE);
							txt_joinActivity_luckNumber.setText("我的幸运数字："+myCode);
						}else {
							layout_joinActivity.setVisibility(View.VISIBLE);
							layout_joinActivity_two.setVisibility(View.GONE);
						}
					}
				}else {
					if (srowdFundings.getState().equals("0")) {
						layout_joinActivity.setVisibility(View.VISIBLE);
						layout_joinActivity_two.setVisibility(View.GONE);
					}else {
						layout_joinActivity.setVisibility(View.GONE);
						layout_joinActivity_two.setVisibility(View.GONE);
					}
				}
				//停止加载动画
				zProgressHUD.dismiss();
				onLoad();
				break;
			// Tick from timer: sets the time text to "开奖中" once DateUtil.isOpen reports the next
			// open time reached, otherwise to the remaining time.
			case 2:
				// getChildAt counts visible children, so subtracting the first visible position
				// maps list position 1 to its child: first visible 0 gives child 1, first visible
				// 2 gives -1 and null, and the tick is skipped.
				View view = xlst_join_peoples.getChildAt(0 - xlst_join_peoples.getFirstVisiblePosition() + 1);
				if (view != null) {
					TextView myTv = (TextView) view.findViewById(R.id.txt_join_one_user_time);
					if (myTv != null) {
						if (DateUtil.isOpen(srowdFundings.getNextOpenTime(), DateUtil.getTime())) {
							myTv.setText("开奖中");
						} else {
							myTv.setText("开奖倒计时："
									+ DateUtil.getDistanceTime(srowdFundings.getNextOpenTime(), DateUtil.getTime()));
						}
					}
				}
				break;
			// Tick from timerP: moves the ring one step toward 100 in state "1", otherwise toward
			// maxP.
			case 3:
				View rowView = xlst_join_peoples.getChildAt(0 - xlst_join_peoples.getFirstVisiblePosition() + 1);
				if (rowView != null) {
					RoundProgressBar roundProgressBar = (RoundProgressBar) rowView.findViewById(R.id.txt_joinOne_roundProgressBar);
					if (roundProgressBar != null) {
						if (srowdFundings.getState().equals("1")) {
							roundProgressBarAnimation(roundProgressBar, 100, 100);
						} else {
							roundProgressBarAnimation(roundProgressBar, 100, maxP);
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_join_peoples);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(JoinPeoplesActivity.this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		// initData must come first, because initView reads srowdFundings for the adapter, the
		// price and the ring target.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads from offset 0, so coming back from payment or login refreshes myCode
		// and the bars.
		count = "0";
		getJoinPeoples();
		if (srowdFundings.getState().equals("1")) {
			setTime();
		}
		// The old animation timer is cancelled first so that two timers never post message 3 at
		// once; if the ring already holds its target, the first tick stops the new one.
		if (timerP != null) {
			timerP.cancel();
			timerP = null;
		}
		if (timerTaskP != null) {
			timerTaskP = null;
		}
		timerTaskP = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		};
		timerP = new Timer();
		// No delay, then every 50 ms, so a ring going to 30 fills in about 1.5 seconds.
		timerP.schedule(timerTaskP, 0, 50);
	}

	/**
	 * 从Intent获取活动数据
	 */
	private void initData() {
		Intent intent = getIntent();
		// The caller must put a SrowdFundings under "srowdFundings"; most later methods
		// dereference it. isMy defaults to false and is only passed to the adapter.
		srowdFundings = (SrowdFundings) intent
				.getSerializableExtra("srowdFundings");
		isMy = intent.getBooleanExtra("isMy", false);
	}

	private void initView() {
		zProgressHUD.show();
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("活动详情");

		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		ImageView img_title_right = (ImageView) findViewById(R.id.img_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		img_title_right.setBackgroundResource(R.drawable.btn_share_selected);
		layout_title_right.setOnClickListener(this);
		
		layout_joinActivity=(RelativeLayout) this.findViewById(R.id.layout_joinActivity);
		layout_joinActivity_two=(LinearLayout) this.findViewById(R.id.layout_joinActivity_two);
		txt_joinActivity_score=(TextView) this.findViewById(R.id.txt_joinActivity_score);
		txt_joinActivity_luckNumber=(TextView) this.findViewById(R.id.txt_joinActivity_luckNumber);
		xlst_join_peoples = (XListView) findViewById(R.id.xlst_join_peoples);
		// myCode is still null here; handler message 1 hands over the real value with setMyCode
		// after the first page loads.
		adapter = new JoinpeoplesAdapter(JoinPeoplesActivity.this,
				UserInfo, srowdFundings, isMy, myCode);
		xlst_join_peoples.setAdapter(adapter);
		xlst_join_peoples.setPullLoadEnable(true);
		xlst_join_peoples.setXListViewListener(this);
		
		layout_joinActivity.setOnClickListener(this);
		// JoinNumber, UpperLimit and MaxScore must be integer strings or parseInt throws;
		// UpperLimit is the divisor below.
		int JoinNumbers = Integer.parseInt(srowdFundings.getJoinNumber());
		int UpperLimits = Integer.parseInt(srowdFundings.getUpperLimit());
		int MaxScore = Integer.parseInt(srowdFundings.getMaxScore());
		// Example: MaxScore 100 and UpperLimit 3 give 33.333333333333336, which has more than two
		// decimals, so ceil(3333.33…)/100 gives 33.34; 10 and 4 give 2.5, kept as is and shown as
		// ￥2.50.
		double ds=(double)MaxScore/UpperLimits;
		String str=ds+"";
		// 小数部分超过两位时向上取整到分
		String[] stt=str.split("\\.", 2);
		if (stt.length > 1 && stt[1].length()>2) {
			ds=Math.ceil(ds*100)/100;
		}
		money = ds;
		DecimalFormat df = new DecimalFormat("0.00");
		txt_joinActivity_score.setText("￥"+df.format(money));
		// Rounds the percentage half-up to three decimals, then truncates to int: 37 of 120 gives
		// 30.8333, then 30.833, then 30.
		maxP = (int) (new BigDecimal((double) JoinNumbers / UpperLimits * 100)
				.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() / 100 * 100);
		adapter.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ActivityNotePopupWindows(JoinPeoplesActivity.this, v);
			}
		});
		layout_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JoinPeoplesActivity.this.finish();
				JoinPeoplesActivity.this.overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			}
		});
	}

	/**
	 * 视图刷新，加载更多
	 */
	private void onLoad() {
		// Ends both pull animations whether or not the load succeeded, and stamps the refresh time
		// as HH:mm.
		xlst_join_peoples.stopRefresh();
		xlst_join_peoples.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		// 设置上次刷新的时间
		xlst_join_peoples.setRefreshTime("" + dateFormat.format(new Date()));
	}

	@Override
	public void onRefresh() {
		count = "0";
		getJoinPeoples();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already held, e.g. offset 20 when 20 users are
		// loaded.
		count = UserInfo.size() + "";
		getJoinPeoples();
	}

	/**
	 * 获取参与人员名单列表
	 */
	private void getJoinPeoples() {
		// Asks for the page at offset count for event cId and the stored user uid, which is empty
		// when none is stored.
		manager.getJoinPeoples(count, srowdFundings.getcId(),
				util.getString("user_uid", ""), new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Gson gson = new Gson();
						JoinPeoples joinPeoples = gson.fromJson(arg2,
								new TypeToken<JoinPeoples>() {
								}.getType());
						// Both flags must be "1"; otherwise the list and myCode stay as they were
						// and only the loading indicators stop.
						if (joinPeoples.getIsSuccess().equals("1")
								&& joinPeoples.getHasData().equals("1")) {
							// Offset 0 replaces the list and takes myCode from the response; later
							// pages only append and keep myCode.
							if (count.equals("0")) {
								UserInfo = joinPeoples.getUserInfo();
								myCode = joinPeoples.getMyCode();
							} else {
								UserInfo.addAll(joinPeoples.getUserInfo());
							}
							handler.sendEmptyMessage(1);
						} else {
							onLoad();
							zProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						onLoad();
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_right:
			// Opens the share popup for this event's cId.
			new ShowSharePopupWindows(JoinPeoplesActivity.this, v, srowdFundings.getcId());
			break;
		case R.id.layout_joinActivity:
			// Joining needs a login; logged-out users go to LogInActivity, and onResume reloads
			// the list when they come back.
			if (util.getBoolean("islogin", false)) {
				Intent intent = new Intent(JoinPeoplesActivity.this,
						PayActivity.class);
				intent.putExtra("orderType", "1");
				intent.putExtra("cId", srowdFundings.getcId());
				DecimalFormat df = new DecimalFormat("0.00");
				// pId carries the same two-decimal price shown in the bottom bar, e.g. "33.34".
				intent.putExtra("pId", df.format(money));
				intent.putExtra("sloganName", srowdFundings.getTittle());
				startActivity(intent);
				JoinPeoplesActivity.this.overridePendingTransition(R.anim.zoomout,
						R.anim.zoomin);
			}else {
				Intent intent = new Intent(JoinPeoplesActivity.this,LogInActivity.class);
				startActivity(intent);
				JoinPeoplesActivity.this.overridePendingTransition(R.anim.zoomout,
						R.anim.zoomin);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the closing animation and stops the countdown; returning false skips
		// the default handling. timerP is left to onStop and onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			JoinPeoplesActivity.this.overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 启动定时
	 */
	private void setTime() {
		// Replaces any running countdown timer so that only one posts message 2.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		timer = new Timer();
		// First tick at once, then once a second.
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 加载动画
	 */
	private void roundProgressBarAnimation(final RoundProgressBar roundProgressBar, final int max,
			final int maxP2) {
		// Each call raises the ring by one; once it reaches or passes maxP2 it is pinned there and
		// timerP is cancelled, so no more ticks come.
		roundProgressBar.setMax(max);
		roundProgressBar.setProgress(roundProgressBar.getProgress() + 1);
		if (roundProgressBar.getProgress() >= maxP2) {
			roundProgressBar.setProgress(maxP2);
			if (timerP != null) {
				timerP.cancel();
				timerP = null;
			}
			if (timerTaskP != null) {
				timerTaskP = null;
			}
		}
	}

	@Override
	protected void onStop() {
		// Both timers stop when the activity leaves the screen; onResume starts the ring timer
		// again, and the countdown too in state "1".
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		if (timerP != null) {
			timerP.cancel();
			timerP = null;
		}
		if (timerTaskP != null) {
			timerTaskP = null;
		}
	}
	@Override
	protected void onDestroy() {
		// Repeats the onStop cleanup; fields onStop already nulled make these checks skip.
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		if (timerP != null) {
			timerP.cancel();
			timerP = null;
		}
		if (timerTaskP != null) {
			timerTaskP = null;
		}
	}

}
