/*
 * Shows a pull-to-refresh list of award entries fetched page by page from the server, filtered by
 * draw state and by home or friends feed. User choices in two drop-down popups set the state,
 * orderNum and friends fields, then reset the offset in count and call getSrowdFunding. The HTTP
 * reply replaces or extends srowdFundings and posts message 1 to handler, which hands the list to
 * the adapter and decides whether the one-second timer runs. While the timer runs, it posts
 * message 2 each second so the rows are redrawn; lifecycle callbacks cancel it.
 */
package com.raldetra.shicai.view.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.PublishAwardXListViewAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.AwardInfoActivity;
import com.raldetra.shicai.main.JoinPeoplesActivity;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * Acts as its own listener for pull-to-refresh, load-more, header taps and row taps, so every user
 * action lands in one of the methods below.
 */
public class PublishAwardFrament extends Fragment implements XListView.IXListViewListener, View.OnClickListener,
		AdapterView.OnItemClickListener {

	/** 排序方式 */
	private String orderby = "desc", count = "0";
	/** 排序字段 */
	private String orderString = "datetime";
	/**
	 * 状态 1 为即将开奖，2 为已开奖，1,2 为全部
	 */
	private String state = "1,2";

	/**
	 * Header arrows and the empty-list placeholder; the arrows flip to up while a popup is open
	 * and back to down when it closes.
	 */
	private ImageView img_award_now, img_award_old,img_kongbai;
	private TextView txt_award_now, txt_award_old;
	private XListView xlst_publish_award;
	private View view_award_now, view_award_old;
	private PublishAwardXListViewAdapter adapter;
	/**
	 * Holds the rows the adapter shows. On a first page the field is pointed at a new list, which
	 * is why handler passes it to the adapter again instead of relying on the reference given at
	 * construction.
	 */
	private ArrayList<SrowdFundings> srowdFundings = new ArrayList<SrowdFundings>();
	private InfoManager manager;
	private SharedPreferencesUtil util;
	/**
	 * Loading indicator shown by popup choices and dismissed when a reply or failure arrives.
	 */
	private ZProgressHUD zProgressHUD;
	/** 0则为首页，1为朋友圈 */
	private String friends = "0";
	/** 0 全部开奖，1 即将开奖 2已经开奖 */
	private int orderNum = 0;
	private LinearLayout layout_txtTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_publish_award, null);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(getActivity());
		zProgressHUD = new ZProgressHUD(getActivity());
		zProgressHUD.setMessage("加载中...");
		initView(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back reloads the first page, so a page loaded before is not appended again.
		count = "0";
		getSrowdFunding();
	}

	private void initView(View view) {
		img_kongbai = (ImageView) view.findViewById(R.id.img_kongbai);
		txt_award_now = (TextView) view.findViewById(R.id.txt_award_now);
		txt_award_old = (TextView) view.findViewById(R.id.txt_award_old);
		img_award_now = (ImageView) view.findViewById(R.id.img_award_now);
		img_award_old = (ImageView) view.findViewById(R.id.img_award_old);
		view_award_now = view.findViewById(R.id.view_award_now);
		view_award_old = view.findViewById(R.id.view_award_old);
		xlst_publish_award = (XListView) view
				.findViewById(R.id.xlst_publish_award);
        layout_txtTitle = (LinearLayout) view.findViewById(R.id.layout_txtTitle);
		adapter = new PublishAwardXListViewAdapter(getActivity(),
				srowdFundings);
		xlst_publish_award.setAdapter(adapter);
		xlst_publish_award.setPullLoadEnable(true);
		xlst_publish_award.setXListViewListener(this);
		xlst_publish_award.setOnItemClickListener(this);
		view_award_now.setOnClickListener(this);
		view_award_old.setOnClickListener(this);
		txt_award_now.setOnClickListener(this);
		txt_award_old.setOnClickListener(this);
		layout_txtTitle.setOnClickListener(this);
		if (orderNum == 0) {
			txt_award_now.setText("全部开奖");
		} else if (orderNum == 1) {
			txt_award_now.setText("即将开奖");
		} else if (orderNum == 2) {
			txt_award_now.setText("已开奖");
		}
		if (friends.equals("0")) {
			txt_award_old.setText("开奖首页");
		} else {
			txt_award_old.setText("开奖·朋友圈");
		}
	}

	/** 1：刷新列表数据，2：倒计时刷新 */
	private Handler handler = new Handler() {
		// Runs on the thread that created the fragment, so timer ticks and HTTP callbacks reach
		// the views through here. Both header labels are rewritten on every message so they match
		// orderNum and friends after any choice.
		public void handleMessage(Message msg) {
			if (orderNum == 0) {
				txt_award_now.setText("全部开奖");
			} else if (orderNum == 1) {
				txt_award_now.setText("即将开奖");
			} else if (orderNum == 2) {
				txt_award_now.setText("已开奖");
			}
			if (friends.equals("0")) {
				txt_award_old.setText("开奖首页");
			} else {
				txt_award_old.setText("开奖·朋友圈");
			}
			// Message 1 means a load ended and the list must be rebound; message 2 is a timer tick
			// that only redraws existing rows.
			switch (msg.what) {
			case 1:
				onLoad();
				adapter.setSrowdFundings(srowdFundings);
				adapter.notifyDataSetChanged();
				zProgressHUD.dismiss();
				// Only the first row's state decides: if it is "1" the timer is (re)started,
				// otherwise, or when the list is empty, any running timer is cancelled and both
				// references are cleared.
				if (srowdFundings.size() > 0) {
					if (srowdFundings.get(0).getState().equals("1")) {
						setTime();
					} else {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						if (timerTask != null) {
							timerTask = null;
						}
					}
				} else {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (timerTask != null) {
						timerTask = null;
					}
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Timer and its task are cancelled and nulled together so at most one one-second ticker
	 * exists.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Cancels any earlier timer before creating a new one, so repeated loads do not stack tickers.
	 * The task fires immediately (delay 0) and then every 1000 ms, each time posting message 2.
	 */
	private void setTime() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Ends both the refresh and the load-more spinners, whichever is active, and stamps the
	 * refresh label with the current time, e.g. "14:05".
	 */
	private void onLoad() {
		xlst_publish_award.stopRefresh();
		xlst_publish_award.stopLoadMore();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		xlst_publish_award.setRefreshTime(sdf.format(new Date()) + "");
	}

	@Override
	public void onRefresh() {
		// Pull-down always restarts from offset "0", which makes the reply replace the list.
		count = "0";
		getSrowdFunding();

	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already held, e.g. 10 rows give "10", so the next page
		// starts after them and is appended.
		count = srowdFundings.size() + "";
		getSrowdFunding();
	}

	@Override
	public void onClick(View v) {
		// A tap opens the matching popup if none is open; a tap while one is open only dismisses
		// it, whose dismiss listener then resets arrows and clears popupWindows.
		switch (v.getId()) {
		case R.id.view_award_now:
			if (popupWindows == null) {
				popupWindows = new MainMunuPopupWindows(v, false);
				popupWindows.show();
				img_award_now.setBackgroundResource(R.drawable.button_up_arrow);
			} else {
				popupWindows.dismiss();
				popupWindows = null;
			}

			break;
		case R.id.view_award_old:
			if (popupWindows == null) {
				popupWindows = new MainMunuPopupWindows(v, true);
				popupWindows.show();
				img_award_old.setBackgroundResource(R.drawable.button_up_arrow);
			} else {
				popupWindows.dismiss();
				popupWindows = null;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Unlike the other two filters, this one also stops the timer at once, since rows in state "2"
	 * need no per-second redraw.
	 */
	private void awardOld() {
		state = "2";
		count = "0";
		getSrowdFunding();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

	/**
	 * Reloads from the first page with only state "1" rows; the timer is then started by handler
	 * if the first row is in that state.
	 */
	private void awardNow() {
		state = "1";
		count = "0";
		getSrowdFunding();
	}

	/**
	 * "1,2" asks for both states, matching the "all" choice.
	 */
	private void awardAll() {
		state = "1,2";
		count = "0";
		getSrowdFunding();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted by one, so position 1 maps to the first row. Rows in state "2"
		// open the result screen; every other state opens the participants screen.
		if (srowdFundings.get(position - 1).getState().equals("2")) {
			Intent intent = new Intent(getActivity(), AwardInfoActivity.class);
			intent.putExtra("srowdFundings", srowdFundings.get(position - 1));
			intent.putExtra("isMy", true);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoomout,
					R.anim.zoomin);
		} else {
			Intent intent = new Intent(getActivity(), JoinPeoplesActivity.class);
			intent.putExtra("srowdFundings", srowdFundings.get(position - 1));
			intent.putExtra("isMy", true);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoomout,
					R.anim.zoomin);
		}
	}

	private void getSrowdFunding() {
		// The offset is captured now because count can change before the reply arrives; the
		// callbacks decide between replace and append from this copy.
		final String offset = count;
		manager.getSrowdFunding(util.getString("user_uid", ""), count, "",
				orderby, orderString, state, friends,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Gson gson = new Gson();
						// Parses the whole reply into CrowdfundingInfo; the list is taken from it
						// only when both flags equal "1".
						CrowdfundingInfo srowdFundingInfo = gson.fromJson(arg2,
								new TypeToken<CrowdfundingInfo>() {
								}.getType());
						if (srowdFundingInfo.getIsSuccess().equals("1")
								&& srowdFundingInfo.getHasData().equals("1")) {
							img_kongbai.setVisibility(View.GONE);
							// An offset of "0" means a first page, so the reply replaces the list.
							// Any other offset means a later page, so the reply is appended.
							if (offset.equals("0")) {
							    srowdFundings=srowdFundingInfo
										.getSrowdFunding();
							} else {
							    srowdFundings.addAll(srowdFundingInfo
										.getSrowdFunding());
							}
							// Message 1 is posted after the list is updated so handler rebinds the
							// adapter with the new rows.
							handler.sendEmptyMessage(1);
						} else {
							// An empty reply clears the list and shows the placeholder only on a
							// first page. An empty later page keeps the rows already shown. In
							// both cases count is reset to "0" and the load ends.
							if (offset.equals("0")) {
								srowdFundings = new ArrayList<SrowdFundings>();

								img_kongbai.setVisibility(View.VISIBLE);
								img_kongbai
										.setBackgroundResource(R.drawable.nothingpic);
								handler.sendEmptyMessage(1);
							}
							count = "0";
							zProgressHUD.dismiss();
							onLoad();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {
						// On a failed first page the list is emptied and the network placeholder
						// image is shown. A failed later page keeps the rows already shown.
						onLoad();
						// The list is emptied and the placeholder shown only on a failed first
						// page.
						if (offset.equals("0")) {
							srowdFundings = new ArrayList<SrowdFundings>();
							img_kongbai.setVisibility(View.VISIBLE);
							img_kongbai.setBackgroundResource(R.drawable.wifipic);
						}
						// Posted in both cases so the adapter and timer state match the list as it
						// now stands.
						handler.sendEmptyMessage(1);
						zProgressHUD.dismiss();
					}
				});
	}

	/** 弹出框 */
	private MainMunuPopupWindows popupWindows;

	/**
	 * One popup class serves both menus: isWho true builds the two-entry home/friends menu, false
	 * builds the three-entry state filter.
	 */
	public class MainMunuPopupWindows extends PopupWindow {

		private View parent;

		public MainMunuPopupWindows(View parent, final Boolean isWho) {
			this.parent = parent;
			View view = View.inflate(getActivity(),
					R.layout.main_popupwindows, null);
			// A background drawable is set so that, with setOutsideTouchable, touches outside the
			// window dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setContentView(view);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setOutsideTouchable(true);
			RelativeLayout mian_menu = (RelativeLayout) view
					.findViewById(R.id.mian_menu);
			RelativeLayout layout_main = (RelativeLayout) view
					.findViewById(R.id.layout_item_popupwindows_mian);
			RelativeLayout layout_friend = (RelativeLayout) view
					.findViewById(R.id.layout_item_popupwindows_friend);
			RelativeLayout layout_all = (RelativeLayout) view
					.findViewById(R.id.layout_item_popupwindows_all);
			TextView textMain = (TextView) view
					.findViewById(R.id.item_popupwindows_mian);
			TextView textFriend = (TextView) view
					.findViewById(R.id.item_popupwindows_friend);
			TextView textAll = (TextView) view
					.findViewById(R.id.item_popupwindows_all);
			// Clearing popupWindows here keeps onClick's open/close toggle correct however the
			// popup closes.
			setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					img_award_now
							.setBackgroundResource(R.drawable.button_down_arrow);
					img_award_old
							.setBackgroundResource(R.drawable.button_down_arrow);
					popupWindows = null;
				}
			});
			// The selected entry gets the pressed colour and the others the selected drawable; for
			// friends "0" the home entry is coloured.
			if (isWho) {
				textMain.setText("开奖首页");
				textFriend.setText("开奖·朋友圈");
				layout_all.setVisibility(View.GONE);
				if (friends.equals("0")) {
					layout_friend
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_main.setBackgroundColor(getResources().getColor(
							R.color.mian_popu_pressed));
				} else {
					layout_main
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_friend.setBackgroundColor(getResources().getColor(
							R.color.mian_popu_pressed));
				}

			} else {
				// The third entry is shown only in the state filter. orderNum 0, 1 and 2 colour
				// the first, second and third entries respectively.
				layout_all.setVisibility(View.VISIBLE);
				textMain.setText("全部开奖");
				textFriend.setText("即将开奖");
				textAll.setText("已开奖");
				if (orderNum == 0) {
					layout_all
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_friend
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_main.setBackgroundColor(getResources().getColor(
							R.color.mian_popu_pressed));
				} else if (orderNum == 1) {
					layout_friend.setBackgroundColor(getResources().getColor(
							R.color.mian_popu_pressed));
					layout_main
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_all
							.setBackgroundResource(R.drawable.main_popu_selected);
				} else if (orderNum == 2) {
					layout_all.setBackgroundColor(getResources().getColor(
							R.color.mian_popu_pressed));
					layout_friend
							.setBackgroundResource(R.drawable.main_popu_selected);
					layout_main
							.setBackgroundResource(R.drawable.main_popu_selected);
				}
			}
			// The full-screen backdrop closes the popup when tapped.
			mian_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			layout_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In the page menu this selects the home feed and reloads via onRefresh; in
					// the filter menu it selects all states.
					if (isWho)
					{
						friends="0";
						zProgressHUD.show();
						onRefresh();
						dismiss();
					}

					else
					{
						zProgressHUD.show();
						orderNum = 0;
						awardAll();
						dismiss();
					}
				}
			});
			layout_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isWho) {
						// The friends feed needs a stored login flag; without it the login screen
						// opens and friends stays unchanged.
						if (util.getBoolean("islogin", false)) {
							friends = "1";
							zProgressHUD.show();
							onRefresh();
							dismiss();
						} else {
							Intent intent = new Intent(getActivity(),
									LogInActivity.class);
							startActivity(intent);
							getActivity().overridePendingTransition(
									R.anim.zoomout, R.anim.zoomin);
							dismiss();
						}
					}
					else
					{
						zProgressHUD.show();
						orderNum = 1;
						awardNow();
						dismiss();
					}
				}
			});
			layout_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only reachable in the filter menu, since this entry is hidden in the page
					// menu.
					zProgressHUD.show();
					orderNum = 2;
					awardOld();
					dismiss();

				}
			});
		}

		/**
		 * Anchors the popup below the header view that was tapped.
		 */
		public void show() {
			showAsDropDown(parent);
		}
		
	}

	/**
	 * Stopping the ticker when the fragment is no longer visible prevents further redraw messages;
	 * onResume reloads and handler restarts it if needed.
	 */
	public void onStop() {
		super.onStop();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}
}
