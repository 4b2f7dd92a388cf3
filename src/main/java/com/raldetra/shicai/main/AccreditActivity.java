/*
 * Shows whether the user's account is bound to Sina Weibo and QQ, and lets them bind the one that
 * is not. On every resume, userScore fetches both bindings from the server and stores them in the
 * "weibo" and "qq" preferences. setView then redraws both rows from those preferences, even when
 * the request fails. Tapping an unbound row runs the OAuth flow through umSocialService, and a
 * returned uid is sent to the server by bindThirdPlatform. onActivityResult hands login results
 * back to the social SDK so that its callbacks fire.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.umeng.UMeng;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import org.apache.http.Header;

public class AccreditActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout layout_accredit_sina, layout_accredit_qq;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private TextView txt_accredit_sina, txt_accredit_qq;

	/**
	 * Set in onCreate before any click can reach login or onActivityResult, and used by both.
	 */
	private UMSocialService umSocialService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_accredit);

		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		UMeng umeng = new UMeng(this);
		umSocialService = umeng.getmController();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only in onCreate, so the rows also refresh after the user
		// returns from another screen or app.
		userScore();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		TextView txt_message_title = (TextView) findViewById(R.id.txt_title);
		txt_message_title.setText("账号授权");

		layout_accredit_sina = (RelativeLayout) findViewById(R.id.layout_accredit_sina);
		layout_accredit_qq = (RelativeLayout) findViewById(R.id.layout_accredit_qq);
		txt_accredit_sina = (TextView) findViewById(R.id.txt_accredit_sina);
		txt_accredit_qq = (TextView) findViewById(R.id.txt_accredit_qq);
		TextView txt_accredit_tell = (TextView) findViewById(R.id.txt_accredit_tell);

		layout_accredit_sina.setOnClickListener(this);
		layout_accredit_qq.setOnClickListener(this);

		String tell = util.getString("user_name", "");
		// Keeps the first three characters and everything from index seven; a name shorter than
		// seven characters (none when logged out) is shown as it is. "12345678901" → "123****8901".
		String ss = tell.length() < 7 ? tell : tell.substring(0, 3) + "****" + tell.substring(7);
		txt_accredit_tell.setText(ss);
	}

	/**
	 * A row is clickable only while its preference is empty. setClickable(false) stops a bound row
	 * from starting another login, even though the listener set in initView stays attached.
	 */
	private void setView() {
		if (TextUtils.isEmpty(util.getString("weibo", ""))) {
			layout_accredit_sina.setClickable(true);
			txt_accredit_sina.setText("未绑定");
			txt_accredit_sina.setTextColor(getResources().getColor(
					R.color.theme_hui));
		} else {
			layout_accredit_sina.setClickable(false);
			txt_accredit_sina.setText("已绑定");
			txt_accredit_sina.setTextColor(getResources().getColor(
					R.color.text_color));
		}

		if (TextUtils.isEmpty(util.getString("qq", ""))) {
			layout_accredit_qq.setClickable(true);
			txt_accredit_qq.setText("未绑定");
			txt_accredit_qq.setTextColor(getResources().getColor(
					R.color.theme_hui));
		} else {
			layout_accredit_qq.setClickable(false);
			txt_accredit_qq.setText("已绑定");
			txt_accredit_qq.setTextColor(getResources().getColor(
					R.color.text_color));
		}
	}

	/**
	 * The two platform rows reach this method only while setView has left them clickable.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_accredit_sina:
			login(SHARE_MEDIA.SINA);
			break;
		case R.id.layout_accredit_qq:
			login(SHARE_MEDIA.QQ);
			break;
		default:
			break;
		}

	}

	/**
	 * Only onComplete acts; start, error and cancel do nothing, so a failed or cancelled login
	 * leaves the screen unchanged with no message.
	 */
	private void login(final SHARE_MEDIA platform) {

		umSocialService.doOauthVerify(AccreditActivity.this, platform,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {

					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// An empty uid shows the failure toast. A non-empty uid from any platform
						// other than QQ or Sina is dropped without a message.
						String uid = value.getString("uid");
						if (!TextUtils.isEmpty(uid)) {
							if (platform == SHARE_MEDIA.QQ) {
								bindThirdPlatform("qq", uid);
							} else if (platform == SHARE_MEDIA.SINA) {
								bindThirdPlatform("weibo", uid);
							}
						} else {
							Toast.makeText(
									AccreditActivity.this,
									"授权失败...",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {

					}

				});
	}

	/**
	 * requestType is both the platform type sent to the server and the preference key that is
	 * updated afterwards. requestUserName is the OAuth uid, and the account is identified by the
	 * stored "user_uid".
	 */
	private void bindThirdPlatform(final String requestType,
			String requestUserName) {
		manager.bindThirdPlatform(requestType, requestUserName,
				util.getString("user_uid", ""),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base base = gson.fromJson(responseString,
								new TypeToken<Base>() {
								}.getType());
						// On success, the response's info text is stored as the binding marker, so
						// the row turns bound only if that text is non-empty. Any other isSuccess
						// value shows a toast and leaves both preferences unchanged.
						if (base.getIsSuccess().equals("1")) {
							showShortToast(base.getInfo());
							if (requestType.equals("qq")) {
								util.setString("qq", base.getInfo());
							} else {
								util.setString("weibo", base.getInfo());
							}
							setView();
						} else {
							showShortToast("绑定失败");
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
	 * 获取相应的SsoHandler并交给它处理授权回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The handler is looked up by request code; results that no SSO handler claims get null
		// and are ignored here.
		UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Server values overwrite both preferences only when isSuccess is "1". On any other answer or
	 * a network failure the stored values are kept, but setView still runs so the rows reflect
	 * them.
	 */
	private void userScore() {
		manager.userScore(util.getString("user_uid", ""),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base base = gson.fromJson(responseString,
								new TypeToken<Base>() {
								}.getType());
						if (base.getIsSuccess().equals("1")) {
							util.setString("weibo", base.getWeibo());
							util.setString("qq", base.getQq());
						}
						setView();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						setView();
					}

				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is handled like the title back button, with the same exit animation. Other keys go
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
