/*
 * A paged list of player shows with pull-to-refresh and load-more. onRefresh sets count to 0 and
 * onLoadMore sets it to the number of rows held; both call initData, which sends count as the
 * start offset. The first page replaces playerShows and later pages are appended, then message 1
 * pushes the list to the adapter and stops the list's loaders. onResume reloads the first page
 * each time the fragment comes back. The title button opens the publish screen when the islogin
 * flag is set and the login screen otherwise.
 */
package com.raldetra.shicai.view.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.PlayerShowAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.PublishShowActivity;
import com.raldetra.shicai.mode.PlayShowBase;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class PlayerShowFrament extends Fragment implements View.OnClickListener,XListView.IXListViewListener{
	private XListView xlst_player_show;
	private ProgressDialog dialog;
	private SharedPreferencesUtil util;
	private InfoManager manager;
	private PlayerShowAdapter adapter;
	// 无数据或网络错误时显示的占位图
	private ImageView img_kongbai;
	// 分页起始位置
	private int count = 0;
	private ArrayList<PlayerShows> playerShows = new ArrayList<PlayerShows>();
	/**
	 * Message 1 is sent only after a page with data arrives; empty and failed responses update the
	 * view directly in the callbacks.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 刷新列表
				adapter.setPlayerShows(playerShows);
				adapter.notifyDataSetChanged();
				onLoad();
				if (dialog != null && dialog.isShowing()) {
					dialog.cancel();
				}
				break;

			default:
				break;
			}
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_playershow, null);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(getActivity());
		// The first page is requested here and again by onResume's refresh when the fragment first
		// shows.
		initData();
		initView(view);
		return view;
	}

	public void onResume() {
		super.onResume();
		util.setBoolean("isMyShow", false);
		onRefresh();
	}

	private void initData() {
		// Captures the offset of this request, since count may be changed by another refresh or
		// load before the reply comes back.
		final int offset = count;
		manager.playerShow(count+"", util.getString("user_uid", ""),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1,
							String responseString) {
						Gson gson = new Gson();
						PlayShowBase base = gson
								.fromJson(responseString,
										new TypeToken<PlayShowBase>() {
										}.getType());
						// Both flags must be "1" for the rows to be used. For example, with 10
						// rows shown, a page from offset 10 that returns 10 more leaves 20.
						if (base.getIsSuccess().equals("1") && base.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							if(offset == 0){
								playerShows = base.getPlayerShow();
							}else {
								playerShows.addAll(base.getPlayerShow());
							}
							handler.sendEmptyMessage(1);
						} else {
							// With no data, the loaders stop. A first page clears the list and
							// shows the empty-state picture, while a later page keeps what is
							// already shown.
							onLoad();
							if(offset == 0){
								playerShows = new ArrayList<PlayerShows>();
								adapter.setPlayerShows(playerShows);
								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai
										.setBackgroundResource(R.drawable.faqishowpic);
							}
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							String arg2, Throwable arg3) {
						onLoad();
						// A failed first page clears the list and shows the network placeholder. A
						// failed later page keeps the rows already shown.
						if(offset == 0){
							playerShows = new ArrayList<PlayerShows>();
							adapter.setPlayerShows(playerShows);
							img_kongbai.setVisibility(View.VISIBLE);
							img_kongbai.setBackgroundResource(R.drawable.wifipic);
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
					}
				});
	}

	private void initView(View view) {
		img_kongbai = (ImageView) view.findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_right = (RelativeLayout) view
				.findViewById(R.id.layout_title_right);
		layout_title_right.setOnClickListener(this);
		xlst_player_show = (XListView)view.findViewById(R.id.xlst_player_show);
		adapter = new PlayerShowAdapter(getActivity(),playerShows);
		xlst_player_show.setAdapter(adapter);
		xlst_player_show.setPullLoadEnable(true);
		xlst_player_show.setXListViewListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_right:
			// Both screens open with the same zoom transition; only the target depends on the
			// stored login flag.
			if (util.getBoolean("islogin", false)) {
				Intent intent = new Intent(getActivity(),
						PublishShowActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			} else {
				Intent intent = new Intent(getActivity(),
						LogInActivity.class);
				startActivity(intent);
				getActivity()
						.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 加载完成刷新界面
	 */
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// Stops both the header and footer spinners and stamps the refresh time as hours and
		// minutes, e.g. "14:05".
		xlst_player_show.stopRefresh();
		xlst_player_show.stopLoadMore();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		xlst_player_show.setRefreshTime(format.format(new Date()) + "");
	}

	@Override
	public void onRefresh() {
		count = 0;
		initData();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows held; e.g. 20 rows send offset "20".
		count = playerShows.size();
		initData();
	}

}
