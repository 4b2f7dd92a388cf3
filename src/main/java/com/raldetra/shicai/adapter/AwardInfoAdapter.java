/*
 * Binds a list that shows a finished funding round's result as three kinds of rows: row 0 is the
 * winner card, row 1 is the round's details, and rows 2 onward are one per participant in
 * UserInfo. getItemViewType picks the kind from the position. getView inflates or reuses the
 * matching holder and fills it from the two shared model objects, srowdFundings and
 * srowdFundingResault, or from the participant list. setUserInfo, setMyCode and
 * setSrowdFundingResault swap that shared state and call notifyDataSetChanged so visible rows
 * rebind. Clicks on avatars and the commodity area start activities from the context.
 */
package com.raldetra.shicai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.raldetra.shicai.main.CommodityLinkActivity;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.SrowdFundingResaults;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.ActivityNotePopupWindows;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AwardInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Participant rows: element i is shown at list position i + 2, because positions 0 and 1 are
	 * the two header rows.
	 */
	private ArrayList<UserInfos> UserInfo;
	private Context context;
	/**
	 * Shown in row 1 only when isMy is true and this code is non-empty.
	 */
	private String myCode;
	private SrowdFundingResaults srowdFundingResault;
	private SrowdFundings srowdFundings;
	private boolean isMy;
	
	/**
	 * Attached to the calculate area of row 0; it stays null until setClickListener is called.
	 */
	private android.view.View.OnClickListener clickListener;

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1
	 * so the list can recycle rows by type.
	 */
	public static final int VALUE_ONE = 0,
							VALUE_TWO = 1,
							VALUE_THREE = 2;

	
	/**
	 * 
	 * @param UserInfo	已参与人员
	 */
	public AwardInfoAdapter(Context context ,ArrayList<UserInfos> UserInfo,SrowdFundings srowdFundings,boolean isMy,String myCode,
			SrowdFundingResaults srowdFundingResault) {
		inflater = LayoutInflater.from(context);
		this.UserInfo = UserInfo;
		this.context = context;
		this.isMy= isMy;
		this.myCode = myCode;
		this.srowdFundingResault = srowdFundingResault;
		this.srowdFundings = srowdFundings;
	}

	/**
	 * 中奖人计算按钮
	 * @param l
	 */
	public void setClickListener(View.OnClickListener l){
		// No notifyDataSetChanged here, so a row 0 that is already bound keeps its old listener
		// until it is bound again.
		this.clickListener = l;
	}
	
	
	public void setMyCode(String myCode){
		this.myCode = myCode;
		this.notifyDataSetChanged();
	}
	
	public void setSrowdFundingResault(SrowdFundingResaults srowdFundingResault){
		this.srowdFundingResault = srowdFundingResault;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// The type chooses both the layout to inflate and the holder class the recycled tag is
		// cast to; this cast only works because getViewTypeCount reports three types, so a
		// recycled view always comes back with its own type.
		int type = getItemViewType(position);
		ViewHolderOne holderOne = null;
		ViewHolderTwo holderTwo = null;
		ViewHolderThree holderThree = null;
		if (convertView == null) {
			switch (type) {
			case VALUE_ONE:
				convertView = inflater.inflate(R.layout.award_one_item, arg2,
						false);
				holderOne = new ViewHolderOne(convertView);
				convertView.setTag(holderOne);
				break;
			case VALUE_TWO:
				convertView = inflater.inflate(R.layout.award_two_item, arg2,
						false);
				holderTwo = new ViewHolderTwo(convertView);
				convertView.setTag(holderTwo);
				break;
			case VALUE_THREE:
				convertView = inflater.inflate(R.layout.join_peoples_item, arg2,
						false);
				holderThree = new ViewHolderThree(convertView);
				convertView.setTag(holderThree);
				break;
			}
		}else {
			switch (type) {
			case VALUE_ONE:
				holderOne = (ViewHolderOne) convertView.getTag();
				break;
			case VALUE_TWO:
				holderTwo = (ViewHolderTwo) convertView.getTag();
				break;
			case VALUE_THREE:
				holderThree = (ViewHolderThree) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case VALUE_ONE:
			// The title is matched against seven fixed strings, each choosing a matching card
			// background and theme icon; any other title gets card008 and icon_bigtheme007. The
			// title must not be null, or equals throws.
			if (srowdFundings.getTittle().equals("吃货梦想")) {
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card001);
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme001);
			} else if (srowdFundings.getTittle().equals("扮美梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme005);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card002);
			} else if (srowdFundings.getTittle().equals("充值梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme006);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card003);
			} else if (srowdFundings.getTittle().equals("旅行梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme002);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card004);
			} else if (srowdFundings.getTittle().equals("其他梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme008);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card005);
			} else if (srowdFundings.getTittle().equals("数码梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme004);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card006);
			} else if (srowdFundings.getTittle().equals("电器梦想")) {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme003);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card007);
			} else {
				holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme007);
				holderOne.layout_awardOne_mian.setBackgroundResource(R.drawable.card008);
			}
			
			
			
			// Winner avatar, name and prize code come from srowdFundingResault, which must be
			// non-null before row 0 binds.
			ImageLoader.getInstance().displayImage(srowdFundingResault.getUserHead(), holderOne.headImage,Constants.options_r_user);
			holderOne.txt_maxScore.setText("￥"+srowdFundings.getMaxScore());
			holderOne.txt_user_name.setText(srowdFundingResault.getNickName());
			holderOne.txt_luckNumber.setText("中奖号码："
					+ srowdFundingResault.getPrizeCode());
			holderOne.layout_calculate.setOnClickListener(clickListener);
			
			holderOne.layout_commodityInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The link, store image and flag are stored in preferences before the activity
					// starts; only the platform travels in the Intent.
					SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
					util.setBoolean("isBlueStore", true);
					util.setString("link", srowdFundings.getLinkOrId());
					util.setString("storeImg", srowdFundings.getpLogo());
					Intent intent = new Intent(context,
							CommodityLinkActivity.class);
					intent.putExtra("platform", srowdFundings.getPlatform());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			});
			
			holderOne.activityNote.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new ActivityNotePopupWindows((Activity) context, v);
				}
			});
			holderOne.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("uId", srowdFundingResault.getUserId());
					context.startActivity(intent);
				}
			});
			break;
		case VALUE_TWO:
			// With an empty participant list the visibility of luck_number is left untouched, so
			// it keeps the layout's or the recycled row's state.
			if (UserInfo.size() > 0) {
				if (isMy && position == 1&&!TextUtils.isEmpty(myCode)) {
					holderTwo.luck_number.setVisibility(View.VISIBLE);
					holderTwo.luck_number.setText("我的幸运数字：" + myCode);
				}else{
					holderTwo.luck_number.setVisibility(View.GONE);
				}
			}
			// Both values are parsed as ints, so a non-numeric string throws
			// NumberFormatException; upperLimit must also be non-zero, because the probability
			// below would otherwise be infinite and BigDecimal rejects that.
			int upperLimit = Integer.parseInt(srowdFundings
					.getUpperLimit());/* 梦想数量 */
			int maxScore = Integer.parseInt(srowdFundings.getMaxScore());/* 最高积分 */
			double price = (double) maxScore / (double) upperLimit;
			String priceStr = price + "";
			// Rounds up to cents only when the double prints more than two decimals: maxScore 100
			// and upperLimit 3 give 33.333333333333336, which becomes ceil(3333.33...)/100 =
			// 33.34; 100 and 4 give "25.0", which is left alone and formatted as 25.00.
			String[] strs = priceStr.split("\\.", 2);
			if (strs.length > 1 && (strs[1]).length() > 2) {
				price = Math.ceil(price * 100) / 100;
			}
			DecimalFormat df = new DecimalFormat("0.00"); // 设置保留位数
			// The chance of one share winning, as a percent: upperLimit 3 gives 33.333..., which
			// setScale(3, HALF_UP) shows as "33.333%".
			BigDecimal bd = new BigDecimal((double)1/upperLimit*100);
			ImageLoader.getInstance().displayImage(srowdFundings.getUserImg(),
					holderTwo.img_headImg, Constants.options_r_user);// 加载头像
			holderTwo.txt_nickName.setText(srowdFundings.getNickName());/* 名称 */
			holderTwo.txt_date.setText("发起时间：" + srowdFundings.getDatetime());/* 发起时间 */
			holderTwo.txt_awardTwo_endDate.setText("开奖时间："
					+ srowdFundingResault.getPrizeDate());/* 结束时间 */
			holderTwo.join_number.setText("已有"
					+ srowdFundings.getJoinNumber() + "人参与");
			holderTwo.txt_maxScore.setText("￥" + srowdFundings.getMaxScore());
			holderTwo.txt_score.setText("￥"
					+ df.format(price));
			holderTwo.txt_upperLimit
					.setText((srowdFundings.getUpperLimit()));/* 梦想数量 */
			holderTwo.txt_probability.setText(((bd.setScale(3,BigDecimal.ROUND_HALF_UP)).doubleValue())+"%");/* 概率 */
			holderTwo.img_headImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							UserInfoActivity.class);
					intent.putExtra("uId", srowdFundings.getUserId());
					context.startActivity(intent);
				}
			});
			break;
		case VALUE_THREE:/* 参与者头像昵称，名称，参与时间 */
			// Subtracting 2 skips the two header rows, so position 2 shows element 0.
			ImageLoader.getInstance().displayImage(
					UserInfo.get(position - 2).getHeadImg(),
					holderThree.headImage, Constants.options_r_user);
			holderThree.txt_user_name.setText(UserInfo.get(position - 2)
					.getNickName());
			holderThree.txt_cid.setText("幸运数字："
					+ UserInfo.get(position - 2).getJoinCode());
			SimpleDateFormat sdr = new SimpleDateFormat("MM-dd HH:mm");
			// getStrTime turns the join time text into a string of seconds, and multiplying by
			// 1000 gives milliseconds again for the "MM-dd HH:mm" display. When the text cannot be
			// parsed, getStrTime returns null and Long.valueOf throws NumberFormatException.
			long lcc_time = Long.valueOf(getStrTime(UserInfo.get(position - 2)
					.getJoinTime()));
			holderThree.txt_join_four_time.setText(sdr
					.format(new Date(lcc_time * 1000L)));
			holderThree.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					// The list is read at click time, not bind time, so this uses whatever list
					// setUserInfo last installed.
					intent.putExtra("uId", UserInfo.get(position - 2)
							.getUserId());
					context.startActivity(intent);
				}
			});
			break;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Two fixed header rows plus one per participant; an empty list still yields 2 rows.
		return UserInfo.size() + 2;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data can only be reached through the fields.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" text into epoch milliseconds and keeps the first ten digits as
	 * a seconds string. For example, 1500000000123 ms becomes "1500000000". Returns null when
	 * parsing fails.
	 */
	public static String getStrTime(String time) {
		String times = null;
		SimpleDateFormat sdr2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = sdr2.parse(time);
			long i = date.getTime();
			times = String.valueOf(i);
			// Cutting to ten characters drops the last three digits, which equals dividing by 1000
			// only while the millisecond value has exactly 13 digits.
			times = times.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	public void setUserInfo(ArrayList<UserInfos> userInfo) {
		// Replaces the reference rather than copying, so later changes to the caller's list show
		// up after the next notify.
		UserInfo = userInfo;
		this.notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to VALUE_ONE, position 1 to VALUE_TWO, and every other position to
		// VALUE_THREE.
		int i = VALUE_TWO;
		if (position == 0) {
			i = VALUE_ONE;
		} else if (position != 1) {
			i = VALUE_THREE;
		}
		return i;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Each holder caches its row's findViewById results once at inflation, so rebinding a recycled
	 * row skips the lookups.
	 */
	static class ViewHolderOne {
		ImageView headImage, img_drem;// 头像
		EmojiconTextView txt_user_name;/* 名称 */
		TextView txt_maxScore;
		TextView txt_luckNumber;
		RelativeLayout layout_calculate;
		LinearLayout layout_commodityInfo,activityNote,layout_awardOne_mian;
		public ViewHolderOne(View v) {
			headImage = (ImageView) v.findViewById(R.id.img_awardOne_headImg);// 中奖人头像
			txt_user_name = (EmojiconTextView) v.findViewById(R.id.txt_awardOne_nickName);/* 名称 */
			txt_maxScore = (TextView) v.findViewById(R.id.txt_awardOne_maxScore);
			txt_luckNumber = (TextView) v.findViewById(R.id.txt_awardOne_luckNumber);
			layout_calculate = (RelativeLayout) v.findViewById(R.id.layout_awardOne_calculate);
			img_drem = (ImageView) v.findViewById(R.id.img_awardOne_drem);
			layout_commodityInfo = (LinearLayout) v.findViewById(R.id.layout_awardOne_commodityInfo);
			activityNote = (LinearLayout) v.findViewById(R.id.layout_awardOne_activityNote);
			layout_awardOne_mian = (LinearLayout) v.findViewById(R.id.layout_awardOne_mian);
		}
	}

	static class ViewHolderTwo {
		ImageView img_headImg;// 头像
		EmojiconTextView txt_nickName;/* 名称 */
		TextView txt_date;/* 时间 */
		TextView txt_awardTwo_endDate;/*梦想结束日期*/
		TextView join_number, luck_number/*我的幸运数字*/, txt_maxScore,
				txt_score,txt_upperLimit/*梦想数量*/, txt_probability;/*我的概率*/

		public ViewHolderTwo(View v) {
			txt_nickName = (EmojiconTextView) v
					.findViewById(R.id.txt_awardTwo_name);
			txt_date = (TextView) v.findViewById(R.id.txt_awardTwo_date);
			join_number = (TextView) v
					.findViewById(R.id.txt_awardTwo_joinNumber);
			img_headImg = (ImageView) v.findViewById(R.id.img_awardTwo_headimge);
			luck_number = (TextView) v.findViewById(R.id.txt_awardTwo_luckNumber);
			txt_maxScore = (TextView) v.findViewById(R.id.txt_awardTwo_maxScore);
			txt_score = (TextView) v.findViewById(R.id.txt_awardTwo_score);
			txt_upperLimit = (TextView) v.findViewById(R.id.txt_awardTwo_upperLimit);
			txt_probability = (TextView) v.findViewById(R.id.txt_awardTwo_probability);
			txt_awardTwo_endDate = (TextView) v.findViewById(R.id.txt_awardTwo_endDate);
		}
	}

	static class ViewHolderThree {
		ImageView headImage;// 头像
		EmojiconTextView txt_user_name;/* 名称 */
		TextView txt_join_four_time, txt_cid;/* 参与时间/cid */

		public ViewHolderThree(View v) {
			headImage = (ImageView) v
					.findViewById(R.id.img_join_four_headimage);
			txt_user_name = (EmojiconTextView) v
					.findViewById(R.id.txt_join_four_name);
			txt_join_four_time = (TextView) v
					.findViewById(R.id.txt_join_four_time);
			txt_cid = (TextView) v.findViewById(R.id.txt_join_four_cid);
		}
	}

}
