/*
 * Lists users matching a search keyword passed in the intent, with pull-to-refresh and load-more
 * paging. Each refresh, each load-more and each return to the screen calls search. search sends
 * the current user's id, an offset in count and the encoded keyword. Its callback either replaces
 * or extends userInfos, then posts message 1 to handler, which gives the list to the adapter and
 * stops the list's loading indicators. count is shared by the request and the callback so a first
 * page can be told apart from a later one. An empty-state image shows a network picture on failure
 * and another picture when the first page is empty.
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
import com.raldetra.shicai.adapter.AboutuserinfoAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.SearchBase;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

public class AboutUserInfoActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private String keyWord;
	private AboutuserinfoAdapter adapter;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	private XListView xlst_fans;
	/**
	 * Offset for the next search. "0" asks for the first page and makes the result replace the
	 * list; any other value makes the result append.
	 */
	private String count="0";
	private ImageView img_kongbai;
	private ArrayList<UserInfos> userInfos=new ArrayList<UserInfos>();
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				// search may replace userInfos with a new list object, so the current one is
				// handed to the adapter before it is redrawn.
				adapter.setUserInfos(userInfos);
				onLoad();
				adapter.notifyDataSetChanged();
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		manager=new InfoManager();
		util=SharedPreferencesUtil.getInstance(this);
		setContentView(R.layout.activity_fans);
		keyWord=getIntent().getStringExtra("keyWord");
		try {
			// The keyword is URL-encoded as UTF-8 once here, so every search sends the encoded
			// form. If encoding fails, the raw keyword is kept.
			keyWord=URLEncoder.encode(keyWord, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Resetting to the first page on each resume reloads the whole list, for example after
		// coming back from another screen.
		count="0";
		search();
	}
	
	private void initView(){
		RelativeLayout layout_title_back = (RelativeLayout)findViewById(R.id.layout_title_back);
		TextView txt_title=(TextView)findViewById(R.id.txt_title);
		txt_title.setText("相关用户");
		layout_title_back.setOnClickListener(this);
		img_kongbai=(ImageView)findViewById(R.id.img_kongbai);
		xlst_fans=(XListView)findViewById(R.id.xlst_fans);
		adapter=new AboutuserinfoAdapter(this,userInfos);
		xlst_fans.setAdapter(adapter);
		ImageLoader imageLoader=ImageLoader.getInstance();
		xlst_fans.setOnScrollListener(new PauseOnScrollListener(imageLoader,true,true));
		xlst_fans.setPullLoadEnable(true);
		xlst_fans.setXListViewListener(this);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;

		}	
	}
	
	private void onLoad(){
		xlst_fans.stopRefresh();
		xlst_fans.stopLoadMore();
		SimpleDateFormat dateFormat=new SimpleDateFormat("HH:mm");
		xlst_fans.setRefreshTime(""+dateFormat.format(new Date()));
	}


	@Override
	public void onRefresh() {
		count="0";
		search();
	}


	@Override
	public void onLoadMore() {
		// The offset is the number of users already shown. With 20 loaded, count becomes "20" and
		// the reply is appended.
		count=userInfos.size()+"";
		search();		
	}
	
	private void search(){
		manager.search(util.getString("user_uid", ""), count, keyWord, new TextHttpResponseHandler(){

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
				// On failure the list is cleared and the network picture is shown, whatever page
				// was asked for.
				userInfos=new ArrayList<UserInfos>();
				handler.sendEmptyMessage(1);
				img_kongbai.setVisibility(View.VISIBLE);
				img_kongbai.setBackgroundResource(R.drawable.wifipic);
				
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson=new Gson();
				SearchBase base=gson.fromJson(arg2, new TypeToken<SearchBase>(){}.getType());
				if(base.getIsSuccess().equals("1") && base.getHasData().equals("1")){
					img_kongbai.setVisibility(View.GONE);
					if(count.equals("0")){
						userInfos=base.getUserInfos();
					}else{
						userInfos.addAll(base.getUserInfos());
					}
					handler.sendEmptyMessage(1);
				}else{
					if(count.equals("0")){
						userInfos =new ArrayList<UserInfos>();
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.guanzhupic);
						handler.sendEmptyMessage(1);
					}else{
						onLoad();
						adapter.notifyDataSetChanged();
					}
				}
			}
			
		});
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return  false;
	}

}
