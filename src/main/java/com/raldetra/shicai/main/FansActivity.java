/*
 * Shows the signed-in user's fans in a pull-to-refresh XListView, loading pages from the server
 * through InfoManager.fansUsers. The count field is the offset sent with each request: "0" on
 * resume and on pull-down refresh replaces the list, while load-more sends the current list size
 * and appends to it. The HTTP callback updates users and then posts message 1 to the handler,
 * which gives the list to the adapter, stops both spinners and redraws. A placeholder image
 * replaces the list when the first page is empty or the request fails.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.FansAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.FansBase;
import com.raldetra.shicai.mode.Users;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class FansActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	private XListView xlst_fans;
	private FansAdapter adapter;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	/**
	 * Offset as a string; "0" marks a first-page request, and the callback reads it to choose
	 * between replacing and appending.
	 */
	private String count = "0";//刷新列表
	/**
	 * The callback may swap in a new list object, so the adapter is handed this field again on
	 * every redraw; it is not enough to rely on the instance passed in initView.
	 */
	private ArrayList<Users> users = new ArrayList<Users>();
	private ImageView img_kongbai;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 1 is the only redraw path for list changes; it also ends the refresh or
			// load-more animation.
			case 1:
				adapter.setUsers(users);
				onLoad();
				adapter.notifyDataSetChanged();
				break;
			default:

				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		hideTitle();
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.activity_fans);
		initView();

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every return to this screen restarts from the first page, dropping pages loaded by
		// earlier load-more calls.
		count = "0";
		initData();
	}

	private void initData() {
		fansUsers();
	}

	private void initView() {
		/************* title ***************/
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt = (TextView) findViewById(R.id.txt_title);
		txt.setText("粉丝");
		layout_title_back.setOnClickListener(this);
		/************* title ***************/
		
		xlst_fans = (XListView) findViewById(R.id.xlst_fans);
		adapter = new FansAdapter(this,users);
		xlst_fans.setAdapter(adapter);
		ImageLoader imageLoader =ImageLoader.getInstance();
		// Both flags true pause image loading while the list is dragged and while it flings, and
		// resume it when scrolling stops.
		xlst_fans.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		xlst_fans.setPullLoadEnable(true);// 上拉加载
		xlst_fans.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;

		default:
			break;
		}

	}
	
	private void onLoad() {
		xlst_fans.stopRefresh();
		xlst_fans.stopLoadMore();
		// The "last refreshed" label shows only hour and minute, e.g. "14:05".
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		xlst_fans.setRefreshTime(format.format(new Date())+"");
		
	}

	@Override
	public void onRefresh() {
		count = "0";
		fansUsers();
		
	}

	@Override
	public void onLoadMore() {
		// With 20 fans loaded the offset becomes "20", so the server is asked for entries after
		// the first 20.
		count = users.size()+"";
		fansUsers();
	}
	
	private void fansUsers(){
		manager.fansUsers(util.getString("user_uid", ""), count, new TextHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				FansBase fansBase = gson.fromJson(responseString,
						new TypeToken<FansBase>() {
				}.getType());
				// Both flags must be "1"; any other value takes the no-data branch.
				if(fansBase.getIsSuccess().equals("1") && fansBase.getHasData().equals("1")){
					img_kongbai.setVisibility(View.GONE);
					if(count.equals("0")){
						users = fansBase.getUsers();
					}else{
						users.addAll(fansBase.getUsers());
					}
					handler.sendEmptyMessage(1);
				}else{
					// An empty first page clears the list and shows the no-fans image; an empty
					// later page only stops the load-more spinner and keeps what is shown.
					if(count.equals("0")){
						users = new ArrayList<Users>();
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.fensipic);
						handler.sendEmptyMessage(1);
					}else{
						onLoad();
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed first page clears the list and shows the network image; a failed later
				// page keeps the list, and message 1 is still sent so the spinners stop.
				if(count.equals("0")){
					users = new ArrayList<Users>();
					img_kongbai.setVisibility(View.VISIBLE);
					img_kongbai.setBackgroundResource(R.drawable.wifipic);
				}
				handler.sendEmptyMessage(1);
			}});
	}

	/**
	 * Back closes the screen with the zoom animation used by the title back button, then returns
	 * false.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return false; 
	 
	}

}
