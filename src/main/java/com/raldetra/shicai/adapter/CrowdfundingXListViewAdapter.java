/*
 * Feeds a list whose first row is a share header and whose other rows are crowdfunding entries.
 * getItemViewType sends position 0 to the header layout and every later position to the entry
 * layout, and each entry row reads srowdFundings at position minus one. The row count comes from
 * num rather than from the list, so callers set it with setNum after setSrowdFundings, and it must
 * stay at most the list size plus one. Entry rows work out a per-share price and a join chance
 * from the entry's string fields, and their buttons open the participant, payment or login
 * screens.
 */
package com.raldetra.shicai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.JoinPeoplesActivity;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.PayActivity;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CrowdfundingXListViewAdapter extends BaseAdapter{
	
	/**
	 * View type of the header row at position 0; it matches what getItemViewType returns and must
	 * stay below getViewTypeCount.
	 */
	public final static int VALUE_ONE      = 0;
	/**
	 * View type of every entry row from position 1 on.
	 */
	public final static int VALUE_TWO  = 1;
	
	private SharedPreferencesUtil preferencesUtil;
	private LayoutInflater inflater;
	private OnClickListener clickListener;
	private ArrayList<SrowdFundings> srowdFundings;
	private Context context;
	
	/**
	 * Row count returned by getCount; it starts at 1, so only the header shows until setNum raises
	 * it.
	 */
	private int num = 1;
	
	public CrowdfundingXListViewAdapter(Context context,
			ArrayList<SrowdFundings> srowdFundings) {
		inflater = LayoutInflater.from(context);
		this.srowdFundings = srowdFundings;
		this.context = context;
		preferencesUtil = SharedPreferencesUtil.getInstance(context);
	}
	
	/**
	 * Swaps the backing list without redrawing and without touching num, so the caller must also
	 * update num and call notifyDataSetChanged.
	 */
	public void setSrowdFundings(ArrayList<SrowdFundings> srowdFundings) {
		this.srowdFundings = srowdFundings;
	}
	/**
	 * Listener attached to the header's share image on each header bind; set it before the list
	 * draws, or the image gets a null listener.
	 */
	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public void setNum(int num) {
		this.num = num;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		HeaderViewHolder holderTwo = null;
		// Because getViewTypeCount returns 2, a recycled view always comes from the same type, so
		// the tag cast below matches the holder made here.
		if (convertView ==null){
			switch (type) {
			case VALUE_ONE:
				convertView = inflater.inflate(R.layout.crowdfunding_item_one,
						parent, false);
				holderTwo = new HeaderViewHolder(convertView);
				convertView.setTag(holderTwo);
				break;
			case VALUE_TWO:
				convertView = inflater.inflate(R.layout.crowdfunding_item,
						parent,false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		}else {
			switch (type) {
			case VALUE_ONE:
				holderTwo = (HeaderViewHolder) convertView.getTag();
				break;
			case VALUE_TWO:
				holder = (ViewHolder) convertView.getTag();
				break;

			default:
				break;
			}
		}
		switch (type) {
		case VALUE_ONE:
			// The header image URL is read from the "shareImg" preference on each bind; an absent
			// key gives an empty URL.
			ImageLoader.getInstance().displayImage(preferencesUtil.getString("shareImg", ""), 
					holderTwo.img_crowdfunding_share, Constants.options_f_loading);
			holderTwo.img_crowdfunding_share.setOnClickListener(clickListener);
			break;
		case VALUE_TWO:
			ImageLoader.getInstance().displayImage(srowdFundings.get(position-1).getUserImg(), 
					holder.headImage, Constants.options_r_user);
			holder.txt_user_name.setText(srowdFundings.get(position-1).getNickName());
			holder.txt_crowdfunding_time.setText(DateUtil.getTime(srowdFundings.get(position-1).getDatetime()));
			// 获取目标份数
			int upperLimit = Integer.parseInt(srowdFundings.get(position-1).getUpperLimit());
			// 获取商品金额
			int maxScore = Integer.parseInt(srowdFundings.get(position-1).getMaxScore());
			// 当前参与人数
			int joinNumber = Integer.parseInt(srowdFundings.get(position-1).getJoinNumber());
			// Dividing as double keeps the fraction: a total of 100 over 3 shares gives
			// 33.333333333333336, where integer division would give 33.
			double dPrice = maxScore / (double)upperLimit;
			
			double money;
			String price = dPrice + "";
			// 小数超过两位时向上取整到分
			String s2 = price.split("\\.", 2)[1];
			// Traced: 33.333333333333336 has more than two fraction digits, so it becomes
			// ceil(3333.333...) / 100 = 33.34; 25.0 from 100 over 4 keeps its single digit and
			// shows as 25.00.
			if (s2.length() > 2) {
				money = Math.ceil(dPrice * 100) / 100;
			}else {
				money = dPrice;
			}
			DecimalFormat df = new DecimalFormat("0.00");
			holder.txt_join_score.setText("￥" + df.format(money));
			// Copied into a final local so the pay click handler sends the same amount the row
			// shows.
			final double moneyValue = money;
			holder.txt_join_number.setText(joinNumber + "/" + upperLimit);
			String scroeType = srowdFundings.get(position-1).getScroeType();
			// Only type "0" shows the title image and text. Other types hide them, so a recycled
			// row keeps no earlier entry's title.
			if (scroeType.equals("0")) {
				holder.img_user_title.setVisibility(View.VISIBLE);
				holder.txt_user_title.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(srowdFundings.get(position-1).getDes(), 
						holder.img_user_title);
				holder.txt_user_title.setText(srowdFundings.get(position-1).getTittle());
			} else {
				holder.img_user_title.setVisibility(View.INVISIBLE);
				holder.txt_user_title.setVisibility(View.INVISIBLE);
			}
			// Chance for one share as a percentage, rounded half up to three decimals: 3 shares
			// give 33.333%, 8 shares give 12.5% because doubleValue drops trailing zeros.
			double a = ((double) 1 / (double) upperLimit) * 100;
			BigDecimal bd = new BigDecimal(a);
			
			holder.txt_join_probability.setText(bd.setScale(3, bd.ROUND_HALF_UP).doubleValue() + "%");
			// The card background follows the entry title; any title not listed here falls through
			// to card008.
			if (srowdFundings.get(position-1).getTittle().equals("吃货梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card001);
			} else if (srowdFundings.get(position-1).getTittle().equals("扮美梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card002);
			} else if (srowdFundings.get(position-1).getTittle().equals("充值梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card003);
			} else if (srowdFundings.get(position-1).getTittle().equals("旅行梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card004);
			} else if (srowdFundings.get(position-1).getTittle().equals("其他梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card005);
			} else if (srowdFundings.get(position-1).getTittle().equals("数码梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card006);
			} else if (srowdFundings.get(position-1).getTittle().equals("电器梦想")) {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card007);
			} else {
				holder.layout_crowdfunding_card.setBackgroundResource(R.drawable.card008);
			} 
			// A joined entry swaps the join area for layout_play_two; both branches set both
			// views, so a recycled row never shows both.
			if (srowdFundings.get(position-1).getIsJoined().equals("true")) {
				holder.layout_play.setVisibility(View.GONE);
				holder.layout_play_two.setVisibility(View.VISIBLE);
			}else {
				holder.layout_play.setVisibility(View.VISIBLE);
				holder.layout_play_two.setVisibility(View.GONE);
			}
			holder.txt_max_score.setText("￥" + srowdFundings.get(position-1).getMaxScore());
			// Opens the participant list with the whole entry serialized and isMy set; the cast of
			// context to Activity requires the adapter to be built with an Activity.
			holder.layout_crowdfunding_content.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, JoinPeoplesActivity.class);
					intent.putExtra("srowdFundings", 
							(Serializable)srowdFundings.get(position -1));
					intent.putExtra("isMy", true);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			});
			// Same screen and extras as the content area, so tapping either part of the card
			// behaves alike.
			holder.layout_crowdfunding_title.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, JoinPeoplesActivity.class);
					intent.putExtra("srowdFundings", 
							(Serializable)srowdFundings.get(position -1));
					intent.putExtra("isMy", true);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			});
			holder.layout_play.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Login is read at click time, not bind time, so logging in later takes effect
					// without a redraw.
					if (preferencesUtil.getBoolean("islogin", false)) {
						// The joined check is repeated against the current model; an entry already
						// joined does nothing even when logged in.
						if (!srowdFundings.get(position - 1).getIsJoined().equals("true")) {
							Intent intent = new Intent(context,PayActivity.class);
							intent.putExtra("orderType", "1");
							intent.putExtra("cId", srowdFundings.get(position -1).getcId());
							DecimalFormat df = new DecimalFormat("0.00");
							// The extra named pId carries the per-share amount in the same
							// two-decimal form as the row text.
							intent.putExtra("pId", df.format(moneyValue));
							intent.putExtra("sloganName", srowdFundings.get(position -1).getTittle());
							context.startActivity(intent);
						}
					}else {
						Intent intent = new Intent(context, LogInActivity.class);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
					}
				}
			});
			break;
		}
		return convertView;
	}
	
	static class HeaderViewHolder {
		ImageView img_crowdfunding_share;
		public HeaderViewHolder(View view){
			img_crowdfunding_share = (ImageView)view.findViewById(R.id.img_crowdfunding_share);
		}
	}
	
	static class ViewHolder {
		LinearLayout layout_play_two,layout_crowdfunding_content,layout_crowdfunding_card;
		RelativeLayout layout_play,layout_crowdfunding_title;
		ImageView headImage;
		ImageView img_user_title;// 用户称号logo
		EmojiconTextView txt_user_name;// 用户昵称
		TextView txt_user_title;// 用户称号
		TextView txt_join_probability;// 参与概率
		TextView txt_join_game;
		TextView txt_crowdfunding_time;// 发起时间
		TextView txt_join_number;// 当前参与人数
		TextView txt_join_score;// 每份金额
		TextView txt_max_score;// 梦想总价
		
		public ViewHolder(View view){
			layout_play_two = (LinearLayout) view.findViewById(R.id.layout_play_two);
			layout_play = (RelativeLayout) view.findViewById(R.id.layout_play);
			layout_crowdfunding_content = (LinearLayout) view.findViewById(R.id.layout_crowdfunding_content);
			layout_crowdfunding_card = (LinearLayout) view.findViewById(R.id.layout_crowdfunding_card);
			layout_crowdfunding_title = (RelativeLayout) view.findViewById(R.id.layout_crowdfunding_title);
			headImage = (ImageView)view.findViewById(R.id.img_headimg_item);
			img_user_title = (ImageView) view.findViewById(R.id.img_user_title);
			txt_user_name = (EmojiconTextView) view.findViewById(R.id.txt_user_name);
			txt_user_title = (TextView) view.findViewById(R.id.txt_user_title);
			txt_join_probability = (TextView) view.findViewById(R.id.txt_join_probability);
			txt_join_game = (TextView) view.findViewById(R.id.txt_join_game);
			txt_crowdfunding_time = (TextView) view.findViewById(R.id.txt_crowdfunding_time);
			txt_join_number = (TextView) view.findViewById(R.id.txt_join_number);
			txt_join_score = (TextView) view.findViewById(R.id.txt_join_score);
			txt_max_score = (TextView) view.findViewById(R.id.txt_max_score);
		}
	}
	
	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the header, so the entry at list index 0 is drawn at position 1.
		return position == 0? VALUE_ONE:VALUE_TWO;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		// Taken from num, not srowdFundings.size(), so the two drift apart unless setNum is kept
		// in step with the list.
		return num;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
