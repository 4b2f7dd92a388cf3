/*
 * Pays a recharge amount through Alipay or WeChat. The user picks a method, which sets payIndex,
 * and the pay button asks the server for order data for that method. For Alipay, the signed order
 * string goes to PayTask on a worker thread, and the result comes back through mHandler on the
 * main thread. For WeChat, the client builds and signs a PayReq from the server's prepay id, sets
 * a preference flag, and hands off to the WeChat app. The outcome of a WeChat payment is handled
 * outside this class.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.WxPayBase;
import com.raldetra.shicai.util.MD5;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.zhifubao.PayResult;

import java.util.Random;

import org.apache.http.Header;

/**
 * 充值支付: 只有支付宝和微信两种方式。金额 pId 来自 RechargeActivity, 订单类型 "2"
 * (发起 "0", 参与 "1", 红包 "3")。微信的结果在 WXPayEntryActivity 里按 isRecherge 处理。
 */
public class RechargePayActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set in onCreate so other screens can reach the running instance.
	 */
	public static RechargePayActivity RECHARGEPAYACTIVITY;
	private String orderType = "2";
	private String pId;
	private String uId;
	/**
	 * 1 = Alipay, 2 = WeChat. It starts at 1 to match the marks set in initView.
	 */
	private int payIndex = 1;
	private ImageView img_zhifubao_select;
	private ImageView img_weixin_select;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private ZProgressHUD zProgressHUD;
	/**
	 * Field initialiser: the API object is created when the activity is constructed.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Built with no Looper argument during construction on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			String resultStatus = new PayResult((String) msg.obj).getResultStatus();
			// "9000" is the success branch. It closes this screen and, if it is still open, the
			// recharge screen that opened it.
			if (TextUtils.equals(resultStatus, "9000")) {
				showShortToast("支付成功");
				finish();
				if (RechargeActivity.RECHARGEACTIVITY != null) {
					RechargeActivity.RECHARGEACTIVITY.finish();
				}
			} else if (TextUtils.equals(resultStatus, "8000")) {
				showShortToast("支付结果确认中");
			} else {
				showShortToast("支付失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_pay);
		RECHARGEPAYACTIVITY = this;
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		uId = util.getString("user_uid", "");
		pId = getIntent().getStringExtra("pId");
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择支付方式");
		TextView txt_pay = (TextView) findViewById(R.id.txt_pay);
		// pId is both the displayed amount and the id sent to the server.
		txt_pay.setText("￥" + pId);
		// The shared pay layout also offers balance, bonus and a third option, which a recharge
		// cannot use.
		findViewById(R.id.layout_pay_balance).setVisibility(View.GONE);
		findViewById(R.id.layout_pay_bonus).setVisibility(View.GONE);
		findViewById(R.id.layout_payTYJ).setVisibility(View.GONE);
		img_zhifubao_select = (ImageView) findViewById(R.id.img_zhifubao_select);
		img_weixin_select = (ImageView) findViewById(R.id.img_weixin_select);
		img_zhifubao_select.setBackgroundResource(R.drawable.select_pressed);
		img_weixin_select.setBackgroundResource(R.drawable.select_normal);
		findViewById(R.id.layout_pay_zhifubao).setOnClickListener(this);
		findViewById(R.id.layout_pay_weixin).setOnClickListener(this);
		findViewById(R.id.layout_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_pay_zhifubao:
		case R.id.layout_pay_weixin:
			// Both rows share one case; the clicked id picks the method, and both marks are then
			// redrawn from payIndex.
			payIndex = v.getId() == R.id.layout_pay_zhifubao ? 1 : 2;
			img_zhifubao_select.setBackgroundResource(payIndex == 1 ? R.drawable.select_pressed : R.drawable.select_normal);
			img_weixin_select.setBackgroundResource(payIndex == 2 ? R.drawable.select_pressed : R.drawable.select_normal);
			break;
		case R.id.layout_pay:
			if (payIndex == 1) {
				getSign();
			} else {
				wxGetSign();
			}
			break;
		default:
			break;
		}
	}

	// 支付宝: 服务器签好的订单串交给 PayTask, 在子线程里等结果
	private void getSign() {
		zProgressHUD.show();
		manager.getSign(pId, uId, orderType, "", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, final String json) {
				zProgressHUD.dismiss();
				// PayTask.pay blocks until the user leaves the Alipay flow, so it runs off the
				// main thread and posts its raw result string back.
				new Thread(new Runnable() {

					@Override
					public void run() {
						String result = new PayTask(RechargePayActivity.this).pay(json);
						mHandler.obtainMessage(0, result).sendToTarget();
					}
				}).start();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("链接不上服务器");
			}
		});
	}

	// 微信: 服务器给预支付单, 客户端签名后发起; 结果回到 WXPayEntryActivity
	private void wxGetSign() {
		zProgressHUD.show();
		manager.wxGetSign(pId, uId, orderType, "", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				zProgressHUD.dismiss();
				// Only prepay_id is taken from the reply; the other request fields are filled in
				// on the client.
				WxPayBase base = new Gson().fromJson(json, WxPayBase.class);
				PayReq req = new PayReq();
				req.appId = "YOUR_WX_APP_ID";
				req.partnerId = "YOUR_WX_PARTNER_ID";
				req.prepayId = base.getPrepay_id();
				req.packageValue = "Sign=WXPay";
				// The nonce is the MD5 of a random number from 0 to 9999.
				req.nonceStr = MD5.getMessageDigest(String.valueOf(new Random().nextInt(10000)).getBytes());
				// WeChat expects the timestamp in seconds, so milliseconds are divided by 1000.
				req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
				// The string to sign lists the parameters in alphabetical key order, joined by
				// "&", with the key field last. Its MD5 is upper-cased. Changing a field above
				// without changing this string makes the signature fail.
				req.sign = MD5.getMessageDigest(("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
						+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp="
						+ req.timeStamp + "&key=YOUR_WX_API_KEY").getBytes()).toUpperCase();
				// The flag is set before sendReq so the WeChat result screen knows this payment
				// was a recharge.
				util.setBoolean("isRecherge", true);
				msgApi.registerApp("YOUR_WX_APP_ID");
				msgApi.sendReq(req);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("链接不上服务器");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		// Back finishes with the zoom transition; every key event, back included, is reported as
		// unhandled.
		return false;
	}
}
