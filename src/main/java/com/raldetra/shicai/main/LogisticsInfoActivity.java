/*
 * Shows the tracking entries for one shipment: the NUM and ID intent extras go to
 * InfoManager.getLogisticsInfo, and the parsed LogisticsBase list replaces the adapter's data.
 * Until a non-empty list arrives, the header reads "暂无物流信息" and the waybill line stays hidden. The
 * title back area and the back key both finish with the zoom exit animation.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.LogisticsInfoAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.LogisticsBase;
import com.raldetra.shicai.mode.LogisticsInfo;

import java.util.ArrayList;

import org.apache.http.Header;

public class LogisticsInfoActivity extends BaseActivity implements View.OnClickListener {
	private InfoManager manager;
	/**
	 * Starts empty so the adapter has a list before any response arrives; each response replaces
	 * it whole.
	 */
	private ArrayList<LogisticsInfo> bases=new ArrayList<LogisticsInfo>();
	private LogisticsInfoAdapter adapter;
	private TextView txt_logisticsName;
	private TextView txt_logisticsNnm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_logistics_info);
		manager=new InfoManager();
		// initData starts the asynchronous request before initView creates the adapter and header
		// views; the callback uses them, so it relies on initView having run by the time the
		// response is delivered.
		initData();
		initView();
	}
	private void initData() {
		Intent intent=getIntent();
		String id=intent.getStringExtra("ID");
		String num=intent.getStringExtra("NUM");
		// Both extras must be non-empty, otherwise no request is made and the placeholder stays;
		// NUM is passed as the order argument and ID as id, with "desc" as ord.
		if (!TextUtils.isEmpty(id)&&!TextUtils.isEmpty(num)) {
			getLogisticsInfo(num, id,"desc");
		}
	}

	private void initView() {
		RelativeLayout layout_title_back=(RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_title=(TextView) findViewById(R.id.txt_title);
		txt_title.setText("物流信息");
		txt_logisticsName=(TextView) findViewById(R.id.txt_logisticsName);
		txt_logisticsNnm=(TextView) findViewById(R.id.txt_logisticsNnm);
		txt_logisticsName.setText("暂无物流信息");
		txt_logisticsNnm.setVisibility(View.GONE);
		ListView lst_orderStateInfos=(ListView) findViewById(R.id.lst_logisticsInfo);
		adapter=new LogisticsInfoAdapter(this, bases);
		lst_orderStateInfos.setAdapter(adapter);
		layout_title_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		finish();
		overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
	}
	private void getLogisticsInfo(String order, String id, String ord) {
		manager.getLogisticsInfo(order, id, ord, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson=new Gson();
				LogisticsBase base=null;
				// A parse error leaves base null, which the check below treats like an empty
				// answer.
				try {
					base=gson.fromJson(json, new TypeToken<LogisticsBase>(){}.getType());
				} catch (JsonParseException e) {
				}
				// An empty or malformed answer, or one without a data list, has no entries: the
				// "暂无物流信息" placeholder stays.
				if (base==null||base.getData()==null) {
					return;
				}
				// bases now points to a new list while the adapter still holds the old one, so
				// setLogisticsInfos must run before notifyDataSetChanged.
				bases=base.getData();
				// An empty list keeps the placeholder and hides the waybill line; a non-empty one
				// shows base.getName() and "运单编号" followed by the order.
				if (bases.size()!=0) {
					txt_logisticsNnm.setVisibility(View.VISIBLE);
					txt_logisticsName.setText(base.getName());	
					txt_logisticsNnm.setText("运单编号"+base.getOrder());
				}else {
					txt_logisticsNnm.setVisibility(View.GONE);
				}
				adapter.setLogisticsInfos(bases);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				/**
				 * 联网失败
				 */
				showShortToast("联网失败");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, so back is the only key acted on.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);	
			}
		return false;
	}
}
