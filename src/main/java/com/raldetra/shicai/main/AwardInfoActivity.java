/*
 * Shows one activity's details: the list of people who joined, a result the adapter uses, and the
 * user's own lucky number. onCreate triggers a chain of two requests: srowdFundingResault fetches
 * the result by the activity id from the intent, and only if that succeeds getJoinPeoples fetches
 * the first page of people. That response posts message 1 to the handler, which pushes UserInfo,
 * myCode and srowdFundingResault into the adapter and updates the lucky-number row.
 * Pull-to-refresh and load-more reuse getJoinPeoples, with count as the paging offset.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.AwardInfoAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.AwardInfoBase;
import com.raldetra.shicai.mode.JoinPeoples;
import com.raldetra.shicai.mode.SrowdFundingResaults;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.CalculatePopupWindows;
import com.raldetra.shicai.view.popupwindows.ShowSharePopupWindows;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class AwardInfoActivity extends BaseActivity implements XListView.IXListViewListener{
	private ZProgressHUD zProgressHUD;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private SrowdFundings srowdFundings;
	private boolean isMy;
	private AwardInfoAdapter adapter;
	private XListView xlst_award_info;
	private ArrayList<UserInfos> UserInfo = new ArrayList<UserInfos>();
	private String count = "0";
	private String myCode;
	private TextView txt_joinActivity_luckNumber;
	private LinearLayout layout_joinActivity_two;
	private SrowdFundingResaults srowdFundingResault = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_award_info);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		initData();
		initView();
	}
	private void initData() {
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		Intent intent = getIntent();
		// The intent must carry a "srowdFundings" extra, because its id is read on the next line
		// and again for every later request.
		srowdFundings = (SrowdFundings) intent.getSerializableExtra("srowdFundings");
		isMy = intent.getBooleanExtra("isMy", false);
		// The request starts before initView has built the views; results only reach the UI later,
		// through the handler.
		srowdFundingResault(srowdFundings.getcId());
	}
	private void initView() {
		zProgressHUD.show();
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("活动详情");
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		ImageView img_title_right = (ImageView) findViewById(R.id.img_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		img_title_right.setBackgroundResource(R.drawable.btn_share_selected);
		layout_joinActivity_two = (LinearLayout) findViewById(R.id.layout_joinActivity_two);
		txt_joinActivity_luckNumber = (TextView) findViewById(R.id.txt_joinActivity_luckNumber);
		xlst_award_info = (XListView) findViewById(R.id.xlst_award_info);
		// The adapter is created with whatever myCode and result hold at this point. The handler
		// sets the current values again each time data arrives.
		adapter = new AwardInfoAdapter(this, UserInfo, srowdFundings, isMy, myCode, srowdFundingResault);
		xlst_award_info.setPullLoadEnable(true);
		xlst_award_info.setXListViewListener(this);
		
		adapter.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup gets srowdFundingResault, which stays null until the result request
				// has succeeded.
				new CalculatePopupWindows(AwardInfoActivity.this, v, srowdFundingResault);
			}
		});
		layout_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			}
		});
		layout_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new ShowSharePopupWindows(AwardInfoActivity.this, v, srowdFundings.getcId());
			}
		});
	}
	private void onLoad() {
		xlst_award_info.stopRefresh();
		xlst_award_info.stopLoadMore();
		// The refresh time shows only hours and minutes, e.g. "14:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		xlst_award_info.setRefreshTime(dateFormat.format(new Date())+"");
	}
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Offset "0" asks for the first page, and onSuccess uses it to tell a refresh from a later
		// page.
		count = "0";
		getJoinPeoples();
	}
	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// The offset is the number of rows already held, so with 20 people loaded the next request
		// asks from "20".
		count = UserInfo.size()+"";
		getJoinPeoples();
	}
	
	private  void getJoinPeoples() {
		manager.getJoinPeoples(count, srowdFundings.getcId(), util.getString("user_uid", ""), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				JoinPeoples joinPeoples = gson.fromJson(arg2, new TypeToken<JoinPeoples>() {
				}.getType());
				// Both flags must be "1". Otherwise the list is left as it is, and only the
				// spinner and the pull states are stopped.
				if (joinPeoples.getIsSuccess().equals("1") && joinPeoples.getHasData().equals("1")) {
					if (count.equals("0")) {
						// A first page replaces the whole list. myCode is taken only from a first
						// page, so later pages keep the earlier value.
						UserInfo = joinPeoples.getUserInfo();
						myCode =joinPeoples.getMyCode();
					}else {
						UserInfo.addAll(joinPeoples.getUserInfo());
					}
					handler.sendEmptyMessage(1);
				}else {
					zProgressHUD.dismiss();
					onLoad();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				onLoad();
				zProgressHUD.dismiss();
				showShortToast("网络不给力");
			}
		});
	}
	
	
	
	
//	Handler
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				zProgressHUD.dismiss();
				// The list reference is set again because a refresh replaces UserInfo with a new
				// list object.
				adapter.setUserInfo(UserInfo);
				adapter.setMyCode(myCode);
				adapter.setSrowdFundingResault(srowdFundingResault);
				// The lucky-number row is shown only when the user is logged in and the server
				// returned a non-empty myCode.
				if (util.getBoolean("islogin", false)) {
					if (!TextUtils.isEmpty(myCode)) {
						layout_joinActivity_two.setVisibility(View.VISIBLE);
						txt_joinActivity_luckNumber.setText("我的幸运数字："+myCode);
					}else {
						layout_joinActivity_two.setVisibility(View.GONE);
					}
				}else {
					layout_joinActivity_two.setVisibility(View.GONE);
				}
				// The list gets the adapter with the first page; later pages only notify it, so the
				// list stays where it was scrolled.
				if (xlst_award_info.getAdapter() == null) {
					xlst_award_info.setAdapter(adapter);
				}
				onLoad();
				break;
				
			default:
				break;
			}
		}
		
	};
	
	private void srowdFundingResault(String cId) {
		manager.srowdFundingResault(cId, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				AwardInfoBase base = gson.fromJson(arg2, new TypeToken<AwardInfoBase>() {
				}.getType());
				// Any flag other than "1" ends the chain here, so no people are requested.
				if (base.getIsSuccess().equals("1")) {
					srowdFundingResault = base.getSrowdFundingResault();
					getJoinPeoples();
				}else {
					zProgressHUD.dismiss();
					showShortToast("网络不给力");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				zProgressHUD.dismiss();
				showShortToast("网络不给力");
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // Back always closes the screen with the zoom-out animation instead of the default
		 // transition.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 finish();
			 overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			 return false;
		 } else {
			 return super.onKeyDown(keyCode, event);
		 }		
	}

}
