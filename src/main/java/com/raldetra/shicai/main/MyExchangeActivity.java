/*
 * Shows the user's commodity orders as a paged pull-to-refresh list, filtered by a five-tab state
 * bar, and opens an order's detail screen when a row is tapped. getCommodityOrders sends the
 * stored user id, state and count offset through InfoManager. Its callback updates
 * commodityOrdersInfos and the tab counts, then posts message 1 so the handler stops the list
 * indicators, hands the list to the adapter and hides the progress dialog. count is the shared
 * offset: onResume, onRefresh and tab taps reset it to "0", and onLoadMore sets it to the number
 * of orders held.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.MyExchangeAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.CommodityOrdersBase;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.xlistview.XListView.IXListViewListener;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class MyExchangeActivity extends BaseActivity implements
		OnClickListener, IXListViewListener ,OnItemClickListener{
	/**
	 * Five tab rows, labels and markers; index i across the three arrays is one tab.
	 */
	private RelativeLayout relativeLayouts[];
	private TextView textViews[];
	private ImageView imageViews[];
	private MyExchangeAdapter adapter;
	private XListView xlst_myExchange;
	private ArrayList<CommodityOrdersInfo> commodityOrdersInfos = new ArrayList<CommodityOrdersInfo>();
	private SharedPreferencesUtil util;
	private InfoManager manager;
	/**
	 * Paging offset as a decimal string; "0" marks the first page, whose reply replaces the list
	 * instead of appending to it.
	 */
	private String count = "0";
	/**
	 * Order state filter; the tabs set it to "", "0", "1", "3" or "4", and it is kept across
	 * refresh and load-more.
	 */
	private String state = "";
	private ZProgressHUD zProgressHUD;
	private ImageView img_kongbai;
	
	/**
	 * Message 1 finishes every reply: it stops the list indicators, passes the current list to the
	 * adapter (needed because a first page swaps in a new list object) and hides the progress
	 * dialog.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onLoad();
				adapter.setCommodityOrdersInfos(commodityOrdersInfos);
				zProgressHUD.dismiss();
				break;

			default:
				break;
			}
		};
	};
	/**
	 * Badge on the fifth tab, shown only while the reply's getOrderCount4 is not "0".
	 */
	private ImageView img_exchange_5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_my_exchange);
		util = SharedPreferencesUtil.getInstance(MyExchangeActivity.this);
		manager = new InfoManager();
		zProgressHUD = new ZProgressHUD(MyExchangeActivity.this);
		zProgressHUD.setMessage("加载中...");
		// No fetch happens here; onResume, which follows onCreate, loads the first page.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets to the first page on every return, so the list and the tab counts are reloaded
		// with the current state filter.
		count = "0";
		initData();
	}

	private void initData() {
		getCommodityOrders();
	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("我的订单");
		layout_title_back.setOnClickListener(this);
		xlst_myExchange = (XListView) findViewById(R.id.xlst_myExchange);
		adapter = new MyExchangeAdapter(MyExchangeActivity.this,
				commodityOrdersInfos);
		xlst_myExchange.setAdapter(adapter);
		relativeLayouts = new RelativeLayout[] {
				(RelativeLayout) findViewById(R.id.layout_exchange_textbtn1),
				(RelativeLayout) findViewById(R.id.layout_exchange_textbtn2),
				(RelativeLayout) findViewById(R.id.layout_exchange_textbtn3),
				(RelativeLayout) findViewById(R.id.layout_exchange_textbtn4),
				(RelativeLayout) findViewById(R.id.layout_exchange_textbtn5) };
		textViews = new TextView[] {
				(TextView) findViewById(R.id.txt_exchangeTextbtn1),
				(TextView) findViewById(R.id.txt_exchangeTextbtn2),
				(TextView) findViewById(R.id.txt_exchangeTextbtn3),
				(TextView) findViewById(R.id.txt_exchangeTextbtn4),
				(TextView) findViewById(R.id.txt_exchangeTextbtn5)
				};
		imageViews = new ImageView[] {
				(ImageView) findViewById(R.id.img_exchange1),
				(ImageView) findViewById(R.id.img_exchange2),
				(ImageView) findViewById(R.id.img_exchange3),
				(ImageView) findViewById(R.id.img_exchange4),
				(ImageView) findViewById(R.id.img_exchange5)
				};
		// Kept apart from imageViews: the server count drives this badge, and initTitleView never
		// hides it.
		img_exchange_5 = (ImageView) findViewById(R.id.img_exchange_5);
		for (int i = 0; i < relativeLayouts.length; i++) {
			relativeLayouts[i].setOnClickListener(this);
		}
		xlst_myExchange.setPullLoadEnable(true);
		xlst_myExchange.setXListViewListener(this);
		xlst_myExchange.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		// Each tab case resets all highlights, marks its own tab, sets state and reloads from
		// offset "0". The state codes match the counts in the reply: tab 2 sends "0" and its label
		// shows getOrderCount0, tab 3 sends "1" and shows getOrderCount1, and tab 4 sends "3" and
		// shows getOrderCount3.
		case R.id.layout_exchange_textbtn1:
			initTitleView();
			textViews[0]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[0].setVisibility(View.VISIBLE);
			state = "";
			onRefresh();
			break;
		case R.id.layout_exchange_textbtn2:
			initTitleView();
			textViews[1]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[1].setVisibility(View.VISIBLE);
			state = "0";
			onRefresh();
			break;
		case R.id.layout_exchange_textbtn3:
			initTitleView();
			textViews[2]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[2].setVisibility(View.VISIBLE);
			state = "1";
			onRefresh();
			break;
		case R.id.layout_exchange_textbtn4:
			initTitleView();
			textViews[3]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[3].setVisibility(View.VISIBLE);
			state = "3";
			onRefresh();
			break;
		case R.id.layout_exchange_textbtn5:
			initTitleView();
			textViews[4]
					.setTextColor(getResources().getColor(R.color.huong_se));
			imageViews[4].setVisibility(View.VISIBLE);
			state = "4";
			onRefresh();
			break;

		default:
			break;
		}

	}

	/**
	 * Clears every tab highlight and marker before one tab is highlighted.
	 */
	private void initTitleView() {
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setTextColor(getResources().getColor(
					R.color.text_color));
		}
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setVisibility(View.GONE);
		}
	}
	/**
	 * Stops both indicators and shows the current time as hours and minutes, for example "09:30".
	 */
	private void onLoad() {
		xlst_myExchange.stopRefresh();
		xlst_myExchange.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		xlst_myExchange.setRefreshTime(dateFormat.format(new Date())+"");
	}
	@Override
	public void onRefresh() {
		count = "0";
		getCommodityOrders();
	}

	@Override
	public void onLoadMore() {
		// The offset for the next page is the number of orders already held: with 10 orders
		// loaded, the request starts at "10".
		count = commodityOrdersInfos.size() + "";
		getCommodityOrders();
	}

	// 拿到订单
	private void getCommodityOrders() {
		// A success with data refreshes the tab counts and the list. A success without data on the
		// first page shows the empty picture. A failure of the first page shows the network picture.
		zProgressHUD.show();
		manager.getCommodityOrders(
				util.getString("user_uid", "0"), state, count, new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						CommodityOrdersBase base = gson.fromJson(
								responseString, new TypeToken<CommodityOrdersBase>(){}.getType());
						// Only a reply with both flags set to "1" updates the tab counts;
						// otherwise the labels keep their previous text.
						if (base.getIsSuccess().equals("1")
								&& base.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							// Each label is rebuilt from its fixed text plus the count, so a count
							// of "5" puts 5 right after the text; tabs 1 and 5 keep their text.
							textViews[1].setText("已提交"+base.getOrderCount0());
							textViews[2].setText("待确认"+base.getOrderCount1());
							textViews[3].setText("已取消"+base.getOrderCount3());
							if (base.getOrderCount4().equals("0")) {
								img_exchange_5.setVisibility(View.GONE);
							} else {
								img_exchange_5.setVisibility(View.VISIBLE);
							}
							xlst_myExchange.setVisibility(View.VISIBLE);
							// A first page replaces the list object and a later page appends to
							// it, so repeated load-more grows the list at its end.
							if (count.equals("0")) {
								commodityOrdersInfos = base
										.getCommodityOrders();
							} else {
								commodityOrdersInfos.addAll(base
										.getCommodityOrders());
							}
							handler.sendEmptyMessage(1);
						} else {
							// On a later page, a reply without data keeps the orders already
							// shown, so paging past the end only stops the indicators.
							if (count.equals("0")) {
								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai.setBackgroundResource(R.drawable.nothingpic1);
								commodityOrdersInfos = new ArrayList<CommodityOrdersInfo>();
							}
							zProgressHUD.dismiss();
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) { 
						onLoad();
						// A failed later page keeps the orders already shown.
						if (count.equals("0")) {
							img_kongbai.setVisibility(View.VISIBLE);
							img_kongbai.setBackgroundResource(R.drawable.wifipic);
							commodityOrdersInfos = new ArrayList<CommodityOrdersInfo>();
						}
						handler.sendEmptyMessage(1);
						zProgressHUD.dismiss();
					}
				});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		// Back calls finish with the zoom animation, then still passes the key to the superclass.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Hands the tapped order to OrderInfoActivity as an extra named commodityOrdersInfos.
		Intent intent = new Intent(MyExchangeActivity.this, OrderInfoActivity.class);
		// The list position runs one ahead of the data index: position 1 opens the order at index
		// 0.
		intent.putExtra("commodityOrdersInfos", commodityOrdersInfos.get(position - 1));
		startActivity(intent);
		overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}
}
