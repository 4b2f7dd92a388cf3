/*
 * Binds a detail list for one crowdfunding record: three fixed header rows come first, then one
 * row per participant. getItemViewType maps row 0 to the themed summary, row 1 to the initiator
 * card, row 2 to the price and odds panel, and every later row to a participant. So getCount adds
 * 3 to the list size, and participant rows read UserInfo at position minus 3. The header rows draw
 * from the single SrowdFundings passed in, and setMyCode and setUserInfo replace state and call
 * notifyDataSetChanged so the list rebinds. For example, two participants give five rows, and rows
 * 3 and 4 show participants 0 and 1.
 */
package com.raldetra.shicai.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.CommodityLinkActivity;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.circleprogress.RoundProgressBar;
import com.raldetra.shicai.view.popupwindows.PicPopupWindows;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class JoinpeoplesAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * View-type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount()
	 * minus 1, because the list uses them to index its pools of recycled views.
	 */
	public static final int VALUE_ONE = 0;
	public static final int VALUE_TWO = 1;
	public static final int VALUE_THREE = 2;
	public static final int VALUE_FOUR = 3;

	private LayoutInflater inflater;
	/**
	 * Holds the participant rows only; the three header rows are not in this list.
	 */
	private ArrayList<UserInfos> UserInfo;

	private Context context;
	/**
	 * Together with myCode, decides whether row 2 shows its luck-number line.
	 */
	private boolean isMy;

	private String myCode;

	private SrowdFundings srowdFundings;

	/**
	 * Shared preference store written by the row 0 commodity click handler before it opens
	 * CommodityLinkActivity.
	 */
	private SharedPreferencesUtil util;

	/**
	 * Listener for the activity-note area of row 1; it is attached when that row binds, so a later
	 * setClickListener call reaches the row only after it is rebound.
	 */
	private OnClickListener clickListener;

	public JoinpeoplesAdapter(Context context, ArrayList<UserInfos> UserInfo,
							  SrowdFundings srowdFundings, boolean isMy, String myCode) {
		this.inflater = LayoutInflater.from(context);
		this.UserInfo = UserInfo;
		this.context = context;
		this.isMy = isMy;
		this.myCode = myCode;
		this.srowdFundings = srowdFundings;
		this.util = SharedPreferencesUtil.getInstance(context);
	}

	/**
	 * Stores the viewer's code and refreshes, so row 2 can show or hide its luck-number line.
	 */
	public void setMyCode(String myCode){
		this.myCode = myCode;
		notifyDataSetChanged();
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}


	/**
	 * Builds or recycles the row in two phases: it inflates the layout and caches a holder for the
	 * row's type, or fetches the cached holder from a recycled view's tag, then fills only the
	 * holder matching that type. Only one of the four holder locals is non-null per call, and
	 * switching on the same type keeps reads to that one. Recycling relies on the list handing
	 * back only views of the same type, which getViewTypeCount and getItemViewType provide.
	 */
	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolderOne holderOne = null;
		ViewHolderTwo holderTwo = null;
		ViewHolderThree holderThree = null;
		ViewHolderFour holderFour = null;
		// A fresh view is inflated against parent without attaching it, so the list can place it;
		// its holder goes into the tag for reuse.
		if (convertView == null) {
			switch (type) {
				case VALUE_ONE:
					holderOne = new ViewHolderOne();
					convertView = inflater.inflate(R.layout.join_one_item, parent, false);
					holderOne.layout_join_one_user_time = (LinearLayout) convertView.findViewById(R.id.layout_join_one_user_time);
					holderOne.layout_mian = (LinearLayout) convertView.findViewById(R.id.layout_joinOne_mian);
					holderOne.txt_time = (TextView) convertView.findViewById(R.id.txt_join_one_user_time);
					holderOne.txt_join_number = (TextView) convertView.findViewById(R.id.txt_join_one_number);
					holderOne.txt_join_maxscore = (TextView) convertView.findViewById(R.id.txt_max_one_score);
					holderOne.txt_probability = (TextView) convertView.findViewById(R.id.txt_join_one_probability);
					holderOne.img_drem = (ImageView) convertView.findViewById(R.id.img_joinOne_drem);
					holderOne.txt_joinOne_roundProgressBar = (RoundProgressBar) convertView.findViewById(R.id.txt_joinOne_roundProgressBar);
					holderOne.layout_commodityInfo = (LinearLayout) convertView.findViewById(R.id.layout_joinOne_commodityInfo);
					holderOne.txt_roundNumber = (TextView) convertView.findViewById(R.id.txt_joinOne_roundNumber);
					convertView.setTag(holderOne);
					break;
				case VALUE_TWO:
					holderTwo = new ViewHolderTwo();
					convertView = inflater.inflate(R.layout.join_two_item, parent, false);
					holderTwo.layout_activityNote = (LinearLayout) convertView.findViewById(R.id.layout_join_two_activityNote);
					holderTwo.img_headImg = (ImageView) convertView.findViewById(R.id.img_join_one_headimge);
					holderTwo.txt_nickName = (EmojiconTextView) convertView.findViewById(R.id.txt_join_one_user_name);
					holderTwo.txt_date = (TextView) convertView.findViewById(R.id.txt_joinTwo_date);
					convertView.setTag(holderTwo);
					break;
				case VALUE_THREE:
					holderThree = new ViewHolderThree();
					convertView = inflater.inflate(R.layout.join_three_item, parent, false);
					holderThree.luck_number = (TextView) convertView
							.findViewById(R.id.txt_joinTwo_luckNumber);
					holderThree.join_number = (TextView) convertView
							.findViewById(R.id.txt_joinTwo_joinNumber);
					holderThree.txt_maxScore = (TextView) convertView.findViewById(R.id.txt_awardTwo_maxScore);
					holderThree.txt_score = (TextView) convertView.findViewById(R.id.txt_awardTwo_score);
					holderThree.txt_upperLimit = (TextView) convertView.findViewById(R.id.txt_awardTwo_upperLimit);
					holderThree.txt_probability = (TextView) convertView.findViewById(R.id.txt_awardTwo_probability);
					convertView.setTag(holderThree);
					break;
				case VALUE_FOUR:
					holderFour = new ViewHolderFour();
					convertView = inflater.inflate(R.layout.join_peoples_item, parent, false);
					holderFour.headImage = (ImageView) convertView.findViewById(R.id.img_join_four_headimage);
					holderFour.txt_user_name = (EmojiconTextView) convertView.findViewById(R.id.txt_join_four_name);
					holderFour.txt_join_four_time = (TextView) convertView.findViewById(R.id.txt_join_four_time);
					holderFour.txt_cid = (TextView) convertView.findViewById(R.id.txt_join_four_cid);
					convertView.setTag(holderFour);
					break;
			}
		} else {
			// A recycled view already carries the holder built for this type, so the tag cast
			// matches the type.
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
				case VALUE_FOUR:
					holderFour = (ViewHolderFour) convertView.getTag();
					break;
			}
		}

		switch (type) {
			case VALUE_ONE:

				// Picks the icon and card background by exact match of the title against seven
				// fixed titles; any other title falls to the last branch. getTittle() must not be
				// null, since equals is called on it.
				if(srowdFundings.getTittle().equals("吃货梦想")){
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card001));
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme001);
				}else
				if(srowdFundings.getTittle().equals("扮美梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme005);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card002));
				}else
				if(srowdFundings.getTittle().equals("充值梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme006);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card003));
				}else
				if(srowdFundings.getTittle().equals("旅行梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme002);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card004));
				}else
				if(srowdFundings.getTittle().equals("其他梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme008);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card005));
				}else
				if(srowdFundings.getTittle().equals("数码梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme004);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card006));
				}else
				if(srowdFundings.getTittle().equals("电器梦想")){
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme003);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card007));
				}else{
					holderOne.img_drem.setBackgroundResource(R.drawable.icon_bigtheme007);
					holderOne.layout_mian.setBackgroundColor(context.getResources().getColor(R.color.card008));

				}


				// State "1" shows a fixed zeroed countdown text; every other state shows
				// DateUtil.getTime of the creation time followed by a fixed suffix.
				if(srowdFundings.getState().equals("1")){
					holderOne.txt_time.setText("开奖倒计时: 00:00:00");
				}else{
					holderOne.txt_time.setText(DateUtil.getTime(srowdFundings.getDatetime())+"发起");
				}
				// getUpperLimit() must be a decimal integer string; Integer.parseInt throws
				// NumberFormatException otherwise.
				int upperLimit = Integer.parseInt((srowdFundings.getUpperLimit()));
				// Both counters show joined/limit, e.g. 5 joined of 10 gives "5/10".
				holderOne.txt_join_number.setText(srowdFundings.getJoinNumber()+"/"+srowdFundings.getUpperLimit());
				holderOne.txt_roundNumber.setText(srowdFundings.getJoinNumber()+"/"+srowdFundings.getUpperLimit());
				holderOne.txt_join_maxscore.setText("￥"+srowdFundings.getMaxScore());
				// Odds of one entry as a percent, rounded half-up to three decimals: an upper
				// limit of 3 gives 33.333..., shown as "33.333%"; a limit of 8 gives "12.5%"
				// because doubleValue drops trailing zeros.
				BigDecimal bd = new BigDecimal((1.0/upperLimit) * 100);
				holderOne.txt_probability.setText(bd.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + "%");
				// A new listener is set at every bind, replacing the one from any earlier binding
				// of this recycled view.
				holderOne.layout_commodityInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The flag, link and store image go into shared preferences before the
						// activity starts, so CommodityLinkActivity can read them; only the
						// platform travels in the intent. context must be an Activity for the
						// transition-override cast.
						util.setBoolean("isBlueStore",true);
						util.setString("link",srowdFundings.getLinkOrId());
						util.setString("storeImg",srowdFundings.getpLogo());
						Intent intent =new Intent(context, CommodityLinkActivity.class);
						intent.putExtra("platform",srowdFundings.getPlatform());
						context.startActivity(intent);
						((Activity)context).overridePendingTransition(R.anim.zoomout,R.anim.zoomin);
					}
				});
				break;
			case VALUE_TWO:
				// The initiator card takes its image, nickname and raw creation-time string from
				// the record, not from the participant list.
				ImageLoader.getInstance().displayImage(srowdFundings.getUserImg(), holderTwo.img_headImg, Constants.options_r_user);
				holderTwo.txt_nickName.setText(srowdFundings.getNickName());
				holderTwo.txt_date.setText("发起时间：" + srowdFundings.getDatetime());
				holderTwo.layout_activityNote.setOnClickListener(clickListener);
				// Tapping the initiator's image opens UserInfoActivity with the record's user id
				// under "uId".
				holderTwo.img_headImg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, UserInfoActivity.class);
						intent.putExtra("uId",srowdFundings.getUserId());
						context.startActivity(intent);
					}
				});
				break;
			case VALUE_THREE:
				// The per-entry price is maxScore divided by upperLimit, rounded up to whole cents
				// only when it has more than two decimals. For 100 over 3, dPrice is
				// 33.333333333333336, so ceil(3333.33...)/100 gives 33.34. For 100 over 4, "25.0"
				// has one decimal, so money stays 25.0 and is formatted "25.00". Both values must
				// parse as int.
				int upperLimit1 = Integer.parseInt((srowdFundings.getUpperLimit()));
				int maxScore = Integer.parseInt(srowdFundings.getMaxScore());
				double dPrice = (double)maxScore/upperLimit1;
				double money;
				// The decimal count is read from the text of the double, split once at its first
				// dot.
				String n = dPrice+"";
				String[] nn = n.split("\\.",2);
				// round up to the cent when there are more than two decimals
				if(nn[1].length() > 2){
					money = Math.ceil(dPrice*100)/100;
				}else{
					money = dPrice;
				}
				DecimalFormat df = new DecimalFormat("0.00");
				BigDecimal bd1 = new BigDecimal((1.0/upperLimit1)*100);
				holderThree.join_number.setText("已有" + srowdFundings.getJoinNumber() + "人参与");
				// The luck-number visibility is set only when participants exist; with an empty
				// list it is not changed here.
				if(UserInfo.size() > 0) {
					// The line shows only for row 2, when isMy is set and myCode is non-empty; in
					// every other case it is hidden.
					if (isMy &&  position == 2 && !TextUtils.isEmpty(myCode)) {

						holderThree.luck_number.setVisibility(View.VISIBLE);
						holderThree.luck_number.setText("我的幸运数字：" + myCode);

					} else {
						holderThree.luck_number.setVisibility(View.GONE);
					}
				}
				holderThree.join_number.setText("已有" + srowdFundings.getJoinNumber() + "人参与");
				holderThree.txt_maxScore.setText("￥"+srowdFundings.getMaxScore());
				holderThree.txt_score.setText("￥"+df.format(money));
				holderThree.txt_upperLimit.setText(srowdFundings.getUpperLimit());

				holderThree.txt_probability.setText(bd1.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue() + "%");
				break;
			case VALUE_FOUR:
				// Participant rows start at position 3, so position minus 3 indexes UserInfo.
				ImageLoader.getInstance().displayImage(UserInfo.get(position - 3).getHeadImg(),
						holderFour.headImage, Constants.options_r_user);
				holderFour.txt_user_name.setText(UserInfo.get(position - 3).getNickName());
				holderFour.txt_cid.setText("幸运数字："+UserInfo.get(position - 3).getJoinCode());
				// getStrTime turns the join time into epoch seconds, which go back to milliseconds
				// and show as month-day hour:minute in the default time zone; the millisecond part
				// is lost on the way.
				SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
				long lcc_time = Long.valueOf(JoinpeoplesAdapter.getStrTime(UserInfo.get(position - 3).getJoinTime()));
				String date = format.format(new Date(lcc_time * 1000L));
				holderFour.txt_join_four_time.setText(date);
				// The listener captures position, so a tap reads the participant for the row as it
				// was last bound.
				holderFour.headImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent =new Intent(context, UserInfoActivity.class);
						intent.putExtra("uId",UserInfo.get(position - 3).getUserId());
						context.startActivity(intent);
					}
				});
				break;
		}

		return convertView;
	}

	// Converts "yyyy-MM-dd HH:mm:ss" to epoch seconds as a string
	public static String getStrTime(String time) {
		// Parses the text in the default time zone and keeps the first ten digits of the
		// millisecond value, which equal the seconds for any 13-digit millisecond value, e.g.
		// 1500000000123 gives "1500000000". Returns null when the text does not match the pattern,
		// after printing the stack trace.
		String  times = null;

		SimpleDateFormat minute_Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = minute_Format.parse(time);
			long i = date.getTime();
			times  = String.valueOf(i).substring(0, 10) ;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * Replaces the participant list and refreshes; the row count becomes the new size plus 3.
	 */
	public void setUserInfo(ArrayList<UserInfos> UserInfo) {
		this.UserInfo = UserInfo;
		notifyDataSetChanged();
	}

	/**
	 * Row kind depends only on position, not on data: 0, 1 and 2 are fixed header kinds, and every
	 * position from 3 on is a participant.
	 */
	@Override
	public int getItemViewType(int position) {

		if (position == 0) {
			return VALUE_ONE;
		} else if (position == 1) {
			return VALUE_TWO;
		} else if (position == 2) {
			return VALUE_THREE;
		} else {
			return VALUE_FOUR;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getCount() {
		// Three header rows always precede the participants, so an empty list still yields three
		// rows.
		return UserInfo.size() + 3;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items: getItem gives null and the id is the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached views of the summary row, filled once at inflation and reused through the view tag.
	 */
	static class ViewHolderOne {
		LinearLayout layout_join_one_user_time;
		TextView txt_time;
		TextView txt_join_number;
		TextView txt_probability;
		TextView txt_join_maxscore;
		TextView txt_roundNumber;
		LinearLayout layout_commodityInfo;
		RoundProgressBar txt_joinOne_roundProgressBar;
		ImageView img_drem;
		LinearLayout layout_mian;

	}

	static class ViewHolderTwo {
		EmojiconTextView txt_nickName;
		TextView txt_date;
		LinearLayout layout_activityNote;
		ImageView img_headImg;
	}

	static class ViewHolderThree {
		TextView join_number;
		TextView luck_number;
		TextView txt_maxScore;
		TextView txt_score;
		TextView txt_upperLimit;
		TextView txt_probability;
	}

	static class ViewHolderFour {
		ImageView headImage;
		EmojiconTextView txt_user_name;
		TextView txt_join_four_time;
		TextView txt_cid;
		TextView txt_time;
	}

	/**
	 * Shows a picture popup of the initiator's image when the clicked view has id
	 * img_join_one_headimge; other ids do nothing. context must be an Activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_join_one_headimge:
				new PicPopupWindows((Activity) context,v,srowdFundings.getUserImg());
				break;
		}
	}
}
