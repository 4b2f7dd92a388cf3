/*
 * Binds the user's crowdfunding entries to list rows. Each row shows one of four status panels,
 * chosen from the entry's state code and, for state "2", from whether the winner's id matches the
 * stored user_uid. getView reuses recycled rows through ViewHolder, which keeps the looked-up
 * views in the row's tag. A date header above a row is shown or hidden by DateUtil checks of its
 * join time against the previous entry's. Tapping a row opens MyAwardActivity, AwardInfoActivity
 * or JoinPeoplesActivity with the entry attached, and because it calls overridePendingTransition
 * on the context, the adapter needs an Activity context.
 */
package com.raldetra.shicai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.AwardInfoActivity;
import com.raldetra.shicai.main.JoinPeoplesActivity;
import com.raldetra.shicai.main.MyAwardActivity;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class MyCrowdfundingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Backing list that getCount, getView and the click handlers read directly; it is held by
	 * reference, so a caller's later changes to it show once the list redraws.
	 */
	private ArrayList<SrowdFundings> srowdFundings;
	private Context context;
	/**
	 * Preferences wrapper used to read user_uid, which decides the winner or non-winner display
	 * and the tap target for finished entries.
	 */
	private SharedPreferencesUtil util;

	public MyCrowdfundingAdapter(Context context,
			ArrayList<SrowdFundings> srowdFundings) {
		this.inflater = LayoutInflater.from(context);
		this.srowdFundings = srowdFundings;
		this.context = context;
		util = SharedPreferencesUtil.getInstance(this.context);
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must call it for
	 * the rows to redraw.
	 */
	public void setSrowdFundings(ArrayList<SrowdFundings> srowdFundings) {
		this.srowdFundings = srowdFundings;
	}

	@Override
	public int getCount() {
		return srowdFundings.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Join time of this row, used below to decide the date header by comparing it with the
		// previous row's join time.
		final String nowTime = srowdFundings.get(position).getJoinTime();
		// A row is inflated only when no recycled view is offered; a recycled row keeps its
		// ViewHolder in its tag, so each branch below resets every panel's visibility rather than
		// leaving the last row's state showing.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_crowdfunding_item,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.max_score.setText("￥" + srowdFundings.get(position).getMaxScore());

		if (srowdFundings.get(position).getState().equals("0")
				|| srowdFundings.get(position).getState().equals("1")) {// 募款期待
			holder.state.setText("敬请期待");
			holder.img_state
					.setBackgroundResource(R.drawable.icon_status001);
			// Join count and upper limit are compared as strings, so "10" and "10" match; the full
			// panel then shows a countdown to the next opening time, or 开奖中 once DateUtil.isOpen
			// reports it is due.
			if (srowdFundings.get(position).getJoinNumber()
					.equals(srowdFundings.get(position).getUpperLimit())) { // 人满期待
				holder.layout_myCrowfunding_State1.setVisibility(View.VISIBLE);
				holder.layout_myCrowfunding_State2.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State3.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State4.setVisibility(View.GONE);
				if(DateUtil.isOpen(srowdFundings.get(position).getNextOpenTime(), DateUtil.getTime())){
					holder.txt_myCrowfunding_State1.setText("开奖中");
				}else{
					holder.txt_myCrowfunding_State1.setText(DateUtil.getDistanceTime(
									srowdFundings.get(position).getNextOpenTime(), DateUtil.getTime()));
				}
			} else {
				// For a row that is not full, both counts are parsed to ints to drive the progress
				// bar: 3 of 10 gives the text 目标人数3/10 with max 10 and progress 3. Non-numeric
				// strings make parseInt throw NumberFormatException.
				int joinNumber = Integer.parseInt(srowdFundings.get(position).getJoinNumber());
				int upperLimit = Integer.parseInt(srowdFundings.get(position).getUpperLimit());
				holder.layout_myCrowfunding_State1.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State2.setVisibility(View.VISIBLE);
				holder.layout_myCrowfunding_State3.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State4.setVisibility(View.GONE);
				holder.txt_myCrowfunding_joinNumber.setText("目标人数"
						+ joinNumber + "/" + upperLimit);
				holder.myCrowfunding_progressBar.setMax(upperLimit);
				holder.myCrowfunding_progressBar.setProgress(joinNumber);
			}
		} else if (srowdFundings.get(position).getState().equals("2")) {
			// State "2" is a finished draw, and the row counts as the user's own win only when the
			// prize winner's id equals the stored user_uid.
			if (srowdFundings.get(position).getPriceUserId()
					.equals(util.getString("user_uid", ""))) {
				holder.img_state
						.setBackgroundResource(R.drawable.icon_status002);
				holder.state.setText("恭喜中奖");
				holder.layout_myCrowfunding_State1.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State2.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State3.setVisibility(View.VISIBLE);
				holder.layout_myCrowfunding_State4.setVisibility(View.GONE);
				holder.txt_myCrowfunding_awardOrloast
						.setText("恭喜您，中奖啦！！！\n你想要的，都能得到");
				holder.txt_myCrowfunding_awardOrloast
						.setTextColor(context.getResources().getColor(
								R.color.theme_blue));
			} else {
				holder.layout_myCrowfunding_State1.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State2.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State3.setVisibility(View.GONE);
				holder.layout_myCrowfunding_State4.setVisibility(View.VISIBLE);
				holder.img_state.setBackgroundResource(R.drawable.icon_status004);
				holder.state.setText("未中奖");
				// When another user won, the row shows that winner's head image, loaded by
				// ImageLoader with the Constants.options_r_user display options.
				ImageLoader.getInstance().displayImage(srowdFundings.get(position).getPriceUserHead(),
						holder.img_myCrowfundingHeadimg_award, Constants.options_r_user);
			}
		} else if (srowdFundings.get(position).getState().equals("3")) {
			// State "3" reuses panel 3's text view with the plain text colour; the colour is set
			// here as well as in the win branch, so a reused row does not keep the blue one.
			holder.state.setText("活动失败");
			holder.img_state
					.setBackgroundResource(R.drawable.icon_status003);
			holder.layout_myCrowfunding_State1.setVisibility(View.GONE);
			holder.layout_myCrowfunding_State2.setVisibility(View.GONE);
			holder.layout_myCrowfunding_State3.setVisibility(View.VISIBLE);
			holder.layout_myCrowfunding_State4.setVisibility(View.GONE);
			holder.txt_myCrowfunding_awardOrloast
					.setText("目标人数未达到，活动失败，参与金额已返还至你的金库。");
			holder.txt_myCrowfunding_awardOrloast
					.setTextColor(context.getResources().getColor(R.color.text_color));
		}

		// For later rows the header is hidden when DateUtil.cheakTime accepts this join time
		// together with the previous row's. Otherwise the header shows DateUtil.getPassTime of
		// this join time, so consecutive entries that pass the check share one header.
		if (position >= 1) {
			if (DateUtil.cheakTime(nowTime, srowdFundings.get(position-1).getJoinTime())) {
				holder.layout_passTime.setVisibility(View.GONE);
			} else {
				holder.layout_passTime.setVisibility(View.VISIBLE);
				holder.pass_time.setText(DateUtil.getPassTime(nowTime));
			}
		}

		// The first row has no predecessor, so it is checked with the one-argument cheakTime on
		// its own join time.
		if (position == 0) {
			if (DateUtil.cheakTime(srowdFundings.get(position).getJoinTime())) {
				holder.layout_passTime.setVisibility(View.GONE);
			} else {
				holder.layout_passTime.setVisibility(View.VISIBLE);
				holder.pass_time.setText(DateUtil.getPassTime(nowTime));
			}
		}


		// A new listener is set on every bind so that it captures this call's position.
		holder.layout_myCrowfunding_main
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The entry is read again at tap time, so the list must still hold an item
						// at this position.
						SrowdFundings sFundings = srowdFundings.get(position);
						// A win by this user opens MyAwardActivity. A win by someone else opens
						// AwardInfoActivity with isMy true, and every other state opens
						// JoinPeoplesActivity with isMy true. The entry travels as the
						// srowdFundings extra, which putExtra accepts only for a Parcelable or
						// Serializable type.
						if (sFundings.getState().equals("2")) {
							if (srowdFundings.get(position).getPriceUserId().equals(util.getString("user_uid", ""))) {
								Intent intent = new Intent(context, MyAwardActivity.class);
								intent.putExtra("srowdFundings", sFundings);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
							} else {
								Intent intent = new Intent(context, AwardInfoActivity.class);
								intent.putExtra("srowdFundings", sFundings);
								intent.putExtra("isMy", true);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
							}
						} else {
							Intent intent = new Intent(context, JoinPeoplesActivity.class);
							intent.putExtra("srowdFundings", sFundings);
							intent.putExtra("isMy", true);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
						}
					}
				});

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once in the constructor, so recycled rows skip
	 * findViewById.
	 */
	static class ViewHolder {
		LinearLayout layout_myCrowfunding_main;
		RelativeLayout layout_passTime;
		TextView pass_time;
		ImageView img_state;
		TextView state;
		TextView max_score;
		LinearLayout layout_myCrowfunding_State1;
		LinearLayout layout_myCrowfunding_State2;
		RelativeLayout layout_myCrowfunding_State3;
		LinearLayout layout_myCrowfunding_State4;
		TextView txt_myCrowfunding_State1;
		TextView txt_myCrowfunding_joinNumber;
		ProgressBar myCrowfunding_progressBar;
		TextView txt_myCrowfunding_awardOrloast;
		ImageView img_myCrowfundingHeadimg_award;

		public ViewHolder(View convertView) {
			layout_myCrowfunding_main = (LinearLayout) convertView
					.findViewById(R.id.layout_myCrowfunding_main);
			layout_passTime = (RelativeLayout) convertView
					.findViewById(R.id.layout_passTime);
			pass_time = (TextView) convertView.findViewById(R.id.txt_passTime);
			img_state = (ImageView) convertView
					.findViewById(R.id.img_myCrowfundingState);
			state = (TextView) convertView.findViewById(R.id.txt_myCrowfundingState);
			max_score = (TextView) convertView.findViewById(R.id.txt_myCrowfunding_maxScore);
			layout_myCrowfunding_State1 = (LinearLayout) convertView
					.findViewById(R.id.layout_myCrowfunding_State1);
			layout_myCrowfunding_State2 = (LinearLayout) convertView
					.findViewById(R.id.layout_myCrowfunding_State2);
			layout_myCrowfunding_State3 = (RelativeLayout) convertView
					.findViewById(R.id.layout_myCrowfunding_State3);
			layout_myCrowfunding_State4 = (LinearLayout) convertView
					.findViewById(R.id.layout_myCrowfunding_State4);
			txt_myCrowfunding_State1 = (TextView) convertView
					.findViewById(R.id.txt_myCrowfunding_State1);
			txt_myCrowfunding_joinNumber = (TextView) convertView
					.findViewById(R.id.txt_myCrowfunding_joinNumber);
			myCrowfunding_progressBar = (ProgressBar) convertView
					.findViewById(R.id.myCrowfunding_progressBar);
			txt_myCrowfunding_awardOrloast = (TextView) convertView
					.findViewById(R.id.txt_myCrowfunding_awardOrloast);
			img_myCrowfundingHeadimg_award = (ImageView) convertView
					.findViewById(R.id.img_myCrowfundingHeadimg_award);
		}

	}
}
