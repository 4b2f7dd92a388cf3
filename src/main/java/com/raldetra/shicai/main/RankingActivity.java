/*
 * Shows a leaderboard of ranked users plus the signed-in user's own rank, fetched from the server
 * through InfoManager.rankInfo. Three values pick the query: rankType ("0" or "1", switched by the
 * two tab buttons), friends ("" or "1", switched by the title-right button for signed-in users)
 * and the stored user_uid. Each trigger (onResume, a tab switch or a scope switch) shows the
 * progress HUD and then calls rankInfo(). Its callback fills the header texts, replaces rankInfos
 * and posts message 1, so the handler gives the list and type to RankingAdapter and dismisses the
 * HUD. The stored sign-in flag decides which of the two header layouts is visible.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.RankingAdapter;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.RankInfo;
import com.raldetra.shicai.mode.RankingBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.popupwindows.RankingQPopupWindows;
import com.raldetra.shicai.view.popupwindows.SharePopupWindows;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.util.ArrayList;

import org.apache.http.Header;

public class RankingActivity extends BaseActivity implements View.OnClickListener {

	private InfoManager manager;

	private SharedPreferencesUtil util;

	private ImageView img_kongbai;

	private ListView xlst_myRanking;

	private RelativeLayout layout_myRanking;

	/**
	 * Header shown when signed out; onResume makes exactly one of this and layout_myRanking
	 * visible.
	 */
	private RelativeLayout layout_myRanking_;

	private TextView txt_myRanking_note;

	private ImageView btn_ranking_login;

	private ImageView img_myRanking_headImg;

	private TextView txt_myRanking_number;

	private TextView txt_myRanking_number2;

	private TextView txt_myRanking_influence;

	private ImageView img_title_right;

	private Button btn_rankingForce;

	private Button btn_rankingReward;

	private ImageView img_rankingForce;

	private ImageView img_rankingReward;

	private RankingAdapter adapter;

	private ZProgressHUD zProgressHUD;

	/**
	 * Replaced as a whole by each response rather than changed in place, and passed to the adapter
	 * only inside the handler.
	 */
	private ArrayList<RankInfo> rankInfos = new ArrayList<RankInfo>();

	/**
	 * True while the friends scope is selected. It is flipped in onClick right after the request
	 * is sent, so the response callback already sees the new value when it picks the header text.
	 */
	private boolean isFriends = false;

	/**
	 * "0" selects the influence board and "1" the reward board; it is sent with each request, read
	 * again in the callback and passed to the adapter.
	 */
	private String rankType = "0";

	/**
	 * Scope parameter for the request: empty for the whole board, "1" for friends only; kept in
	 * step with isFriends.
	 */
	private String friends = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_ranking);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		initView();
	}

	@Override
	protected void onResume() {
		// Runs on first show and on every return, for example after LogInActivity, so the board
		// and header reflect a sign-in that has just happened. The request goes out before the
		// layouts switch, and the switch does not wait for it.
		super.onResume();
		zProgressHUD.setMessage("加载中...");
		zProgressHUD.show();
		rankInfo();
		if (util.getBoolean("islogin", false)) {
			layout_myRanking_.setVisibility(View.GONE);
			layout_myRanking.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					util.getString("user_headImg", ""),
					img_myRanking_headImg, Constants.options_r_user);
		} else {
			layout_myRanking_.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the signed-in header's space in the layout.
			layout_myRanking.setVisibility(View.INVISIBLE);
		}
	}

	private void initView() {

		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);

		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_myRanking_share = (RelativeLayout) findViewById(R.id.layout_myRanking_share);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		layout_myRanking_ = (RelativeLayout) findViewById(R.id.layout_myRanking_);
		layout_myRanking = (RelativeLayout) findViewById(R.id.layout_myRanking);
		img_title_right = (ImageView) findViewById(R.id.img_title_right);
		btn_ranking_login = (ImageView) findViewById(R.id.btn_ranking_login);
		RelativeLayout layout_myRanking_question = (RelativeLayout) findViewById(R.id.layout_myRanking_question);
		img_myRanking_headImg = (ImageView) findViewById(R.id.img_myRanking_headImg);
		txt_myRanking_number = (TextView) findViewById(R.id.txt_myRanking_number);
		txt_myRanking_number2 = (TextView) findViewById(R.id.txt_myRanking_number2);
		txt_myRanking_influence = (TextView) findViewById(R.id.txt_myRanking_influence);
		txt_myRanking_note = (TextView) findViewById(R.id.txt_myRanking_note);

		btn_rankingForce = (Button) findViewById(R.id.btn_rankingForce);
		btn_rankingReward = (Button) findViewById(R.id.btn_rankingReward);
		img_rankingForce = (ImageView) findViewById(R.id.img_rankingForce);
		img_rankingReward = (ImageView) findViewById(R.id.img_rankingReward);

		xlst_myRanking = (ListView) findViewById(R.id.xlst_myRanking);
		// The adapter starts with the empty list and the default type; later data reaches it only
		// through the handler's setters.
		adapter = new RankingAdapter(this, rankInfos, rankType);
		xlst_myRanking.setAdapter(adapter);

		layout_title_back.setOnClickListener(this);
		layout_myRanking_share.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		layout_myRanking_question.setOnClickListener(this);
		btn_ranking_login.setOnClickListener(this);

		btn_rankingForce.setOnClickListener(this);
		btn_rankingReward.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:// 返回键
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;

		case R.id.layout_title_right:// 好友或者世界
			// Signed-out users are sent to log in instead of switching. From the friends scope the
			// request drops friends to ""; from the world scope it sets "1". In both cases
			// isFriends flips only after the request is sent.
			if (util.getBoolean("islogin", false)) {
				if (isFriends) {
					img_title_right
							.setBackgroundResource(R.drawable.btn_firend_selected);
					friends = "";
					zProgressHUD.setMessage("切换中...");
					zProgressHUD.show();
					rankInfo();
				} else {
					img_title_right
							.setBackgroundResource(R.drawable.btn_world_selected);
					friends = "1";
					zProgressHUD.setMessage("切换中...");
					zProgressHUD.show();
					rankInfo();
				}
				isFriends = !isFriends;
			} else {
				myIntent(this, LogInActivity.class);
			}
			break;

		case R.id.layout_myRanking_question:// 问号说明
			new RankingQPopupWindows(this, v);
			break;

		case R.id.btn_rankingForce:// 影响力
			// rankType is set before rankInfo() so the new request carries it; the colours mark
			// this tab as the active one.
			rankType = "0";
			btn_rankingForce.setTextColor(getResources().getColor(
					R.color.theme_blue));
			btn_rankingReward.setTextColor(getResources().getColor(
					R.color.text_color));

			img_rankingForce
					.setBackgroundColor(getResources().getColor(R.color.theme_blue));
			img_rankingReward.setBackgroundColor(getResources().getColor(
					R.color.theme_back_hui));
			zProgressHUD.setMessage("切换中...");
			zProgressHUD.show();
			rankInfo();
			break;

		case R.id.btn_rankingReward:// 打赏
			rankType = "1";
			btn_rankingReward.setTextColor(getResources().getColor(
					R.color.theme_blue));
			btn_rankingForce.setTextColor(getResources().getColor(
					R.color.text_color));

			img_rankingReward.setBackgroundColor(getResources().getColor(R.color.theme_blue));
			img_rankingForce.setBackgroundColor(getResources().getColor(
					R.color.theme_back_hui));
			zProgressHUD.setMessage("切换中...");
			zProgressHUD.show();
			rankInfo();
			break;

		case R.id.btn_ranking_login:// 登录
			myIntent(this, LogInActivity.class);
			break;

		case R.id.layout_myRanking_share:// 分享
			// The share popup opens only when a network is available; otherwise a short toast is
			// shown.
			if (Utils.is_Network_Available(this)) {
				new SharePopupWindows(this, v);
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the stored uid (empty if none), friends and rankType. The callbacks update the header
	 * views directly and leave the list swap to handler.
	 */
	private void rankInfo() {
		manager.rankInfo(util.getString("user_uid", ""), friends,
				rankType, new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String json) {
						Gson gson = new Gson();
						RankingBase rankingBase = gson.fromJson(json,
								new TypeToken<RankingBase>() {
								}.getType());
						// The board is shown only when both isSuccess and hasData equal "1"; any
						// other pair clears the header texts and shows the empty-result
						// placeholder image.
						if (rankingBase.getIsSuccess().equals("1")
								&& rankingBase.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							txt_myRanking_number.setText("NO."
									+ rankingBase.getMyRanking());
							// In friends scope the count is shown, so a count of 12 becomes
							// "12名好友"; otherwise a fixed region label is shown.
							if (isFriends) {
								txt_myRanking_number2.setText(rankingBase
										.getFriendsCount() + "名好友");
							} else {
								txt_myRanking_number2
										.setText("分区：CN");
							}

							if (rankType.equals("0")) {
								txt_myRanking_note.setText("影响力");
							} else {
								txt_myRanking_note.setText("红利");
							}

							txt_myRanking_influence.setText(rankingBase
									.getMyWscore());
							// The new list is stored here but reaches the adapter only when
							// message 1 is handled.
							rankInfos = rankingBase.getRanking();
							handler.sendEmptyMessage(1);
						} else {
							txt_myRanking_influence.setText("");
							txt_myRanking_number.setText("");
							txt_myRanking_number2.setText("");
							txt_myRanking_note.setText("");
							zProgressHUD.dismiss();
							rankInfos = new ArrayList<RankInfo>();
							img_kongbai.setVisibility(View.VISIBLE);
							img_kongbai
									.setBackgroundResource(R.drawable.nothingpic1);
							txt_myRanking_note.setText("");
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On network or HTTP failure the list is emptied and a different
						// placeholder picture is shown. Header texts other than the note keep
						// their previous values.
						zProgressHUD.dismiss();
						rankInfos = new ArrayList<RankInfo>();
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.wifipic);
						txt_myRanking_note.setText("");
						handler.sendEmptyMessage(1);
					}
				});
	}

	private Handler handler = new Handler() {
		// Only message 1 is handled. It pushes both the current list and the current rankType,
		// because the adapter keeps its own references to them.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				zProgressHUD.dismiss();
				adapter.setRankInfos(rankInfos);
				adapter.setRankType(rankType);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen with the same zoom transition as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return false;
	}

}
