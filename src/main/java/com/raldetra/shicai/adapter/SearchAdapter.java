/*
 * Backs a search results list made of one header row of matching users followed by one row per
 * crowdfunding entry. getCount gives the entry count plus one while isOneResult is true.
 * getItemViewType gives position 0 the header type, and getView binds either a new or a recycled
 * view through a holder for that type, reading entries at position minus one. The header's follow
 * button sends a follow or unfollow request through InfoManager for the first user, and the
 * response callbacks update the shared state field and the button background. Callers set the
 * lists and keyword, then call setIsOneResult to refresh the list.
 */
package com.raldetra.shicai.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.AboutUserInfoActivity;
import com.raldetra.shicai.main.JoinPeoplesActivity;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.PayActivity;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.Header;

public class SearchAdapter extends BaseAdapter {

	/**
	 * View type ids returned by getItemViewType; they must stay within 0 to getViewTypeCount() -
	 * 1, so adding a type means raising that count too.
	 */
	public static final int VALUE_ONE=0;
	public static final int VALUE_TWO=1;
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<UserInfos> userInfos;
	private ArrayList<SrowdFundings> srowdFundings;
	/**
	 * Gates the whole list: while it is false, getCount returns 0, so neither the header nor any
	 * crowdfunding row is shown.
	 */
	private Boolean isOneResult=false;
	private SharedPreferencesUtil preferencesUtil;
	
	private InfoManager manager;
	/**
	 * Holds the latest progress dialog opened by a follow-button click; the request callbacks
	 * cancel it if it is showing, on success, on server refusal and on network failure.
	 */
	private ProgressDialog dialog;
	
	/**
	 * Follow state of the single result: "0", "1", "2" or anything else, matching the cases below.
	 * It is shared across rows and rebinds, and the follow button reads it at click time. The
	 * request callbacks overwrite it, and the first user's own state, on success, so the next click
	 * toggles the other way, also after the header is bound again.
	 */
	private String state;
	/**
	 * Search keyword passed to AboutUserInfoActivity when the multi-user summary is tapped; it
	 * stays null until setKeyWord is called.
	 */
	private String keyWord;
	
	/**
	 * The lists are stored as given, so later changes to them appear on the next getView;
	 * isOneResult starts false, so the list stays empty until a setter turns it on.
	 */
	public SearchAdapter(Context context, ArrayList<UserInfos> userInfos,
			ArrayList<SrowdFundings> srowdFundings) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.userInfos = userInfos;
		this.srowdFundings = srowdFundings;
		manager=new InfoManager();
		preferencesUtil = SharedPreferencesUtil.getInstance(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Position 0 is always the header type and every other position is a crowdfunding row;
		// with two view types, a recycled convertView always comes from the same type, so the tag
		// casts below match the holder class.
		int type = getItemViewType(position);
		ViewHolderOne holderOne = null;
		ViewHolderTwo holderTwo = null;
		if (convertView == null) {
			switch (type) {
			case VALUE_ONE:
				// Rows are inflated with attachToRoot false, because the list attaches each
				// returned view itself.
				convertView = inflater.inflate(R.layout.search_item_one, parent,false);
				holderOne = new ViewHolderOne(convertView);
				convertView.setTag(holderOne);
				break;
			case VALUE_TWO:
				convertView = inflater.inflate(R.layout.crowdfunding_item, parent,false);
				holderTwo = new ViewHolderTwo(convertView);
				convertView.setTag(holderTwo);
				break;
			}
		} else {
			switch (type) {
			case VALUE_ONE:
				holderOne = (ViewHolderOne) convertView.getTag();
				break;
			case VALUE_TWO:
				holderTwo = (ViewHolderTwo) convertView.getTag();
				break;
			}
		}
		switch (type) {
		case VALUE_ONE:
			// The header picks its layout from the user count: one user gives the single card;
			// none hides both layouts, leaving an empty header above the crowdfunding rows; two or
			// more show the summary strip.
			if(userInfos.size()==1){//一条数据
				holderOne.layout_oneResult.setVisibility(View.VISIBLE);
				holderOne.layout_moreResult.setVisibility(View.GONE);
			}else if(userInfos.size()==0){//只有众筹结果
				holderOne.layout_oneResult.setVisibility(View.GONE);
				holderOne.layout_moreResult.setVisibility(View.GONE);
			}else{//多条数据
				holderOne.layout_oneResult.setVisibility(View.GONE);
				holderOne.layout_moreResult.setVisibility(View.VISIBLE);
			}
			if(holderOne.layout_oneResult.getVisibility()==View.VISIBLE){
				ImageLoader.getInstance().displayImage(userInfos.get(0).getHeadImg(), holderOne.headImage,Constants.options_r_user);
				holderOne.txt_user_name.setText(userInfos.get(0).getNickName());
				// The state is read fresh from the first user on each bind, which is why the
				// callbacks also write the new state back into that user.
				state=userInfos.get(0).getAttentionState();
				if(state.equals("0")){//未关注
					holderOne.btn_oneResult_state.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
				}else if(state.equals("1")){//已关注
					holderOne.btn_oneResult_state.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
				}else if(state.equals("2")){//被关注
					holderOne.btn_oneResult_state.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
				}else{//相互关注
					holderOne.btn_oneResult_state.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
				}
				// The follow button is hidden when the single result is the logged-in account
				// itself, matched against the stored user_uid.
				if (userInfos.get(0).getUserId()
						.equals(preferencesUtil.getString("user_uid", ""))) {
					holderOne.btn_oneResult_state.setVisibility(View.GONE);
				} else {
					holderOne.btn_oneResult_state.setVisibility(View.VISIBLE);
				}
				holderOne.headImage.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, UserInfoActivity.class);
						intent.putExtra("uId", userInfos.get(0).getUserId());
						context.startActivity(intent);
					}
				});
			}else if(holderOne.layout_moreResult.getVisibility()==View.VISIBLE){
				// With exactly two users, slot C shows the headImageC_ image instead, and the C
				// and D avatars are INVISIBLE so the row keeps its layout width. Three or more users
				// make them visible again.
				if(userInfos.size()==2){
					ImageLoader.getInstance().displayImage(userInfos.get(0).getHeadImg(), holderOne.headImageA,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(1).getHeadImg(), holderOne.headImageB,Constants.options_r_user);
					holderOne.headImageC_.setVisibility(View.VISIBLE);
					holderOne.headImageD_.setVisibility(View.GONE);
					holderOne.headImageC.setVisibility(View.INVISIBLE);
					holderOne.headImageD.setVisibility(View.INVISIBLE);
					holderOne.txt_user_nameA.setText(userInfos.get(0).getNickName());
					holderOne.txt_user_nameB.setText(userInfos.get(1).getNickName());
					holderOne.txt_user_nameC.setText("");
					holderOne.txt_user_nameD.setText("");
				}else if(userInfos.size()==3){
					ImageLoader.getInstance().displayImage(userInfos.get(0).getHeadImg(), holderOne.headImageA,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(1).getHeadImg(), holderOne.headImageB,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(2).getHeadImg(), holderOne.headImageC,Constants.options_r_user);
					holderOne.headImageC_.setVisibility(View.GONE);
					holderOne.headImageD_.setVisibility(View.VISIBLE);
					holderOne.headImageC.setVisibility(View.VISIBLE);
					holderOne.headImageD.setVisibility(View.VISIBLE);
					holderOne.txt_user_nameA.setText(userInfos.get(0).getNickName());
					holderOne.txt_user_nameB.setText(userInfos.get(1).getNickName());
					holderOne.txt_user_nameC.setText(userInfos.get(2).getNickName());
					holderOne.txt_user_nameD.setText("");
				}else{
					ImageLoader.getInstance().displayImage(userInfos.get(0).getHeadImg(), holderOne.headImageA,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(1).getHeadImg(), holderOne.headImageB,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(2).getHeadImg(), holderOne.headImageC,Constants.options_r_user);
					ImageLoader.getInstance().displayImage(userInfos.get(3).getHeadImg(), holderOne.headImageD,Constants.options_r_user);
					holderOne.headImageC_.setVisibility(View.GONE);
					holderOne.headImageD_.setVisibility(View.VISIBLE);
					holderOne.headImageC.setVisibility(View.VISIBLE);
					holderOne.headImageD.setVisibility(View.VISIBLE);
					holderOne.txt_user_nameA.setText(userInfos.get(0).getNickName());
					holderOne.txt_user_nameB.setText(userInfos.get(1).getNickName());
					holderOne.txt_user_nameC.setText(userInfos.get(2).getNickName());
					holderOne.txt_user_nameD.setText(userInfos.get(3).getNickName());
				}
			}
			// The listener is attached on every header bind, also when the single card is hidden,
			// and it reads state when clicked, not when bound. States "0" and "2" send a follow
			// request, and "1" and any other value send an unfollow, passing the clicked button so
			// the callback can repaint it. Logged-out users go to LogInActivity and no request is
			// sent.
			holderOne.btn_oneResult_state.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (preferencesUtil.getBoolean("islogin", false)) {
						dialog = ProgressDialog.show(context, null,
								"正在加载中...");
						if (state.equals("0")) {//未关注
							payattention(v);
						} else if (state.equals("1")) {//已关注
							cancelAttention(v);
						} else if (state.equals("2")) {//被关注
							payattention(v);
						} else {//相互关注
							cancelAttention(v);
						}
					}else{
						Intent intent = new Intent(context, LogInActivity.class);
						context.startActivity(intent);
					}
				}
			});
			// Tapping the multi-user summary opens AboutUserInfoActivity with the keyword that is
			// current at click time.
			holderOne.layout_moreResult.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(context, AboutUserInfoActivity.class);
					intent.putExtra("keyWord", keyWord);
					context.startActivity(intent);
				}
			});
			break;
		case VALUE_TWO:
			// Row positions start at 1 while entries start at 0, so every lookup uses position -
			// 1; position 1 reads entry 0.
			if(srowdFundings.size() > 0){
				// The card background is chosen by exact title text; any title other than the
				// seven listed gets card008.
				if (srowdFundings.get(position-1).getTittle().equals("吃货梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card001);
				} else if (srowdFundings.get(position-1).getTittle().equals("扮美梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card002);
				} else if (srowdFundings.get(position-1).getTittle().equals("充值梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card003);
				} else if (srowdFundings.get(position-1).getTittle().equals("旅行梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card004);
				} else if (srowdFundings.get(position-1).getTittle().equals("其他梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card005);
				} else if (srowdFundings.get(position-1).getTittle().equals("数码梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card006);
				} else if (srowdFundings.get(position-1).getTittle().equals("电器梦想")) {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card007);
				} else {
					holderTwo.layout_crowdfunding_card.setBackgroundResource(R.drawable.card008);
				}
				ImageLoader.getInstance().displayImage(srowdFundings.get(position-1).getUserImg(), holderTwo.headImage,Constants.options_r_user);
				holderTwo.txt_user_name.setText(srowdFundings.get(position-1).getNickName());
				holderTwo.txt_crowdfunding_time.setText(DateUtil.getTime(srowdFundings.get(position-1).getDatetime()));
				// These counts arrive as strings and are parsed here; a non-numeric value throws
				// NumberFormatException during binding.
				int upperLimit=Integer.parseInt(srowdFundings.get(position-1).getUpperLimit());
				int maxScore=Integer.parseInt(srowdFundings.get(position-1).getMaxScore());
				int joinNumber=Integer.parseInt(srowdFundings.get(position-1).getJoinNumber());
				// The per-share price is maxScore divided by upperLimit; the cast avoids integer
				// division. Example: maxScore 100 and upperLimit 3 give 33.333..., which has more
				// than two decimals, so ceil(3333.33...)/100 = 33.34 and the text reads ￥33.34.
				// With upperLimit 4 the result is 25.0, which is kept as is and shown as ￥25.00.
				double d=(double)maxScore/upperLimit;
				String str = String.valueOf(d);
				double num;
				// round up only when the price has more than two decimal places
				if (str.split("\\.", 2)[1].length() > 2) {
					num = Math.ceil(d * 100.0) / 100.0;
				} else {
					num = d;
				}
				DecimalFormat df = new DecimalFormat("0.00");
				holderTwo.txt_join_score.setText("￥" + df.format(num));
				// Progress is shown as joined count over the cap, for example 2/10.
				holderTwo.txt_join_number.setText(joinNumber + "/" + upperLimit);
				String scoreType=srowdFundings.get(position-1).getScroeType();
				// A score type of "0" shows an image loaded from the value of getDes plus the
				// title text; other types hide both as INVISIBLE, so the row keeps their space.
				if (scoreType.equals("0")) {
					holderTwo.img_user_title.setVisibility(View.VISIBLE);
					holderTwo.txt_user_title.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(srowdFundings.get(position-1).getDes(), holderTwo.img_user_title);
					holderTwo.txt_user_title.setText(srowdFundings.get(position-1).getTittle());
				} else {
					holderTwo.img_user_title.setVisibility(View.INVISIBLE);
					holderTwo.txt_user_title.setVisibility(View.INVISIBLE);
				}
				// The probability text is 100 divided by upperLimit, rounded half up to three
				// decimals. upperLimit 3 gives 33.333%, and 8 gives 12.5%, because doubleValue
				// drops the trailing zeros.
				BigDecimal bd =new BigDecimal(((double)1/upperLimit)*100);
				holderTwo.txt_join_probability.setText(bd.setScale(3 , BigDecimal.ROUND_HALF_UP).doubleValue() + "%");
				// isJoined is compared as the text "true"; a joined entry swaps the join button
				// for layout_play_two.
				if(srowdFundings.get(position-1).getIsJoined().equals("true")){//已参与
					holderTwo.layout_play.setVisibility(View.GONE);
					holderTwo.layout_play_two.setVisibility(View.VISIBLE);
				}else{//参与
					holderTwo.layout_play.setVisibility(View.VISIBLE);
					holderTwo.layout_play_two.setVisibility(View.GONE);
				}
				// Shows the raw maxScore string, unformatted, unlike the per-share price above.
				holderTwo.txt_max_score.setText("￥" + srowdFundings.get(position-1).getMaxScore());
				// The content and title areas open the same JoinPeoplesActivity, with the entry
				// itself as a Serializable extra and isMy true. The cast to Activity for the zoom
				// transition means the adapter must be built with an Activity context, or the cast
				// throws.
				holderTwo.layout_crowdfunding_content.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(context, JoinPeoplesActivity.class);
						intent.putExtra("srowdFundings",(Serializable)srowdFundings.get(position-1));
						intent.putExtra("isMy", true);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
					}
				});
				holderTwo.layout_crowdfunding_title.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.setClass(context, JoinPeoplesActivity.class);
						intent.putExtra("srowdFundings",(Serializable)srowdFundings.get(position-1));
						intent.putExtra("isMy", true);
						context.startActivity(intent);
						((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
					}
				});
				// For a logged-in user who has not joined, this opens PayActivity with orderType
				// "1", the entry's cId, the title, and the per-share price as pId. That price is
				// the num computed at bind time, formatted again, for example "33.34". An entry
				// already joined does nothing on click, and logged-out users go to LogInActivity.
				holderTwo.layout_play.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (preferencesUtil.getBoolean("islogin", false)) {
							if(srowdFundings.get(position-1).getIsJoined().equals("true")){//已参与
								
							}else{//参与
								Intent intent = new Intent(context, PayActivity.class);
								intent.putExtra("orderType", "1");
								intent.putExtra("cId", srowdFundings.get(position-1).getcId());
								DecimalFormat df = new DecimalFormat("0.00");  
								intent.putExtra("pId", df.format(num));
								intent.putExtra("sloganName", srowdFundings.get(position-1).getTittle());
								context.startActivity(intent);
							}
						} else {
							Intent intent = new Intent(context,LogInActivity.class);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(
									R.anim.zoomout, R.anim.zoomin);
						}
					}
				});
			}
			break;
		}
		return convertView;
	}
	/**
	 * Replaces the user list used by the header and by both follow requests, which always target
	 * index 0.
	 */
	public void setUserInfos(ArrayList<UserInfos> userInfos) {
		this.userInfos = userInfos;
		// Only records whether any user or crowdfunding entry was found (set the entries first). It
		// does not call notifyDataSetChanged, so the list refreshes only through setIsOneResult or
		// another notify.
		if (userInfos.size() > 0 || srowdFundings.size() > 0) {
			isOneResult = true;
		} else {
			isOneResult = false;
		}
	}
	/**
	 * The only setter that refreshes the list; passing false empties it even when results exist.
	 */
	public void setIsOneResult(Boolean isOneResult) {
		this.isOneResult = isOneResult;
		notifyDataSetChanged();
	}
	/**
	 * Neither refreshes the list nor updates isOneResult; the new entry count shows only after
	 * setIsOneResult or another notifyDataSetChanged.
	 */
	public void setSrowdFundings(ArrayList<SrowdFundings> srowdFundings) {
		this.srowdFundings = srowdFundings;
	}
	
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	@Override
	public int getItemViewType(int position) {
		return position==0?VALUE_ONE:VALUE_TWO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * One row for the header plus one per crowdfunding entry, so 5 entries give 6 rows; the header
	 * row is counted even when no user matched.
	 */
	@Override
	public int getCount() {
		return
				isOneResult?(srowdFundings.size()+1):0;
	}

	/**
	 * Returns null for every position; getView reads its data directly from the two lists instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions themselves, so they shift whenever the lists change.
		return position;
	}

	/**
	 * Header views looked up once per inflated header: the single card, and the four-slot summary
	 * with its C_ and D_ alternate images that getView toggles by user count.
	 */
	static class ViewHolderOne{
		RelativeLayout layout_oneResult;
		RelativeLayout layout_moreResult;
		ImageView headImage;
		ImageView headImageA;
		ImageView headImageB;
		ImageView headImageC;
		ImageView headImageD;
		ImageView headImageC_;
		ImageView headImageD_;
		EmojiconTextView txt_user_name;
		EmojiconTextView txt_user_nameA;
		TextView txt_user_nameB;
		TextView txt_user_nameC;
		TextView txt_user_nameD;
		ImageView btn_oneResult_state;
		public ViewHolderOne(View convertView) {
			layout_oneResult = (RelativeLayout) convertView.findViewById(R.id.layout_oneResult);
			layout_moreResult = (RelativeLayout) convertView.findViewById(R.id.layout_moreResult);
			headImage = (ImageView) convertView.findViewById(R.id.img_oneResult_img);
			headImageA = (ImageView) convertView.findViewById(R.id.img_moreResult_imgA);
			headImageB = (ImageView) convertView.findViewById(R.id.img_moreResult_imgB);
			headImageC = (ImageView) convertView.findViewById(R.id.img_moreResult_imgC);
			headImageD = (ImageView) convertView.findViewById(R.id.img_moreResult_imgD);
			headImageC_ = (ImageView) convertView.findViewById(R.id.img_moreResult_imgC_);
			headImageD_ = (ImageView) convertView.findViewById(R.id.img_moreResult_imgD_);
			txt_user_name = (EmojiconTextView) convertView.findViewById(R.id.txt_oneResult_Name);
			txt_user_nameA = (EmojiconTextView) convertView.findViewById(R.id.txt_moreResult_nameA);
			txt_user_nameB = (TextView) convertView.findViewById(R.id.txt_moreResult_nameB);
			txt_user_nameC = (TextView) convertView.findViewById(R.id.txt_moreResult_nameC);
			txt_user_nameD = (TextView) convertView.findViewById(R.id.txt_moreResult_nameD);
			btn_oneResult_state=(ImageView) convertView.findViewById(R.id.btn_oneResult_state);
		}
	}
	/**
	 * Crowdfunding row views looked up once per inflated row and reused on every rebind of that
	 * view.
	 */
	static class ViewHolderTwo {
		LinearLayout layout_play_two;
		LinearLayout layout_crowdfunding_card;
		RelativeLayout layout_play;
		LinearLayout layout_crowdfunding_content;
		RelativeLayout layout_crowdfunding_title;
		ImageView headImage;
		ImageView img_user_title;
		TextView txt_user_name;
		TextView txt_join_probability;
		TextView txt_user_title;
		TextView txt_join_game;
		TextView txt_crowdfunding_time;
		TextView txt_join_number;
		TextView txt_join_score;
		TextView txt_max_score;

		public ViewHolderTwo(View convertView) {
			layout_play_two= (LinearLayout) convertView
					.findViewById(R.id.layout_play_two);
			layout_crowdfunding_card = (LinearLayout) convertView
					.findViewById(R.id.layout_crowdfunding_card);
			layout_play = (RelativeLayout) convertView
					.findViewById(R.id.layout_play);
			layout_crowdfunding_content = (LinearLayout) convertView
					.findViewById(R.id.layout_crowdfunding_content);
			layout_crowdfunding_title = (RelativeLayout) convertView
					.findViewById(R.id.layout_crowdfunding_title);
			headImage = (ImageView) convertView
					.findViewById(R.id.img_headimg_item);
			img_user_title = (ImageView) convertView
					.findViewById(R.id.img_user_title);
			txt_user_name = (TextView) convertView
					.findViewById(R.id.txt_user_name);
			txt_join_probability = (TextView) convertView
					.findViewById(R.id.txt_join_probability);
			txt_user_title = (TextView) convertView
					.findViewById(R.id.txt_user_title);
			txt_join_game = (TextView) convertView
					.findViewById(R.id.txt_join_game);
			txt_crowdfunding_time = (TextView) convertView
					.findViewById(R.id.txt_crowdfunding_time);
			txt_join_number = (TextView) convertView
					.findViewById(R.id.txt_join_number);
			txt_join_score = (TextView) convertView
					.findViewById(R.id.txt_join_score);
			txt_max_score = (TextView) convertView
					.findViewById(R.id.txt_max_score);
		}
	}

	// 取消关注
	private void cancelAttention(final View v) {
		// Sends an unfollow from the stored user_uid to the first user. On a success flag of "1",
		// states "0" and "1" become "0" and states "2" and other become "2"; for example, mutual
		// "3" falls back to followed-by "2". The clicked button is then repainted, and the state
		// is written back to userInfos so a rebind agrees. Any other flag cancels the dialog and
		// shows the server message, and a network failure shows a fixed message.
		manager.cancelAttention(preferencesUtil.getString("user_uid", ""),
				userInfos.get(0).getUserId(), new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, String json) {
						// The body is parsed as Base; only its success flag and message are used.
						Gson gson = new Gson();
						Base base = gson.fromJson(json, new TypeToken<Base>() {
						}.getType());
						if (base.getIsSuccess().equals("1")) {
							if (state.equals("0")) {//未关注
								v.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
								state="0";
							} else if (state.equals("1")) {//已关注
								v.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
								state="0";
							} else if (state.equals("2")) {//被关注
								v.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
								state="2";
							} else {//相互关注
								v.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
								state="2";
							}
							userInfos.get(0).setAttentionState(state);
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}else{
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 关注
	private void payattention(final View v) {
		// Sends a follow request from the stored user_uid to the first user. On success, states
		// "0" and "1" become "1" and states "2" and other become "3"; for example, followed-by "2"
		// becomes mutual "3", with the matching background. The dialog and error handling mirror
		// cancelAttention.
		manager.payattention(preferencesUtil.getString("user_uid", ""),
				userInfos.get(0).getUserId(), new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String json) {
						Gson gson = new Gson();
						Base base = gson.fromJson(json, new TypeToken<Base>() {
						}.getType());
						if (base.getIsSuccess().equals("1")) {
							if (state.equals("0")) {//未关注
								v.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
								state="1";
							} else if (state.equals("1")) {//已关注
								v.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
								state="1";
							} else if (state.equals("2")) {//被关注
								v.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
								state="3";
							} else {//相互关注
								v.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
								state="3";
							}
							userInfos.get(0).setAttentionState(state);
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}else{
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
}
