/*
 * Shows the signed-in user's own shows in a pull-to-refresh XListView that pages by offset.
 * initData asks InfoManager.myPlayerShow for entries starting at count, using the user_uid
 * preference. Its callback replaces playerShows for the first page or appends to it for later
 * pages, then posts message 1. The handler then gives the list to the adapter, hides the progress
 * HUD and stops the list's refresh indicators. An empty first page or a network failure shows a
 * placeholder image instead, and tapping an entry opens ShowActivity with that entry.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.PlayerShowAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.PlayShowBase;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.xlistview.XListView.IXListViewListener;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 我的秀场
 */
public class MyShowActivity extends BaseActivity implements OnClickListener,
		IXListViewListener, OnItemClickListener {
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private ImageView img_kongbai;
	private XListView xlst_my_show;
	/**
	 * Offset sent as the first argument to myPlayerShow: 0 reloads from the start, otherwise it is
	 * the number of entries already held, and the reply is appended.
	 */
	private int count = 0;
	private PlayerShowAdapter adapter;
	/**
	 * Replaced by a new list on each first-page load, so the adapter must be handed the current
	 * reference again through handler message 1 rather than keeping the one given in initView.
	 */
	private ArrayList<PlayerShows> playerShows = new ArrayList<PlayerShows>();
	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_myshow);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(MyShowActivity.this);
		// initData runs before initView, but its callbacks use img_kongbai and zProgressHUD, so
		// they depend on the reply being handled after initView has assigned them.
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the "isMyShow" flag on every return to this screen, then reloads from the first page.
		util.setBoolean("isMyShow", true);
		count = 0;
		initData();
	}

	private void initData() {
		manager.myPlayerShow("" + count,

		util.getString("user_uid", ""), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				PlayShowBase playerShowBase = gson.fromJson(responseString,
						new TypeToken<PlayShowBase>() {
						}.getType());
				// Only a reply with both isSuccess and hasData equal to "1" counts as data.
				// Anything else ends the loading indicators, and on the first page it also clears
				// the list and shows the empty-show picture. On a later page with no more data the
				// list is left as it is.
				if (playerShowBase.getIsSuccess().equals("1")
						&& playerShowBase.getHasData().equals("1")) {
					img_kongbai.setVisibility(View.GONE);
					if (count == 0) {
						playerShows = playerShowBase.getPlayerShow();

					} else {
						playerShows.addAll(playerShowBase.getPlayerShow());
					}
					handler.sendEmptyMessage(1);
				} else {
					onLoad();
					if (count == 0) {
						playerShows = new ArrayList<PlayerShows>();
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.showpic);
						handler.sendEmptyMessage(1);
						
					}
					zProgressHUD.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// A failed request shows the network picture whatever page was asked for, while
				// the entries already listed stay in place.
				onLoad();
				img_kongbai.setVisibility(View.VISIBLE);
				img_kongbai.setBackgroundResource(R.drawable.wifipic);
				zProgressHUD.dismiss();
			}

		});

	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		zProgressHUD = new ZProgressHUD(MyShowActivity.this);
		zProgressHUD.setMessage("加载中···");
		zProgressHUD.show();
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		layout_title_right.setVisibility(View.VISIBLE);
		txt_title.setText("我的秀");

		layout_title_back.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);

		xlst_my_show = (XListView) findViewById(R.id.xlst_my_show);
		adapter = new PlayerShowAdapter(MyShowActivity.this, playerShows);
		xlst_my_show.setAdapter(adapter);
		adapter.setClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		xlst_my_show.setPullLoadEnable(true);
		xlst_my_show.setXListViewListener(MyShowActivity.this);
		xlst_my_show.setOnItemClickListener(MyShowActivity.this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:// 返回
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;

		case R.id.layout_title_right:
			// The right title button opens the publish screen; onResume reloads from the first
			// page when this screen returns.
			myIntent(MyShowActivity.this, PublishShowActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * Ends both the pull-down refresh and the load-more states and stamps the list with the
	 * current time as HH:mm, e.g. 14:05.
	 */
	private void onLoad() {
		xlst_my_show.stopRefresh();
		xlst_my_show.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		xlst_my_show.setRefreshTime(formatter.format(new Date()));
	}

	@Override
	public void onRefresh() {
		count = 0;
		initData();

	}

	@Override
	public void onLoadMore() {
		// Uses the current size as the next offset: with 20 entries listed, the request asks from
		// 20 onward.
		count = playerShows.size();
		initData();
	}

	/**
	 * Message 1 is the only one handled. The success path and the empty first page both send it,
	 * so each of them ends the HUD and the refresh state here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setPlayerShows(playerShows);
				adapter.notifyDataSetChanged();

				zProgressHUD.dismiss();
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MyShowActivity.this, ShowActivity.class);
		// The list position is one ahead of the index in playerShows, so position 1 opens
		// playerShows.get(0). The entry goes out as the playerShows extra.
		intent.putExtra("playerShows", playerShows.get(position - 1));
		startActivity(intent);
		overridePendingTransition(R.anim.zoomout,
				R.anim.zoomin);

	}


@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back closes the screen with the zoom animation and reports the key as handled; every other
	// key gets the base class result.
	boolean isBack = false;
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin,
				R.anim.finish_zoomout);
		isBack = true;
		
	}else{
		isBack = super.onKeyDown(keyCode, event);
	}
	return isBack;



}
}
