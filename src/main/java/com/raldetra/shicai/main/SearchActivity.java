/*
 * Searches by keyword and shows matching users and funding items in a pull-to-refresh list with
 * paging. A search starts from the search button or the keyboard's search action, both of which
 * store keyWord and reset the offset count to "0"; refresh restarts at "0" and load-more uses the
 * number of funding items already held as the next offset. Server results either replace or extend
 * the two lists, which reach the adapter through the handler. An empty first page or a network
 * failure shows a placeholder image instead.
 */
package com.raldetra.shicai.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.SearchAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.SearchBase;
import com.raldetra.shicai.mode.SrowdFundings;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.xlistview.XListView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener,TextView.OnEditorActionListener{

	private XListView xListView;//列表
	private SearchAdapter adapter;
	private InfoManager manager;
	/**
	 * Replaced by the server's list on a first page, so the adapter has to be given the new
	 * reference again, which the handler does.
	 */
	private ArrayList<SrowdFundings> srowdFundings=new ArrayList<SrowdFundings>();
	private ArrayList<UserInfos> userInfos=new ArrayList<UserInfos>();
	private SharedPreferencesUtil util;
	/**
	 * Result offset sent to the server, kept as a string; "0" marks a first page and also decides
	 * whether results replace or extend the lists.
	 */
	private String count="0";
	private ImageView img_kongbai;//背景图片
	private ImageView img_search_clear;//清除搜索输入
	/**
	 * Set only when a search is started; onResume and refresh reuse it, so typing in the box alone
	 * does not change what is searched.
	 */
	private String keyWord;
	private EditText edt_search;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_search);
		manager=new InfoManager();
		util=SharedPreferencesUtil.getInstance(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to this page repeats the last search from the first page.
		if(!TextUtils.isEmpty(keyWord)){
			count="0";
			search();
		}
	}
	
	private void initView() {
		img_kongbai=(ImageView)findViewById(R.id.img_kongbai);
		
		xListView=(XListView)findViewById(R.id.xlst_search_info);
		adapter=new SearchAdapter(this, userInfos, srowdFundings);
		xListView.setAdapter(adapter);
		xListView.setPullLoadEnable(true);
		xListView.setXListViewListener(this);
		
		RelativeLayout layout_search_back=(RelativeLayout)findViewById(R.id.layout_search_back);//退出布局
		RelativeLayout layout_search=(RelativeLayout)findViewById(R.id.layout_search);//搜索布局
		
		img_search_clear=(ImageView)findViewById(R.id.img_search_clear);//清除文字
		edt_search=(EditText)findViewById(R.id.edt_search);//搜索编辑框
		
		layout_search_back.setOnClickListener(this);
		edt_search.setOnEditorActionListener(this);
		layout_search.setOnClickListener(this);
		img_search_clear.setOnClickListener(this);
		edt_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			// The clear icon is visible only while the box holds text.
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					img_search_clear.setVisibility(View.VISIBLE);
				}else{
					img_search_clear.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_search_back://退出
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.img_search_clear:
			edt_search.setText("");
			break;
		case R.id.layout_search://搜索按钮
			keyWord=edt_search.getText().toString();
			if(!TextUtils.isEmpty(keyWord)){
				closeBoard();
				count="0";
				search();
			}else{
				Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Reacts only to the keyboard's search action; returning false leaves the event to the
		// editor's default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			keyWord=edt_search.getText().toString();
			if(!TextUtils.isEmpty(keyWord)){
				closeBoard();
				count="0";
				search();
			}else{
				Toast.makeText(this, "请输入搜索关键词", Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}
	
	/**
	 * 输入法的关闭
	 */
	public void closeBoard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles with implicit-only flags so the keyboard is hidden once a search begins.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
		// Stamps the list header with the current hour and minute as the last refresh time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		xListView.setRefreshTime("" + dateFormat.format(new Date()));
	}

	@Override
	public void onRefresh() {
		count="0";
		search();
	}

	@Override
	public void onLoadMore() {
		// The offset is the count of funding items already held; e.g. after 10 items the next
		// request asks from "10". User results are not counted.
		count=srowdFundings.size()+"";
		search();
	}
	
	/**
	 * 搜索
	 */
	private void search() {
		//尚未输入关键词时（如直接下拉刷新）只结束刷新
		if(TextUtils.isEmpty(keyWord)){
			onLoad();
			return;
		}
		manager.search(util.getString("user_uid", ""), count, URLEncoder.encode(keyWord), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson=new Gson();
				SearchBase base=gson.fromJson(arg2, new TypeToken<SearchBase>() {}.getType());
				// Both flags must be "1"; any other answer goes to the empty-result path.
				if(base.getIsSuccess().equals("1")&&base.getHasData().equals("1")){
					img_kongbai.setVisibility(View.GONE);
					xListView.setVisibility(View.VISIBLE);
					if(count.equals("0")){
						srowdFundings=base.getSrowdFunding();
						userInfos=base.getUserInfos();
					}else{
						srowdFundings.addAll(base.getSrowdFunding());
						userInfos.addAll(base.getUserInfos());
					}
					// The lists reach the adapter through the handler, which was created with the
					// activity on the main thread.
					handler.sendEmptyMessage(1);
				}else{
					// An empty first page empties the list and shows the blank-result image. An empty
					// later page only stops loading and keeps the items already shown.
					if(count.equals("0")){
						adapter.setIsOneResult(false);
						adapter.notifyDataSetChanged();
						img_kongbai.setVisibility(View.VISIBLE);
						img_kongbai.setBackgroundResource(R.drawable.searchpic);
					}
					onLoad();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// A failure shows the no-network image and hides the whole list, even when items
				// were already loaded.
				adapter.setIsOneResult(false);
				img_kongbai.setVisibility(View.VISIBLE);
				img_kongbai.setBackgroundResource(R.drawable.wifipic);
				onLoad();
				xListView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Only message 1 is used: it hands the current lists and keyword to the adapter, redraws, and
	 * ends the refresh and load-more state.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter.setSrowdFundings(srowdFundings);
				adapter.setUserInfos(userInfos);
				adapter.setKeyWord(keyWord);
				adapter.notifyDataSetChanged();
				onLoad();
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		// Back finishes with the closing animation and reports the key as not handled; other keys
		// go to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}else{
			handled=super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
