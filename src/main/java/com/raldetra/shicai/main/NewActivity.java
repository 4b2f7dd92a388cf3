/*
 * Collects what a new order needs: a product read from shared preferences (link, price, image,
 * platform), a slogan picked from a server-loaded grid popup, a participant count and a friend
 * switch. Each edit of the count runs getMoney, which checks the count against the range 2 to the
 * whole-yuan price, works out the per-person amount and sets pTrue and mTrue. For a logged-in
 * user, the confirm button passes through logic, and when every check holds, pay starts
 * PayActivity with these values. cleanData wipes the stored product and slogan keys on Back and on
 * destroy.
 */
package com.raldetra.shicai.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.SelectTitleAdapter;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Slogan;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.slideswitch.SwitchButton;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

public class NewActivity extends BaseActivity implements OnClickListener,
		TextWatcher, OnCheckedChangeListener {
	private SelectTitleAdapter adapter;
	private ArrayList<Slogan> slogans = new ArrayList<Slogan>();
	/**
	 * Both are filled from preferences in setView and only overwritten when the stored value is
	 * non-empty, so an empty key leaves the previous value in place.
	 */
	private String linkUrl, platform;
	private RelativeLayout layout_new_title;
	private ImageView img_new_storeIcon;
	private TextView txt_new_joinNumber, txt_new_store, txt_new_title;
	private EditText edt_new_poples;
	// 传入的人数是否在正确范围
	private boolean pTrue = false;
	// 每分钱是否在范围内
	private boolean mTrue = false;
	// 计算出的每份钱
	private double score;
	private TextView txt_max_score;
	// 获取sp对象
	private SharedPreferencesUtil util;
	// 网络获取对象
	private InfoManager manager;
	/**
	 * Holds the most recently created instance; it is set in onCreate and not cleared in this
	 * class.
	 */
	public static NewActivity instance = null;
	/**
	 * Mirrors the switch state set in onCheckedChanged and starts as "0".
	 */
	private String friend = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		util = SharedPreferencesUtil.getInstance(NewActivity.this);
		manager = new InfoManager();
		setContentView(R.layout.activity_new_activity);
		instance = this;
		// initData starts the slogan request, and its reply reaches the adapter through handler
		// message 1. The adapter is created in initView, which runs before the asynchronous reply
		// is handled.
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reruns the count checks on whatever text is in the field and reloads the product, label
		// and hint from preferences, since these may have changed while another screen was shown.
		// getMoney turns the hint to the warning colour for an empty field, so the hint colour is
		// then reset to normal.
		getMoney(edt_new_poples.getText().toString());
		setView();
		if (TextUtils.isEmpty(edt_new_poples.getText().toString())) {
			txt_new_joinNumber.setTextColor(getResources().getColor(
					R.color.text_color));
		}
	}

	private void initView() {
		// 填入labels
		adapter = new SelectTitleAdapter(this, slogans);

		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		layout_new_title = (RelativeLayout) findViewById(R.id.layout_new_title);

		img_new_storeIcon = (ImageView) findViewById(R.id.img_new_storeIcon);

		Button btn_new_ensure = (Button) findViewById(R.id.btn_new_ensure);
		txt_new_joinNumber = (TextView) findViewById(R.id.txt_new_joinNumber);
		txt_new_store = (TextView) findViewById(R.id.txt_new_store);
		txt_new_title = (TextView) findViewById(R.id.txt_new_title);
		txt_max_score = (TextView) findViewById(R.id.txt_new_max_score);
		edt_new_poples = (EditText) findViewById(R.id.edt_new_poples);
		SwitchButton swit_new = (SwitchButton) findViewById(R.id.swit_new);
		swit_new.setOnCheckedChangeListener(this);
		// 设置监听
		btn_new_ensure.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		img_new_storeIcon.setOnClickListener(this);
		layout_new_title.setOnClickListener(this);
		edt_new_poples.addTextChangedListener(this);
	}

	// 设置预存值
	private void setView() {
		// 商品图标
		ImageLoader.getInstance().displayImage(util.getString("storeImg", ""),
				img_new_storeIcon, Constants.options_R_loading_s);
		// 设置参与人数
		int peoples = 20000;
		if (!TextUtils.isEmpty(util.getString("price", ""))) {// 获取预存最大投资额
			// The participant ceiling is the price rounded down: a price of 59.9 gives a hint of
			// 2-59 people, and with no price stored the ceiling stays 20000.
			peoples = (int) Math.floor(Double.parseDouble(util.getString(
					"price", "")));
		}
		txt_new_joinNumber.setText("请输入2-" + peoples + "人");
		// 设置商品
		if (!TextUtils.isEmpty(util.getString("link", ""))) {// 获取预存商品链接地址
			// The price label is only filled when a link is stored; otherwise both linkUrl and the
			// label keep what they had.
			linkUrl = util.getString("link", "");
			txt_new_store.setText("￥" + util.getString("price", "")); // 设置标的
		}
		// 设置标签
		String sloganName = util.getString("sloganName", "");
		if (!TextUtils.isEmpty(sloganName)) {
			txt_new_title.setText(sloganName);
		} else {
			txt_new_title.setText("请选择");
		}
		// 获取商品平台简写
		if (!TextUtils.isEmpty(util.getString("platform", ""))) {
			platform = util.getString("platform", "");
		}

	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:// 返回
			cleanData();
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;
		case R.id.img_new_storeIcon:// 商品图标
			// Clears isBlueStore before opening LinkActivity with the current product. The
			// StoreNmae key is read with that spelling, the same one cleanData resets.
			util.setBoolean("isBlueStore", false);
			Intent intent = new Intent(NewActivity.this, LinkActivity.class);
			intent.putExtra("link", linkUrl);
			intent.putExtra("shortName", platform);
			intent.putExtra("storeNmae", util.getString("StoreNmae", ""));
			intent.putExtra("storeImg", util.getString("storeImg", ""));
			startActivity(intent);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		case R.id.layout_new_title:// 选择标签
			// Hides the keyboard first so it does not sit over the full-height slogan popup.
			closeBoard(v);
			new NewPopupWindows(this, v);
			break;

		case R.id.btn_new_ensure:
			// Only a logged-in user reaches the checks; otherwise the login screen opens and
			// nothing is validated.
			if (util.getBoolean("islogin", false)) {
				logic();
			} else {
				myIntent(NewActivity.this, LogInActivity.class);
			}

			break;
		}

	}

	// 关闭键盘事件
	public void closeBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	// 判断输入条件是否合法
	private void logic() {
		String sloganName = util.getString("sloganName", "");
		// The branches are tried in order, and only the first one (label, link, valid count and
		// valid amount all present) goes on to pay. Each later branch names the one missing item
		// when exactly that item is wrong. Any other mix, such as a bad amount or two gaps at
		// once, gets the general message.
		if (!TextUtils.isEmpty(sloganName) && !TextUtils.isEmpty(linkUrl)
				&& pTrue && mTrue) {
			pay();
		} else if (TextUtils.isEmpty(sloganName) && !TextUtils.isEmpty(linkUrl)
				&& pTrue && mTrue) {
			showShortToast("您还没有选择标签");
		} else if (!TextUtils.isEmpty(sloganName) && TextUtils.isEmpty(linkUrl)
				&& pTrue && mTrue) {
			showShortToast("您还没有选择商品");
		} else if (!TextUtils.isEmpty(sloganName) && !TextUtils.isEmpty(linkUrl)
				&& !pTrue && mTrue) {
			showShortToast("您填写的人数不在范围内");
		} else {
			showShortToast("您还有未选项或没有填写正确");
		}

	}

	// 跳转到支付页面
	private void pay() {
		// Any open ShakeActivity is finished before the payment screen opens.
		if (ShakeActivity.SHAKEACTIVITY != null) {
			ShakeActivity.SHAKEACTIVITY.finish();
		}
		Intent intent = new Intent(this, PayActivity.class);
		intent.putExtra("orderType", "0");// 新預存界面的type為0
		// The link is sent URL-encoded. pId is the per-person amount from getMoney formatted to
		// two decimals, e.g. 33.34. upperLimit is the raw count text and maxScore is the raw price
		// string.
		intent.putExtra("linkUrl", URLEncoder.encode(linkUrl));
		DecimalFormat df = new DecimalFormat("0.00");
		intent.putExtra("pId", df.format(score));
		intent.putExtra("sloganId", util.getString("sloganId", ""));
		intent.putExtra("upperLimit", edt_new_poples.getText().toString());
		intent.putExtra("maxScore", util.getString("price", ""));
		intent.putExtra("platform", platform);
		// 是否是好友跟投 0表示不是1表示是
		intent.putExtra("friend", friend);
		intent.putExtra("sloganName", util.getString("sloganName", ""));
		startActivity(intent);
		overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}

	// 回退事件监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 清除存储
			cleanData();

			// Back clears the stored selection and finishes with the zoom animation. The key still
			// goes on to the base class, and that result is returned.
			NewActivity.this.finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

	// 标签选择界面
	class NewPopupWindows extends PopupWindow {
		/**
		 * Builds and shows itself in the constructor, anchored to the bottom of parent: full
		 * screen width and the screen height minus the status bar. A background drawable is set
		 * together with focusable and outside-touchable, so touches outside the popup can dismiss
		 * it.
		 */
		@SuppressWarnings("deprecation")
		public NewPopupWindows(Activity mContext, View parent) {
			// 高度
			DisplayMetrics dm = new DisplayMetrics();
			mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenHight = dm.heightPixels;
			View view = View.inflate(mContext, R.layout.new_popupwindows, null);
			this.setWidth(android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(screenHight - getStatusBarHeight());
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.update();
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

			GridView gridview_new = (GridView) view
					.findViewById(R.id.gridview_new);
			ImageView img_finish = (ImageView) view
					.findViewById(R.id.img_finish);
			// Shares the activity's adapter, so it shows whatever slogans the last successful
			// initData reply delivered, or an empty grid if none has arrived yet.
			gridview_new.setAdapter(adapter);
			gridview_new.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Stores the chosen slogan's id and name in preferences, where logic and pay
					// read them back, and shows the name at once.
					util.setString("sloganId", slogans.get(position).getSloganId());
					util.setString("sloganName", slogans.get(position)
							.getSloganName());
					txt_new_title.setText(slogans.get(position).getSloganName());

					NewPopupWindows.this.dismiss();
				}

			});
			img_finish.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					NewPopupWindows.this.dismiss();
				}
			});
		}

	}

	/**
	 * Resets the product and slogan keys to empty strings, so the next visit to this screen starts
	 * with no product, price or label. setView then shows the 20000 ceiling and 请选择.
	 */
	private void cleanData() {
		util.setString("link", "");
		util.setString("platform", "");
		util.setString("StoreNmae", "");
		util.setString("price", "");
		util.setString("sloganId", "");
		util.setString("sloganName", "");
		util.setString("storeImg", "");
	}

	private void initData() {
		// Fetches the preferences helper and makes a fresh InfoManager again, replacing the ones
		// made in onCreate.
		util = SharedPreferencesUtil.getInstance(NewActivity.this);
		manager = new InfoManager();
		// 标签获取
		manager.version("2", "", "", new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {

				Gson gson = new Gson();
				VersionBase versionBase = gson.fromJson(responseString,
						new TypeToken<VersionBase>() {
						}.getType());
				if (versionBase.getIsSuccess().equals("1")) {
					slogans = versionBase.getSlogans();
					handler.sendEmptyMessage(1);
				} else {
					showShortToast("暂无信息");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				showShortToast("联网失败");
			}

		});
	}

	/**
	 * Message 1 hands the replaced slogans list to the adapter, since the field no longer points
	 * at the list the adapter was built with.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setSlogans(slogans);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// The stored product and slogan are cleared whenever the screen is destroyed, not only on
		// Back.
		super.onDestroy();
		cleanData();

	}

	/**
	 * 获取状态栏高度
	 * 
	 * @return
	 */
	private int getStatusBarHeight() {
		// Takes the top of the window's visible display frame as the status bar height.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.top;

	}

	/**
	 * 计算商品可投最大金额
	 */
	public void getMoney(String per) {
		// 参与人数上限
		int peoples = 20000;
		// Same ceiling as in setView: the floor of the stored price, or 20000 when no price is
		// stored.
		if (!TextUtils.isEmpty(util.getString("price", ""))) {
			peoples = (int) Math.floor(Double.parseDouble(util.getString(
					"price", "")));
		}

		int perTimes;
		int maxTimes;
		// An empty field counts as 0 participants, which always fails the range check below.
		if (TextUtils.isEmpty(per)) {
			perTimes = 0;
			maxTimes = peoples;
		} else {
			perTimes = Integer.parseInt(per);
			maxTimes = peoples;
		}
		// The count must lie between 2 and the ceiling inclusive. Outside that range pTrue is
		// cleared and both the hint and the input take warning colours. mTrue and score are left
		// untouched on this path, so logic relies on pTrue to reject the old amount.
		if (perTimes < 2 || perTimes > maxTimes) {
			txt_new_joinNumber.setText("请输入2-" + maxTimes + "人");
			txt_new_joinNumber.setTextColor(getResources().getColor(
					R.color.huong_se));
			pTrue = false;
			edt_new_poples.setTextColor(Color.RED);
		} else {
			txt_new_joinNumber.setTextColor(getResources().getColor(
					R.color.text_color));
			pTrue = true;
			edt_new_poples.setTextColor(getResources()
					.getColor(R.color.text_color));
		}

		// 计算出最大可投每份的钱
		String storeScore = util.getString("price", "");
		// The amount is only recomputed with a valid count and a stored price. The count is at
		// most the floor of the price, so the share is never below 1: a price of 10 with 10 people
		// gives exactly 1.00.
		if (pTrue && !TextUtils.isEmpty(storeScore)) {
			double storeMoney = Double.parseDouble(storeScore);
			double maxPerScore = storeMoney / perTimes;

			// 当有小数位时，进1取整
			double jinyi;
			// The decimal text of the quotient decides the rounding. 500 / 4 = 125.0 has one digit
			// after the point and is used as it is; more than two digits trigger the round-up
			// below.
			String[] arr = String.valueOf(maxPerScore).split("\\.", 2);
			if (arr[1].length() > 2) {
				// Rounds up to the cent, e.g. 100 / 3 = 33.333… becomes 33.34, so the shares never
				// total less than the price. It divides the price's decimal text, so a binary
				// remainder (6.9 / 3 = 2.3000000000000003) is not taken for a third decimal.
				jinyi = new BigDecimal(storeScore).divide(new BigDecimal(perTimes), 2, BigDecimal.ROUND_UP).doubleValue();
			} else {
				jinyi = maxPerScore;
			}

			DecimalFormat df = new DecimalFormat("0.00");
			txt_max_score.setText("￥" + df.format(jinyi));
			// The share must be between 1 and 200 yuan inclusive. A price of 500 with 2 people
			// gives 250.00, which clears mTrue and shows 人均投入1-200元. Only an accepted share is
			// saved in score for pay.
			if (jinyi >= 1 && jinyi <= 200) {
				mTrue = true;
				score = jinyi;
				txt_new_joinNumber.setTextColor(getResources().getColor(
						R.color.text_color));
			} else {
				txt_new_joinNumber.setText("人均投入1-200元");
				txt_new_joinNumber.setTextColor(getResources().getColor(
						R.color.huong_se));
				mTrue = false;
			}
		}

	}

	// new edittext change
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Every change reruns the checks, so pTrue, mTrue and score follow the text as it is
		// typed.
		getMoney(s.toString());

	}

	@Override
	public void afterTextChanged(Editable s) {
		// An empty field resets both flags and shows ￥0. It also restores the hint colour that
		// getMoney, called just before from onTextChanged, had turned to the warning colour.
		if (TextUtils.isEmpty(s.toString())) {
			txt_new_joinNumber.setTextColor(getResources().getColor(
					R.color.text_color));
			txt_max_score.setText("￥" + 0);
			pTrue = false;
			mTrue = false;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			friend = "1";
		} else {
			friend = "0";
		}
	}

}
