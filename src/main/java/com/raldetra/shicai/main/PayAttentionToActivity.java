/*
 * Lists the users the current user follows, paged, with pull-to-refresh and load-more. The field
 * count holds the offset sent to the server as a decimal string: "0" on resume and on refresh, the
 * number of rows already held on load-more. attentionUsers replaces the list for offset "0" and
 * appends for any other offset, then posts message 1 so the handler gives the list to the adapter
 * and stops the refresh and load indicators. An image covers the list on network failure or when
 * the first page has no data.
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

/**
 * * 所有关注
 *
 */
public class PayAttentionToActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * "0" means the first page; any other value means append after that many rows.
	 */
	private String count = "0";

	private ArrayList<Users> users = new ArrayList<Users>();

	private ImageView img_kongbai;
	private XListView xlst_payAttentionTo;

	private InfoManager manager;
	private SharedPreferencesUtil util;

	private FansAdapter adapter;

	/**
	 * Created on the main thread, so handleMessage runs there; it passes the current users object
	 * to the adapter because a first page or failure replaces it with a new list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setUsers(users);
				onLoad();
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.activity_pay_attention_to);

		initView();
	}

	@Override
	protected void onResume() {
		// Each return to the foreground reloads from the first page, so follows changed on other
		// screens appear.
		super.onResume();
		count = "0";
		initData();
	}

	private void initData() {
		attentionUsers();
	}

	private void initView() {
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("全部关注");
		layout_title_back.setOnClickListener(this);

		xlst_payAttentionTo = (XListView) findViewById(R.id.xlst_payAttentionTo);
		adapter = new FansAdapter(this, users);
		xlst_payAttentionTo.setAdapter(adapter);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Image loading pauses while the list is scrolled and while it is flung.
		xlst_payAttentionTo.setOnScrollListener(new PauseOnScrollListener(
				imageLoader, true, true));
		// Turns on the footer that triggers onLoadMore.
		xlst_payAttentionTo.setPullLoadEnable(true);
		xlst_payAttentionTo.setXListViewListener(this);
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
		xlst_payAttentionTo.stopRefresh();
		xlst_payAttentionTo.stopLoadMore();
		// Shows the refresh time as 24-hour hour and minute, e.g. "14:05".
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		xlst_payAttentionTo.setRefreshTime("" + dateFormat.format(new Date()));
	}

	@Override
	public void onRefresh() {
		count = "0";
		attentionUsers();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows held; with 20 rows the offset sent is "20".
		count = users.size() + "";
		attentionUsers();
	}

	private void attentionUsers() {
		// The answer is placed by the offset of its own request, even if a refresh has reset count.
		final String offset = count;
		manager.attentionUsers(util.getString("user_uid", ""), offset,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// A failure on any page drops all rows, not only the requested page, and
						// shows the network image.
						users = new ArrayList<Users>();
						handler.sendEmptyMessage(1);
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.wifipic);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						FansBase repsonseBasemodel = gson.fromJson(
								responseString, new TypeToken<FansBase>() {
								}.getType());
						if (repsonseBasemodel.getIsSuccess().equals("1")
								&& repsonseBasemodel.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							// The captured offset, not count, picks replace or append, so a late
							// reply still lands on the page it asked for.
							if (offset.equals("0")) {
								users = repsonseBasemodel.getUsers();
							} else {
								users.addAll(repsonseBasemodel.getUsers());
							}
							handler.sendEmptyMessage(1);
						} else {
							// An empty first page clears the list and shows the "no follows"
							// image; an empty later page only stops the indicators and keeps the
							// rows.
							if (offset.equals("0")) {
								users = new ArrayList<Users>();
								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai
										.setBackgroundResource(R.drawable.guanzhupic);
								handler.sendEmptyMessage(1);
							} else {
								onLoad();
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the zoom animation; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return false;
	}

}
