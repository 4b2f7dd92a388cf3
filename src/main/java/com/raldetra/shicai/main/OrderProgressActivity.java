/*
 * Shows the status history of one order as a list. onCreate runs initData before initView, so the
 * request keyed by the stored "user_uid" and the "oId" intent extra is sent before the adapter
 * exists. The reply arrives through a callback after onCreate has returned, when the adapter is
 * already bound. A good reply swaps the server's list into the adapter; a failure only shows a
 * toast.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.OrderProgressAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.OrderStateInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * * 订单跟踪
 *
 */
public class OrderProgressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Starts empty, so the list shows no rows until the first good reply replaces it.
	 */
	private ArrayList<OrderStateInfo> orderStateInfos = new ArrayList<OrderStateInfo>();

	private InfoManager manager;
	private SharedPreferencesUtil util;

	private OrderProgressAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_order_progress);

		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);

		initData();
		initView();
	}

	private void initData() {
		// Passed on as is; a missing extra gives null here.
		String oId = getIntent().getStringExtra("oId");
		getOrderStateInfos(oId);
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("订单跟踪");

		ListView lst_orderStateInfos = (ListView) findViewById(R.id.lst_orderStateInfos);
		adapter = new OrderProgressAdapter(this, orderStateInfos);
		lst_orderStateInfos.setAdapter(adapter);

		layout_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	private void getOrderStateInfos(String oId) {
		// Falls back to an empty user id when nothing is stored under "user_uid".
		manager.getOrderStateInfos(util.getString("user_uid", ""), oId,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						showShortToast("联网失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base repsonseBasemodel = gson.fromJson(responseString,
								new TypeToken<Base>() {
								}.getType());
						// Only a response with both flags set to "1" updates the list. Any other
						// response, and any failure (which is toasted), leaves the list as it was,
						// which is empty on first load.
						if (repsonseBasemodel.getIsSuccess().equals("1")
								&& repsonseBasemodel.getHasData().equals("1")) {
							// Replaces the field rather than merging, then hands the same list to
							// the adapter so both refer to one object.
							orderStateInfos = repsonseBasemodel
									.getOrderStateInfo();
							adapter.setOrderStateInfos(orderStateInfos);
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * Back closes the screen with the same zoom animation as the title back button; false is
	 * returned for every key, back included.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return false;
	}

}
