/*
 * Shows a payment outcome using only preferences that must be written before this activity starts:
 * isPayed decides success, isCreate picks created versus joined, and cId names the joined
 * campaign. They are read once in onCreate, so later changes are not seen. Only the joined branch
 * reveals the look button. Tapping it fetches the campaign by cId with the stored user_uid and
 * hands the result to a detail screen. Every other click closes with the zoom-out animation.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.ChatJoinBase;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import org.apache.http.Header;

/**
 * 支付结果页（PayActivity、WXPayEntryActivity 支付后打开）：按 isPayed、isCreate 显示创建/参与的结果，
 * 参与成功时可按 cId 打开该活动。
 */
public class SucceedActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferencesUtil util;
	/**
	 * Campaign id from preferences. When none was stored it is empty and is passed to the lookup
	 * as it is.
	 */
	private String cId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_succeed);
		util = SharedPreferencesUtil.getInstance(this);
		((TextView) findViewById(R.id.txt_title)).setText("支付结果");
		TextView txt_succeed_result = (TextView) findViewById(R.id.txt_succeed_result);
		TextView txt_succeed_info = (TextView) findViewById(R.id.txt_succeed_info);
		Button btn_succeed_look = (Button) findViewById(R.id.btn_succeed_look);
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		findViewById(R.id.btn_succeed_finish).setOnClickListener(this);
		btn_succeed_look.setOnClickListener(this);
		cId = util.getString("cId", "");
		// The unpaid check comes first, so a leftover isCreate of true still shows the failure
		// text when isPayed is false.
		if (!util.getBoolean("isPayed", false)) {
			txt_succeed_result.setText("支付未完成");
			txt_succeed_info.setText("活动未能发起或参与，请重新选择支付方式");
		} else if (util.getBoolean("isCreate", false)) {
			txt_succeed_result.setText("活动创建成功");
			txt_succeed_info.setText("快邀请好友一起参与吧");
		} else {
			txt_succeed_result.setText("参与成功");
			txt_succeed_info.setText("人满后开奖，祝您好运");
			// This is the only branch that makes the look button visible, so openSrowdFunding runs
			// only after a paid join.
			btn_succeed_look.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_succeed_look:
			openSrowdFunding();
			break;
		// The back arrow and the finish button both end up here.
		default:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		}
	}

	// 按 cId 取参与的活动：已开奖打开 AwardInfoActivity，否则 JoinPeoplesActivity
	private void openSrowdFunding() {
		final ZProgressHUD zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("正在进入···");
		zProgressHUD.show();
		new InfoManager().getSrowdFoundingById(cId, util.getString("user_uid", ""), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				zProgressHUD.dismiss();
				ChatJoinBase base = new Gson().fromJson(json, new TypeToken<ChatJoinBase>() {
				}.getType());
				// Both flags must be the string "1". Otherwise the dialog is already gone and
				// nothing opens, with no message shown.
				if (base.getIsSuccess().equals("1") && base.getHasData().equals("1")) {
					SrowdFundings srowdFundings = base.getSrowdFunding();
					// State "2" goes to the award result screen and any other state to the
					// participant list; both get the campaign and isMy set to true.
					Intent intent = new Intent(SucceedActivity.this, srowdFundings.getState().equals("2")
							? AwardInfoActivity.class : JoinPeoplesActivity.class);
					intent.putExtra("srowdFundings", srowdFundings);
					intent.putExtra("isMy", true);
					startActivity(intent);
					// Finishing here means Back from the opened screen skips this result page.
					finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("联网失败");
			}
		});
	}
}
