/*
 * Renders fundraising draw cards in one of two forms, chosen by each item's state string. "1" is a
 * draw still running, shown with its entry count, odds and countdown; "2" is a finished draw,
 * shown with its draw time and winner. Every row first picks a card background from the title text
 * and shows the initiator's avatar, nickname and amount. getView reuses rows through a ViewHolder
 * whose constructor does all the view lookups, then toggles the paired now/old and
 * awarding/awarded layouts for the state.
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
import com.raldetra.shicai.widget.EmojiconTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PublishAwardXListViewAdapter extends BaseAdapter {

	private ArrayList<SrowdFundings> srowdFundings;// 信息容器
	private LayoutInflater inflater;// 视图容器

	/**
	 * Shared by every row for both the initiator and winner avatars; RoundedBitmapDisplayer draws
	 * each bitmap with a 360-pixel corner radius.
	 */
	public static DisplayImageOptions options_r_user = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(360)).build();

	public PublishAwardXListViewAdapter(Context context, ArrayList<SrowdFundings> srowdFundings) {
		inflater = LayoutInflater.from(context);
		this.srowdFundings = srowdFundings;
	}

	/**
	 * Replaces the backing list without notifying the list view, so the caller has to trigger the
	 * refresh.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Inflates a row only when there is none to recycle; the ViewHolder constructor performs
		// all child lookups for the new view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.now_publishaward_item,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Titles are matched by exact string equality. The seven known category titles map in
		// order to card001 through card007, and any other title falls back to card008.
		if (srowdFundings.get(position).getTittle().equals("吃货梦想")) {
			holder.layout_award_card.setBackgroundResource(R.drawable.card001);
		}else if(srowdFundings.get(position).getTittle().equals("扮美梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card002);
		}else if(srowdFundings.get(position).getTittle().equals("充值梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card003);
		}else if(srowdFundings.get(position).getTittle().equals("旅行梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card004);
		}else if(srowdFundings.get(position).getTittle().equals("其他梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card005);
		}else if(srowdFundings.get(position).getTittle().equals("数码梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card006);
		}else if(srowdFundings.get(position).getTittle().equals("电器梦想")){
			holder.layout_award_card.setBackgroundResource(R.drawable.card007);
		}else{
			holder.layout_award_card.setBackgroundResource(R.drawable.card008);
		}
		// 显示发起人头像、昵称和金额
		ImageLoader.getInstance().displayImage(srowdFundings.get(position).getUserImg(),
				holder.img_headimg_now, options_r_user);
		// These fields are shown for every state; the amount is prefixed with the yuan sign.
		holder.txt_user_name_now.setText(srowdFundings.get(position).getNickName());
		holder.txt_max_score_now.setText("￥"+srowdFundings.get(position).getMaxScore());
		
		/*
		 * 根据状态显示正在开奖 还是 已经开奖
		 */
		if (srowdFundings.get(position).getState().equals("1")) {
			// State "1" shows both running-draw layouts, hides the finished ones, and shows the
			// entry count as joinNumber/upperLimit, for example 12/30.
			holder.layout_awarding.setVisibility(View.VISIBLE);
			holder.layout_awarded.setVisibility(View.GONE);

			holder.layout_award_now.setVisibility(View.VISIBLE);
			holder.layout_award_old.setVisibility(View.GONE);
			holder.txt_time_now.setText(DateUtil.getTime(srowdFundings.get(
					position).getDatetime()));
			holder.txt_join_number_now.setText(srowdFundings.get(position)
					.getJoinNumber() + "/" + srowdFundings.get(position).getUpperLimit());
			
			// An upperLimit of 0 makes the division below Infinity, and new BigDecimal rejects
			// that with NumberFormatException. A non-numeric limit fails earlier, in parseInt.
			int upperLimit = Integer.parseInt(srowdFundings.get(position).getUpperLimit());
			// The odds are one entry out of upperLimit, shown as a percentage. For 30 the value is
			// 3.3333…, and setScale(3, ROUND_HALF_UP) gives 3.333%. For 8 it shows 12.5%,
			// because doubleValue drops trailing zeros.
			BigDecimal bd = new BigDecimal(1.0/upperLimit*100);
			holder.txt_probability.setText(bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + "%");
			ImageLoader.getInstance().displayImage(
					srowdFundings.get(position).getDes(), holder.img_user_title);
			holder.txt_user_title.setText(srowdFundings.get(position)
					.getTittle());
			
			// DateUtil compares the next open time with the current time to choose between the
			// in-progress label and a countdown text built by getDistanceTime.
			if(DateUtil.isOpen(srowdFundings.get(position)
					.getNextOpenTime(), DateUtil.getTime())){
				holder.txt_count_down.setText("开奖中");
			}else{
				holder.txt_count_down.setText("开奖倒计时："+DateUtil.getDistanceTime(srowdFundings.get(position)
						.getNextOpenTime(), DateUtil.getTime()));
			}
		} else if (srowdFundings.get(position).getState().equals("2")) {
			// State "2" swaps to the finished layouts. txt_time_now is reused to show the open
			// time followed by 开奖, and the winner's avatar and nickname fill the finished card.
			holder.layout_award_now.setVisibility(View.GONE);
			holder.layout_award_old.setVisibility(View.VISIBLE);

			holder.layout_awarding.setVisibility(View.GONE);
			holder.layout_awarded.setVisibility(View.VISIBLE);
			holder.txt_time_now.setText(srowdFundings.get(position)
					.getOpenTime() + "开奖");
			ImageLoader.getInstance().displayImage(
					srowdFundings.get(position).getPriceUserHead(),
					holder.img_awardImg, options_r_user);
			holder.txt_awardName.setText(srowdFundings.get(position)
					.getPriceUserNickName());
			ImageLoader.getInstance().displayImage(
					srowdFundings.get(position).getDes(), holder.img_user_title);
			holder.txt_user_title.setText(srowdFundings.get(position)
					.getTittle());
		}
		return convertView;
	}

	/**
	 * Static holder, so it keeps no reference to the adapter. It caches every child view the two
	 * card forms need.
	 */
	static class ViewHolder {
		LinearLayout layout_award_card;
		
		LinearLayout layout_award_now;
		LinearLayout layout_awarding;
		
		RelativeLayout layout_award_old;
		RelativeLayout layout_awarded;
		
		EmojiconTextView txt_awardName;

		EmojiconTextView txt_user_name_now;
		
		ImageView img_awardImg,img_headimg_now,img_user_title;
		
		TextView txt_time_now,txt_count_down,txt_join_number_now,txt_max_score_now;
		TextView txt_probability,txt_user_title;
		/**
		 * Performs every child lookup once per inflated row. Some fields bind to differently named
		 * ids, for example txt_probability to txt_join_number_probability and img_user_title to
		 * img_award_user_title.
		 */
		public ViewHolder(View convertView) {
				layout_award_card = (LinearLayout) convertView.findViewById(R.id.layout_award_card);
				
				layout_award_now = (LinearLayout) convertView.findViewById(R.id.layout_award_now);
				layout_award_old = (RelativeLayout) convertView.findViewById(R.id.layout_award_old);
				layout_awarding = (LinearLayout) convertView.findViewById(R.id.layout_awarding);
				layout_awarded = (RelativeLayout) convertView.findViewById(R.id.layout_awarded);
				
				img_awardImg = (ImageView) convertView.findViewById(R.id.img_awardImg);
				txt_awardName = (EmojiconTextView) convertView.findViewById(R.id.txt_awardName);
				img_headimg_now = (ImageView) convertView.findViewById(R.id.img_headimg_now);

				txt_user_name_now = (EmojiconTextView) convertView.findViewById(R.id.txt_user_name_now);
				txt_probability = (TextView) convertView.findViewById(R.id.txt_join_number_probability);
				img_user_title = (ImageView) convertView.findViewById(R.id.img_award_user_title);
				txt_user_title = (TextView) convertView.findViewById(R.id.txt_award_user_title);
				
				txt_count_down = (TextView) convertView.findViewById(R.id.txt_count_down);
				txt_time_now = (TextView) convertView.findViewById(R.id.txt_time_now);
				txt_join_number_now = (TextView) convertView.findViewById(R.id.txt_join_number_now);
				
				txt_max_score_now = (TextView) convertView.findViewById(R.id.txt_max_score_now);
		}
	}
}
