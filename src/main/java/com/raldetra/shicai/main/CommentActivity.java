/*
 * Lets the user write a comment on one show and post it. The send button checks that the trimmed
 * text is not empty. It then calls InfoManager.submitComment with the stored user id, the show id
 * and the URL-encoded text. A progress overlay covers the request. A server-side success closes
 * the screen, while a refusal or a network failure leaves the text in place for another try.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.EmojiconEditText;

import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 评论界面: 给 extra "ShowId" 的秀发表评论。submitComment 的评论类型在最后, 赞是 "1", 评论是 "0"。
 * 返回后 ShowActivity / PlayerShowFrament 在 onResume 里重新加载。
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {

	private EmojiconEditText edt_comment;
	private String showId;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_comment);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		// The show id comes from the opener; submitComment passes it unchanged.
		showId = getIntent().getStringExtra("ShowId");
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("发送中...");

		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		((TextView) findViewById(R.id.txt_title)).setText("评论");
		((TextView) findViewById(R.id.txt_title_right)).setText("发送");
		layout_title_right.setVisibility(View.VISIBLE);
		layout_title_back.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		edt_comment = (EmojiconEditText) findViewById(R.id.edt_comment);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right:
			// Trimming means input made only of spaces counts as empty and is not sent.
			if (TextUtils.isEmpty(edt_comment.getText().toString().trim())) {
				showShortToast("请填写评论内容");
			} else {
				submitComment();
			}
			break;
		}
	}

	private void submitComment() {
		zProgressHUD.show();
		// The user id falls back to an empty string when nobody is stored. The text is URL-encoded
		// before it goes into the request.
		manager.submitComment(util.getString("user_uid", ""), showId,
				URLEncoder.encode(edt_comment.getText().toString()), "0", new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						zProgressHUD.dismiss();
						// The reply is parsed into the shared Base shape with isSuccess, info and
						// errInfo.
						Base base = new Gson().fromJson(json, new TypeToken<Base>() {
						}.getType());
						// "1" means accepted: the server's info is shown and the screen closes.
						// Any other value shows errInfo and keeps the screen open.
						if (base.getIsSuccess().equals("1")) {
							showShortToast(base.getInfo());
							finish();
							overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
						} else {
							showShortToast(base.getErrInfo());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String json, Throwable throwable) {
						// The overlay is dismissed on both paths, so a failed send does not leave
						// the screen blocked.
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}
				});
	}
}
