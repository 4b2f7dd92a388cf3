/*
 * Fills txt_calculate with each value of the result on its own line, in this order: formula, last
 * three digits of the sum, the five digits, join count, winning code and draw time.
 */
package com.raldetra.shicai.view.popupwindows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.SrowdFundingResaults;

/**
 * 中奖号码的计算过程：取所有参与时间之和的后三位与开奖时的五位数，按公式算出中奖号码。
 * 开奖结果还没加载到时（null）只显示说明。
 */
public class CalculatePopupWindows extends BasePopupWindows {
	public CalculatePopupWindows(Activity mContext, View parent, SrowdFundingResaults resault) {
		super(mContext, parent, R.layout.calculate_popupwindows, R.id.layout_calculate_content, R.anim.fade_ins,
				R.id.txt_calculate_finish);
		// getContentView works here because the base constructor has already set the inflated
		// layout.
		TextView txt_calculate = (TextView) getContentView().findViewById(R.id.txt_calculate);
		if (resault != null) {
			txt_calculate.setText("计算公式：" + resault.getPrizeMath()
					+ "\n全部参与时间之和后三位：" + resault.getThreeNumber()
					+ "\n开奖五位数：" + resault.getFiveNumber()
					+ "\n参与人数：" + resault.getUpperLimit()
					+ "\n中奖号码：" + resault.getPrizeCode()
					+ "\n开奖时间：" + resault.getPrizeDate());
		}
	}
}
