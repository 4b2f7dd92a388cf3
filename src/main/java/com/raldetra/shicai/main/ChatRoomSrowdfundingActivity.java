/*
 * Lists the user's own activities, paged through mySponsor, so that one can be sent into a chat.
 * Tapping a row checks the shared ClientSocket first. If the socket is open, a confirm dialog
 * works out the price per share and the percentage one share represents, sends the activity
 * message with the user's stored identity, and closes the screen. Refresh and load-more set count
 * as the paging offset. Successful responses post message 1 to the handler, which gives the list
 * to the adapter.
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.ChatSrowdfundingViewAdapter;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class ChatRoomSrowdfundingActivity extends BaseActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener{
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private ChatSrowdfundingViewAdapter adapter;
	private ArrayList<SrowdFundings> srowdFundings = new ArrayList<SrowdFundings>();
	private XListView xlst_chat_srowdfunding;
	private ZProgressHUD zProgressHUD;
	private String count = "0";
	private ImageView img_kongbai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		hideTitle();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_srowdfunding);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		initData();
		initView();
		
	}

	private void initData() {
		mySponsor();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("我的活动列表");
		img_kongbai = (ImageView) findViewById(R.id.img_kongbai);
		xlst_chat_srowdfunding = (XListView) findViewById(R.id.xlst_chat_srowdfunding);
		adapter = new ChatSrowdfundingViewAdapter(this, srowdFundings);
		// The adapter is attached empty. Rows appear once the handler passes it the loaded list.
		xlst_chat_srowdfunding.setAdapter(adapter);
		xlst_chat_srowdfunding.setPullLoadEnable(true);
		xlst_chat_srowdfunding.setXListViewListener(this);
		xlst_chat_srowdfunding.setOnItemClickListener(this);
		layout_title_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Sending requires an open socket. Otherwise a toast is picked by is_Network_Available:
		// "网络中断" when offline, else the connection is the trouble.
		if (ClientSocket.getmSocket() == null
				|| ClientSocket.getmSocket().isClosed()) {
			if (!Utils.is_Network_Available(this)) {
				showShortToast("网络中断");
			} else {
				showShortToast("连接中断，请退出重试");
			}
		} else {
			// Only the clicked list position is passed on; the dialog resolves it to an entry.
			showMyDialog(position);
		}
	}

	private void showMyDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定发送该活动吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The entry index is the list position minus one, so position 1 maps to the first
				// entry. upperLimit is the total number of shares and maxScore the total price,
				// and both must be integer strings.
				int u = Integer.parseInt(srowdFundings.get(position-1)
						.getUpperLimit());// 总份数
				int m = Integer.parseInt(srowdFundings.get(position-1)
						.getMaxScore());// 总价
				// The price per share is total divided by shares, e.g. 100 / 3 = 33.333…
				double part = (double)m/u;
				String str = part + "";
				String strr[]  = str.split("\\.", 2);
				// 超过两位小数时向上取整到两位
				if (strr.length > 1 && strr[1].length() > 2) {
					part = Math.ceil(part * 100) / 100;
				}
				// 百分比
				DecimalFormat df = new DecimalFormat("0.00");
				// One share as a percentage of the whole: u = 3 gives 33.333…, which rounds
				// half-up to three places as "33.333". u = 8 gives "12.5". u must not be zero,
				// because BigDecimal does not accept the infinite value 1.0 / 0 * 100.
				BigDecimal bdd = new BigDecimal(1.0 / u * 100);
				String maxScore = m+"";
				String parts = df.format(part) + "";
				String persent = bdd.setScale(3, BigDecimal.ROUND_HALF_UP)
						.doubleValue()+"";
				String title = srowdFundings.get(position-1).getTittle();
				String cId = srowdFundings.get(position - 1).getcId();
				// The sender's uid, nickname and head image come from preferences and default to
				// empty strings.
				ClientSocket.sendActivityMessage("srowdfunding", util.getString("user_uid", ""),
				util.getString("user_nickName", ""),util.getString("user_headImg", ""), cId,
				maxScore, parts, persent, title, DateUtil.getTime());
				// The screen closes as soon as the message has been handed to ClientSocket.
				finish();
				overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			}
		});
		builder.create().show();
	}

	private void onLoad() {
		xlst_chat_srowdfunding.stopRefresh();
		xlst_chat_srowdfunding.stopLoadMore();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		xlst_chat_srowdfunding.setRefreshTime(dateFormat.format(new Date())
				+ "");
	}

	@Override
	public void onRefresh() {
		count = "0";
		mySponsor();
	}

	@Override
	public void onLoadMore() {
		count = srowdFundings.size() + "";
		mySponsor();
	}

	// http请求我的发起
	private void mySponsor() {
		// The spinner is shown for every request, including pull-to-refresh and load-more.
		zProgressHUD.show();
		manager.mySrowdFunding(count, "asc",
				util.getString("user_uid", ""), "0",
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Gson gson = new Gson();
						CrowdfundingInfo info = gson.fromJson(arg2,
								new TypeToken<CrowdfundingInfo>() {
								}.getType());
						if (info.getIsSuccess().equals("1")
								&& info.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							if (count.equals("0")) {
								// A first page replaces the list; later pages are appended, with
								// count as the offset, e.g. "10" after ten rows.
								srowdFundings = info.getSrowdFunding();
							} else {
								srowdFundings.addAll(info.getSrowdFunding());
							}
							handler.sendEmptyMessage(1);
						} else {
							zProgressHUD.dismiss();
							// The empty-state picture appears only when a first page has no data.
							// An empty later page just stops loading.
							if (count.equals("0")) {
								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai
										.setBackgroundResource(R.drawable.nothingpic);
							}
							onLoad();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						zProgressHUD.dismiss();
						// Any failure shows the network picture, whichever page was being
						// requested.
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.wifipic);
						onLoad();
					}
				});
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onLoad();
				zProgressHUD.dismiss();
				// The list reference is set again because a first page replaces srowdFundings with
				// a new list object.
				adapter.setSrowdFundings(srowdFundings);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}

	};

}
