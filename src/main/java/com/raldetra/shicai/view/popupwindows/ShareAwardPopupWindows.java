package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.raldetra.shicai.R;
import com.raldetra.shicai.config.NetConf;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.UMImage;

/**
 * 晒中奖：选微信好友、朋友圈、QQ 或新浪微博，经分享 SDK 发出中奖页面的截图。
 */
public class ShareAwardPopupWindows extends PopupWindow implements View.OnClickListener {
	private static final int[] TARGET_IDS = { R.id.txt_share_weixin, R.id.txt_share_circle, R.id.txt_share_qq,
			R.id.txt_share_sina };
	private static final SHARE_MEDIA[] TARGETS = { SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.SINA };
	private final Activity mContext;
	private final UMSocialService mController;

	public ShareAwardPopupWindows(Activity mContext, View parent, Bitmap bitmap) {
		this.mContext = mContext;
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent("我在食材中奖啦，你也来试试手气吧！" + NetConf.BASE_SHARURL);
		mController.setShareMedia(new UMImage(mContext, bitmap));
		View view = View.inflate(mContext, R.layout.share_popupwindows, null);
		view.findViewById(R.id.layout_share_content)
				.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		for (int id : TARGET_IDS) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.txt_share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		for (int i = 0; i < TARGET_IDS.length; i++) {
			if (v.getId() == TARGET_IDS[i]) {
				mController.postShare(mContext, TARGETS[i], new SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode) {
						Toast.makeText(mContext, eCode == 200 ? "分享成功" : "分享已取消", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
}
