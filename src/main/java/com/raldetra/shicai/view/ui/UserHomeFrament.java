/*
 * Shows the user home tab. On each resume it reads the stored login flag, switches between the
 * login prompt and the profile block, and when logged in asks InfoManager for the user's score
 * record. The async reply fills in the nickname, summed score, head image and fan and follow
 * counts. It also writes those values back into SharedPreferencesUtil. Clicks open activities
 * through myIntent, and three tiles send guests to LogInActivity, using the isLogIn value cached
 * by the latest setView.
 */
package com.raldetra.shicai.view.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.FansActivity;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.MoneyInfoActivity;
import com.raldetra.shicai.main.MyCrowdfundingActivity;
import com.raldetra.shicai.main.MyExchangeActivity;
import com.raldetra.shicai.main.MyShowActivity;
import com.raldetra.shicai.main.PayAttentionToActivity;
import com.raldetra.shicai.main.SettingActivity;
import com.raldetra.shicai.main.TakeMoneyInfoActivity;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.text.DecimalFormat;

import org.apache.http.Header;

public class UserHomeFrament extends Fragment implements View.OnClickListener{
	
	private InfoManager manager;
	private ImageView img_user_headimg,img_scoreMessageCount;
	private TextView txt_user_money,txt_user_fans,txt_user_payAttentionTo;
	private EmojiconTextView txt_user_nicknane;//用户昵称
	private LinearLayout layout_user_info,layout_user_login;
	private SharedPreferencesUtil util;
	/**
	 * Set in setView on every resume; onClick reads this copy, so it matches the preference as of
	 * the last resume.
	 */
	private boolean isLogIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the XML root's layout params are not resolved against
		// container.
		View view = inflater.inflate(R.layout.activity_user_home, null);
		manager = new InfoManager();
		// Must be ready before onResume calls setView, which the lifecycle runs after
		// onCreateView.
		util = SharedPreferencesUtil.getInstance(getActivity());
		initView(view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than in onCreateView picks up a login or logout done in a
		// launched activity once the user comes back.
		setView();
	}
	
	private void initView(View view) {
		RelativeLayout layout_my_show = (RelativeLayout) view.findViewById(R.id.layout_my_show);//我的展示
		RelativeLayout layout_my_shop = (RelativeLayout) view.findViewById(R.id.layout_my_shop);//我的众筹
		RelativeLayout layout_my_ticket = (RelativeLayout) view.findViewById(R.id.layout_my_ticket);//我的兑换
		RelativeLayout layout_my_takeMoney = (RelativeLayout) view.findViewById(R.id.layout_my_takeMoney);//我的提现
		layout_user_info = (LinearLayout) view.findViewById(R.id.layout_user_info);//登陆后布局
		layout_user_login = (LinearLayout) view.findViewById(R.id.layout_user_login);//登陆布局
		LinearLayout layout_myMoney = (LinearLayout) view.findViewById(R.id.layout_myMoney);//我的分数
		LinearLayout layout_fans = (LinearLayout) view.findViewById(R.id.layout_fans);//粉丝
		LinearLayout layout_payAttentionTo = (LinearLayout) view.findViewById(R.id.layout_payAttentionTo);//关注
		ImageView img_userHome_login = (ImageView) view.findViewById(R.id.img_userHome_login);//登陆/注册按钮
		txt_user_money = (TextView) view.findViewById(R.id.txt_user_money);//积分
		img_user_headimg = (ImageView) view.findViewById(R.id.img_user_headimg);//用户头像
		txt_user_nicknane = (EmojiconTextView) view.findViewById(R.id.txt_user_nicknane);//用户昵称
		img_scoreMessageCount = (ImageView) view.findViewById(R.id.img_scoreMessageCount);//获取积分红点提示
		txt_user_fans = (TextView) view.findViewById(R.id.txt_user_fans);//粉丝数

		txt_user_payAttentionTo = (TextView) view.findViewById(R.id.txt_user_payAttentionTo);//关注数
		layout_fans.setOnClickListener(this);
		layout_payAttentionTo.setOnClickListener(this);
		img_userHome_login.setOnClickListener(this);
		layout_my_shop.setOnClickListener(this);
		layout_my_show.setOnClickListener(this);
		layout_my_ticket.setOnClickListener(this);
		layout_myMoney.setOnClickListener(this);//我的分数
		layout_my_takeMoney.setOnClickListener(this);
		img_user_headimg.setOnClickListener(this);
	}
	
	private void setView() {
		isLogIn = util.getBoolean("islogin", false);//判断是否登陆
		if (isLogIn) {
			layout_user_login.setVisibility(View.GONE);
			layout_user_info.setVisibility(View.VISIBLE);
			// The profile views are filled in later by the network callback, so until it returns
			// they keep whatever text they last had.
			userScore();
		} else {
			layout_user_info.setVisibility(View.GONE);
			layout_user_login.setVisibility(View.VISIBLE);
			img_scoreMessageCount.setVisibility(View.GONE);
			// Resets the head image through the loader with a fixed string instead of a user URL,
			// using the user display options.
			ImageLoader.getInstance().displayImage("lala", img_user_headimg,Constants.options_r_user);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The head image opens SettingActivity without a login check, as do the score, fans,
		// follow and withdrawal tiles.
		case R.id.img_user_headimg:
			myIntent(getActivity(), SettingActivity.class);
			break;
		case R.id.layout_myMoney://分数详情
			myIntent(getActivity(), MoneyInfoActivity.class);
			break;
		case R.id.layout_payAttentionTo://我的关注
			myIntent(getActivity(), PayAttentionToActivity.class);
			break;
		case R.id.layout_fans://我的粉丝
			myIntent(getActivity(), FansActivity.class);
			break;
		case R.id.img_userHome_login://登录
			myIntent(getActivity(), LogInActivity.class);
			break;
		case R.id.layout_my_show://我的展示
			// Guests go to the login screen instead of the target; the crowdfunding and exchange
			// tiles repeat the same check.
			if (isLogIn) {
				myIntent(getActivity(), MyShowActivity.class);
			} else {
				myIntent(getActivity(), LogInActivity.class);
			}
			break;
		case R.id.layout_my_shop://我的众筹
			if (isLogIn) {
				myIntent(getActivity(), MyCrowdfundingActivity.class);
			} else {
				myIntent(getActivity(), LogInActivity.class);
			}
			break;
		case R.id.layout_my_ticket://我的兑换
			if (isLogIn) {
				myIntent(getActivity(), MyExchangeActivity.class);
			} else {
				myIntent(getActivity(), LogInActivity.class);
			}
			break;
		case R.id.layout_my_takeMoney://我的提现
			myIntent(getActivity(), TakeMoneyInfoActivity.class);
			break;

		default:
			break;
		}
	}
	/**
	 * 获取用户积分信息
	 */
	private void userScore(){
		// Sends the stored uid, or an empty string if none is stored; the handler runs later, when
		// the reply arrives.
		manager.userScore(util.getString("user_uid", ""), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				Base bean = gson.fromJson(arg2, new TypeToken<Base>(){}.getType());
				// Only an isSuccess of exactly "1" counts as success; any other value just resets
				// the head image.
				if (bean.getIsSuccess().equals("1")) {
					Update(bean);
				} else {
					ImageLoader.getInstance().displayImage("lala", img_user_headimg,Constants.options_r_user);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// A network or HTTP failure leaves the profile texts unchanged and only resets the
				// head image.
				ImageLoader.getInstance().displayImage("lala", img_user_headimg,Constants.options_r_user);
			}
		});
	}
	
	/**
	 * 更新UI
	 * @param bean
	 */
	private void Update(Base bean) {
		// Any count other than the string "0" shows the red dot, including an empty string.
		if (bean.getScoreMessageCount().equals("0")) {
			img_scoreMessageCount.setVisibility(View.GONE);
		} else {
			img_scoreMessageCount.setVisibility(View.VISIBLE);
		}
		txt_user_nicknane.setText(bean.getNickName());
		double yellowScore;
		// Each of the three scores is parsed as a double, and an empty or null string counts as
		// zero.
		if (!TextUtils.isEmpty(bean.getScore())) {//判断是否为空,为空则为零
			yellowScore = Double.parseDouble(bean.getScore());
		}else{
			yellowScore = 0;
		}
		double prizeScore;
		if (!TextUtils.isEmpty(bean.getPrizeScore())) {
			prizeScore = Double.parseDouble(bean.getPrizeScore());
		}else{
			prizeScore = 0;
		}
		double bonusScore;
		if (!TextUtils.isEmpty(bean.getBonusScore())) {
			bonusScore = Double.parseDouble(bean.getBonusScore());
		}else{
			bonusScore = 0;
		}
		// For example, a score of "12.5", an empty prizeScore and a bonusScore of "3" give 15.5,
		// shown as "15.50".
		double maxScore = yellowScore+prizeScore+bonusScore;//三种分数累加起来的总分
		DecimalFormat df = new DecimalFormat("0.00");//格式化为小数点后两位
		// This check also catches a total of -0.0, which the formatter would print with a minus
		// sign.
		if (maxScore == 0) {
			txt_user_money.setText("0.00");
		}else{
			txt_user_money.setText(df.format(maxScore));
		}
		ImageLoader.getInstance().displayImage(bean.getHeadImg(), img_user_headimg,Constants.options_r_user);
		txt_user_fans.setText(bean.getFansCount());//粉丝数
		txt_user_payAttentionTo.setText(bean.getAttentionCount());//关注数
		// Caches the profile under fixed keys. The scores are stored as received, before the zero
		// defaults above, and the plain score goes under "blue_score".
		util.setString("user_headImg", bean.getHeadImg());//头像地址
		util.setString("user_nickName", bean.getNickName());//名称
		util.setString("blue_score", bean.getScore());
		util.setString("prizeScore", bean.getPrizeScore());
		util.setString("bonusScore", bean.getBonusScore());
		util.setString("weibo", bean.getWeibo());//微博
		util.setString("qq", bean.getQq());//qq
	}
	
	/**
	 * Starts the target activity from this fragment; the context argument is only used to build
	 * the Intent.
	 */
	public void myIntent(Context context,Class<?> cls){
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		// Must follow startActivity directly for the zoom animations to replace that transition.
		getActivity().overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}
}
