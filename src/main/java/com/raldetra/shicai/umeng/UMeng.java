/*
 * The constructor gets the social service under the "com.umeng.login" descriptor and registers SSO
 * handlers for QQ and Sina on its config, so the service is ready for login as soon as the object
 * exists. getmController hands out that same service instance.
 */
package com.raldetra.shicai.umeng;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 第三方登录：建立友盟服务，配好 QQ 和新浪的 SSO 登录
 */
public class UMeng {

	private UMSocialService mController;

	public UMeng(Activity activity) {
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.getConfig().setSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ));
		mController.getConfig().setSsoHandler(new UMSsoHandler(SHARE_MEDIA.SINA));
	}

	public UMSocialService getmController() {
		return mController;
	}
}
