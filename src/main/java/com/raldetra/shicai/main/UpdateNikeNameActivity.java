/*
 * Edits the nickname. onCreate fills the field from user_nickName, the title bar's right button
 * sends it, and every other click or the Back key closes through close(). updateNickName trims the
 * text, URL-encodes it and posts it under the key nickName with the stored user_uid. Only a
 * success reply writes the trimmed plain text back to preferences before closing, so a failed save
 * leaves the old value.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 修改昵称: 保存后服务器 updateUserParms("nickName"), 成功则写入 user_nickName 并关闭
 * (设置页 onResume 时显示新昵称)。
 */
public class UpdateNikeNameActivity extends BaseActivity implements View.OnClickListener {
	private EditText edt_nickName;
	private SharedPreferencesUtil util;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_update_nike_name);
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		findViewById(R.id.layout_title_back).setOnClickListener(this);
		findViewById(R.id.layout_title_right).setOnClickListener(this);
		((TextView) findViewById(R.id.txt_title)).setText("修改昵称");
		edt_nickName = (EditText) findViewById(R.id.edt_nickName);
		edt_nickName.setText(util.getString("user_nickName", ""));
		// Puts the cursor after the last character so typing adds to the end.
		edt_nickName.setSelection(edt_nickName.length());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_title_right) {
			updateNickName();
		} else {
			close();
		}
	}

	private void updateNickName() {
		// The trimmed text is both sent and stored. An empty result is still sent, since nothing
		// here rejects it.
		final String nickName = edt_nickName.getText().toString().trim();
		zProgressHUD.setMessage("保存中...");
		zProgressHUD.show();
		// Encoded before sending, so "a b" goes out as "a+b"; the unencoded value is what gets
		// saved locally.
		new InfoManager().updateUserParms("nickName", URLEncoder.encode(nickName), util.getString("user_uid", ""),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						zProgressHUD.dismiss();
						Base base = new Gson().fromJson(json, new TypeToken<Base>() {}.getType());
						// The server's message is shown in both outcomes.
						showShortToast(base.getInfo());
						if (base.getIsSuccess().equals("1")) {
							util.setString("user_nickName", nickName);
							close();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});
	}

	private void close() {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			// Returning true consumes Back, so only close() finishes the screen, with its zoom-out
			// animation.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
