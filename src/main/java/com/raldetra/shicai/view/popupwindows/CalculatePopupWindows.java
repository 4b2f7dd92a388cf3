package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.SrowdFundingResaults;

/**
 * 中奖号码的计算过程：取所有参与时间之和的后三位与开奖时的五位数，按公式算出中奖号码。
 * 开奖结果还没加载到时（null）只显示说明。
 */
public class CalculatePopupWindows extends PopupWindow {
	public CalculatePopupWindows(Activity mContext, View parent, SrowdFundingResaults resault) {
		View view = View.inflate(mContext, R.layout.calculate_popupwindows, null);
		view.findViewById(R.id.layout_calculate_content)
				.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		TextView txt_calculate = (TextView) view.findViewById(R.id.txt_calculate);
		if (resault != null) {
			txt_calculate.setText("计算公式：" + resault.getPrizeMath()
					+ "\n全部参与时间之和后三位：" + resault.getThreeNumber()
					+ "\n开奖五位数：" + resault.getFiveNumber()
					+ "\n参与人数：" + resault.getUpperLimit()
					+ "\n中奖号码：" + resault.getPrizeCode()
					+ "\n开奖时间：" + resault.getPrizeDate());
		}
		view.findViewById(R.id.txt_calculate_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
