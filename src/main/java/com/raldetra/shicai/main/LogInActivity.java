/*
 * Signs a user in either with account and password or through QQ or Sina authorization, then
 * stores the returned profile through SharedPreferencesUtil and closes the screen. Password login
 * sends both fields through InfoManager.login, parses the reply into UserInfo, saves it and
 * reports the push client id. Third-party login first runs Umeng's doOauthVerify, and the uid it
 * returns goes to InfoManager.loginByThirdService, whose Base reply either leads to SignUpActivity
 * or is saved. onActivityResult hands results to Umeng's SSO handler so that authorization can
 * finish. Leaving by the title button or the back key plays the zoom exit animation.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfo;
import com.raldetra.shicai.umeng.UMeng;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import org.apache.http.Header;

public class LogInActivity extends BaseActivity implements View.OnClickListener{
	private EditText edt_possword;
	private EditText edt_user_id;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	/**
	 * Taken from the UMeng wrapper in onCreate; both third-party login and onActivityResult use
	 * it, so it must be set before either can run.
	 */
	private UMSocialService umSocialService;
	private ImageView img_userId_line;
	private ImageView img_possword_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_log_in);
		util=SharedPreferencesUtil.getInstance(this);
		UMeng umeng=new UMeng(this);
		umSocialService =umeng.getmController();
		initView();
	}
	/**
	 * Wires every clickable view to onClick, and makes each underline image black while its field
	 * has focus and text_color otherwise.
	 */
	private void initView() {
		manager=new InfoManager();
		ImageView img_title_right=(ImageView) findViewById(R.id.img_title_right);
		img_title_right.setOnClickListener(this);
		edt_possword=(EditText) findViewById(R.id.edt_possword);
		edt_user_id=(EditText) findViewById(R.id.edt_user_id);
		TextView txt_signup=(TextView) findViewById(R.id.txt_signup);
		Button btn_log_in=(Button) findViewById(R.id.btn_log_in);
		ImageView img_sina_imageview=(ImageView) findViewById(R.id.img_sina_imageview);
		ImageView img_qq_imageview=(ImageView) findViewById(R.id.img_qq_imageview);
		TextView txt_forgetPwd=(TextView) findViewById(R.id.txt_forgetPwd);
		img_userId_line=(ImageView) findViewById(R.id.img_userId_line);
		img_possword_line=(ImageView) findViewById(R.id.img_possword_line);
		img_sina_imageview.setOnClickListener(this);
		img_qq_imageview.setOnClickListener(this);
		txt_forgetPwd.setOnClickListener(this);
		txt_signup.setOnClickListener(this);
		btn_log_in.setOnClickListener(this);
		edt_user_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_userId_line.setBackgroundColor(getResources().getColor(R.color.black));
				}else {
					img_userId_line.setBackgroundColor(getResources().getColor(R.color.text_color));
				}
			}
		});
		edt_possword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					img_possword_line.setBackgroundColor(getResources().getColor(R.color.black));
				}else {
					img_possword_line.setBackgroundColor(getResources().getColor(R.color.text_color));
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_title_right:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);		
			break;
		case R.id.btn_log_in:
			login();
			break;
		case R.id.txt_forgetPwd:
			myIntent(LogInActivity.this, ForgetPwdActivity.class);
			break;
		case R.id.txt_signup:
			// Sign-up replaces this screen, unlike the forgot-password link above, which leaves
			// this screen underneath it.
			myIntent(LogInActivity.this, SignUpActivity.class);	
			finish();
			break;
		case R.id.img_qq_imageview:
			login(SHARE_MEDIA.QQ);
			break;
		case R.id.img_sina_imageview:
			login(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}
	/**
	 * 第三方登陆
	 */
	private void login(final SHARE_MEDIA platform) {
		// Only onComplete acts; start, error and cancel are ignored, so a failed or cancelled
		// authorization leaves the screen unchanged with no message.
		umSocialService.doOauthVerify(LogInActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// An empty uid shows an authorization-failed toast; a non-empty one is sent with
				// the type "qq" or "weibo", and any other platform sends nothing.
				String uid=value.getString("uid");
				if (!TextUtils.isEmpty(uid)) {
					if (platform==SHARE_MEDIA.QQ) {
						loginByThirdService(uid, "qq");
					}else if (platform==SHARE_MEDIA.SINA) {
						loginByThirdService(uid, "weibo");
					}
				}else {
					Toast.makeText(LogInActivity.this, "授权失败...", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				
			}
		});	
	}
	/**
	 * Asks the server about the platform uid. With IsSuccess "1", an InfoType of "0" opens
	 * SignUpActivity carrying requestType and requestUserName, and any other InfoType saves the
	 * Base profile; both paths then finish this screen. Any other IsSuccess, or a network failure,
	 * leaves the screen as it is with no feedback.
	 */
	private void loginByThirdService(final String requestUserName, final String requestType) {
		manager.loginByThirdService(requestUserName, requestType, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson=new Gson();
				Base base=gson.fromJson(json, new TypeToken<Base>(){}.getType());
				if (base.getIsSuccess().equals("1")) {
					if (base.getInfoType().equals("0")) {
						Intent intent=new Intent(LogInActivity.this, SignUpActivity.class);
						intent.putExtra("requestType", requestType);
						intent.putExtra("requestUserName", requestUserName);
						startActivity(intent);
					}else {
						showShortToast("登录成功");
						saveData(base);
					}
					finish();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	/**
	 * Sends the raw field text without an empty check and shows a progress HUD, which the success,
	 * rejection and network-failure branches each dismiss.
	 */
	private void login() {
		final ZProgressHUD zProgressHUD=new ZProgressHUD(LogInActivity.this);
		zProgressHUD.setMessage("登录中...");
		zProgressHUD.show();
		manager.login(edt_user_id.getText().toString(), edt_possword.getText().toString(), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson = new Gson();
				UserInfo info =gson.fromJson(json, new TypeToken<UserInfo>() {}.getType());
				if (info.getIsSuccess().equals("1")) {
					zProgressHUD.dismiss();
					showShortToast(info.getInfo());
					// saveData must come before postCid, which reads user_uid back from
					// preferences; in the other order it would send the previous or empty id.
					saveData(info);
					postCid();
					finish();
					overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
				}else {
					zProgressHUD.dismiss();
					showShortToast("您的密码或账号不正确");
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				zProgressHUD.dismiss();
				showShortToast("联网失败");
				
			}
		});
	 }
	/**
	 * 重写按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the zoom animation and returns false; every other key is passed to
		// the base class.
		boolean res;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			res=false;
		}else{
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}
	/**
	 * 存储信息到本地
	 */
	private void saveData(Base info){
		// Marks the user as logged in and copies the fields of the third-party reply into
		// preferences under the same keys the password login writes.
		util.setString("weibo", info.getWeibo());
		util.setString("qq", info.getQq());
		util.setBoolean("islogin", true);//判断是否登录成功
		util.setString("user_uid", info.getUserId());//存储用户id
		util.setString("user_tell", info.getTell()); //存储手机号
		util.setString("blue_score", info.getScore());//存储蓝积分
		util.setString("prizeScore",info.getPrizeScore());
		util.setString("bonusScore", info.getBonusScore());
		util.setString("user_name", info.getUserName());//存储用户名
		util.setString("user_address", info.getAddress());//存储用户地址
		util.setString("user_headImg", info.getHeadImg());//存储用户头像
		util.setString("user_nickName", info.getNickName());
		util.setString("user_trueName", info.getTrueName());//存储用户真实姓名
	}
	/**
	 * Writes the same keys as the Base overload plus user_zhifubao, which only this password-login
	 * path stores.
	 */
	private void saveData(UserInfo info) {
		util.setBoolean("islogin", true);//判断是否登录成功
		util.setString("user_uid", info.getUserId());//存储用户id
		util.setString("user_tell", info.getTell()); //存储手机号
		util.setString("user_address", info.getAddress());//存储用户地址
		util.setString("user_headImg", info.getHeadImg());//存储用户头像
		util.setString("user_nickName", info.getNickName());
		util.setString("user_trueName", info.getTrueName());//存储用户真实姓名
		util.setString("user_name", info.getUserName());//存储用户名
		util.setString("user_zhifubao", info.getZhiFuBao());
		util.setString("weibo", info.getWeibo());
		util.setString("qq", info.getQq());
		util.setString("blue_score", info.getScore());//存储蓝积分
		util.setString("prizeScore",info.getPrizeScore());
		util.setString("bonusScore", info.getBonusScore());
	}
	/**
	 * 个推
	 */
	private void postCid() {
		// Reports the push client id from PushManager together with the stored user_uid and the
		// literal "2"; both reply callbacks are empty, so a failure here is silent and does not
		// affect the login.
		String cid=PushManager.getInstance().getClientid(LogInActivity.this);
		manager.version("2",util.getString("user_uid", ""), cid, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}
	/**
	 * 重写onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When Umeng has an SSO handler for this request code, it receives the result so
		// doOauthVerify can deliver its callback to login(platform).
		UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
