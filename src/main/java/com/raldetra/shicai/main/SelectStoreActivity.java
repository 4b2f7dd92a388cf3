/*
 * Loads a list of purchase platforms from the server and shows them in a grid; tapping one opens
 * SelectStoreLinkActivity for that platform. The list comes from one asynchronous request started
 * in initData, before the grid is built, and the handler passes it to the adapter when the request
 * succeeds. A tap stores the platform's name and decoded URL in preferences under "StoreNmae" and
 * "oldLink" and also sends the short name and decoded URL as intent extras. The question-mark area
 * opens a popup window anchored to the tapped view.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.SelectStoreAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.SelectStorePopupWindows;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 选择购买方式
 */
public class SelectStoreActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private InfoManager manager;
	private Boolean isNew;
	private SelectStoreAdapter adapter;
	private SharedPreferencesUtil util;
	/**
	 * Starts empty and is replaced by the server's list, so there are no rows to tap until the
	 * request succeeds.
	 */
	private ArrayList<Platform> platforms=new ArrayList<Platform>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_select_store);
		util=SharedPreferencesUtil.getInstance(this);
		manager=new InfoManager();
		initData();
		initView();
	}
	
	private void initView() {
		RelativeLayout layout_title_back=(RelativeLayout)findViewById(R.id.layout_title_back);//退出布局
		layout_title_back.setOnClickListener(this);
		
		RelativeLayout layout_selectStore_question=(RelativeLayout)findViewById(R.id.layout_selectStore_question);//？号布局
		
		GridView grdv_selectStroe=(GridView)findViewById(R.id.grdv_selectStroe);//平台列表
		adapter=new SelectStoreAdapter(this, platforms);
		grdv_selectStroe.setAdapter(adapter);
		grdv_selectStroe.setOnItemClickListener(this);
		
		//？号按钮点击弹出购买平台选择弹出框
		layout_selectStore_question.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new SelectStorePopupWindows(SelectStoreActivity.this, v);
			}
		});
	}

	private void initData() {
		// The callback arrives later, so the grid is built in initView with the empty list and
		// filled afterwards through the handler.
		manager.version("2", "", "", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson=new Gson();
				VersionBase base=gson.fromJson(arg2, new TypeToken<VersionBase>() {}.getType());
				if(base.getIsSuccess().equals("1")){
					// Replaces the field's reference; the adapter gets it in handler message 1,
					// and onItemClick reads this same list, keeping grid positions and platforms
					// aligned.
					platforms=base.getPlatforms();
					handler.sendEmptyMessage(1);
				}else{
					// Any server answer other than "1" leaves the grid empty.
					showShortToast("暂无信息");
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				showShortToast("联网失败");
			}
		});
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setPlatforms(platforms);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {//退出按钮
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {//点击进入购买链接界面
		util.setString("StoreNmae",platforms.get(position).getpName());
		// The stored URL is URL-decoded once, giving the same value that is sent as the "link"
		// extra.
		util.setString("oldLink", URLDecoder.decode(platforms.get(position).getUrl()));
		Intent intent=new Intent(this,SelectStoreLinkActivity.class);
		intent.putExtra("shortName", platforms.get(position).getShortName());
		intent.putExtra("link", URLDecoder.decode(platforms.get(position).getUrl()));
		startActivity(intent);
		overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}
	
	/**
	 * 返回键退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the closing animation; every key, back or not, returns false without
		// going to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}
	
}
