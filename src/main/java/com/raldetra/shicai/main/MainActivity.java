/*
 * Hosts the app's bottom-tab home screen: it swaps one fragment at a time into frame_pager and
 * recolors the tab bar to match. On creation it checks for updates, signs the user in for the day
 * and, when the network is up, fetches a platform list that a Handler passes to CreateNewWindow.
 * The player-show tab does not show a fragment; it opens a ClientSocket with this activity as
 * callback, and mHandler opens the chat room once a message for the stored user id arrives. Back
 * presses use a two-press window kept in a static flag and cleared by exitHandler.
 */
package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.infomanager.UpdateManager;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;
import com.raldetra.shicai.view.ui.CreateNewFrament;
import com.raldetra.shicai.view.ui.CrowdfundingFrament;
import com.raldetra.shicai.view.ui.PlayerShowFrament;
import com.raldetra.shicai.view.ui.PublishAwardFrament;
import com.raldetra.shicai.view.ui.UserHomeFrament;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.util.ArrayList;

import org.apache.http.Header;

/** 主界面 */
public class MainActivity extends BaseActivity implements
		ClientSocket.OnSocketRecieveCallBack {
	private LinearLayout my_home_layout, publish_award_layout,
			player_show_layout, me_layout;
	private ImageView img_home, img_publish_award, img_my_store, img_me;
	private TextView txt_home, txt_publish_award, txt_player_show, txt_me;

	private SharedPreferencesUtil util;
	private ArrayList<Fragment> fragments;
	/**
	 * Set in onCreate to the most recent instance; static, so it outlives a destroyed activity
	 * until the next one replaces it.
	 */
	public static MainActivity instance = null;

	private InfoManager manager;
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	
	private CreateNewWindow mMoreWindow;
	/**
	 * Gates the popup in handler: when false, a finished platform fetch only updates
	 * CreateNewWindow's data without showing anything.
	 */
	private boolean isButton=false;

	private ZProgressHUD zProgressHUD;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window feature requests once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		util = SharedPreferencesUtil.getInstance(MainActivity.this);
		manager = new InfoManager();
		
		instance = this;
		 
		// 检查软件更新
		UpdateManager manger = new UpdateManager(this);
		manger.CheckVersion();

		// The platform fetch is skipped entirely without a network; nothing in onCreate retries it
		// later.
		if (Utils.is_Network_Available(MainActivity.this) && platforms.size() == 0) {
			isButton=false;
			initData();
		}

		// Created before any tab is clickable, because the player-show tab shows it and mHandler
		// dismisses it.
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("进入聊天室...");
		createView();
		initView();
		checkIn();
	}

	// 每日签到
	private void checkIn() {
		// Both callbacks are empty, so the sign-in result and any error are ignored.
		manager.daySign(util.getString("user_uid", ""), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				
			}
		});
	}

	// 获取平台列表
	private void initData() {
		String clientId = PushManager.getInstance().getClientid(this);
		// On success with isSuccess "1" the list is stored in platforms and message 1 is posted,
		// so the popup work runs in handler rather than in this callback.
		manager.version("2", util.getString("user_uid", ""), clientId,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, String arg2) {
						Gson gson = new Gson();
						VersionBase base = gson.fromJson(arg2,
								new TypeToken<VersionBase>() {
								}.getType());
						// Throws if the response lacks isSuccess, since equals is called on the
						// parsed value.
						if (base.getIsSuccess().equals("1")) {
							platforms = base.getPlatforms();
							handler.sendEmptyMessage(1);
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1, String arg2,
							Throwable arg3) {

					}
				});
	}

	private void createView() {

		// List index is the tab's identity: 0 home, 1 award, 2 centre button, 3 player show, 4 me;
		// the click handler and back-stack names use the same numbers.
		fragments = new ArrayList<Fragment>();

		CrowdfundingFrament homeFrament = new CrowdfundingFrament();
		PublishAwardFrament awardFrament = new PublishAwardFrament();
		CreateNewFrament starFrament = new CreateNewFrament();
		PlayerShowFrament playershowFrament = new PlayerShowFrament();
		UserHomeFrament userFrament = new UserHomeFrament();

		fragments.add(homeFrament);
		fragments.add(awardFrament);
		fragments.add(starFrament);
		fragments.add(playershowFrament);
		fragments.add(userFrament);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Home is shown first, matching the tab highlight the layout is expected to start with.
		ft.replace(R.id.frame_pager, fragments.get(0));
		ft.addToBackStack("0");
		ft.commit();
	}

	private void initView() {
		my_home_layout = (LinearLayout) findViewById(R.id.my_home_layout);
		publish_award_layout = (LinearLayout) findViewById(R.id.publish_award_layout);
		player_show_layout = (LinearLayout) findViewById(R.id.player_show_layout);
		me_layout = (LinearLayout) findViewById(R.id.me_layout);

		img_home = (ImageView) findViewById(R.id.img_home);
		img_publish_award = (ImageView) findViewById(R.id.img_publish_award);
		img_my_store = (ImageView) findViewById(R.id.img_my_store);
		img_me = (ImageView) findViewById(R.id.img_me);

		txt_home = (TextView) findViewById(R.id.txt_home);
		txt_publish_award = (TextView) findViewById(R.id.txt_publish_award);
		txt_player_show = (TextView) findViewById(R.id.txt_player_show);
		txt_me = (TextView) findViewById(R.id.txt_me);

		MyBtnOnclick mytouchlistener = new MyBtnOnclick();
		img_my_store.setOnClickListener(mytouchlistener);
		my_home_layout.setOnClickListener(mytouchlistener);
		publish_award_layout.setOnClickListener(mytouchlistener);
		player_show_layout.setOnClickListener(mytouchlistener);
		me_layout.setOnClickListener(mytouchlistener);
	}

	/**
	 * Handles all five tab clicks; each fragment tab replaces frame_pager, adds a back-stack entry
	 * named by its index, resets the bar through initBottemBtn and then highlights only the chosen
	 * tab.
	 */
	private class MyBtnOnclick implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.my_home_layout:

				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				ft.replace(R.id.frame_pager, fragments.get(0));
				ft.addToBackStack("0");
				ft.commit();
				// Reset must come before the highlight below, otherwise the highlight would be
				// overwritten.
				initBottemBtn();

				img_home.setImageResource(R.drawable.icon_home_selected);
				txt_home.setTextColor(getResources().getColor(
						R.color.theme_blue));
				break;
			case R.id.publish_award_layout:

				FragmentTransaction ft1 = getSupportFragmentManager()
						.beginTransaction();
				ft1.replace(R.id.frame_pager, fragments.get(1));
				ft1.addToBackStack("1");
				ft1.commit();
				initBottemBtn();

				img_publish_award.setImageResource(R.drawable.icon_award_selected);
				txt_publish_award.setTextColor(getResources().getColor(
						R.color.theme_blue));
				break;
			// The centre button shows fragment 2 and resets the bar but highlights no tab.
			case R.id.img_my_store:

				FragmentTransaction ft2 = getSupportFragmentManager()
						.beginTransaction();
				ft2.replace(R.id.frame_pager, fragments.get(2));
				ft2.addToBackStack("2");
				ft2.commit();
				initBottemBtn();

				break;
			case R.id.player_show_layout:
				
				// Needs both network and a stored login; without a login the user is sent to
				// LogInActivity and no socket opens.
				if (Utils.is_Network_Available(MainActivity.this)) {
					
					if (util.getBoolean("islogin", false)) {
						zProgressHUD.show();
						
						// The callback is registered before the socket is created so a reply
						// cannot arrive with no listener set; the HUD stays up until mHandler
						// matches the user id.
						ClientSocket.setOnSocketRecieveCallBack(MainActivity.this);
						new ClientSocket(MainActivity.this);
					} else {
						myIntent(MainActivity.this, LogInActivity.class);
					}
				}else{
					showShortToast("请检查网络连接");
				}
			

				break;
			case R.id.me_layout:

				FragmentTransaction ft4 = getSupportFragmentManager()
						.beginTransaction();
				ft4.replace(R.id.frame_pager, fragments.get(4));
				ft4.addToBackStack("4");
				ft4.commit();
				initBottemBtn();

				img_me.setImageResource(R.drawable.icon_me_selected);
				txt_me.setTextColor(getResources()
						.getColor(R.color.theme_blue));
				break;
			}
		}
	}

	/**
	 * Restores the default look: three icons and all four labels; the player-show label is reset
	 * here although no icon is.
	 */
	private void initBottemBtn() {

		img_home.setImageResource(R.drawable.search_bottem_home);
		img_publish_award.setImageResource(R.drawable.search_bottem_award);
		img_me.setImageResource(R.drawable.search_bottem_me);

		txt_home.setTextColor(getResources().getColor(
				R.color.search_bottem_textcolor));
		txt_publish_award.setTextColor(getResources().getColor(
				R.color.search_bottem_textcolor));
		txt_player_show.setTextColor(getResources().getColor(
				R.color.search_bottem_textcolor));
		txt_me.setTextColor(getResources().getColor(
				R.color.search_bottem_textcolor));
	}

	/**
	 * Static, so the two-press window is shared by every instance of this activity.
	 */
	private static boolean isExit = false;

	private Gson gson = new Gson();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back never reaches the superclass here; it is handled only by exit(), so the fragment
		// back stack is not popped by this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exit();

			return false;
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Example: a press at 0 ms shows the toast and arms the flag; a second press before 2000 ms
	 * sends the user to the home screen without finishing this activity, and a press after 2000 ms
	 * shows the toast again.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
					.show();

			exitHandler.sendEmptyMessageDelayed(0, 2000);
		} else {

			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);

		}
	}

	private Handler exitHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case 0:
				isExit = false;
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Runs on the main thread that created the activity, so it may touch views the network
	 * callback posted from.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1:
				// The list is always handed to CreateNewWindow; the window is built once and
				// reused, anchored at the centre button.
				CreateNewWindow.initData(platforms);
				if (isButton) {
					if (mMoreWindow == null) {
						mMoreWindow = new CreateNewWindow(MainActivity.this);
						mMoreWindow.init();
					}
					mMoreWindow.showMoreWindow(img_my_store, 0);
				}
				break;

			}
		};
	};

	/**
	 * The push service is stopped first, then the whole process ends, so anything else in it stops
	 * too. A configuration change (locale, font size, screen size, ...) only recreates this screen,
	 * so then both stay.
	 */
	protected void onDestroy() {
		super.onDestroy();

		if (!isChangingConfigurations()) {
			PushManager.getInstance().stopService(getApplicationContext());
			//完全退出应用
			System.exit(0);
		}
	};

	@Override
	public void OnRecieveFromServerMsg(String str) {
		// Null strings are dropped; others are posted so JSON parsing and UI work run on
		// mHandler's main-thread looper.
		if (str != null) {

			Message obtain = Message.obtain();
			obtain.obj = str;
			mHandler.sendMessage(obtain);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			String mStr = (String) msg.obj;

			Gson gson = new Gson();

			MessageBase info = gson.fromJson(mStr,
					new TypeToken<MessageBase>() {
					}.getType());
			// The fallback "-1" keeps a missing stored uid from matching; messages for other users
			// leave the HUD showing.
			if (info.getUserid().equals(util.getString("user_uid", "-1"))) {
				zProgressHUD.dismiss();
				myIntent(MainActivity.this, ChatRoomActivity.class);

			}
		};
	};
}
