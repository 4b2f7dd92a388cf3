/*
 * Resets a forgotten password in three steps on the sign-up layout, with its sign-up-only views
 * hidden: request an SMS code for a phone number (sendValidate), verify the entered code
 * (checkValidate), then send the new password (updatePwd). phone holds the number: it is set when
 * a code is requested and again when a code is verified, and updatePwd sends it. After a code is
 * sent, setTime starts a Timer that posts message 2 every second; the handler counts time down
 * from 120 on the main thread and turns the resend text back into a link at zero. The timer is
 * cancelled by the title back button, the back key and a successful password change.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class ForgetPwdActivity extends BaseActivity implements
		View.OnClickListener {

	private InfoManager manager;
	private TextView txt_vcode_time;
	private EditText edt_input_phonenumeber, edt_input_vcode, edt_set_pwd;
	private LinearLayout layout_input_phonenumeber, layout_signup;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Seconds left before another code may be requested for the same number; 0 means no countdown
	 * is running.
	 */
	private int time = 0;
	/**
	 * Stays null until the first code request; read by the resend check and by updatePwd.
	 */
	private String phone;
	private ZProgressHUD zProgressHUD;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Runs once per Timer tick: the first tick arrives at once and shows 119, so after 120
			// ticks time reaches 0.
			case 2:
				txt_vcode_time.setTextColor(getResources().getColor(
						R.color.theme_hui));
				time--;
				txt_vcode_time.setText("(" + time + ")重新获取");
				// At zero the label is reset to the resend text in the theme blue colour, and the
				// timer is stopped so no further ticks arrive.
				if (time == 0) {
					txt_vcode_time.setText("重获验证码");
					txt_vcode_time.setOnClickListener(ForgetPwdActivity.this);
					txt_vcode_time.setTextColor(getResources().getColor(
							R.color.theme_blue));
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
				}
				break;

			default:

				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		// Shares the sign-up layout; the protocol, invitation and sign-up text views are hidden
		// below.
		setContentView(R.layout.activity_sign_up);
		zProgressHUD = new ZProgressHUD(this);

		initView();
	}

	private void initView() {
		manager = new InfoManager();
		/************* title ***************/
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		TextView txt = (TextView) findViewById(R.id.txt_title);
		// Title text comes from the signup string resource.
		txt.setText(R.string.signup);
		/************* title ***************/

		txt_vcode_time = (TextView) findViewById(R.id.txt_vcode_time);
		layout_input_phonenumeber = (LinearLayout) findViewById(R.id.layout_input_phonenumeber);
		layout_signup = (LinearLayout) findViewById(R.id.layout_signup);
		edt_input_phonenumeber = (EditText) findViewById(R.id.edt_input_phonenumeber);
		edt_input_vcode = (EditText) findViewById(R.id.edt_input_vcode);
		edt_set_pwd = (EditText) findViewById(R.id.edt_set_pwd);

		Button btn_get_vcode = (Button) findViewById(R.id.btn_get_vcode);
		Button btn_signup = (Button) findViewById(R.id.btn_signup);
		TextView txt_protoco = (TextView) findViewById(R.id.txt_protoco);
		ImageView img_signUp_invitation = (ImageView) findViewById(R.id.img_signUp_invitation);
		LinearLayout layout_protoco = (LinearLayout) findViewById(R.id.layout_protoco);
		RelativeLayout layout_invitation = (RelativeLayout) findViewById(R.id.layout_invitation);
		TextView txt_signup = (TextView) findViewById(R.id.txt_signup);
		layout_protoco.setVisibility(View.GONE);
		layout_invitation.setVisibility(View.GONE);
		txt_signup.setVisibility(View.GONE);

		// In this screen btn_get_vcode submits the entered code for verification, while tapping
		// txt_vcode_time is what requests a new code.
		btn_get_vcode.setOnClickListener(this);
		img_signUp_invitation.setOnClickListener(this);
		btn_signup.setOnClickListener(this);
		txt_vcode_time.setOnClickListener(this);
		txt_protoco.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {

				timerTask = null;
			}
			break;
		case R.id.txt_vcode_time:

			// phone cannot be null here because time only becomes positive in setTime, which runs
			// after phone is assigned; the && also skips the comparison when time is 0. A
			// different number passes the check even while the countdown runs.
			if (time > 0
					&& phone.equals(edt_input_phonenumeber.getText().toString())) {

				showShortToast("操作频繁，请稍后再试");

			} else {

				if (!TextUtils.isEmpty(edt_input_phonenumeber.getText()
						.toString())) {

					// isMobileNum accepts any text starting with "1", so other errors in the
					// number are only caught by the server.
					if (isMobileNum(edt_input_phonenumeber.getText().toString())) {

						phone = edt_input_phonenumeber.getText().toString();
						sendValidate();

					} else {

						showShortToast("手机号格式不正确");
					}

				} else {

					if (TextUtils.isEmpty(edt_input_phonenumeber.getText()
							.toString())) {
						showShortToast("手机号不能为空");
					}
				}

			}
			break;

		case R.id.btn_get_vcode:
			// Only the code field is checked here; checkValidate reads the phone number from the
			// input itself.
			if (!TextUtils.isEmpty(edt_input_vcode.getText().toString())) {

				checkValidate();

			} else {

				showShortToast("请填写验证码");
			}
			break;

		case R.id.txt_protoco:
			myIntent(ForgetPwdActivity.this, UserAgreementActivity.class);
			break;
		case R.id.btn_signup:
			//  更换新密码
			if (!TextUtils.isEmpty(edt_set_pwd.getText().toString())
						&& edt_set_pwd.getText().toString().length() >= 6) {
				updatePwd();
			}else{
				// An empty field has length 0 and so gets the length message.
				if(edt_set_pwd.getText().toString().length()<6){
					showShortToast("密码长度6-16个字符");
				}else if(edt_set_pwd.getText().toString().length()==0){
					showShortToast("请设置密码");
				}
			}

			break;
		default:
			break;
		}

	}

	private void sendValidate() {
		zProgressHUD.setMessage("获取验证码...");
		zProgressHUD.show();
		// The countdown starts only if the server reports success; a failure leaves time unchanged
		// and resend allowed.
		manager.getValidate(phone, "1", new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Base validate = gson.fromJson(responseString,
						new TypeToken<Base>() {
						}.getType());

				if (validate.getIsSuccess().equals("1")) {
					zProgressHUD.dismiss();
					showShortToast(validate.getInfo());
					// The password section stays hidden until a code is verified.
					layout_signup.setVisibility(View.GONE);
					edt_input_vcode.requestFocus();
					setTime();
				} else {
					zProgressHUD.dismiss();
					showShortToast("获取失败，请稍后再试");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				Toast.makeText(ForgetPwdActivity.this, "网络异常",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void checkValidate() {
		zProgressHUD.setMessage("验证中...");
		zProgressHUD.show();
		// the reset is for the number whose code is checked here, which may differ from the one
		// the last code was requested for
		final String checked = edt_input_phonenumeber.getText().toString();
		manager.checkValidate(checked,
				edt_input_vcode.getText().toString(),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base checkValidate = gson.fromJson(
								responseString,
								new TypeToken<Base>() {
								}.getType());
						if (checkValidate.getIsSuccess().equals("1")) {
							zProgressHUD.dismiss();
							phone = checked;
							showShortToast(checkValidate.getInfo());
							// Switches from the phone and code inputs to the new-password input.
							layout_input_phonenumeber.setVisibility(View.GONE);
							layout_signup.setVisibility(View.VISIBLE);
							edt_set_pwd.requestFocus();
						} else {
							zProgressHUD.dismiss();
							showShortToast("验证失败");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});

	}

	private void updatePwd() {
		zProgressHUD.setMessage("加载中...");
		zProgressHUD.show();
		// Sends phone, which checkValidate set to the number that was verified.
		manager.updatePwd(phone, edt_set_pwd.getText().toString(),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						UserInfo userInfo = gson.fromJson(responseString,
								new TypeToken<UserInfo>() {
								}.getType());
						if (userInfo.getIsSuccess().equals("1")) {
							zProgressHUD.dismiss();
							showShortToast("密码修改成功");
							// The countdown is stopped before the screen closes, so the timer
							// thread stops posting ticks.
							if (timer != null) {
								timer.cancel();
								timer = null;
							}
							finish();
							overridePendingTransition(R.anim.finish_zoomin,
									R.anim.finish_zoomout);
						} else {
							// A reported failure only dismisses the progress view, and the user
							// may try again.
							zProgressHUD.dismiss();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});
	}

	/**
	 * Timer ticks run on a background thread, so they only post message 2; the handler changes the
	 * views on the main thread.
	 */
	private void setTime() {
		// stop a countdown still running for a previous number
		if (timer != null) {
			timer.cancel();
		}
		// A new request restarts the full 120-second wait.
		time = 120;
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);

			}
		};
		timer = new Timer();
		// Delay 0 and period 1000 give one tick per second, with the first tick sent at once.
		timer.schedule(timerTask, 0, 1000);

	}

	/**
	 * Returns true for any string whose first character is "1".
	 */
	public static boolean isMobileNum(String mobiles) {
		return mobiles.startsWith("1");
	}

	/**
	 * The timer is cancelled here so ticks stop once the screen closes; the key is then passed to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
