/*
 * Supplies the two hooks the parent page reads: a fixed title and the string resource holding the
 * agreement body.
 */
package com.raldetra.shicai.main;

import com.raldetra.shicai.R;

/**
 * 用户协议: 与联系我们同样的静态页面, 只换标题和正文。
 */
public class UserAgreementActivity extends ContactUsActivity {

	@Override
	protected String pageTitle() {
		return "用户协议";
	}

	@Override
	protected int pageText() {
		return R.string.user_agreement;
	}
}
