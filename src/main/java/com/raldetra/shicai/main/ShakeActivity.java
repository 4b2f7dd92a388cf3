/*
 * Picks a random product when the phone is shaken. While the screen is resumed, the accelerometer
 * feeds onSensorChanged. A reading over the threshold on any axis calls shake, which vibrates and
 * asks the server for a random product. isShaking blocks a second request while one is running.
 * Confirming copies the product into the same preference keys that NewActivity reads, then opens
 * it.
 */
package com.raldetra.shicai.main;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.RandomCommodity;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import org.apache.http.Header;

/**
 * 摇一摇：摇动手机随机得到一件商品，选定后像 LinkActivity 一样存下商品，进入 NewActivity 发起活动。
 * 留在 NewActivity 下面，NewActivity 去支付前关闭它。
 */
public class ShakeActivity extends BaseActivity implements View.OnClickListener, SensorEventListener {
	/**
	 * Cleared in onDestroy, but only when it still points to this instance.
	 */
	public static ShakeActivity SHAKEACTIVITY = null;
	// 加速度超过此值(m/s²)算一次摇动
	private static final float SHAKE_THRESHOLD = 15;
	private SensorManager sensorManager;
	private SharedPreferencesUtil util;
	private InfoManager manager;
	/**
	 * Stays true from the start of a request until either callback, so continued shaking sends
	 * only one request.
	 */
	private boolean isShaking = false;
	private RandomCommodity commodity;
	private TextView txt_shake_tip, txt_shake_name, txt_shake_price;
	private ImageView img_shake_commodity;
	private LinearLayout layout_shake_commodity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_shake);
		SHAKEACTIVITY = this;
		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		((TextView) findViewById(R.id.txt_title)).setText("摇一摇");
		txt_shake_tip = (TextView) findViewById(R.id.txt_shake_tip);
		layout_shake_commodity = (LinearLayout) findViewById(R.id.layout_shake_commodity);
		img_shake_commodity = (ImageView) findViewById(R.id.img_shake_commodity);
		txt_shake_name = (TextView) findViewById(R.id.txt_shake_name);
		txt_shake_price = (TextView) findViewById(R.id.txt_shake_price);
		Button btn_shake_ensure = (Button) findViewById(R.id.btn_shake_ensure);
		layout_title_back.setOnClickListener(this);
		btn_shake_ensure.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listening only between onResume and onPause keeps the sensor idle while the screen is
		// hidden.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the reference; clearing it then would lose
		// that instance.
		if (SHAKEACTIVITY == this) {
			SHAKEACTIVITY = null;
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Accelerometer values include gravity, so a phone lying still reads about 9.8 on one
		// axis, under 15; only a real jolt passes.
		float x = event.values[0], y = event.values[1], z = event.values[2];
		if (!isShaking && (Math.abs(x) > SHAKE_THRESHOLD || Math.abs(y) > SHAKE_THRESHOLD
				|| Math.abs(z) > SHAKE_THRESHOLD)) {
			shake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// 摇到一次：震动，向服务器要一件随机商品
	private void shake() {
		isShaking = true;
		((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		txt_shake_tip.setText("正在为您挑选商品...");
		manager.randomCommodity("2", "1000", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				// The flag is cleared first, so both success and failure allow the next shake.
				isShaking = false;
				Base base = new Gson().fromJson(json, new TypeToken<Base>() {
				}.getType());
				if (base.getIsSuccess().equals("1")) {
					// Keeps the product for the confirm button; a later shake replaces it.
					commodity = base.getRandomCommodity();
					txt_shake_tip.setText("不满意？再摇一次");
					layout_shake_commodity.setVisibility(View.VISIBLE);
					txt_shake_name.setText(commodity.getCommodityName());
					txt_shake_price.setText("￥" + commodity.getPrice());
					ImageLoader.getInstance().displayImage(commodity.getImg(), img_shake_commodity,
							Constants.options_R_loading_s);
				} else {
					txt_shake_tip.setText("摇一摇，随机挑选一件商品");
					showShortToast(base.getErrInfo());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				isShaking = false;
				txt_shake_tip.setText("摇一摇，随机挑选一件商品");
				showShortToast("联网失败");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.btn_shake_ensure:
			// 与 LinkActivity 选定商品时存的键相同，NewActivity 从这里读取
			util.setString("platform", commodity.getPlatform());
			util.setString("storeImg", commodity.getpLogo());
			util.setString("StoreNmae", commodity.getpName());
			util.setString("link", commodity.getLinkUrl());
			util.setString("price", commodity.getPrice());
			util.setString("oldPrice", commodity.getOldPrice());
			// Relies on commodity being set by an earlier successful shake.
			myIntent(this, NewActivity.class);
			break;
		default:
			break;
		}
	}
}
