/*
 * Shows the signed-in user's earnings records as a paged pull-to-refresh list, filtered by one of
 * four tabs. Every fetch goes through inComeInfo, which asks InfoManager for a page that starts at
 * count and uses the tab's keyWord. Its reply callback updates comeDetials and posts message 1, so
 * the handler stops the list indicators and hands the list to the adapter. count is the shared
 * paging offset: refresh and tab taps reset it to "0", and load-more sets it to the number of rows
 * held.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.MyEarningsAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.InComeDetials;
import com.raldetra.shicai.mode.InComeInfoBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.MoneyInfoPopupWindows;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.xlistview.XListView.IXListViewListener;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class MyEarningsActivity extends BaseActivity implements
		OnClickListener, IXListViewListener{
	/**
	 * Four tab rows with their labels and marker images; index i in each of the three arrays
	 * belongs to the same tab, which onClick and initTitleView rely on.
	 */
	private RelativeLayout[] relativeLayouts;
	private TextView[] textViews;
	private ImageView[] imageViews;
	private XListView lst_myEarnings;
	/**
	 * Paging offset sent to the server, kept as a decimal string; "0" means the first page, and
	 * each reply compares it with the offset its request was sent with.
	 */
	private String count = "0";
	/**
	 * Filter sent with every request; the tab taps set it to "", "0", "2" or "1", and it is kept
	 * across refresh and load-more.
	 */
	private String keyWord = "";
	private SharedPreferencesUtil util;
	private InfoManager manager;
	private ZProgressHUD zProgressHUD;
	/**
	 * Rows shown in the list. A first page replaces this reference with the parsed list and a
	 * later page appends to it, so the adapter must be handed the current reference after each
	 * reply.
	 */
	private ArrayList<InComeDetials> comeDetials = new ArrayList<InComeDetials>();
	private MyEarningsAdapter adapter;
	private ImageView img_kongbai;
	/**
	 * Message 1 is how every reply finishes: it hides the progress dialog, stops the list's
	 * refresh and load-more indicators and gives the adapter the current list, which is needed
	 * because comeDetials may now be a different object.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				zProgressHUD.dismiss();
				onLoad();
				adapter.setInComeDetial(comeDetials);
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
		setContentView(R.layout.activity_my_earnings_in);
		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		zProgressHUD = new ZProgressHUD(MyEarningsActivity.this);
		zProgressHUD.setMessage("加载中...");
		// Requests the first page before initView runs; the reply is handled later, once the views
		// and adapter exist, and onResume, which follows onCreate, requests the first page again.
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the screen reloads from the first page with the current keyWord, which
		// drops rows added by earlier load-more calls.
		count = "0";
		initData();
	}
	private void initData() {
		inComeInfo();
	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_myEarning_question = (RelativeLayout)findViewById(R.id.layout_myEarning_question);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		layout_title_back.setOnClickListener(this);
		lst_myEarnings = (XListView) findViewById(R.id.lst_myEarnings);
		adapter = new MyEarningsAdapter(MyEarningsActivity.this, comeDetials);
		lst_myEarnings.setAdapter(adapter);
		// With this listener set, pulling up calls onLoadMore and pulling down calls onRefresh.
		lst_myEarnings.setPullLoadEnable(true);
		lst_myEarnings.setXListViewListener(this);
		layout_title_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myIntent(MyEarningsActivity.this, MoneyInfoActivity.class);
			}
		});
		layout_myEarning_question.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MoneyInfoPopupWindows(MyEarningsActivity.this, v);
			}
		});
		relativeLayouts = new RelativeLayout[] {
				(RelativeLayout) findViewById(R.id.layout_earningsOrder1),
				(RelativeLayout) findViewById(R.id.layout_earningsOrder2),
				(RelativeLayout) findViewById(R.id.layout_earningsOrder3),
				(RelativeLayout) findViewById(R.id.layout_earningsOrder4) };
		textViews = new TextView[] {
				(TextView) findViewById(R.id.txt_earningsOrder1),
				(TextView) findViewById(R.id.txt_earningsOrder2),
				(TextView) findViewById(R.id.txt_earningsOrder3),
				(TextView) findViewById(R.id.txt_earningsOrder4) };
		imageViews = new ImageView[] {
				(ImageView) findViewById(R.id.img_earningsOrder1),
				(ImageView) findViewById(R.id.img_earningsOrder2),
				(ImageView) findViewById(R.id.img_earningsOrder3),
				(ImageView) findViewById(R.id.img_earningsOrder4) };
		// All four tab rows go to onClick, which tells them apart by view id.
		for (int i = 0; i < relativeLayouts.length; i++) {
			relativeLayouts[i].setOnClickListener(this);
		}
	}
	
	/**
	 * Fetches one page for the stored user with the current count and keyWord. A success with data
	 * shows the list. A success without data on the first page shows the empty picture. A failure
	 * of the first page shows the network picture. A reply to a request that a newer one has
	 * replaced (count changed since) is dropped; the newer reply ends the loading.
	 */
	private void inComeInfo() {
		zProgressHUD.show();
		// Captures the offset this request was sent with. Example: with 20 rows loaded, load-more
		// sends "20"; if a pull-down then sets count to "0", the "20" reply sees that "20" differs
		// from "0" and returns without touching the list.
		final String offset = count;
		manager.inComeInfo(util.getString("user_uid", ""), count, keyWord,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						if (!offset.equals(count)) {
							return;
						}
						Gson gson = new Gson();
						InComeInfoBase base = gson.fromJson(responseString,
								new TypeToken<InComeInfoBase>() {
								}.getType());
						// The rows are used only when both flags are "1"; any other reply counts
						// as no data.
						if (base.getIsSuccess().equals("1")
								&& base.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							if (count.equals("0")) {
								// A first page replaces the list outright, so rows from another
								// tab or from earlier pages disappear.
								comeDetials = base.getInComeDetial();
							} else {
								comeDetials.addAll(base.getInComeDetial());
							}
							handler.sendEmptyMessage(1);
						}else{
							zProgressHUD.dismiss();
							onLoad();
							// On a later page, a reply without data leaves the rows already shown
							// and only stops the indicators, so load-more past the end changes
							// nothing visible.
							if (count.equals("0")) {
								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai.setBackgroundResource(R.drawable.nothingpic1);
								comeDetials = new ArrayList<InComeDetials>();
							}
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (!offset.equals(count)) {
							return;
						}
						zProgressHUD.dismiss();
						onLoad();
						// A failed later page keeps the rows already shown.
						if (count.equals("0")) {
							img_kongbai.setVisibility(View.VISIBLE);
							img_kongbai.setBackgroundResource(R.drawable.wifipic);
							comeDetials = new ArrayList<InComeDetials>();
						}
						handler.sendEmptyMessage(1);
					}
				});
	}
	
	/**
	 * Stops both list indicators and stamps the refresh time as hours and minutes, for example
	 * "14:05".
	 */
	private void onLoad() {
		lst_myEarnings.stopRefresh();
		lst_myEarnings.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		lst_myEarnings.setRefreshTime(dateFormat.format(new Date())+"");
	}
	@Override
	public void onRefresh() {
		count = "0";
		inComeInfo();
	}
	@Override
	public void onLoadMore() {
		// The next page starts after the rows already held: with 40 rows, the request asks for
		// offset "40".
		count = comeDetials.size() + "";
		inComeInfo();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		// Each tab case clears every tab's highlight, highlights its own label and marker, sets
		// keyWord and reloads from offset "0".
		case R.id.layout_earningsOrder1:
			initTitleView();
			textViews[0]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[0].setVisibility(View.VISIBLE);
			keyWord = "";
			onRefresh();
			break;
		case R.id.layout_earningsOrder2:
			initTitleView();
			textViews[1]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[1].setVisibility(View.VISIBLE);
			keyWord = "0";
			onRefresh();
			break;
		case R.id.layout_earningsOrder3:
			initTitleView();
			textViews[2]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[2].setVisibility(View.VISIBLE);
			keyWord = "2";
			onRefresh();
			break;
		case R.id.layout_earningsOrder4:
			initTitleView();
			textViews[3]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[3].setVisibility(View.VISIBLE);
			keyWord = "1";
			onRefresh();
			break;

		default:
			break;
		}

	}
	/**
	 * Resets every tab to the normal text color and hides every marker; the callers then highlight
	 * one tab.
	 */
	private void initTitleView() {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(R.color.text_color));
		}
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same zoom animation as the title back button; the method
		// returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}
}
