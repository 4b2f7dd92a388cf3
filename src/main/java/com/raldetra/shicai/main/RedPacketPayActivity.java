/*
 * Lets the user pay for a red packet whose amount, type, count and message arrive as intent
 * extras, paying from stored balance, bonus, Alipay or WeChat Pay. onCreate builds a packet id,
 * caches the packet fields in shared preferences and draws the method picker. onClick records the
 * chosen method in payIndex and, on the pay button, checks the socket before dispatching. Balance
 * and bonus go through a confirm dialog into createMoneyPacket; Alipay fetches a server-signed
 * order string and runs PayTask on a worker thread that reports through mHandler; WeChat fetches a
 * prepay id and signs a PayReq locally. Each shown success path sends a "money" message over
 * ClientSocket and closes this screen and RedPacketActivity.
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.raldetra.shicai.R;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.WxPayBase;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.MD5;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.zhifubao.PayResult;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RedPacketPayActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set to this in onCreate so the running instance can be reached statically; this class never
	 * resets it.
	 */
	public static RedPacketPayActivity REDPACKETPAYACTIVITY;
	private ZProgressHUD zProgressHUD;
	private InfoManager manager;

	private ImageView img_balance_select;
	private ImageView img_zhifubao_select;
	private ImageView img_weixin_select;
	private ImageView img_bonus_select;
	/**
	 * Payment method: 0 balance, 1 Alipay, 2 WeChat, 3 bonus; it starts at 0 to match the balance
	 * tick that initView draws.
	 */
	private int payIndex = 0;
	private PayReq req;
	private SharedPreferencesUtil util;
/**
 * Sent to createMoneyPacket as "0" for balance or "1" for bonus; onClick sets it just before the
 * confirm dialog opens.
 */
private String scoreType="0";
	// Handler 消息类型
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	 private String perPrice;
	 private String msg;
	 private String type;
	 private String id;
	 private String count;
	 private String uId;
	 /**
	  * Passed unchanged to both the Alipay and the WeChat sign requests.
	  */
	 private String orderType="3";
	 /**
	  * Created at field initialisation with this as context, before onCreate runs; registerApp is
	  * only called in genPayReq, right before sendReq.
	  */
	 private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_pay);
		manager = new InfoManager();
		req = new PayReq();
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		REDPACKETPAYACTIVITY=this;
		// initData must run before initView, because initView prints perPrice.
		initData();
		initView();
	}
	 /**
	  * The id joins elapsedRealtime with the stored uid, so 5000 ms and uid 42 give "5000_42".
	  * With no stored uid the id ends in "_" while uId becomes "0". Missing extras stay null and
	  * are stored and sent as null.
	  */
	 private void initData(){
	 	Intent intent=getIntent();
	 			
	 	 			// 获得发送记录ID
	 	 			 id=SystemClock.elapsedRealtime()+"_"+util.getString(
	 	 							"user_uid", "");
	 	 			// 获得发送的红包金额
	 	 			 perPrice = intent.getStringExtra("perPrice");
	
	 	 			// 发包类型
	 	 			 type = intent.getStringExtra("type");
	 	 			// 发包数量
	 	 			 count = intent.getStringExtra("count");
	 	 			// 留言信息
	 	 			 msg = intent.getStringExtra("msg");
	 	 			// 发包人uId
	 	 	 uId=util.getString("user_uid", "0");
	 	 	 // Overwrites the msg_* keys left by any earlier packet with this packet's values.
	 	 	 saveData();
	 }
	 private void saveData(){
		 util.setString("msg_count", count);
		 util.setString("msg_id", id);
		 util.setString("msg_msg", msg);
		 util.setString("msg_perPrice", perPrice);
		 util.setString("msg_type", type);
	 }
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setVisibility(View.VISIBLE);
		TextView txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择支付方式");
		layout_title_back.setOnClickListener(this);

		RelativeLayout layout_pay_balance = (RelativeLayout) findViewById(R.id.layout_pay_balance);
		RelativeLayout layout_pay_bonus = (RelativeLayout) findViewById(R.id.layout_pay_bonus);
		RelativeLayout layout_pay_zhifubao = (RelativeLayout) findViewById(R.id.layout_pay_zhifubao);
		RelativeLayout layout_pay_wexin = (RelativeLayout) findViewById(R.id.layout_pay_weixin);
		RelativeLayout layout_payTYJ = (RelativeLayout) findViewById(R.id.layout_payTYJ);
		// 设置文本显示
		TextView txt_pay_balance = (TextView) findViewById(R.id.txt_pay_balance);
		TextView txt_pay_bonus = (TextView) findViewById(R.id.txt_pay_bonus);
		TextView txt_pay = (TextView) findViewById(R.id.txt_pay);
		txt_pay.setText("￥" + perPrice);
		img_balance_select = (ImageView) findViewById(R.id.img_balance_select);
		img_zhifubao_select = (ImageView) findViewById(R.id.img_zhifubao_select);
		img_weixin_select = (ImageView) findViewById(R.id.img_weixin_select);
		img_bonus_select = (ImageView) findViewById(R.id.img_bonus_select);
		RelativeLayout layout_pay = (RelativeLayout) findViewById(R.id.layout_pay);

		// Balance is preselected, which agrees with the initial payIndex of 0.
		img_balance_select.setBackgroundResource(R.drawable.select_pressed);
		img_zhifubao_select.setBackgroundResource(R.drawable.select_normal);
		img_weixin_select.setBackgroundResource(R.drawable.select_normal);
		img_bonus_select.setBackgroundResource(R.drawable.select_normal);
		img_bonus_select = (ImageView) findViewById(R.id.img_bonus_select);
		// 余额
		double score = Double.parseDouble(util.getString("blue_score", "0"));
		Log.e("xxx", "score:+++" + score);
		// 红利
		double bonusscore = Double.parseDouble(util.getString("bonusScore", "0"));
		DecimalFormat df = new DecimalFormat("0.00");
		// A balance of exactly zero prints fixed text; any other value is formatted to two
		// decimals, so 12.5 shows as 12.50.
		if (score == 0.0) {
			txt_pay_balance.setText("您当前可用零钱￥0.00");
		} else {
			txt_pay_balance.setText("您当前可用零钱￥" + df.format(score));
		}
		// This row is hidden on every open.
		layout_payTYJ.setVisibility(View.GONE);
		if (bonusscore == 0.0) {
			txt_pay_bonus.setText("您当前可用红利￥0.00");
		} else {
			txt_pay_bonus.setText("您当前可用红利￥" + df.format(bonusscore));
		}
		layout_pay_balance.setOnClickListener(this);
		layout_pay_zhifubao.setOnClickListener(this);
		layout_pay_wexin.setOnClickListener(this);
		layout_pay_bonus.setOnClickListener(this);
		layout_pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_pay_balance:
			initSelect();
			img_balance_select.setBackgroundResource(R.drawable.select_pressed);
			payIndex = 0;
			break;
		case R.id.layout_pay_bonus:
			initSelect();
			img_bonus_select.setBackgroundResource(R.drawable.select_pressed);
			payIndex = 3;
			break;
		case R.id.layout_pay_zhifubao:
			initSelect();
			img_zhifubao_select.setBackgroundResource(R.drawable.select_pressed);
			payIndex = 1;
			break;
		case R.id.layout_pay_weixin:
			initSelect();
			img_weixin_select.setBackgroundResource(R.drawable.select_pressed);
			payIndex = 2;
			break;
		// Nothing is paid while the socket is null or closed, since each success path sends the
		// packet message over it. Which toast appears depends on Utils.is_Network_Available.
		case R.id.layout_pay:
			if(ClientSocket.getmSocket()==null
		 			||ClientSocket.getmSocket().isClosed()){
		 	 		
		 		if(Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					showShortToast("连接中断，请退出重试");}
				// Leaves the switch without starting any payment.
				break;
		 		}
			// payIndex selects the route, and balance and bonus differ only in scoreType. Alipay
			// and WeChat skip the confirm dialog.
			if (payIndex == 0) {
				// 使用余额支付
				scoreType="0";
				
				showMyDialog();
			} else if (payIndex == 1) {
				// 调用支付宝
				getSign();
				
			} else if (payIndex == 2) {
				//调用微信支付
				wxGetSign();
			}else if (payIndex == 3) {
				//调用红利支付
				scoreType="1";
				showMyDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears all four ticks, so that after the caller presses one only a single tick shows.
	 */
	public void initSelect() {
		img_balance_select.setBackgroundResource(R.drawable.select_normal);
		img_zhifubao_select.setBackgroundResource(R.drawable.select_normal);
		img_weixin_select.setBackgroundResource(R.drawable.select_normal);
		img_bonus_select.setBackgroundResource(R.drawable.select_normal);
	}

	/**
	 * Sends the packet fields to the server and reads a WxPayBase reply. Only when both
	 * return_code and result_code equal "SUCCESS" does genPayReq launch the WeChat payment.
	 */
	public void wxGetSign(){
		zProgressHUD.show();
		manager.wxGetSign(perPrice,id,type,count,msg,orderType,uId, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  String json) {
				zProgressHUD.dismiss();
				Gson gson=new Gson();
				WxPayBase base= gson.fromJson(json, new TypeToken<WxPayBase>(){}.getType());
				// An empty reply or a refused order starts no payment.
				if (base == null || !"SUCCESS".equals(base.getReturn_code()) || !"SUCCESS".equals(base.getResult_code())) {
					showShortToast("支付失败");
					return;
				}
				// genPayReq reads only prepay_id from this map; the other entries are carried
				// along unused.
				Map<String, String> resultunifiedorder=new HashMap<String, String>();
				resultunifiedorder.put("appid",base.getAppid());
				resultunifiedorder.put("mch_id",base.getMch_id());
				resultunifiedorder.put("nonce_str",base.getNonce_str());
				resultunifiedorder.put("prepay_id",base.getPrepay_id());

				resultunifiedorder.put("result_code",base.getResult_code());
				resultunifiedorder.put("return_code",base.getReturn_code());
				resultunifiedorder.put("return_msg",base.getReturn_msg());
				resultunifiedorder.put("sign",base.getSign());
				resultunifiedorder.put("trade_type",base.getTrade_type());
				genPayReq(resultunifiedorder);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("链接不上服务器");
			}
		});
	}

	// 从服务器端获取加密后的签名信息
	public void getSign() {
		zProgressHUD.show();

		manager.getSign(perPrice,id,type,count,msg,orderType,uId, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String json) {
				zProgressHUD.dismiss();
				
				// The reply body is handed unparsed to PayTask as the signed order string.
				pay(json);

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("链接不上服务器");

			}
		});
	}

	/**
	 * 零钱或红利支付
	 * */
	private void createMoneyPacket() {
		zProgressHUD.show();
		InfoManager manager = new InfoManager();
		// A local InfoManager is used here rather than the field. scoreType tells the request
		// whether to charge balance ("0") or bonus ("1").
		manager.createMoneyPacket(id, uId,
				type, msg, perPrice, count,  scoreType,new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						
						Gson gson=new Gson();
						Base base=gson.fromJson(json, new TypeToken<Base>() {
						}.getType());
						
						// "1" means the packet was created. The reply then carries the new
						// balances, which are stored so initView shows them on the next open. Any
						// other value shows the error text from the reply.
						if(base.getIsSuccess().equals("1")){
							zProgressHUD.dismiss();
							//零钱
							util.setString("blue_score",base.getScore());
							//零钱+红利(用于显示的总金额)
							util.setString("prizeScore",base.getPrizeScore());
							//红利
							util.setString("bonusScore",base.getBonusScore());
							//发消息
							ClientSocket.sendMessage("money", util.getString("user_uid",""), util.getString("user_nickName", ""), util.getString("user_headImg", ""), id, perPrice, count, msg, type, DateUtil.getTime());
							finish();
							// Requires RedPacketActivity.REDPACKETACTIVITY to refer to a live
							// instance, because both screens are closed together.
							RedPacketActivity.REDPACKETACTIVITY.finish();
						
						}else{
							zProgressHUD.dismiss();
							showShortToast(base.getErrInfo());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						Toast.makeText(RedPacketPayActivity.this, "联网失败",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
	/**
	 * Only the balance and bonus routes reach this dialog. Cancel just closes it; confirm starts
	 * createMoneyPacket with the scoreType set in onClick.
	 */
	private void showMyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定将￥"+perPrice+"塞进红包吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				createMoneyPacket();
			}
		});


		builder.create().show();
	}

	/**
	 * PayTask.pay blocks until the payment ends, so it runs on a new thread. The raw result string
	 * goes to mHandler under SDK_PAY_FLAG.
	 */
	private void pay(final String orderInfo) {
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(RedPacketPayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
		// Runs right after the thread starts, not after payment ends; the success callback has
		// already dismissed the HUD.
		zProgressHUD.dismiss();
	}

	/**
	 * check alipay already installed or not.
	 */
	public void check(View v) {
		// checkAccountIfExist runs off the main thread, and its Boolean result is posted under
		// SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(RedPacketPayActivity.this);
				// 调用查询接口，获取查询结果
				boolean isExist = payTask.checkAccountIfExist();

				Message msg = new Message();
				msg.what = SDK_CHECK_FLAG;
				msg.obj = isExist;
				mHandler.sendMessage(msg);
			}
		};
		Thread checkThread = new Thread(checkRunnable);
		checkThread.start();
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Runs on the caller's thread and only shows the version string as a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handler处理返回的支付信息
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread at field initialisation, so these cases run on
		// the UI thread and can touch views and toasts.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// PayResult parses the raw string, and only its resultStatus is used below.
				PayResult payResult = new PayResult((String) msg.obj);

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					// 成功支付后跳到红包页面，然后自动发送新消息
					util.setBoolean("isPayed", true);
					zProgressHUD.dismiss();
					// RedPacketPayActivity.this.msg is needed because the Message parameter named
					// msg hides the field.
					ClientSocket.sendMessage("money", util.getString("user_uid",""), util.getString("user_nickName", ""), util.getString("user_headImg", ""), id, perPrice, count, RedPacketPayActivity.this.msg, type, DateUtil.getTime());
					finish();
					RedPacketActivity.REDPACKETACTIVITY.finish();
					Toast.makeText(RedPacketPayActivity.this, "支付成功",
							Toast.LENGTH_SHORT).show();
				} else {
					zProgressHUD.dismiss();
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(RedPacketPayActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(RedPacketPayActivity.this, "支付失败",
								Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				zProgressHUD.dismiss();
				// msg.obj is the Boolean from check, so the toast ends in "true" or "false".
				Toast.makeText(RedPacketPayActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};
	/**
	 * Sets the isRedPacketPay flag before launching the payment, then fills req from the prepay id
	 * plus a fresh nonce and timestamp.
	 */
	private void genPayReq(Map<String, String> resultunifiedorder) {
		util.setBoolean("isRedPacketPay", true);
		req.appId ="YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// The entries are added in ascending key order, and genAppSign joins them as given without
		// sorting, so a new parameter must go at its alphabetical position.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign=genAppSign(signParams);
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
	}

	//生成时间戳
	private long genTimeStamp() {
		// Seconds since the epoch, so 1,700,000,000,123 ms becomes 1,700,000,000.
		return System.currentTimeMillis() / 1000;
	}

	//生成随机串
	private String genNonceStr() {
		Random random = new Random();
		// The nonce is the digest of a random integer from 0 to 9999, so at most 10000 distinct
		// nonces exist.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	/**
	 * Builds "name=value&" for each pair in list order, appends "key=" and the key, then
	 * uppercases the MD5 digest. For example, the pairs a=1 and b=2 sign the string "a=1&b=2&key="
	 * followed by the key.
	 */
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");

		// getBytes uses the platform default charset.
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		return appSign;
	}

	/**
	 * Back closes the screen with the zoom animation, and the event is still passed to super
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

}
