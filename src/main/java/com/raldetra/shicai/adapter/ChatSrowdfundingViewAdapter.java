/*
 * Shows each funding entry in srowdFundings as one card row. getView reuses a cached ViewHolder
 * and fills it with the starter's avatar, name and time, a per-share price, a joined/limit count,
 * a win probability and a background chosen by title. The price and probability use the same
 * arithmetic: price is maxScore divided by upperLimit, rounded up to cents, and the probability is
 * one in upperLimit, shown as a percent. setSrowdFundings swaps the list without notifying, so the
 * caller has to trigger the refresh.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChatSrowdfundingViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference; getCount and getItem read its current size and contents.
	 */
	private ArrayList<SrowdFundings> srowdFundings;
	private Context context;
	private SharedPreferencesUtil preferencesUtil;

	public ChatSrowdfundingViewAdapter(Context context,
			ArrayList<SrowdFundings> srowdFundings) {
		this.inflater = LayoutInflater.from(context);
		this.srowdFundings = srowdFundings;
		this.context = context;
		preferencesUtil = SharedPreferencesUtil.getInstance(context);
	}

	public void setSrowdFundings(
			ArrayList<SrowdFundings> srowdFundings) {
		// No notifyDataSetChanged here, so the list shows the new data only after the caller
		// notifies or the list rebinds.
		this.srowdFundings = srowdFundings;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.crowdfunding_item, arg2,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(srowdFundings.get(position).getUserImg(),
				holder.headImage, Constants.options_r_user);
		holder.txt_user_name.setText(srowdFundings.get(position)
				.getNickName());
		holder.txt_crowdfunding_time.setText(DateUtil.getTime(srowdFundings
				.get(position).getDatetime()));
		// All three values are parsed as ints and throw NumberFormatException on non-numeric text;
		// upperLimit must be non-zero, since BigDecimal rejects the infinite probability it would
		// produce.
		int upperLimit = Integer.parseInt(srowdFundings.get(position)
				.getUpperLimit());/* 梦想数量 */
		int maxScore = Integer.parseInt(srowdFundings.get(position)
				.getMaxScore());/* 最高积分 */
		int joinNumber = Integer.parseInt(srowdFundings.get(position)
				.getJoinNumber());/* 参与人数 */
		// Rounds up to cents only when the double prints more than two decimals: maxScore 10 and
		// upperLimit 3 give 3.3333333333333335, which becomes ceil(333.33...)/100 = 3.34; 10 and 5
		// give "2.0", which stays as it is and shows as 2.00.
		double price = (double)maxScore/(double)upperLimit;
		String priceStr = price + "";
		String[] strs = priceStr.split("\\.", 2);
		if(strs.length > 1 && (strs[1]).length()>2){
			price = Math.ceil(price*100)/100;
		}
		DecimalFormat df = new DecimalFormat("0.00");/* 设置保留位数 */
		holder.txt_join_score.setText("￥"
				+ df.format(price));
		// Shows joined over capacity, for example 5 joined of 20 as "5/20".
		holder.txt_join_number.setText(joinNumber + "/" + upperLimit);
		// getScroeType must not return null, because equals is called on it.
		String scoreType = srowdFundings.get(position).getScroeType();
		// The title image and text show only for score type "0". Other types hide them, so a
		// recycled row keeps no earlier entry's title.
		if(scoreType.equals("0")){
			holder.img_user_title.setVisibility(View.VISIBLE);
			holder.txt_user_title.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(srowdFundings.get(position).getDes(), holder.img_user_title);
			holder.txt_user_title.setText(srowdFundings.get(position)
					.getTittle());
		}else{
			holder.img_user_title.setVisibility(View.INVISIBLE);
			holder.txt_user_title.setVisibility(View.INVISIBLE);
		}
		// upperLimit 8 gives 12.5, which setScale(3, HALF_UP) keeps as 12.5, shown as "12.5%".
		BigDecimal bd = new BigDecimal((double)1/upperLimit*100);
		holder.txt_join_probability.setText(((bd.setScale(3,BigDecimal.ROUND_HALF_UP)).doubleValue())+"%");
		// Seven fixed titles each map to their own card background, and any other title gets
		// card008; only the background changes here. The title must be non-null.
		if (srowdFundings.get(position).getTittle().equals("吃货梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card001);
		} else if (srowdFundings.get(position).getTittle().equals("扮美梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card002);
		} else if (srowdFundings.get(position).getTittle().equals("充值梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card003);
		} else if (srowdFundings.get(position).getTittle().equals("旅行梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card004);
		} else if (srowdFundings.get(position).getTittle().equals("其他梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card005);
		} else if (srowdFundings.get(position).getTittle().equals("数码梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card006);
		} else if (srowdFundings.get(position).getTittle().equals("电器梦想")) {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card007);
		} else {
			holder.layout_crowdfunding_card
					.setBackgroundResource(R.drawable.card008);
		}
		// Set on every bind so a recycled row always has layout_play hidden and layout_play_two
		// shown.
		holder.layout_play.setVisibility(View.GONE);
		holder.layout_play_two.setVisibility(View.VISIBLE);
		holder.txt_max_score.setText("￥"+srowdFundings.get(position).getMaxScore());
		return convertView;
	}

	@Override
	public int getCount() {
		return srowdFundings.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the row views, this returns the model object itself for the given position.
		return srowdFundings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches findViewById results per inflated row, so recycled rows only need rebinding.
	 */
	static class ViewHolder {
		LinearLayout layout_crowdfunding_content, 
		/* 梦想背景布局 */
		layout_play_two,
		/* 玩法描述布局 */
		layout_crowdfunding_card;
		RelativeLayout layout_crowdfunding_title, layout_play;
		/* 梦想标题布局 */
		ImageView headImage,
		/* 头像 */
		img_user_title;
		TextView txt_user_name,
		/* 发起人 */
		txt_user_title,
		/* 梦想标题 */
		txt_join_probability,
		/* 参与概率 */
		txt_join_game,
		/* 参与游戏 */
		txt_crowdfunding_time,
		/* 时间 */
		txt_join_number,
		/* 参与人数 */
		txt_join_score,
		/* 参与积分 */
		txt_max_score;

		public ViewHolder(View v) {
			layout_play_two = (LinearLayout) v
					.findViewById(R.id.layout_play_two);
			layout_play = (RelativeLayout) v.findViewById(R.id.layout_play);
			layout_crowdfunding_content = (LinearLayout) v
					.findViewById(R.id.layout_crowdfunding_content);
			layout_crowdfunding_card = (LinearLayout) v
					.findViewById(R.id.layout_crowdfunding_card);
			layout_crowdfunding_title = (RelativeLayout) v
					.findViewById(R.id.layout_crowdfunding_title);
			headImage = (ImageView) v.findViewById(R.id.img_headimg_item);
			img_user_title = (ImageView) v.findViewById(R.id.img_user_title);
			txt_user_name = (TextView) v.findViewById(R.id.txt_user_name);
			txt_user_title = (TextView) v.findViewById(R.id.txt_user_title);
			txt_join_probability = (TextView) v
					.findViewById(R.id.txt_join_probability);
			txt_join_game = (TextView) v.findViewById(R.id.txt_join_game);
			txt_crowdfunding_time = (TextView) v
					.findViewById(R.id.txt_crowdfunding_time);
			txt_join_number = (TextView) v.findViewById(R.id.txt_join_number);
			txt_join_score = (TextView) v.findViewById(R.id.txt_join_score);
			txt_max_score = (TextView) v.findViewById(R.id.txt_max_score);

		}
	}
}
