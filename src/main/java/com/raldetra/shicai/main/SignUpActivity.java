/*
 * Signs up a new user in three steps. sendValidate texts a code to the phone number and starts a
 * 120-second resend countdown. checkValidate checks the code and switches to the password panel.
 * reg creates the account, either plainly or tied to a third-party login when requestType was
 * passed in. A successful sign-up saves the profile under the login keys, registers the push
 * client id, and closes. The countdown runs on a Timer thread that posts to a main-thread handler,
 * and close always stops it.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * 注册: 手机号 → 短信验证码 → 设置密码 (可填邀请码)。由第三方登录转来时 (extras requestType /
 * requestUserName) 注册同时绑定该第三方账号。成功后像登录一样保存用户信息并关闭。
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private InfoManager manager;
	private SharedPreferencesUtil util;
	private TextView txt_vcode_time;
	private EditText edt_input_phonenumeber, edt_input_vcode, edt_set_pwd, edt_signUp_invitation;
	private LinearLayout layout_input_phonenumeber, layout_signup;
	private ImageView img_signUp_invitation;
	private ZProgressHUD zProgressHUD;
	/**
	 * Non-null only while a countdown is running.
	 */
	private Timer timer;
	/**
	 * Seconds left before a new code may be sent for the same number; 0 means no countdown is
	 * running.
	 */
	private int time = 0;
	/**
	 * The number the last code went to. After a successful check, it is the verified number that
	 * reg uses.
	 */
	private String phone;
	private String requestType, requestUserName;

	/**
	 * Created on the main thread, so the ticks posted from the Timer thread update the views
	 * safely.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With 120 set and the first tick at once, the label shows "(119)" and then counts
			// down. The 120th tick reaches 0, restores the resend label and stops the timer.
			if (msg.what == 2) {
				time--;
				txt_vcode_time.setTextColor(getResources().getColor(R.color.theme_hui));
				txt_vcode_time.setText("(" + time + ")重新获取");
				if (time <= 0) {
					txt_vcode_time.setText("重获验证码");
					txt_vcode_time.setTextColor(getResources().getColor(R.color.theme_blue));
					stopTime();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_sign_up);
		zProgressHUD = new ZProgressHUD(this);
		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		requestType = getIntent().getStringExtra("requestType");
		requestUserName = getIntent().getStringExtra("requestUserName");
		initView();
	}

	private void initView() {
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("注册");
		txt_vcode_time = (TextView) findViewById(R.id.txt_vcode_time);
		layout_input_phonenumeber = (LinearLayout) findViewById(R.id.layout_input_phonenumeber);
		layout_signup = (LinearLayout) findViewById(R.id.layout_signup);
		edt_input_phonenumeber = (EditText) findViewById(R.id.edt_input_phonenumeber);
		edt_input_vcode = (EditText) findViewById(R.id.edt_input_vcode);
		edt_set_pwd = (EditText) findViewById(R.id.edt_set_pwd);
		edt_signUp_invitation = (EditText) findViewById(R.id.edt_signUp_invitation);
		img_signUp_invitation = (ImageView) findViewById(R.id.img_signUp_invitation);
		txt_vcode_time.setOnClickListener(this);
		img_signUp_invitation.setOnClickListener(this);
		findViewById(R.id.btn_get_vcode).setOnClickListener(this);
		findViewById(R.id.btn_signup).setOnClickListener(this);
		findViewById(R.id.txt_protoco).setOnClickListener(this);
		findViewById(R.id.txt_signup).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Read once for every click; only the resend branch uses it.
		String input = edt_input_phonenumeber.getText().toString();
		switch (v.getId()) {
		case R.id.layout_title_back:
			close();
			break;
		case R.id.txt_vcode_time:
			// Resend is blocked only while the countdown runs for the same number; a different
			// number may ask at once.
			if (time > 0 && input.equals(phone)) {
				showShortToast("操作频繁，请稍后再试");
			} else if (TextUtils.isEmpty(input)) {
				showShortToast("手机号不能为空");
			} else if (!ForgetPwdActivity.isMobileNum(input)) {
				showShortToast("手机号格式不正确");
			} else {
				// Stored before the request so the countdown check above compares against this
				// number.
				phone = input;
				sendValidate();
			}
			break;
		case R.id.btn_get_vcode:
			if (TextUtils.isEmpty(edt_input_vcode.getText().toString())) {
				showShortToast("请填写验证码");
			} else {
				checkValidate();
			}
			break;
		case R.id.btn_signup:
			if (edt_set_pwd.getText().toString().length() < 6) {
				showShortToast("密码长度6-16个字符");
			} else {
				reg();
			}
			break;
		case R.id.img_signUp_invitation: // 我有邀请码
			// Toggles both the code field and its check mark from the field's current visibility.
			boolean show = edt_signUp_invitation.getVisibility() != View.VISIBLE;
			edt_signUp_invitation.setVisibility(show ? View.VISIBLE : View.GONE);
			img_signUp_invitation.setBackgroundResource(show ? R.drawable.select_pressed : R.drawable.select_normal);
			break;
		case R.id.txt_protoco:
			myIntent(this, UserAgreementActivity.class);
			break;
		case R.id.txt_signup: // 已有账号, 回到登录
			myIntent(this, LogInActivity.class);
			close();
			break;
		default:
			break;
		}
	}

	private void sendValidate() {
		zProgressHUD.setMessage("获取验证码...");
		zProgressHUD.show();
		manager.getValidate(phone, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				zProgressHUD.dismiss();
				Base base = new Gson().fromJson(json, new TypeToken<Base>() {}.getType());
				showShortToast(base.getInfo());
				// The countdown starts only when the server accepts the request, so a refused
				// request can be retried at once.
				if (base.getIsSuccess().equals("1")) {
					edt_input_vcode.requestFocus();
					setTime();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("网络异常");
			}
		});
	}

	private void checkValidate() {
		zProgressHUD.setMessage("验证中...");
		zProgressHUD.show();
		manager.checkValidate(edt_input_phonenumeber.getText().toString(), edt_input_vcode.getText().toString(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						zProgressHUD.dismiss();
						Base base = new Gson().fromJson(json, new TypeToken<Base>() {}.getType());
						if (base.getIsSuccess().equals("1")) {
							// Reads the field again, so the verified number is the one later sent
							// to reg.
							phone = edt_input_phonenumeber.getText().toString();
							showShortToast(base.getInfo());
							layout_input_phonenumeber.setVisibility(View.GONE);
							// Swapping panels means reg can only be reached after a successful
							// check.
							layout_signup.setVisibility(View.VISIBLE);
							edt_set_pwd.requestFocus();
						} else {
							showShortToast("验证失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});
	}

	/** 第三个参数是邀请人 (邀请码); 由第三方登录转来时用 5 参数的注册并绑定该账号 */
	private void reg() {
		zProgressHUD.setMessage("注册中...");
		zProgressHUD.show();
		String pwd = edt_set_pwd.getText().toString();
		// The code field is read whether or not it is currently shown.
		String introducer = edt_signUp_invitation.getText().toString().trim();
		TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
				zProgressHUD.dismiss();
				UserInfo info = new Gson().fromJson(json, new TypeToken<UserInfo>() {}.getType());
				showShortToast(info.getInfo());
				// The server message is shown in both cases, but data is saved only when isSuccess
				// is "1".
				if (info.getIsSuccess().equals("1")) {
					saveData(info);
					// Must follow saveData, because postCid reads user_uid from preferences.
					postCid();
					close();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
				zProgressHUD.dismiss();
				showShortToast("联网失败");
			}
		};
		// With no requestType, the account is a plain phone account; otherwise the third-party
		// user name and type go along.
		if (TextUtils.isEmpty(requestType)) {
			manager.reg(phone, pwd, introducer, responseHandler);
		} else {
			manager.reg(phone, pwd, requestUserName, requestType, introducer, responseHandler);
		}
	}

	/** 与 LogInActivity 的账号登录相同的键 */
	private void saveData(UserInfo info) {
		util.setBoolean("islogin", true);
		util.setString("user_uid", info.getUserId());
		util.setString("user_tell", info.getTell());
		util.setString("user_address", info.getAddress());
		util.setString("user_headImg", info.getHeadImg());
		util.setString("user_nickName", info.getNickName());
		util.setString("user_trueName", info.getTrueName());
		util.setString("user_name", info.getUserName());
		util.setString("user_zhifubao", info.getZhiFuBao());
		util.setString("weibo", info.getWeibo());
		util.setString("qq", info.getQq());
		util.setString("blue_score", info.getScore());
		util.setString("prizeScore", info.getPrizeScore());
		util.setString("bonusScore", info.getBonusScore());
	}

	/** 个推: 把本机推送 id 绑定到新用户 */
	private void postCid() {
		String cid = PushManager.getInstance().getClientid(this);
		// Both callbacks are empty; sign-up finishes whether or not the id is recorded.
		manager.version("2", util.getString("user_uid", ""), cid, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String json) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
			}
		});
	}

	private void setTime() {
		// Stopping any earlier timer first prevents two timers from doubling the tick rate.
		stopTime();
		time = 120;
		timer = new Timer();
		// First tick with no delay, then one every 1000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer thread cannot touch views, so it only posts message 2 to the handler.
				handler.sendEmptyMessage(2);
			}
		}, 0, 1000);
	}

	private void stopTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private void close() {
		// The timer is cancelled before finishing so it stops posting to a closed screen.
		stopTime();
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			// Back is consumed so it also goes through close and stops the countdown.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
