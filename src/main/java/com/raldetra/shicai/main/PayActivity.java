/*
 * Lets the user choose how to pay for creating or joining a crowd-funding order (small-change
 * balance, bonus, Alipay, WeChat, or a 1-yuan experience credit) and then carries out that
 * payment. initData reads the order details from the launching intent and from shared preferences,
 * and initView shows them. Taps on the method rows set payIndex, and the pay button then
 * dispatches on payIndex, orderType and isSelect. Balance, bonus and credit payments go through a
 * confirmation dialog to creatSrowdFunding or joinSrowdFunding. Alipay and WeChat first fetch
 * signed order data from the server, and the Alipay result comes back through mHandler.
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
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
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.WxPayBase;
import com.raldetra.shicai.util.MD5;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.slideswitch.SwitchButton;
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

public class PayActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Selected method: -1 none, 0 balance, 1 Alipay, 2 WeChat, 3 bonus; written by initView and
	 * onClick, read only when the pay button is tapped.
	 */
	private int payIndex = -1;
	// 零钱支付，微信支付，支付宝支付，选择支付状态
	private String sloganName;// 主题名称
	private String linkUrl;// 商品链接
	private String platform;// 平台来源
	private String sloganId;// 专题编号
	private String pId;// 跟团价格
	private String cId;// 众筹编号
	private String uId;// 用户ID
	/**
	 * Every branch calls orderType.equals("0"), so the launching intent must supply this extra or
	 * those calls throw.
	 */
	private String orderType;// 0创建，其他为参与
	private String upperLimit;// 上限人数
	private String friend;
	private String oldPrice;// 原价
	private String maxScore;
	/**
	 * Shared by the create requests and the join requests for both external payments;
	 * joinSrowdFunding builds its own instance instead.
	 */
	private InfoManager manager;
	/**
	 * Set by the dialog methods just before their confirm callback sends it: "0" for balance and
	 * for the credit dialog, "1" for bonus.
	 */
	private String scoreType = "0";// 默认零钱付款
	/**
	 * Toggled only by onCheckedChanged; isSelect and both balance requests read it.
	 */
	private String deductible = "0";// 体验金是否使用:1使用，0不使用
	private TextView txt_pay;
	private ImageView img_balance_select;
	private ImageView img_bonus_select;
	private ImageView img_zhifubao_select;
	private ImageView img_weixin_select;
	private ZProgressHUD zProgressHUD;
	private SharedPreferencesUtil util;
	/**
	 * Amount shown in the dialog titles; starts as pId and becomes pId minus 1 while the credit
	 * switch is on.
	 */
	private String myScore;
	// 支付宝
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;

	// 微信支付
	PayReq req;
	/**
	 * Used only by genPayReq, which registers the app and sends the signed request through it.
	 */
	private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	/**
	 * Built during construction on the main thread, so results posted by the pay and check worker
	 * threads are handled on the UI thread, where views and toasts may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// msg.obj is the raw string returned by PayTask.pay in pay().
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// Recorded before the order-type branch, so both create and join success paths
					// leave isPayed true.
					util.setBoolean("isPayed", true);
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					zProgressHUD.dismiss();
					// A created order wipes the saved draft via cleanData; a joined order instead
					// stores its cId for later screens.
					if (orderType.equals("0")) {
						cleanData();
						util.setBoolean("isCreate", true);
					} else {
						util.setBoolean("isCreate", false);
						util.setString("cId", cId);
					}
					myIntent(PayActivity.this, SucceedActivity.class);
					finish();
					// Null-checked because there may be no live NewActivity to close.
					if (NewActivity.instance != null) {
						NewActivity.instance.finish();
					}
					showShortToast("支付成功");

				} else {

					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					zProgressHUD.dismiss();
					if (TextUtils.equals(resultStatus, "8000")) {
						showShortToast("支付结果确认中");
					} else {
						// Any status other than 9000 or 8000 counts as failure and still opens
						// SucceedActivity; 8000 keeps this screen open with only a toast.
						util.setBoolean("isPayed", false);
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误，跳转到订单详情
						myIntent(PayActivity.this, SucceedActivity.class);
						finish();
						if (NewActivity.instance != null) {
							NewActivity.instance.finish();
						}
					}

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				zProgressHUD.dismiss();
				// msg.obj here is the Boolean from checkAccountIfExist, turned into text by string
				// concatenation.
				showShortToast("检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// util must be assigned before initData because initData reads uid and oldPrice from it;
		// initView relies on pId set by initData.
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_pay);
		manager = new InfoManager();
		req = new PayReq();
		util = SharedPreferencesUtil.getInstance(PayActivity.this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");

		initData();
		initView();

	}

	/**
	 * Any extra missing from the intent stays null; uId falls back to "0", and oldPrice comes from
	 * preferences rather than the intent.
	 */
	private void initData() {
		Intent intent = getIntent();
		friend = intent.getStringExtra("friend");
		orderType = intent.getStringExtra("orderType");// 参与还是创建
		cId = intent.getStringExtra("cId");
		pId = intent.getStringExtra("pId");
		uId = util.getString("user_uid", "0");
		sloganId = intent.getStringExtra("sloganId");
		upperLimit = intent.getStringExtra("upperLimit");
		maxScore = intent.getStringExtra("maxScore");
		linkUrl = intent.getStringExtra("linkUrl");
		platform = intent.getStringExtra("platform");
		sloganName = intent.getStringExtra("sloganName");
		oldPrice = util.getString("oldPrice", "");
		// Full price until the credit switch subtracts 1.
		myScore = pId;

	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("选择支付方式");
		layout_title_back.setOnClickListener(this);
		RelativeLayout layout_pay_balance = (RelativeLayout) findViewById(R.id.layout_pay_balance);// 零钱支付
		RelativeLayout layout_pay_bonus = (RelativeLayout) findViewById(R.id.layout_pay_bonus);// 红利支付
		RelativeLayout layout_pay_zhifubao = (RelativeLayout) findViewById(R.id.layout_pay_zhifubao);// 支付宝
		RelativeLayout layout_pay_wexin = (RelativeLayout) findViewById(R.id.layout_pay_weixin);// 微信支付
		RelativeLayout layout_payTYJ = (RelativeLayout) findViewById(R.id.layout_payTYJ);// 体验金支付模块
		TextView txt_pay_balance = (TextView) findViewById(R.id.txt_pay_balance);// 零钱支付当前可支付金额
		TextView txt_pay_bonus = (TextView) findViewById(R.id.txt_pay_bonus);// 分红可支付金额
		txt_pay = (TextView) findViewById(R.id.txt_pay);// 要支付的金额
		TextView txt_payTYJ = (TextView) findViewById(R.id.txt_payTYJ);// 还可用体验金的金额
		SwitchButton swit_payTYJ = (SwitchButton) findViewById(R.id.swit_payTYJ);// 开关
		img_balance_select = (ImageView) findViewById(R.id.img_balance_select);
		img_zhifubao_select = (ImageView) findViewById(R.id.img_zhifubao_select);
		img_weixin_select = (ImageView) findViewById(R.id.img_weixin_select);
		img_bonus_select = (ImageView) findViewById(R.id.img_bonus_select);
		RelativeLayout layout_pay = (RelativeLayout) findViewById(R.id.layout_pay);

		img_balance_select.setBackgroundResource(R.drawable.select_normal);
		img_zhifubao_select.setBackgroundResource(R.drawable.select_normal);
		img_weixin_select.setBackgroundResource(R.drawable.select_normal);
		img_bonus_select.setBackgroundResource(R.drawable.select_normal);

		// pId is shown exactly as received, while the balance lines below go through the
		// two-decimal format.
		txt_pay.setText("￥" + pId);

		// Balances are stored as strings; a stored value that is not numeric makes
		// Double.parseDouble throw here.
		double score = Double.parseDouble(util
				.getString("blue_score", "0"));// 零钱余额
		double prizeScore = Double.parseDouble(util.getString("prizeScore",
				"0"));// 体验金余额
		double bonusscore = Double.parseDouble(util.getString("bonusScore",
				"0"));// 红利余额
		// Pads to two decimals, e.g. 12.5 becomes "12.50".
		DecimalFormat df = new DecimalFormat("0.00");
		// 零钱负责支付的判断
		if (score == 0) {
			txt_pay_balance.setText("您当前可用零钱￥0.00");
		} else {
			txt_pay_balance.setText("您当前可用零钱￥" + df.format(score));
		}
		// 体验金负责支付的判断
		if (prizeScore < 1) {
			layout_payTYJ.setVisibility(View.GONE);
			img_balance_select.setBackgroundResource(R.drawable.select_pressed);
			payIndex = 0;
		} else {
			initSelect();
			payIndex = -1;
			layout_payTYJ.setVisibility(View.VISIBLE);
			txt_payTYJ.setText("当前体验金共" + df.format(prizeScore) + "元，本次可使用1元");
		}

		// 红利负责支付的判断
		if (bonusscore == 0) {
			txt_pay_bonus.setText("您当前可用红利￥0.00");
		} else {
			txt_pay_bonus.setText("您当前可用红利￥" + df.format(bonusscore));
		}
		layout_pay_balance.setOnClickListener(this);
		layout_pay_zhifubao.setOnClickListener(this);
		layout_pay_wexin.setOnClickListener(this);
		layout_pay_bonus.setOnClickListener(this);
		layout_pay.setOnClickListener(this);

		// The switch is the only way deductible changes from its default "0".
		swit_payTYJ.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);

			break;
		case R.id.layout_pay_balance:
			// isSelect is false only when the credit is on and covers the whole price, so the
			// method rows then ignore taps.
			if (isSelect()) {
				initSelect();
				img_balance_select.setBackgroundResource(R.drawable.select_pressed);
				payIndex = 0;
			}
			break;
		case R.id.layout_pay_bonus:
			if (isSelect()) {
				initSelect();
				img_bonus_select.setBackgroundResource(R.drawable.select_pressed);
				payIndex = 3;
			}
			break;
		case R.id.layout_pay_zhifubao:
			if (isSelect()) {
				initSelect();
				img_zhifubao_select
						.setBackgroundResource(R.drawable.select_pressed);
				payIndex = 1;
			}
			break;
		case R.id.layout_pay_weixin:
			if (isSelect()) {
				initSelect();
				img_weixin_select.setBackgroundResource(R.drawable.select_pressed);
				payIndex = 2;
			}
			break;
		case R.id.layout_pay:
			// When isSelect is false the credit pays everything, so the credit dialog opens
			// regardless of payIndex.
			if (isSelect()) {
				if (payIndex == 0) {// 零钱支付
					showMyDialog();
				} else if (payIndex == 1) {// 支付宝支付
					if (orderType.equals("0")) {
						zhiFuBaoCreate();
					} else {
						zhiFuBaoJoin();
					}
				} else if (payIndex == 2) {// 微信支付
					if (orderType.equals("0")) {
						wxCreate();
					} else {
						wxJoin();
					}
				} else if (payIndex == -1) {
					showShortToast("您还没有选择支付方式！");
				} else {//红利支付
					showHLDialog();
				}

			} else {//体验金支付
				showTYJDialog();
			}

			break;
		default:
			break;

		}
	}

	/**
	 * Clears only the tick images; callers set payIndex themselves afterwards.
	 */
	public void initSelect() {
		img_balance_select.setBackgroundResource(R.drawable.select_normal);
		img_zhifubao_select.setBackgroundResource(R.drawable.select_normal);
		img_weixin_select.setBackgroundResource(R.drawable.select_normal);
		img_bonus_select.setBackgroundResource(R.drawable.select_normal);

	}

	/**
	 * 创建微信支付
	 */
	public void wxCreate() {
		zProgressHUD.show();
		// Sends the full create-order details; the progress HUD stays up until one of the
		// callbacks below dismisses it.
		manager.wxGetSign(pId, uId, platform, orderType, sloganId, upperLimit,
				maxScore, "0", linkUrl, friend, oldPrice,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("链接不上服务器");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						zProgressHUD.dismiss();
						Gson gson = new Gson();
						// Every field is copied into the map, but genPayReq reads only prepay_id
						// from it.
						WxPayBase base = gson.fromJson(json,
								new TypeToken<WxPayBase>() {
								}.getType());

						Map<String, String> resultunifiedorder = new HashMap<String, String>();
						resultunifiedorder.put("appid", base.getAppid());
						resultunifiedorder.put("mch_id", base.getMch_id());
						resultunifiedorder.put("nonce_str", base.getNonce_str());
						resultunifiedorder.put("prepay_id", base.getPrepay_id());
						resultunifiedorder.put("result_code",
								base.getResult_code());
						resultunifiedorder.put("return_code",
								base.getReturn_code());
						resultunifiedorder.put("return_msg",
								base.getReturn_msg());
						resultunifiedorder.put("sign", base.getSign());
						resultunifiedorder.put("trade_type",
								base.getTrade_type());
						resultunifiedorder
								.put("notify_url", base.getNotify_url());
						genPayReq(resultunifiedorder);
					}
				});

	}

	/**
	 * 参与微信支付
	 */
	public void wxJoin() {
		zProgressHUD.show();
		// Joining needs only price, user, order type and the existing cId, so this request is much
		// shorter than wxCreate's.
		manager.wxGetSign(pId, uId, orderType, cId,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("链接不上服务器");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						zProgressHUD.dismiss();
						Gson gson = new Gson();
						WxPayBase base = gson.fromJson(json,
								new TypeToken<WxPayBase>() {
								}.getType());
						Map<String, String> resultunifiedorder = new HashMap<String, String>();
						resultunifiedorder.put("appid", base.getAppid());
						resultunifiedorder.put("mch_id", base.getMch_id());
						resultunifiedorder.put("nonce_str", base.getNonce_str());
						resultunifiedorder.put("prepay_id", base.getPrepay_id());
						resultunifiedorder.put("result_code",
								base.getResult_code());
						resultunifiedorder.put("return_code",
								base.getReturn_code());
						resultunifiedorder.put("return_msg",
								base.getReturn_msg());
						resultunifiedorder.put("sign", base.getSign());
						resultunifiedorder.put("trade_type",
								base.getTrade_type());

						genPayReq(resultunifiedorder);
					}
				});

	}

	/**
	 * 参与支付宝支付
	 */
	public void zhiFuBaoJoin() {
		zProgressHUD.show();
		// The success body is handed unchanged to pay() as the Alipay order string.
		manager.getSign(pId, uId, orderType, cId,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("链接不上服务器");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						zProgressHUD.dismiss();
						pay(json);
					}
				});

	}

	/**
	 * 创建支付宝支付
	 */
	public void zhiFuBaoCreate() {
		zProgressHUD.show();
		// Same create fields as wxCreate, but the response is an Alipay order string instead of
		// WeChat prepay data.
		manager.getSign(pId, uId, platform, orderType, sloganId, upperLimit,
				maxScore, "0", linkUrl, friend, oldPrice,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("链接不上服务器");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						zProgressHUD.dismiss();
						pay(json);
					}
				});
	}

	// 零钱，红利支付，创建活动，需还有体验金的时候可用的请求
	private void creatSrowdFunding() {
		zProgressHUD.show();
		// Charges the stored balance or bonus per scoreType, with deductible telling whether the
		// 1-yuan credit is applied.
		manager.creatSrowdFunding(uId, sloganId, platform, upperLimit,
				maxScore, scoreType, linkUrl, friend, deductible, oldPrice,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						Gson gson = new Gson();
						Base base = gson.fromJson(json,
								new TypeToken<Base>() {
								}.getType());
						// On success the balances returned by the server replace the stored ones,
						// so other screens see the new amounts.
						if (base.getIsSuccess().equals("1")) {
							util.setBoolean("isPayed", true);
							zProgressHUD.dismiss();
							cleanData();
							util.setBoolean("isCreate", true);
							util.setString("blue_score", base.getScore());
							util.setString("prizeScore", base.getPrizeScore());
							util.setString("bonusScore", base.getBonusScore());
							myIntent(PayActivity.this, SucceedActivity.class);
							finish();
							NewActivity.instance.finish();
							showShortToast(base.getInfo());
						} else {
							zProgressHUD.dismiss();
							// errType "1" is the insufficient-balance case; any other error shows
							// the server's own message.
							if (base.getErrType().equals("1")) {
								showShortToast("您的零钱不足请选择其他支付方式");
							} else {
								showShortToast(base.getErrInfo());
							}
						}
					}
				});
	}

	// 零钱，红利支付，参与活动，需还有体验金的时候可用的请求
	private void joinSrowdFunding() {
		zProgressHUD.show();
		// Shadows the field with a fresh instance; this does not change the flow.
		InfoManager manager = new InfoManager();
		manager.joinSrowdFunding(uId, deductible, cId, scoreType,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						Toast.makeText(PayActivity.this, "联网失败", Toast.LENGTH_SHORT)
								.show();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						Gson gson = new Gson();
						Base base = gson.fromJson(json,
								new TypeToken<Base>() {
								}.getType());
						// Unlike the create path, success here stores cId and does not close
						// NewActivity.
						if (base.getIsSuccess().equals("1")) {
							util.setBoolean("isPayed", true);
							zProgressHUD.dismiss();
							util.setBoolean("isCreate", false);
							util.setString("blue_score", base.getScore());
							util.setString("prizeScore", base.getPrizeScore());
							util.setString("bonusScore", base.getBonusScore());
							util.setString("cId", cId);
							myIntent(PayActivity.this, SucceedActivity.class);
							finish();
						} else {
							zProgressHUD.dismiss();
							if (base.getErrType().equals("1")) {
								showShortToast("您的零钱不足请选择其他支付方式");
							} else {
								Toast.makeText(PayActivity.this,
										base.getErrInfo(), Toast.LENGTH_SHORT)
										.show();
								// 刷新余额
								util.setString("blue_score", base.getScore());
								finish();
							}

						}
					}

				});
	}

	// 零钱支付对话框
	private void showMyDialog() {
		// Set before the dialog is shown so the request fired by the confirm button carries the
		// balance type.
		scoreType = "0";// 零钱支付
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (orderType.equals("0")) {
			builder.setTitle("为了" + sloganName + "，花￥" + myScore + "创建此活动");
		} else {
			builder.setTitle("为了" + sloganName + "，花￥" + myScore + "参与此活动");
		}
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (orderType.equals("0")) {
					creatSrowdFunding();
				} else {
					joinSrowdFunding();
				}
			}
		});
		builder.create().show();

	}

	// 体验金支付对话框
	private void showTYJDialog() {
		// The credit payment is signalled by deductible being "1", so scoreType keeps the balance
		// value here.
		scoreType = "0";// 零钱支付
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (orderType.equals("0")) {
			builder.setTitle("为了" + sloganName + "，花￥1体验金创建此活动");
		} else {
			builder.setTitle("为了" + sloganName + "，花￥1体验金参与此活动");
		}
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (orderType.equals("0")) {
					creatSrowdFunding();
				} else {
					joinSrowdFunding();
				}
			}
		});
		builder.create().show();

	}
	
	// 红利支付对话框
		private void showHLDialog() {
			// Bonus payment; the same create and join requests run with scoreType "1".
			scoreType = "1";// 红利支付
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if (orderType.equals("0")) {
				builder.setTitle("为了" + sloganName + "，花￥" + myScore + "红利创建此活动");
			} else {
				builder.setTitle("为了" + sloganName + "，花￥" + myScore + "红利参与此活动");
			}
			builder.setNegativeButton("取消", null);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (orderType.equals("0")) {
						creatSrowdFunding();
					} else {
						joinSrowdFunding();
					}
				}
			});
			builder.create().show();

		}

	/**
	 * 调起支付宝支付
	 */
	private void pay(final String orderInfo) {
		// PayTask.pay blocks, so it runs on a new thread and its result returns to mHandler as
		// SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();

		// Dismissed right after the thread starts rather than when the result arrives; the handler
		// dismisses it again.
		zProgressHUD.dismiss();

	}

	/**
	 * check whether the device has authentication alipay account.
	 * 查询终端设备是否存在支付宝认证账户
	 * 
	 */
	public void check(View v) {
		// Same worker-thread pattern as pay(), reporting a Boolean through SDK_CHECK_FLAG.
		Runnable checkRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask payTask = new PayTask(PayActivity.this);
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
	 * 生成app支付签名信息
	 */
	private void genPayReq(Map<String, String> resultunifiedorder) {
		// These preference writes happen before the WeChat request is sent, so they are made
		// whether or not the payment later succeeds.
		if (orderType.equals("0")) {
			cleanData();
			util.setBoolean("isCreate", true);
		} else {
			util.setBoolean("isCreate", false);
			util.setString("cId", cId);
		}
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = resultunifiedorder.get("prepay_id");
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		// Seconds since the epoch, converted to text for the request.
		req.timeStamp = String.valueOf(genTimeStamp());
		// The signature follows this list order, which is ascending by key (appid, noncestr,
		// package, partnerid, prepayid, timestamp) as WeChat requires; any new field must keep
		// that order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		req.sign = genAppSign(signParams);
		msgApi.registerApp("YOUR_WX_APP_ID");
		msgApi.sendReq(req);
		// The activity closes as soon as the request is handed to WeChat, so nothing here waits
		// for the payment result.
		finish();
	}

	private long genTimeStamp() {
		// Integer division drops milliseconds, e.g. 12345678 ms gives 12345.
		return System.currentTimeMillis() / 1000;
	}

	private String genNonceStr() {
		Random random = new Random();
		// The nonce is the MD5 digest of a random integer from 0 to 9999 written in decimal, so at
		// most 10000 distinct values are possible.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	private String genAppSign(List<NameValuePair> params) {
		// Builds "name=value&" for each pair in list order, then appends "key=" and the API key,
		// e.g. a=1,b=2 gives "a=1&b=2&key=...", and returns the uppercase MD5 of those bytes.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_API_KEY");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return appSign;
	}

	// 支付完成后清除已保存的下单信息
	private void cleanData() {
		// Called only for created orders; each key must match exactly the name it was saved under
		// elsewhere.
		util.setString("link", "");
		util.setString("platform", "");
		util.setString("StoreNmae", "");
		util.setString("price", "");
		util.setString("sloganId", "");
		util.setString("sloganName", "");
		util.setString("storeImg", "");
	}

	/**
	 * get the sdk version. 获取SDK版本号
	 * 
	 */
	public void getSDKVersion() {
		// Shows the Alipay SDK version string in a toast.
		PayTask payTask = new PayTask(this);
		String version = payTask.getVersion();
		Toast.makeText(this, version, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same animation as the title back button, then super
		// still receives the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);

		}
		return super.onKeyDown(keyCode, event);
	}

	// 判断下面的支付方式按钮是否可以点击
	public boolean isSelect() {
		// pid is the price left after the 1-yuan credit; only deductible "1" with a price of
		// exactly 1 returns false, e.g. pId "1" or "1.00" gives pid 0 and false, while "25" gives
		// true. A non-numeric pId throws here.
		double pid = Double.parseDouble(pId) - 1;
		DecimalFormat df = new DecimalFormat("0.00");
		if (deductible.equals("0")) {
			return true;
		} else {
			if (pid == 0) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Recomputes the price after the credit each time the switch changes.
		double pid = Double.parseDouble(pId) - 1;
		DecimalFormat df = new DecimalFormat("0.00");
		if (isChecked) {
			deductible = "1";
			// When the credit covers the whole price the ticks are cleared, but payIndex keeps its
			// value; onClick then sends the pay button to the credit dialog.
			if (pid == 0) {
				txt_pay.setText("￥0.00");
				img_balance_select.setBackgroundResource(R.drawable.select_normal);
				img_zhifubao_select
						.setBackgroundResource(R.drawable.select_normal);
				img_weixin_select.setBackgroundResource(R.drawable.select_normal);
				img_bonus_select.setBackgroundResource(R.drawable.select_normal);
			} else {
				// Concatenation uses Double's own text form, e.g. pId "25" gives myScore "24.0"
				// while the label shows "24.00".
				myScore = pid + "";
				txt_pay.setText("￥" + df.format(pid));
			}
		} else {
			// Switching off restores the full price both in the dialog amount and in the label.
			deductible = "0";
			myScore = pId;
			txt_pay.setText("￥" + pId);
		}

	}
}
