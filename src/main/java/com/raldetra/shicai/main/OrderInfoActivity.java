/*
 * Shows one order, passed in the intent as a serialized CommodityOrdersInfo, and offers actions
 * that depend on its state. setView fills every view from that object and runs in onResume, so the
 * screen is rebuilt from the same intent data whenever it comes back to the front. The order state
 * string decides the title button and the ensure button. State "1" allows cancel or confirm, which
 * go through showMyDialog and payCommodityOrders using the operation field; state "4" turns the
 * title button into a logistics link. Other taps open the progress, product-link, screenshot and
 * image views.
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.OrderPicPopupWindows;
import com.raldetra.shicai.view.popupwindows.PicPopupWindows;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.net.URLDecoder;

import org.apache.http.Header;

/**
 * 订单详情
 */
public class OrderInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView txt_orderInfo_name;
	private TextView txt_orderInfo_number;
	private TextView txt_orderInfo_state;
	private TextView txt_orderInfo_time;
	private ImageView img_orderInfo_icon;
	private ImageView img_orderInfo_img;
	private TextView txt_orderInfo_price;
	private TextView txt_orderInfo_postage;
	private TextView txt_orderInfo_aggregate;
	private TextView txt_order_username;
	private TextView txt_order_phone;
	private TextView txt_order_address;
	private TextView txt_message_title;
	private Button btn_order_ensure;
	private EmojiconTextView txt_order_note;
	private CommodityOrdersInfo commodityOrdersInfos;
	private InfoManager manager;
	/**
	 * "1" means cancel and "0" means confirm. It is set in onClick before showMyDialog, then read
	 * by both the dialog title and the request.
	 */
	private String operation;
	private SharedPreferencesUtil util;
	private LinearLayout layout_orderInfo_info;
	private LinearLayout layout_orderInfo_note;
	private RelativeLayout layout_orderInfo_screenshot;
	/**
	 * Created on the first screenshot tap and reused, so later taps toggle the same popup.
	 */
	private OrderPicPopupWindows orderPicPopupWindows;
	private RelativeLayout layout_title_right;
	/**
	 * Title bar used as the anchor for the screenshot popup.
	 */
	private RelativeLayout layout_title_;
	private String address;
	private String trueName;
	private String tell;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_order_info);
		manager =new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		initData();
		// initData must run first because setView, reached through onResume, reads
		// commodityOrdersInfos.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setView();
	}

	private void initData() {
		commodityOrdersInfos = (CommodityOrdersInfo) getIntent().getSerializableExtra("commodityOrdersInfos");
	}

	private void initView() {
		layout_title_ = (RelativeLayout) findViewById(R.id.layout_title_);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		txt_message_title = (TextView) findViewById(R.id.txt_title_right);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("订单详情");
		layout_title_right.setVisibility(View.VISIBLE);
		// Default label; setView swaps it for the logistics label only in state "4".
		txt_message_title.setText("取消订单");
		layout_orderInfo_screenshot = (RelativeLayout) findViewById(R.id.layout_orderInfo_screenshot);
		layout_orderInfo_info = (LinearLayout) findViewById(R.id.layout_orderInfo_info);
		layout_orderInfo_note = (LinearLayout) findViewById(R.id.layout_orderInfo_note);
		txt_order_note = (EmojiconTextView) findViewById(R.id.txt_order_note);
		btn_order_ensure = (Button) findViewById(R.id.btn_order_ensure);

		RelativeLayout layout_orderInfo_progress = (RelativeLayout) findViewById(R.id.layout_orderInfo_progress);
		txt_orderInfo_name = (TextView) findViewById(R.id.txt_orderInfo_name);
		txt_orderInfo_number = (TextView) findViewById(R.id.txt_orderInfo_number);
		txt_orderInfo_state = (TextView) findViewById(R.id.txt_orderInfo_state);
		txt_orderInfo_time = (TextView) findViewById(R.id.txt_orderInfo_time);

		RelativeLayout layout_orderInfo_commodityInfo = (RelativeLayout) findViewById(R.id.layout_orderInfo_commodityInfo);
		img_orderInfo_icon = (ImageView) findViewById(R.id.img_orderInfo_icon);
		img_orderInfo_img = (ImageView) findViewById(R.id.img_orderInfo_img);
		txt_orderInfo_price = (TextView) findViewById(R.id.txt_orderInfo_price);
		txt_orderInfo_postage = (TextView) findViewById(R.id.txt_orderInfo_postage);
		txt_orderInfo_aggregate = (TextView) findViewById(R.id.txt_orderInfo_aggregate);

		txt_order_username = (TextView) findViewById(R.id.txt_order_username);
		txt_order_phone = (TextView) findViewById(R.id.txt_order_phone);
		txt_order_address = (TextView) findViewById(R.id.txt_order_address);

		img_orderInfo_img.setOnClickListener(this);
		btn_order_ensure.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		layout_orderInfo_progress.setOnClickListener(this);
		layout_orderInfo_commodityInfo.setOnClickListener(this);
		layout_orderInfo_screenshot.setOnClickListener(this);
	}

	private void setView() {
		address = commodityOrdersInfos.getUserAddress();
		trueName = commodityOrdersInfos.getUserTrueName();
		tell = commodityOrdersInfos.getUserPhone();
		// The address has the form province*city*district*detail and is split with a limit of 4,
		// so the detail keeps extra asterisks. The next line reads all four parts.
		String[] citys = address.split("\\*", 4);
		txt_order_address.setText("收货地址" + citys[0] + " " + citys[1] + " " + citys[2] + " " + citys[3]);
		txt_order_username.setText("收货人" + trueName);
		txt_order_phone.setText(tell);
		txt_orderInfo_time.setText(commodityOrdersInfos.getOrderDate());
		txt_orderInfo_number.setText("订单编号：" + commodityOrdersInfos.getoId());
		txt_orderInfo_name.setText(commodityOrdersInfos.getTittleDes());
		txt_orderInfo_state.setText(commodityOrdersInfos.getExamineDes());
		if (!TextUtils.isEmpty(commodityOrdersInfos.getOrderDes())) {
			layout_orderInfo_note.setVisibility(View.VISIBLE);
			txt_order_note.setText(commodityOrdersInfos.getOrderDes());
		} else {
			layout_orderInfo_note.setVisibility(View.GONE);
		}

		// The price block is shown for every state except "0", but its texts are set only when
		// both price and postage are non-empty.
		if (!commodityOrdersInfos.getOrderState().equals("0")) {
			layout_orderInfo_info.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(commodityOrdersInfos.getCommodityPrize())&&!TextUtils.isEmpty(commodityOrdersInfos.getPostCost())	) {//已有单价和邮费
				// Both strings are parsed as doubles, so the total is their sum printed as a
				// double: price "12.5" and postage "3" show 单价：￥12.5, 邮费：￥3.0 and ￥15.5.
				double price = Double.valueOf(commodityOrdersInfos.getCommodityPrize());
				double postage = Double.valueOf(commodityOrdersInfos.getPostCost());
				txt_orderInfo_price.setText("单价：￥" + price);
				txt_orderInfo_postage.setText("邮费：￥" + postage);
				txt_orderInfo_aggregate.setText("￥" + (price + postage));
			}
		}

		img_orderInfo_img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The order image is centre-cropped; the payment image is loaded with a different option
		// set from Constants.
		ImageLoader.getInstance().displayImage(commodityOrdersInfos.getOrderImg(), img_orderInfo_img, Constants.options_F_loading_s);
		ImageLoader.getInstance().displayImage(commodityOrdersInfos.getPayImg(), img_orderInfo_icon, Constants.options_R_loading_s);

		String state = commodityOrdersInfos.getOrderState();
		// State "1" is shown in the theme blue; every other state uses the plain text colour.
		if (state.equals("1")) {//已审核
			txt_orderInfo_state.setTextColor(getResources().getColor(R.color.theme_blue));
		} else {
			txt_orderInfo_state.setTextColor(getResources().getColor(R.color.text_color));
		}

		// Any state other than "1" hides cancel and confirm. State "4" then shows the title button
		// again below, so these two checks must stay in this order.
		if (!state.equals("1")) {
			layout_title_right.setVisibility(View.GONE);
			btn_order_ensure.setVisibility(View.GONE);
		} 
		if (state.equals("4")) {//已寄出
			txt_message_title.setText("物流信息");
			txt_message_title.setTextColor(getResources().getColor(R.color.huong_se));
			layout_title_right.setVisibility(View.VISIBLE);
			layout_orderInfo_screenshot.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back://返回
			finish();
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right://取消订单或物流信息
			// State "4" repurposes the title button, and the return skips the cancel path
			// entirely.
			if (commodityOrdersInfos.getOrderState().equals("4")) {//已寄出
				Intent intent2 = new Intent(this,LogisticsInfoActivity.class);
				// The logistics company and tracking number are passed as the ID and NUM extras.
				intent2.putExtra("ID", commodityOrdersInfos.getLogisticsCompany());
				intent2.putExtra("NUM", commodityOrdersInfos.getLogisticsCompanyNumber());
				startActivity(intent2);
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				return;
			}
			operation = "1";
			showMyDialog();
			break;
		case R.id.btn_order_ensure://确认订单
			operation = "0";
			showMyDialog();
			break;
		case R.id.layout_orderInfo_progress://进度
			Intent intent = new Intent(this,OrderProgressActivity.class);
			intent.putExtra("oId",commodityOrdersInfos.getoId());
			startActivity(intent);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		case R.id.layout_orderInfo_commodityInfo://商品链接
			// The decoded product URL is passed through the "link" preference rather than as an
			// intent extra.
			util.setString("link", URLDecoder.decode(commodityOrdersInfos.getCommodityUrl()));
			Intent intent1 = new Intent(this,ApplyForLinkActivity.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		case R.id.layout_orderInfo_screenshot://截图
			if (orderPicPopupWindows == null) {
				orderPicPopupWindows = new OrderPicPopupWindows(this,layout_title_,commodityOrdersInfos.getCommodityImg());
			}
			// A second tap dismisses the popup if it is already showing.
			if (orderPicPopupWindows.isShowing()) {
				orderPicPopupWindows.dismiss();
			}else{
				orderPicPopupWindows.show();}
			break;
		case R.id.img_orderInfo_img://订单图片
			// A new popup is built on each tap with the order image URL, anchored to the tapped
			// view.
			new PicPopupWindows(this, v,commodityOrdersInfos.getOrderImg());
			break;
		default:
			break;
		}
	}

	/**
	 * The title follows operation. Only the positive button sends the request; the negative button
	 * just closes the dialog.
	 */
	private void showMyDialog() {//确认支付或确认取消
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (operation.equals("1")) {
			builder.setTitle("您确认取消订单吗？");
		}else{
			builder.setTitle("您确认支付订单吗？");}
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				payCommodityOrders();
			}
		});
		builder.create().show();
	}

	private void payCommodityOrders() {//确认支付或取消支付接口
		// A local dialog captured by the callback, so each request dismisses its own progress
		// dialog.
		final ProgressDialog dialog = ProgressDialog.show(this, null, "正在加载中...");
		manager.payCommodityOrders(commodityOrdersInfos.getoId(), util.getString("user_uid", ""), operation,new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Base base = gson.fromJson(responseString, new TypeToken<Base>() {
				}.getType());
				// On isSuccess "1" the server message is shown and the screen closes; any other
				// value only dismisses the dialog, with no message.
				if (base.getIsSuccess().equals("1")) {// 获取数据成功
					Toast.makeText(OrderInfoActivity.this, base.getInfo(), Toast.LENGTH_SHORT).show();
					if (dialog != null && dialog.isShowing()) {
						dialog.cancel();
					}
					finish();
					overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
				} else if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听手机back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
		}
		// Returns false for every key, so the event is reported as unhandled even after finishing
		// on back.
		return false;

	}
}
