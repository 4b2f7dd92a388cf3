/*
 * Binds a list of SrowdFundings records to rows of the now_publishaward_item layout for an Android
 * list. getView reuses recycled rows through the ViewHolder stored as each row's tag. It picks a
 * card background from the record's title and fills in the user, time, value, join count and win
 * probability. The state field then switches the row between an open round, a countdown round and
 * a finished round that shows the winner. Images load asynchronously through the shared
 * ImageLoader singleton.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.DateUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class UserInfoAdapter extends BaseAdapter {

	/**
	 * Created once from the constructor's Context and used only to inflate new rows.
	 */
	private LayoutInflater inflater;
	/**
	 * Backing list that getCount and every getView call read directly, so it must not be null and
	 * positions must stay within its size.
	 */
	private ArrayList<SrowdFundings> srowdFundings;
	/** 用户头像 */
	public static DisplayImageOptions options_r_user = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(360)).build();

	/**
	 * Keeps the caller's list reference by plain assignment, so later changes to that list show up
	 * on the next redraw.
	 */
	public UserInfoAdapter(Context context, ArrayList<SrowdFundings> srowdFunding) {
		this.inflater = LayoutInflater.from(context);
		this.srowdFundings = srowdFunding;
	}

	/**
	 * Swaps the backing list without notifying the view; the caller has to call
	 * notifyDataSetChanged for the new rows to appear.
	 */
	public void setSrowdFundings(ArrayList<SrowdFundings> srowdFunding){
		this.srowdFundings = srowdFunding;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a null convertView is inflated and given a new ViewHolder; a recycled row already
		// carries its holder as the tag, which saves repeated findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.now_publishaward_item,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Seven known title strings select card001 to card007 in order, and any other title falls
		// through to card008. getTittle must not return null, because equals is called on its
		// result.
		if (srowdFundings.get(position).getTittle().equals("吃货梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card001);// 设置item的背景
		} else if (srowdFundings.get(position).getTittle().equals("扮美梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card002);
		} else if (srowdFundings.get(position).getTittle().equals("充值梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card003);
		} else if (srowdFundings.get(position).getTittle().equals("旅行梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card004);
		} else if (srowdFundings.get(position).getTittle().equals("其他梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card005);
		} else if (srowdFundings.get(position).getTittle().equals("数码梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card006);
		} else if (srowdFundings.get(position).getTittle().equals("电器梦想")) {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card007);
		} else {
			holder.layout_award_card
					.setBackgroundResource(R.drawable.card008);
		}
		/** 设置用户头像 */
		ImageLoader.getInstance().displayImage(
				srowdFundings.get(position).getUserImg(),
				holder.img_headimg_now, options_r_user);
		/** 设置用户昵称 */
		holder.txt_user_name_now.setText(srowdFundings.get(position)
				.getNickName());
		/** 设置参与时间 */
		holder.txt_time_now.setText(DateUtil.getTime(srowdFundings.get(position)
				.getDatetime()));
		/** 设置本期价值 */
		holder.txt_max_score_now.setText("￥"
				+ srowdFundings.get(position).getMaxScore());
		/** 已参与人数 */
		holder.txt_join_number_now
				.setText(srowdFundings.get(position).getJoinNumber() + "/"
						+ srowdFundings.get(position).getUpperLimit());
		/** 获奖概率 */
		int  upperLimit = Integer.parseInt(srowdFundings.get(position).getUpperLimit());
		// The win chance in percent is one ticket out of upperLimit, which is parsed from text, so
		// a non-numeric value throws NumberFormatException above. For upperLimit 300 this is
		// 1/300*100 = 0.3333...
		BigDecimal bd = new BigDecimal(((double) 1 / upperLimit)*100);
		// Rounds half-up to three decimals, so 0.3333... becomes 0.333 and the row shows "0.333%".
		BigDecimal bd1 = bd.setScale(3,BigDecimal.ROUND_HALF_UP);
		holder.txt_probability.setText(bd1.doubleValue()+"%");
		/** 设置梦想标签 */
		ImageLoader.getInstance().displayImage(
				srowdFundings.get(position).getDes(),
				holder.img_user_title);
		holder.txt_user_title.setText(srowdFundings.get(position).getTittle());
		// The price per share is maxScore divided by upperLimit, and both must be integer strings.
		// For maxScore 100 and upperLimit 3 this is 33.333333333333336.
		double dPrice =(double)Integer.parseInt(srowdFundings.get(position).getMaxScore()) /upperLimit;
		// Math.ceil()向上取整,Math.floor（）向下取整  
		String tempS=dPrice+"";
		// Splits the double's text at its first dot, so tempS1[1] holds the fraction digits; for
		// 33.333333333333336 that is "333333333333336".
		String[] tempS1=tempS.split("\\.", 2);//以"."分割为2段  
		
		// More than two fraction digits always rounds up to the cent: ceil(3333.33...)/100 =
		// 33.34. A value like 50.0 has one digit and is left as is.
		if (tempS1[1].length()>2) {
			dPrice= Math.ceil(dPrice*100)/100;//2位"."  
		} 
		// Pads to exactly two decimals, so 50.0 shows as 50.00 and 33.34 stays 33.34.
		DecimalFormat df = new DecimalFormat("0.00");
		// State "0" is an open round, "1" a round waiting to be drawn, and anything else a
		// finished round. Every branch sets each layout's visibility explicitly because a recycled
		// row may still show the previous record's layout.
		if (srowdFundings.get(position).getState().equals("0")) {
			holder.layout_awarding.setVisibility(View.VISIBLE);
			holder.layout_awarded.setVisibility(View.GONE);
			holder.layout_award_now.setVisibility(View.VISIBLE);
			holder.layout_award_old.setVisibility(View.GONE);
			// isJoined is compared as the string "true"; a joined user sees the joined icon and
			// text instead of the price and grab prompt.
			if (srowdFundings.get(position).getIsJoined().equals("true")) {
				holder.img_count_down.setVisibility(View.VISIBLE);
				holder.img_count_down
						.setBackgroundResource(R.drawable.icon_canyu);
				holder.txt_count_down.setText("已参与");
			} else {
				holder.img_count_down.setVisibility(View.GONE);
				holder.txt_count_down.setText("￥"
						+ df.format(dPrice) + " | 马上抢");
			} 
		} else if (srowdFundings.get(position).getState().equals("1")) {
			// Uses the same layout as an open round, but the bottom text counts down to
			// getNextOpenTime from DateUtil.getTime, or shows the drawing label once
			// DateUtil.isOpen reports that the time has come.
			holder.layout_awarding.setVisibility(View.VISIBLE);
			holder.layout_awarded.setVisibility(View.GONE);
			holder.layout_award_now.setVisibility(View.VISIBLE);
			holder.layout_award_old.setVisibility(View.GONE);
			holder.img_count_down.setVisibility(View.VISIBLE);
			if (DateUtil.isOpen(srowdFundings.get(position).getNextOpenTime(),
					DateUtil.getTime())) {
				holder.txt_count_down.setText("开奖中");
			} else {
				holder.txt_count_down
						.setText("开奖倒计时："
								+ DateUtil.getDistanceTime(srowdFundings
										.get(position).getNextOpenTime(), DateUtil
										.getTime()));
			}
		} else {
			// For a finished round this hides the live layouts and shows the winner's avatar,
			// drawn with the same rounded options, plus the winner's nickname.
			holder.layout_award_now.setVisibility(View.GONE);
			holder.layout_award_old.setVisibility(View.VISIBLE);
			holder.layout_awarding.setVisibility(View.GONE);
			holder.layout_awarded.setVisibility(View.VISIBLE);
			holder.img_count_down.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					srowdFundings.get(position).getPriceUserHead(),
					holder.img_awardImg, options_r_user);
			holder.txt_awardName.setText(srowdFundings.get(position)
					.getPriceUserNickName());
			ImageLoader.getInstance().displayImage(
					srowdFundings.get(position).getDes(),
					holder.img_user_title);
			holder.txt_user_title.setText(srowdFundings.get(position).getTittle());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// The row count follows the backing list size directly.
		return srowdFundings.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable when the list changes.
		return position;
	}

	/**
	 * Caches a row's child views once per inflated row. Each field is cast to the view class it
	 * has in now_publishaward_item, so a mismatch there fails with ClassCastException in the
	 * constructor.
	 */
	static class ViewHolder {
		LinearLayout layout_award_card;
		LinearLayout layout_award_now;
		RelativeLayout layout_award_old;
		LinearLayout layout_awarding;
		RelativeLayout layout_awarded;
		ImageView img_awardImg;
		TextView txt_awardName;
		ImageView img_headimg_now;
		TextView txt_user_name_now;
		TextView txt_probability;
		ImageView img_user_title;
		TextView txt_user_title;
		TextView txt_count_down;
		TextView txt_time_now;
		TextView txt_join_number_now;
		TextView txt_max_score_now;
		ImageView img_count_down;

		public ViewHolder(View convertView) {

			layout_award_card = (LinearLayout) convertView
					.findViewById(R.id.layout_award_card);
			layout_award_now = (LinearLayout) convertView
					.findViewById(R.id.layout_award_now);
			layout_award_old = (RelativeLayout) convertView
					.findViewById(R.id.layout_award_old);
			layout_awarding = (LinearLayout) convertView
					.findViewById(R.id.layout_awarding);
			layout_awarded = (RelativeLayout) convertView
					.findViewById(R.id.layout_awarded);
			img_awardImg = (ImageView) convertView
					.findViewById(R.id.img_awardImg);
			txt_awardName = (TextView) convertView
					.findViewById(R.id.txt_awardName);
			img_headimg_now = (ImageView) convertView
					.findViewById(R.id.img_headimg_now);
			txt_user_name_now = (TextView) convertView
					.findViewById(R.id.txt_user_name_now);
			// From here some field names differ from the layout ids: txt_probability reads
			// txt_join_number_probability, and the two title views below use the img_award_ and
			// txt_award_ ids.
			txt_probability = (TextView) convertView
					.findViewById(R.id.txt_join_number_probability);
			img_user_title = (ImageView) convertView
					.findViewById(R.id.img_award_user_title);
			txt_user_title = (TextView) convertView
					.findViewById(R.id.txt_award_user_title);
			txt_count_down = (TextView) convertView
					.findViewById(R.id.txt_count_down);
			txt_time_now = (TextView) convertView
					.findViewById(R.id.txt_time_now);
			txt_join_number_now = (TextView) convertView
					.findViewById(R.id.txt_join_number_now);
			txt_max_score_now = (TextView) convertView
					.findViewById(R.id.txt_max_score_now);
			img_count_down = (ImageView) convertView
					.findViewById(R.id.img_count_down);
		}
	}
}
