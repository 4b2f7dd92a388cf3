/*
 * Pages the withdrawal history with an offset. count holds the number of rows already loaded and
 * is sent as a string with user_uid to moneyApplyList. Pull-to-refresh resets it to "0" and
 * replaces the list, while load-more sets it to the current size and appends the reply. Every
 * reply first stops the list's spinners through onLoad, then pushes the current list to the
 * adapter. It also switches the placeholder picture: a no-data picture for an empty first page, a
 * network picture on failure.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.TakeMoneyAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.MoneyApplyList;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 提现记录: 分页列出提现申请(审核中/已转账/转账失败), 左滑删除。count 为已有条数。
 */
public class TakeMoneyInfoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView xlst_takeMoneyInfo;
	private ImageView img_kongbai;
	private TakeMoneyAdapter adapter;
	/**
	 * Reassigned on first pages and on failures, so each result is pushed again through
	 * setMoneyApplyList instead of relying on the adapter sharing this reference.
	 */
	private ArrayList<MoneyApplyList> moneyApplyList = new ArrayList<MoneyApplyList>();
	private InfoManager manager;
	private SharedPreferencesUtil util;
	/**
	 * Offset for the next request, kept as a string because it goes straight into the call.
	 */
	private String count = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_take_money_info);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		initView();
		// The first load uses count "0", so it follows the first-page path.
		moneyApplyList();
	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("提现记录");
		layout_title_back.setOnClickListener(this);
		xlst_takeMoneyInfo = (XListView) findViewById(R.id.xlst_takeMoneyInfo);
		adapter = new TakeMoneyAdapter(this, moneyApplyList);
		xlst_takeMoneyInfo.setAdapter(adapter);
		xlst_takeMoneyInfo.setPullLoadEnable(true);
		xlst_takeMoneyInfo.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	private void onLoad() {
		xlst_takeMoneyInfo.stopRefresh();
		xlst_takeMoneyInfo.stopLoadMore();
		// Shows when this reply arrived, for example 14:05, as the last refresh time.
		xlst_takeMoneyInfo.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	@Override
	public void onRefresh() {
		count = "0";
		moneyApplyList();
	}

	@Override
	public void onLoadMore() {
		// With 20 rows held, count becomes "20" and the reply is appended after them.
		count = moneyApplyList.size() + "";
		moneyApplyList();
	}

	private void moneyApplyList() {
		manager.moneyApplyList(util.getString("user_uid", ""), count, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Base base = new Gson().fromJson(responseString, new TypeToken<Base>() {
				}.getType());
				onLoad();
				if (base.getIsSuccess().equals("1") && base.getHasData().equals("1")) {
					img_kongbai.setVisibility(View.GONE);
					// An offset of "0" means a refresh or the first load, so the reply replaces
					// the list; any other offset appends to it.
					if (count.equals("0")) {
						moneyApplyList = base.getMoneyApplyList();
					} else {
						moneyApplyList.addAll(base.getMoneyApplyList());
					}
				} else if (count.equals("0")) {
					moneyApplyList = new ArrayList<MoneyApplyList>();
					img_kongbai.setVisibility(View.VISIBLE);
					img_kongbai.setBackgroundResource(R.drawable.nothingpic1);
				}
				adapter.setMoneyApplyList(moneyApplyList);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				onLoad();
				// Any failure, even during load-more, replaces the rows shown with an empty list.
				moneyApplyList = new ArrayList<MoneyApplyList>();
				adapter.setMoneyApplyList(moneyApplyList);
				img_kongbai.setVisibility(View.VISIBLE);
				img_kongbai.setBackgroundResource(R.drawable.wifipic);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}
}
