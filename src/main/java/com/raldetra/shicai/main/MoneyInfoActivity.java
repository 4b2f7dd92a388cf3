/*
 * Shows the user's account breakdown: it requests the scores from the server, fills the total and
 * three part labels, and draws them as a pie chart. A successful response goes from userScore to
 * getPieData, which also writes the labels and saves the bonus part to preferences, and then to
 * showChart. The back button, the title back area and the question area drive finishing, the
 * withdrawal screen and a help popup.
 */
package com.raldetra.shicai.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.MoneyInfoPopupWindows;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 余额
 */
public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView txt_moneyInfo;
	private TextView txt_moneyInfo_YE;
	private TextView txt_moneyInfo_TYJ;
	private TextView txt_moneyInfo_HL;

	private PieChart mChart;

	private InfoManager manager;

	private SharedPreferencesUtil util;

	protected void onCreate(Bundle savedInstanceState) {
		hideTitle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_info);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(MoneyInfoActivity.this);
		initView();
		userScore();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		RelativeLayout layout_moneyInfo_question = (RelativeLayout) findViewById(R.id.layout_moneyInfo_question);
		layout_moneyInfo_question.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		txt_moneyInfo = (TextView) findViewById(R.id.txt_moneyInfo);
		txt_moneyInfo_YE = (TextView) findViewById(R.id.txt_moneyInfo_YE);
		txt_moneyInfo_TYJ = (TextView) findViewById(R.id.txt_moneyInfo_TYJ);
		txt_moneyInfo_HL = (TextView) findViewById(R.id.txt_moneyInfo_HL);
		mChart = (PieChart) findViewById(R.id.chart_moneyInfo);

	}

	/**
	 * Reads the legend and data from mChart rather than pieChart, so it relies on both being the
	 * same chart, as in its only call.
	 */
	private void showChart(PieChart pieChart, PieData pieData) {
		pieChart.setHoleColorTransparent(true);
		pieChart.setHoleRadius(70f);   //半径  
		pieChart.setTransparentCircleRadius(0f);  
		pieChart.setDescription("");
		pieChart.setDrawSliceText(false);
		pieChart.setDrawCenterText(false);// 不显示中间文字  
		pieChart.setDrawHoleEnabled(true);  
		pieChart.setRotationAngle(90); // 初始旋转角度  
		// 设置允许旋转  
		pieChart.setRotationEnabled(true);  
		// Entries already hold percentages summing to 100; this mode makes the chart scale slice
		// angles and values as shares of that total.
		pieChart.setUsePercentValues(true); //显示成百分比  
		pieChart.setCenterText("");  //饼状图中间可以添加文字 
		pieChart.setData(pieData);  
		pieChart.animateY(1800); //设置动画时间  
		// 饼图说明  
		Legend mLegend = mChart.getLegend();
		mLegend.setEnabled(false);

		PieData mData = mChart.getData();

		// Flips each data set's value drawing instead of setting it, so calling this twice on the
		// same data would restore the labels.
		for (DataSet<?> d : mData.getDataSets())  
		{
			d.setDrawValues(!d.isDrawValuesEnabled());
			mChart.invalidate();  
		}

	} 
	/**
	 * Missing or empty scores count as 0; a non-numeric score throws from parseDouble. Example:
	 * scores 50, 30 and 20 give total 100.00 and slices 50, 30 and 20.
	 */
	private PieData getPieData(int count, Base base) {

		double score = 0;
		if (!TextUtils.isEmpty(base.getScore())) {
			score = Double.parseDouble(base.getScore());
		}
		double prizeScore = 0;
		if (!TextUtils.isEmpty(base.getPrizeScore()))
			prizeScore = Double.parseDouble(base.getPrizeScore());
		double bonusScore = 0;
		if (!TextUtils.isEmpty(base.getBonusScore()))
			bonusScore = Double.parseDouble(base.getBonusScore());

		double maxScore = score + prizeScore + bonusScore;

		DecimalFormat df = new DecimalFormat("0.00");
		if (maxScore == 0) {
			txt_moneyInfo.setText("0.00");
		} else {
			txt_moneyInfo.setText(df.format(maxScore));
		}
		txt_moneyInfo_YE.setText(df.format(score));
		txt_moneyInfo_TYJ.setText(df.format(prizeScore));
		txt_moneyInfo_HL.setText(df.format(bonusScore));
		// Stored as a float, so the saved bonus can lose precision compared with the shown text.
		util.setFloat("take_money", (float)bonusScore);

		ArrayList<String> xValues = new ArrayList<String>();

		// One label per entry; count must match the four entries added below.
		for (int i = 0; i < count; i++) {
			xValues.add("Quarterly" + (i + 1));
		}

		ArrayList<Entry> yValues = new ArrayList<Entry>();

		float money_YE = 0;
		float money_TYJ = 0;
		float money_HL = 0;

		// Zero parts skip the division, so a total of 0 never divides by zero here.
		if (prizeScore==0) {
			money_TYJ=0;
		}else {
			BigDecimal bd1=new BigDecimal(prizeScore/maxScore*100);
			money_TYJ =(float)bd1.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		if (bonusScore==0) {
			money_HL=0;
		}else {
			
			BigDecimal bd=new BigDecimal(bonusScore/maxScore*100);
			money_HL =(float)bd.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		
		// Balance takes the remainder so the slices always sum to 100: for scores 1, 1 and 1 the
		// parts round to 33.33 and 33.33 and the balance becomes 33.34.
		money_YE = 100-(money_TYJ+money_HL);

		float money_K = 0;
		// With nothing in the account, one grey slice fills the whole ring instead of an empty
		// chart.
		if (maxScore==0&& bonusScore==0) {
			money_K=100;
			money_YE=0;
		}
		yValues.add(new Entry(money_YE, 0));
		yValues.add(new Entry(money_TYJ, 1));
		yValues.add(new Entry(money_HL, 2));
		yValues.add(new Entry(money_K, 3));

		PieDataSet pieDataSet = new PieDataSet(yValues, "");
		pieDataSet.setSliceSpace(3f);

		ArrayList<Integer> colors = new ArrayList<Integer>();
		// add different colors to colors
		colors.add(Color.rgb(106,175,255));
		colors.add(Color.rgb(255,202,42));
		colors.add(Color.rgb(253,84,84));
		colors.add(Color.rgb(205,205,205));
		//颜色
		pieDataSet.setColors(colors);

		pieDataSet.setSelectionShift(0f); //选中时不偏移

		return new PieData(xValues, pieDataSet);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.layout_title_back:
			finish();
			this.overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;

		case R.id.layout_title_right:
			myIntent(MoneyInfoActivity.this, TakeMoneyActivity.class);
			break;
		case R.id.layout_moneyInfo_question:

			new MoneyInfoPopupWindows(MoneyInfoActivity.this, v);

			break;
		}
	}

	private void userScore() {

		manager.userScore(util.getString("user_uid", ""),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {

						Gson gson = new Gson();
						Base base = gson.fromJson(arg2,new TypeToken<Base>(){
						}.getType());

						// A response without isSuccess throws here; failures are ignored, so the
						// labels keep their layout values.
						if (base.getIsSuccess().equals("1")) {

							PieData mPieData = getPieData(4, base);
							showChart(mChart, mPieData);
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}
				});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the title back button, including its zoom animation, and skips the superclass
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			this.overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);

			return false;
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

}
