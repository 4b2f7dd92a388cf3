/*
 * Lists the current user's crowdfunding activities in a pull-to-refresh, paging list, filtered by
 * a state picked from four tabs. mySponsor sends an offset (count), "asc", the stored user uid and
 * the state. A result for offset "0" replaces the list and any later page is appended; the
 * handler's message 1 then pushes the list to the adapter. A one-second Timer posts message 2 so
 * the adapter rebinds its rows. Tabs 1 and 2 and onResume restart the timer, tabs 3 and 4 stop it,
 * and onStop and onDestroy cancel it.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.MyCrowdfundingAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 我的众筹
 */
public class MyCrowdfundingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlst_my_crowdfunding;
	private ImageView img_kongbai;

	private MyCrowdfundingAdapter adapter;
	private InfoManager manager;
	// count 起始位置
	private String count = "0";
	/**
	 * Reassigned, not only mutated, on first-page or empty results. That is why message 1 hands it
	 * to the adapter again with setSrowdFundings each time.
	 */
	private ArrayList<SrowdFundings> srowdFundings = new ArrayList<SrowdFundings>();
	/**
	 * Only one Timer is kept: every start path cancels the old one first, so ticks never double
	 * up.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private ZProgressHUD zProgressHUD;
	private SharedPreferencesUtil util;
	private RelativeLayout[] relativeLayouts;
	private TextView[] textViews;
	private ImageView[] imageViews;

	/**
	 * Filter sent with every request, set by the tabs: "" for tab 1, "0,1" for tab 2, "2" for tab
	 * 3, "3" for tab 4.
	 */
	private String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_my_crowdfunding);

		// manager, util and zProgressHUD must exist before initData, because mySponsor uses all
		// three.
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);		
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		
		// The first request is started here, before initView creates the adapter and img_kongbai
		// that its callbacks use.
		initData();
		initView();
	}

	private void initData() {		
		//进入我的活动个人中心把为2的状态变为1
		if(util.getString("activityState","0").equals("2")){ 
			util.setString("activityState","1");
		}
		mySponsor();
	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("我的活动");

		xlst_my_crowdfunding = (XListView) findViewById(R.id.xlst_my_crowdfunding);
		adapter = new MyCrowdfundingAdapter(this, srowdFundings);
		xlst_my_crowdfunding.setAdapter(adapter);

		relativeLayouts = new RelativeLayout[] {
				(RelativeLayout) findViewById(R.id.layout_myCrowdfunding_order1),
				(RelativeLayout) findViewById(R.id.layout_myCrowdfunding_order2),
				(RelativeLayout) findViewById(R.id.layout_myCrowdfunding_order3),
				(RelativeLayout) findViewById(R.id.layout_myCrowdfunding_order4) };

		textViews = new TextView[] {
				(TextView) findViewById(R.id.txt_myCrowdfunding_order1),
				(TextView) findViewById(R.id.txt_myCrowdfunding_order2),
				(TextView) findViewById(R.id.txt_myCrowdfunding_order3),
				(TextView) findViewById(R.id.txt_myCrowdfunding_order4) };

		imageViews = new ImageView[] {
				(ImageView) findViewById(R.id.img_myCrowdfunding_order1),
				(ImageView) findViewById(R.id.img_myCrowdfunding_order2),
				(ImageView) findViewById(R.id.img_myCrowdfunding_order3),
				(ImageView) findViewById(R.id.img_myCrowdfunding_order4) };

		// Only the four tab layouts get click listeners; the text and image arrays are just
		// highlighted.
		for (int i = 0; i < relativeLayouts.length; i++) {
			relativeLayouts[i].setOnClickListener(this);
		}

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Image loading pauses both while scrolling and while flinging, because both flags are
		// true.
		xlst_my_crowdfunding.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));

		xlst_my_crowdfunding.setPullLoadEnable(true);
		xlst_my_crowdfunding.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_myCrowdfunding_order1:
			// Each tab click resets every highlight, marks its own tab, sets state and calls
			// onRefresh, which reloads from offset 0.
			setTime();
			initTitleView();
			textViews[0].setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[0].setVisibility(View.VISIBLE);
			state = "";
			onRefresh();
			break;
		case R.id.layout_myCrowdfunding_order2:
			setTime();
			initTitleView();
			textViews[1].setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[1].setVisibility(View.VISIBLE);
			state = "0,1";
			onRefresh();
			break;
		case R.id.layout_myCrowdfunding_order3:
			// Tabs 3 and 4 only stop the countdown and do not restart it.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			initTitleView();
			textViews[2].setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[2].setVisibility(View.VISIBLE);
			state = "2";
			onRefresh();
			break;
		case R.id.layout_myCrowdfunding_order4:
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
			initTitleView();
			textViews[3].setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[3].setVisibility(View.VISIBLE);
			state = "3";
			onRefresh();
			break;
		default:
			break;
		}
	}

	// 初始化标题栏
	private void initTitleView() {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.text_color));
		}
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setVisibility(View.GONE);
		}
	}

	// 设置头部时间的倒计时
	private void setTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		// The timer thread cannot touch views, so each tick posts message 2 to the main-thread
		// handler instead.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		timer = new Timer();
		// First tick fires at once, then one tick every 1000 ms.
		timer.schedule(timerTask, 0, 1000);
	}

	// 我发起的众筹
	private void mySponsor() {		
		zProgressHUD.show();
		manager.mySrowdFunding(count, "asc", util.getString("user_uid", ""),state, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				CrowdfundingInfo info = gson.fromJson(arg2,new TypeToken<CrowdfundingInfo>() {}.getType());
				// Both isSuccess and hasData must be "1"; any other result is handled like an
				// empty page.
				if (info.getIsSuccess().equals("1") && info.getHasData().equals("1")) {
					img_kongbai.setVisibility(View.GONE);
					// Offset "0" replaces the list. Otherwise the page is appended, for example
					// after 10 rows onLoadMore sends "10" and the new rows follow them.
					if (count.equals("0")) {
						srowdFundings = info.getSrowdFunding();
					} else {
						srowdFundings.addAll(info.getSrowdFunding());
					}
					handler.sendEmptyMessage(1);
				} else {
					zProgressHUD.dismiss();
					// An empty later page keeps the rows already shown; only the first page shows
					// the "nothing" picture and clears the list.
					if (count.equals("0")) {
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.nothingpic);
						srowdFundings = new ArrayList<SrowdFundings>();
					}
					onLoad();
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				zProgressHUD.dismiss();
				// A network failure clears the list only for the first page. A failed load-more
				// keeps the rows already shown.
				if (count.equals("0")) {
					img_kongbai.setVisibility(View.VISIBLE);
					srowdFundings = new ArrayList<SrowdFundings>();
					img_kongbai.setBackgroundResource(R.drawable.wifipic);
				}
				onLoad();
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * Stops both the refresh and load-more indicators and stamps the current time as HH:mm.
	 */
	private void onLoad() {
		xlst_my_crowdfunding.stopRefresh();
		xlst_my_crowdfunding.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
		String date = sDateFormat.format(new Date());
		xlst_my_crowdfunding.setRefreshTime("" + date);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 ends a load, hiding the indicators and HUD and showing the current list.
			case 1:
				onLoad();
				zProgressHUD.dismiss();
				adapter.setSrowdFundings(srowdFundings);
				adapter.notifyDataSetChanged();
				break;
			case 2:
				computeTime();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRefresh() {
		count = "0";
		mySponsor();
	}

	@Override
	public void onLoadMore() {
		// The next page's offset is the number of rows already held, sent as a string.
		count = srowdFundings.size() + "";
		mySponsor();
	}

	// 刷新列表中的时间显示
	private void computeTime() {
		// Only asks the adapter to rebind its rows, once per timer tick.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the close animation; any other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts the countdown on every resume, whichever tab is selected.
		setTime();		
	}
	@Override
	public void onStop() {
		super.onStop();
		// Cancels the timer so ticks do not keep posting while the screen is not visible.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Repeats the same cancel as onStop.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}
}
