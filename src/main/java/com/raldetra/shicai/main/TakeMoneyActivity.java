/*
 * Withdraws bonus to an Alipay account in three steps. onCreate loads the stored balance into
 * takeMoney, onClick checks the form against it locally, and addMoneyApply posts the request with
 * the stored user_uid. On a success reply the account is remembered and the local balance is
 * reduced by the amount sent, so the next visit shows the lowered figure without asking the
 * server. The title-bar back button and the Back key both close with the zoom-out animation.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.DecimalFormat;

import org.apache.http.Header;

/**
 * 提现: 把红利提到支付宝。可提金额是余额页存下的 take_money, 账号默认登录时存的 user_zhifubao,
 * 服务器再核对登录密码和红利。
 */
public class TakeMoneyActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_takeMoney_zhifubao;
	private EditText edt_takeMoney_price;
	private EditText edt_takeMoney_pwd;
	private SharedPreferencesUtil util;
	private ZProgressHUD zProgressHUD;
	/**
	 * Balance cached when the screen starts. It defaults to 0 when never stored, and then every
	 * positive amount fails the limit check.
	 */
	private float takeMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_take_money);
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("提交中...");
		takeMoney = util.getFloat("take_money", 0);
		initView();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("提现");
		layout_title_back.setOnClickListener(this);
		TextView txt_takeMoney_max = (TextView) findViewById(R.id.txt_takeMoney_max);
		txt_takeMoney_max.setText("可提现红利￥" + new DecimalFormat("0.00").format(takeMoney));
		edt_takeMoney_zhifubao = (EditText) findViewById(R.id.edt_takeMoney_zhifubao);
		edt_takeMoney_zhifubao.setText(util.getString("user_zhifubao", ""));
		edt_takeMoney_price = (EditText) findViewById(R.id.edt_takeMoney_price);
		edt_takeMoney_pwd = (EditText) findViewById(R.id.edt_takeMoney_pwd);
		findViewById(R.id.btn_takeMoney).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.btn_takeMoney:
			String zhifubao = edt_takeMoney_zhifubao.getText().toString().trim();
			String price = edt_takeMoney_price.getText().toString().trim();
			String pwd = edt_takeMoney_pwd.getText().toString();
			// An empty field or a lone dot counts as 0, so it reaches the amount prompt instead of
			// failing to parse; "12." parses to 12.0.
			double money = TextUtils.isEmpty(price) || price.equals(".") ? 0 : Double.parseDouble(price);
			// The checks run in this order and only the first failing one is shown.
			if (TextUtils.isEmpty(zhifubao)) {
				showShortToast("请输入支付宝账号");
			} else if (money <= 0) {
				showShortToast("请输入提现金额");
			} else if ((float) money > takeMoney) {
				showShortToast("提现金额不能大于可提现红利");
			} else if (TextUtils.isEmpty(pwd)) {
				showShortToast("请输入登录密码");
			} else {
				// The amount is sent with two decimals, so 12.5 becomes "12.50" and 3 becomes
				// "3.00".
				addMoneyApply(zhifubao, new DecimalFormat("0.00").format(money), pwd);
			}
			break;
		default:
			break;
		}
	}

	private void addMoneyApply(final String zhifubao, final String price, String pwd) {
		zProgressHUD.show();
		new InfoManager().addMoneyApply(util.getString("user_uid", ""), zhifubao, price, pwd, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				zProgressHUD.dismiss();
				Base base = new Gson().fromJson(responseString, new TypeToken<Base>() {
				}.getType());
				// The server's info text is shown whatever the outcome.
				showShortToast(base.getInfo());
				if (base.getIsSuccess().equals("1")) {
					// Runs only on success. The account typed here becomes the default next time,
					// and the sent two-decimal string is subtracted, so 100.00 minus "30.00"
					// leaves 70.0 in take_money.
					util.setString("user_zhifubao", zhifubao);
					util.setFloat("take_money", takeMoney - Float.parseFloat(price));
					finish();
					overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("联网失败");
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
