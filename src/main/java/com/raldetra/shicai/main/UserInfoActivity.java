/*
 * Shows one user's profile: a header with avatar, name, score, follow and fan counts and a follow
 * button, above a pull-to-refresh, load-more list of that user's crowdfunding entries. onResume
 * calls onRefresh, which resets the offset and calls userScore and getSrowdFunding. Their JSON
 * answers are parsed with Gson; userScore fills the header and the follow state, and
 * getSrowdFunding fills the shared srowdFundings list, which the Handler pushes into the adapter.
 * The follow button sends a follow or unfollow request chosen by the current state string. While
 * the list has entries, a Timer posts a redraw every second; scrolling fades in the title bar.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.UserInfoAdapter;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CrowdfundingInfo;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.PicPopupWindows;
import com.raldetra.shicai.view.pullzoomListview.PullZoomListView;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener
,PullZoomListView.OnRefreshListener,PullZoomListView.OnLoadMoreListener,AdapterView.OnItemClickListener,AbsListView.OnScrollListener
{
	/**
	 * Entries shown by the adapter. A first page replaces this list object and later pages append
	 * to it, so its size is the offset for the next load-more.
	 */
	private ArrayList<SrowdFundings> srowdFundings = new ArrayList<SrowdFundings>();
	private SharedPreferencesUtil util;
	private PullZoomListView xListView;
	private ImageView img_userInfo_headimge;
	private TextView txt_user_money;
	private EmojiconTextView txt_userInfo_name;
	private TextView txt_userInfo_payAttentionTo;
	private TextView txt_userInfo_fans;
	private UserInfoAdapter adapter;
	private ImageView img_userInfo_payAttentoin;
	private InfoManager manager;
	private ZProgressHUD zProgressHUD;
	/**
	 * Follow state from the last successful userScore answer; null until then. The button drawable
	 * is chosen from it: "0", "1", "2" or any other value.
	 */
	private String state;
	/**
	 * Offset string sent with the next list request; "0" asks for the first page.
	 */
	private String count = "0";
	/**
	 * Avatar URL from the last successful userScore answer, used by the avatar popup.
	 */
	private String headImg;
	private String uId;
	private ImageView headerBgIV;
	private View mHeaderView;
	private View mTitleBgView;
	private float mHeadFromSize;
	/**
	 * Scroll distance that scales the title fade in onScroll.
	 */
	private int mTranslateY;
	private ImageView img_line;
	private Timer timer;
	private TimerTask timerTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_user_info);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		// initData must run first, because it sets uId, which onResume reads. initHeadView must
		// run before initView, which adds the inflated header to the list.
		initData();
		initHeadView();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Hides the follow button when the profile shown is the logged-in user's own, as stored
		// under "user_uid".
		if(uId.equals(util.getString("user_uid", ""))) {
			img_userInfo_payAttentoin.setVisibility(View.GONE);
		}else {
			img_userInfo_payAttentoin.setVisibility(View.VISIBLE);
		}
		// Every resume reloads both the header and the first page of entries.
		onRefresh();
	}
	private void initData() {
		uId = getIntent().getStringExtra("uId");
		mHeadFromSize = getResources().getDimension(R.dimen.main_first_header_image_top_margin);
		// mHeadFromSize is the same dimension as the one subtracted, so the two halves cancel and
		// the result is the title height in pixels; a title height of 48 px gives 48.
		mTranslateY = (int) (getResources().getDimension(R.dimen.main_first_title_height)
				+ mHeadFromSize / 2f
				- getResources().getDimension(R.dimen.main_first_header_image_top_margin) / 2f);
	}
	private void initHeadView() {
		mHeaderView = LayoutInflater.from(this).inflate(R.layout.userinfo_headview,
				null);
		img_userInfo_headimge = (ImageView) mHeaderView.findViewById(R.id.img_userInfo_headimge);
		txt_userInfo_name = (EmojiconTextView) mHeaderView.findViewById(R.id.txt_userInfo_name);
		headerBgIV = (ImageView) mHeaderView.findViewById(R.id.headerBgIV);
		txt_user_money = (TextView) mHeaderView.findViewById(R.id.txt_user_money);
		txt_userInfo_payAttentionTo = (TextView) mHeaderView.findViewById(R.id.txt_userInfo_payAttentionTo);
		txt_userInfo_fans = (TextView) mHeaderView.findViewById(R.id.txt_userInfo_fans);
		img_userInfo_payAttentoin = (ImageView) mHeaderView.findViewById(R.id.img_userInfo_payAttentoin);
		img_userInfo_payAttentoin.setOnClickListener(this);
		img_userInfo_headimge.setOnClickListener(this);
	}
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		mTitleBgView = findViewById(R.id.show_title);
		img_line = (ImageView) findViewById(R.id.img_line);
		mTitleBgView=findViewById(R.id.userInfo_title);
		img_line = (ImageView) findViewById(R.id.img_line);
		// The title bar and its line start fully transparent; onScroll raises their alpha as the
		// list scrolls.
		ViewHelper.setAlpha(mTitleBgView, 0f);
	    ViewHelper.setAlpha(img_line, 0f);
		
		xListView = (PullZoomListView) findViewById(R.id.xlst_userInfo);
		
		// The header takes list position 0, so entry i sits at position i + 1, as onItemClick
		// expects.
		xListView.addHeaderView(mHeaderView,headerBgIV);
		adapter = new UserInfoAdapter(this, srowdFundings);
		xListView.setAdapter(adapter);
		xListView.setOnRefreshListener(this);
		xListView.setOnLoadMoreListener(this);
		xListView.setOnItemClickListener(this);
		xListView.setOnScrollListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			// The timer is cancelled after finish so no redraw ticks keep coming once the screen
			// is leaving.
			finish();
			if(null!=timer){
	    		timer.cancel();
	    		timer=null;
	    	}
	    	if(null!=timerTask){
	    		timerTask=null;
	    	}
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
			break;
		case R.id.img_userInfo_headimge:
			// headImg is null until a userScore answer has succeeded.
			new PicPopupWindows(this, v, headImg);
			break;
		case R.id.img_userInfo_payAttentoin:
			if(util.getBoolean("islogin", false)){
				// state comes from userScore, so a tap before it has loaded does nothing. "0" and
				// "2" send follow; "1" and any other value send unfollow.
				if(state==null){
					break;
				}
				// The progress HUD is shown here and dismissed in the follow or unfollow
				// callbacks.
				zProgressHUD.show();
				if(state.equals("0")){
					payattention();
				}else if(state.equals("1")){
					cancelAttention();
				}else if(state.equals("2")){
					payattention();
				}else {
					cancelAttention();
				}
			}else {
				// A user who is not logged in is sent to the login screen instead.
				myIntent(UserInfoActivity.this, LogInActivity.class);
			}
			break;
		default:
			break;
		}
	}
	/**个人中心信息*/
	private void userScore(){
		zProgressHUD.show();
		// Asks for the profile of uId as seen by the logged-in user. An answer is accepted only
		// when isSuccess is "1"; a rejected answer or a network failure still redraws the last
		// known avatar.
		manager.userScore(uId,util.getString("user_uid", ""), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Base base = gson.fromJson(responseString,
						new TypeToken<Base>() {
				}.getType());
				if(base.getIsSuccess().equals("1")){
					txt_user_money.setText(base.getwScore());
					txt_userInfo_name.setText(base.getNickName());
					txt_userInfo_fans.setText(base.getFansCount());
					txt_userInfo_payAttentionTo.setText(base.getAttentionCount());
					headImg=base.getHeadImg();
					ImageLoader.getInstance().displayImage(headImg,img_userInfo_headimge,Constants.options_r_user);
					// The drawable mapping is "0" add, "1" followed, "2" add-back, and any other
					// value mutual.
					state = base.getAttentionState();
					if(state.equals("0")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend_selected);
					}else if(state.equals("1")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_okfirend_selected);
					}else if(state.equals("2")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend2_selected);
					}else {
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_eachfirend_selected);
					}
					zProgressHUD.dismiss();
				}else {
					zProgressHUD.dismiss();
					ImageLoader.getInstance().displayImage(headImg,img_userInfo_headimge,Constants.options_r_user);
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				ImageLoader.getInstance().displayImage(headImg,img_userInfo_headimge,Constants.options_r_user);
				Toast.makeText(UserInfoActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**取消关注*/
	private void cancelAttention(){
		// Unfollows uId for the logged-in user. On success the local state moves "0" or "1" to
		// "0", and "2" or any other value to "2"; for example, mutual "3" becomes "2". userScore
		// then reloads the server's own state and counts.
		manager.cancelAttention(util.getString("user_uid", ""), uId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Base base = gson.fromJson(responseString,
						new TypeToken<Base>() {
				}.getType());
				if(base.getIsSuccess().equals("1")){
					if(state.equals("0")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend_selected);
						state="0";
					}else if(state.equals("1")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend_selected);
						state="0";
					}else if(state.equals("2")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend2_selected);
						state="2";
					}else {
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_addfirend_selected);
						state="2";
					}
					userScore();
					zProgressHUD.dismiss();
				}else {
					zProgressHUD.dismiss();
					Toast.makeText(UserInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				Toast.makeText(UserInfoActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**关注*/
	private void payattention(){
		// Follows uId for the logged-in user. On success "0" or "1" becomes "1", and "2" or any
		// other value becomes mutual "3". userScore then reloads the server's state and counts.
		manager.payattention(util.getString("user_uid", ""), uId, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				Base base = gson.fromJson(responseString,
						new TypeToken<Base>() {
				}.getType());
				if(base.getIsSuccess().equals("1")){
					if(state.equals("0")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_okfirend_selected);
						state="1";
					}else if(state.equals("1")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_okfirend_selected);
						state="1";
					}else if(state.equals("2")){
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_eachfirend_selected);
						state="3";
					}else {
						img_userInfo_payAttentoin.setBackgroundResource(R.drawable.btn_eachfirend_selected);
						state="3";
					}
					userScore();
					zProgressHUD.dismiss();
				}else {
					zProgressHUD.dismiss();
					Toast.makeText(UserInfoActivity.this, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				zProgressHUD.dismiss();
				Toast.makeText(UserInfoActivity.this, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**获取该用户众筹*/
	private void getSrowdFunding(){
		// The answer is placed by the offset of its own request, even if a refresh has reset count.
		final String offset = count;
		// Sends the offset, the order "asc", the viewer's uid and the profile's uid.
		manager.userSrowdFunding(offset,"asc",util.getString("user_uid", ""),uId, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Gson gson = new Gson();
				CrowdfundingInfo info = gson.fromJson(responseString,
						new TypeToken<CrowdfundingInfo>() {
				}.getType());
				// The list changes only when both isSuccess and hasData are "1"; otherwise it
				// keeps its entries and is just redrawn.
				if(info.getIsSuccess().equals("1")&&info.getHasData().equals("1")){
					xListView.onLoadMoreComplete();
					// Offset "0" means first page, so the answer replaces the list; a later page
					// is appended to it.
					if(offset.equals("0")){
						srowdFundings =info.getSrowdFunding();
					}else {
						srowdFundings.addAll(info.getSrowdFunding());
					}
					// Message 1 rebinds the adapter to the possibly new list object and starts or
					// stops the redraw timer.
					handler.sendEmptyMessage(1);
				}else {
					xListView.onLoadMoreComplete();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				xListView.onLoadMoreComplete();
				Toast.makeText(UserInfoActivity.this, "连网都输没了~？！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			if(null!=timer){
	    		timer.cancel();
	    		timer=null;
	    	}
	    	if(null!=timerTask){
	    		timerTask=null;
	    	}
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
		}
		// Every key, back included, returns false here.
		return false;
	}
	@Override
	public void onLoadMore() {
		// The next page starts after the entries already loaded; with 10 entries the offset is
		// "10".
		count = srowdFundings.size()+"";
		getSrowdFunding();
	}
	@Override
	public void onRefresh() {
		count = "0";
		userScore();
		getSrowdFunding();
	}
	@Override
	public void onPull(float progress) {
	}
	@Override
	public void onPullToRefreshCancel() {
	}
	//定时器
    private void setTime() {
        // 设置定时器
    if(null!=timer){
    		timer.cancel();
    		timer=null;
    	}
    	if(null!=timerTask){
    		timerTask=null;
    	}
         timerTask =new TimerTask() {
         @Override
         public void run() {
               handler.sendEmptyMessage(2);
                 }
              };
         timer = new Timer();
         timer.schedule(timerTask, 0, 1000); 
        }
	/**
	 * Created as a field, so it handles messages on the thread that builds the activity, where
	 * views may be changed.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Rebinding is needed because a first page replaces the list object the adapter
				// was built with.
				adapter.setSrowdFundings(srowdFundings);
				adapter.notifyDataSetChanged();
				// With no entries there is nothing to redraw each second, so the timer is stopped.
				if(srowdFundings.size()>0){
		    		setTime();
		    	}else{
		    		if(null!=timer){
		    			timer.cancel();
		    			timer=null;
		    		}
		    		if(null!=timerTask){
		    			timerTask=null;
		    		}
		    	}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header. An entry whose state is "2" opens AwardInfoActivity, and any
		// other opens JoinPeoplesActivity; both get the entry and isMy set to true.
		if(position!=0){
			if(srowdFundings.get(position-1).getState().equals("2")){
                Intent intent = new Intent(this,AwardInfoActivity.class);
                intent.putExtra("srowdFundings",srowdFundings.get(position-1));
                intent.putExtra("isMy",true);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}else{
				Intent  intent = new Intent(UserInfoActivity.this,JoinPeoplesActivity.class);
				intent.putExtra("srowdFundings", srowdFundings.get(position-1));
				intent.putExtra("isMy", true);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		float scrollY= getScrollY();
	    float h =mTranslateY;
	    // The title stays transparent until scrollY reaches h and is fully opaque by 1.2h. With h
	    // = 100 and scrollY = 110, (1.1 * 5 - 5) = 0.5, which is scaled to 0.475.
	    float newAlpha = scrollY / h * 5 -5 ;
	    newAlpha = clamp(newAlpha * 0.95f, 0, 0.95f);
	    img_line.setBackgroundColor(Color.parseColor("#D8D8D8"));
	    mTitleBgView.setBackgroundColor(Color.parseColor("#ffffff"));
	    ViewHelper.setAlpha(mTitleBgView, newAlpha);
	    ViewHelper.setAlpha(img_line, newAlpha);
	}
	
	/**
	 * Caps at max first, then raises to min: clamp(1.2, 0, 0.95) gives 0.95 and clamp(-3, 0, 0.95)
	 * gives 0.
	 */
	public static  float clamp(float value, float min, float max) {
	    return Math.max(Math.min(value, max), min);
	}
	
	 /**
	  * Estimates the scroll offset as the first visible row's hidden top part plus the rows above
	  * it, all taken at that row's height. Once the header has scrolled off, screenWight is added.
	  * It returns 0 when the list has no children yet.
	  */
	 public float getScrollY() {
	        View c = xListView.getChildAt(0); // this is the first visible row
	        if (c == null) {
	            return 0;
	        }
	        int firstVisiblePosition = xListView.getFirstVisiblePosition();
	        int top = c.getTop();
	        int headerHeight = 0;
	        if (firstVisiblePosition >= 1) {
	            headerHeight = screenWight;
	        }
	        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
	    }
	 @Override
		protected void onStop() {
			super.onStop();
			// Stops redraw ticks while the screen is hidden; the refresh in onResume restarts them
			// through message 1 when entries exist.
			if(null!=timer){
	    		timer.cancel();
	    		timer=null;
	    	}
	    	if(null!=timerTask){
	    		timerTask=null;
	    	}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			if(null!=timer){
	    		timer.cancel();
	    		timer=null;
	    	}
	    	if(null!=timerTask){
	    		timerTask=null;
	    	}
		}
}
