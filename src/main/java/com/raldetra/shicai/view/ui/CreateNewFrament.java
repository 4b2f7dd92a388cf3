/*
 * A screen with two tiles: one opens the CreateNewWindow popup of platforms and the other starts
 * ShakeActivity with a zoom transition. The platform list is cached statically in CreateNewWindow.
 * When that cache is empty, a click fetches the list through InfoManager.version, and the handler
 * stores the result and shows the popup once it arrives.
 */
package com.raldetra.shicai.view.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.ShakeActivity;
import com.raldetra.shicai.mode.Platform;
import com.raldetra.shicai.mode.VersionBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.popupwindows.CreateNewWindow;

import java.util.ArrayList;

import org.apache.http.Header;

public class CreateNewFrament extends Fragment implements View.OnClickListener{
	private CreateNewWindow mMoreWindow;
	private SharedPreferencesUtil util;
	private InfoManager manager;
	private ArrayList<Platform> platforms = new ArrayList<Platform>();
	private RelativeLayout layout_crateNew;
	/**
	 * Set by a click that had to fetch platforms, so the handler knows a popup was asked for.
	 */
	private boolean isButton = false;
	/**
	 * Message 1 stores the fetched platforms in CreateNewWindow, and shows the popup only when a
	 * click started the fetch and the page is still shown.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CreateNewWindow.initData(platforms);
				if(isButton && isAdded()){
					if (mMoreWindow == null) {
						mMoreWindow = new CreateNewWindow(getActivity());
						mMoreWindow.init();
					}
					mMoreWindow.showMoreWindow(layout_crateNew, 0);
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_create_new, null);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(getActivity());
		initView(view);
		return view;
	}
	private void initData(){
		version();
	}
	private void initView(View view){
		layout_crateNew = (RelativeLayout)view.findViewById(R.id.layout_crateNew);
		RelativeLayout layout_shake = (RelativeLayout)view.findViewById(R.id.layout_shake);
		layout_crateNew.setOnClickListener(this);
		layout_shake.setOnClickListener(this);
	}
	private void version(){
		// On success with isSuccess "1", the platforms are posted to the handler as message 1; any
		// other result, or a failure, shows nothing.
		manager.version("2", util.getString("user_uid", ""), "", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String responseString) {
				Gson gson = new Gson();
				VersionBase base = gson.fromJson(responseString, new TypeToken<VersionBase>(){}.getType());
				if(base.getIsSuccess().equals("1")){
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_crateNew:
			// Reads the shared cache first, so a list loaded once is reused without a new request.
			platforms = CreateNewWindow.getPlatforms();
			if(Utils.is_Network_Available(getActivity())){
				// An empty cache triggers a fetch and lets the handler open the popup. Otherwise
				// the window is created once and shown anchored on the clicked tile.
				if(platforms.size() == 0){
					isButton = true;
					initData();
					
				}else{
					if (mMoreWindow == null) {
						mMoreWindow = new CreateNewWindow(getActivity());
						mMoreWindow.init();
					}
					mMoreWindow.showMoreWindow(v, 0);
				}
			}else {
				Toast.makeText(getActivity(), "请检查网络",Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.layout_shake:
			Intent intent = new Intent(getActivity(),ShakeActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;
		default:
			break;
		}
		
	}
	
	
}
