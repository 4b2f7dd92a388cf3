/*
 * Share sheet on top of BasePopupWindows. The constructor sets the share text on the Umeng social
 * service and registers itself on four platform buttons. A click is matched by index to the
 * platform passed to postShare, and the outcome is reported with a toast. The public constructor
 * builds the text from three stored preference strings. Subclasses call the protected constructor
 * with their own text and can add media through mController.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

/**
 * 分享应用推广：内容取首页列表存下的 shareTittle、shareContent、shareUrl，选平台后经分享 SDK 发出。
 * 子类只换分享的内容。
 */
public class SharePopupWindows extends BasePopupWindows implements View.OnClickListener {
	/**
	 * Parallel to TARGETS: both arrays must keep the same length and order, so that index i in
	 * each refers to the same platform.
	 */
	private static final int[] TARGET_IDS = { R.id.txt_share_weixin, R.id.txt_share_circle, R.id.txt_share_qq,
			R.id.txt_share_sina };
	private static final SHARE_MEDIA[] TARGETS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.SINA };
	private final Activity mContext;
	protected final UMSocialService mController;

	public SharePopupWindows(Activity mContext, View parent) {
		this(mContext, parent, promotion(SharedPreferencesUtil.getInstance(mContext)));
	}

	/**
	 * Joins title, content and URL with single spaces. Any key that was never stored contributes
	 * an empty string.
	 */
	private static String promotion(SharedPreferencesUtil util) {
		return util.getString("shareTittle", "") + " " + util.getString("shareContent", "") + " "
				+ util.getString("shareUrl", "");
	}

	protected SharePopupWindows(Activity mContext, View parent, String content) {
		super(mContext, parent, R.layout.share_popupwindows, R.id.layout_share_content, R.anim.push_bottom_in_2,
				R.id.txt_share_cancel);
		this.mContext = mContext;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent(content);
		for (int id : TARGET_IDS) {
			getContentView().findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The sheet closes on every click. A view id that matches none of the targets posts
		// nothing.
		dismiss();
		for (int i = 0; i < TARGET_IDS.length; i++) {
			if (v.getId() == TARGET_IDS[i]) {
				mController.postShare(mContext, TARGETS[i], new SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode) {
						// Only eCode 200 counts as success; every other code, failures included,
						// is reported as cancelled.
						Toast.makeText(mContext, eCode == 200 ? "分享成功" : "分享已取消", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
