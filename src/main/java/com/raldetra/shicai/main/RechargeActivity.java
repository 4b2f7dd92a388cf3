/*
 * Lets the user pick or type a top-up amount and passes it on to RechargePayActivity. The six
 * preset buttons map by index into amounts, and typing in edt_recharge goes through
 * afterTextChanged. Both paths write the amount string into pid, the only value the recharge
 * button reads. Pressing recharge needs the stored sign-in flag and an amount of at least 1;
 * otherwise it opens login or shows a toast.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;

public class RechargeActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {

	private EditText edt_recharge;

	private Button[] buttons;

	private Button btn_recharge;

	/**
	 * Preset amounts, in the same order as buttons[0] to buttons[5].
	 */
	private String[] amounts = { "10", "30", "50", "100", "200", "500" };

	/**
	 * Current amount as a decimal string; it is "0" when nothing is chosen or the field is empty.
	 */
	private String pid = "0";

	/**
	 * Assigned in onCreate and not cleared here, so it refers to the most recently created
	 * instance.
	 */
	public static RechargeActivity RECHARGEACTIVITY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideTitle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		RECHARGEACTIVITY = this;
		initView();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("充值");

		edt_recharge = (EditText) findViewById(R.id.edt_recharge);
		buttons = new Button[6];
		buttons[0] = (Button) findViewById(R.id.btn_recharge1);
		buttons[1] = (Button) findViewById(R.id.btn_recharge2);
		buttons[2] = (Button) findViewById(R.id.btn_recharge3);
		buttons[3] = (Button) findViewById(R.id.btn_recharge4);
		buttons[4] = (Button) findViewById(R.id.btn_recharge5);
		buttons[5] = (Button) findViewById(R.id.btn_recharge6);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);

		layout_title_back.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(this);
		}
		edt_recharge.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:// 返回键
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;
		case R.id.btn_recharge1:
			initBtoon(0);
			break;
		case R.id.btn_recharge2:
			initBtoon(1);
			break;
		case R.id.btn_recharge3:
			initBtoon(2);
			break;
		case R.id.btn_recharge4:
			initBtoon(3);
			break;
		case R.id.btn_recharge5:
			initBtoon(4);
			break;
		case R.id.btn_recharge6:
			initBtoon(5);
			break;
		case R.id.btn_recharge:
			// pid is parsed as a double: "0.5" gives 0.5 and is rejected below, while "10.0"
			// passes.
			double recharge = Double.parseDouble(pid);
			SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(this);
			 // The sign-in check comes first, so a signed-out user goes to login whatever the
			 // amount.
			 if(util.getBoolean("islogin", false)){
				 if (recharge >= 1) {
						Intent intent = new Intent(this, RechargePayActivity.class);
						intent.putExtra("pId", pid);
						startActivity(intent);
						overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
					} else {
						showShortToast("充值金额不能小于1元");
					}
			 }else{
				 myIntent(this, LogInActivity.class);
			 }
			
			break;

		default:
			break;
		}
	}

	// index 6 or above only resets all buttons to the unselected look
	private void initBtoon(int index) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBackgroundResource(R.drawable.shape_theme_recharge_btn);
			buttons[i].setTextColor(getResources().getColor(R.color.black));
		}

		if (index < 6) {
			pid = amounts[index];
			// setText fires afterTextChanged at once. That calls initBtoon(6), which resets every
			// button and rewrites pid through Float, so "10" becomes "10.0". The highlight is
			// applied only after setText returns, so the chosen button stays marked.
			edt_recharge.setText(pid);
			buttons[index].setBackgroundColor(getResources().getColor(
					R.color.huong_se));
			buttons[index].setTextColor(getResources().getColor(R.color.white));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the zoom transition and consumes nothing further; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any non-empty text clears the preset highlight, including the text that initBtoon itself
		// sets.
		if (!TextUtils.isEmpty(s.toString())) {
			initBtoon(6);
			// A leading dot gets a "0" prefix, so ".5" becomes "0.5". Parsing through Float also
			// normalises whole numbers, so "30" becomes "30.0".
			if (s.toString().substring(0, 1).equals(".")) {
				pid = Float.parseFloat("0" + s.toString()) + "";
			} else {
				pid = Float.parseFloat(s.toString()) + "";
			}
		} else {
			// An emptied field resets the amount, so pressing recharge then shows the
			// minimum-amount toast.
			pid = "0";
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
