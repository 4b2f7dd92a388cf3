/*
 * Dialog with no title, a body from zprogress_hud, and a message TextView looked up once in the
 * constructor. show() is overridden to skip a finishing activity and to avoid calling super.show()
 * twice.
 */
package com.raldetra.shicai.view.zprogress;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 模态加载框: 转圈加一行文字。同一个实例会反复使用, setMessage 随时更新文字;
 * 重复 show/dismiss 无害, 界面已 finish 后不再显示。
 */
public class ZProgressHUD extends Dialog {
	private Context context;
	private TextView txt_message;

	public ZProgressHUD(Context context) {
		super(context);
		// Kept so that show() can check whether the owning activity is finishing.
		this.context = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zprogress_hud);
		// Touches outside the dialog do not close it; the back key keeps Dialog's default
		// behavior.
		setCanceledOnTouchOutside(false);
		txt_message = (TextView) findViewById(R.id.txt_zprogress_message);
	}

	public void setMessage(String message) {
		txt_message.setText(message);
	}

	@Override
	public void show() {
		// 退出界面时(finish 之后)调用方还会 show, 此时不再弹出
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		if (!isShowing()) {
			super.show();
		}
	}
}
