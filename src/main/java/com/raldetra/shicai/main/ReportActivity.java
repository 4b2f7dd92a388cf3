/*
 * Lets the user pick one of four fixed report reasons, optionally add text written on
 * ReportInfoActivity, and submit. The extra text passes between the two screens through the
 * "report" preference: onResume reads it to show whether it is filled in, report() appends it to
 * the chosen reason, and the title back button, the back key and each success path here clear it.
 * Submitting before any reason is tapped only shows a dialog. With no "showId" extra, submitting
 * opens the success page without any request; otherwise it posts to the server and leaves only
 * when the server answers "1".
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.ReportAdapter;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 举报主界面
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	/**
	 * Becomes true on the first row tap and is never set back to false, so it alone decides
	 * whether submit proceeds.
	 */
	private Boolean isSelect=false;
	private SharedPreferencesUtil util;
	private InfoManager manager;
	/**
	 * Null or empty when the launching intent carries no "showId"; onClick then skips the network
	 * request.
	 */
	private String showId;//文章ShowId
	private TextView txt_report;//其它举报原因
	/**
	 * The chosen reason; the supplementary text from the "report" preference is added to it when
	 * the report is sent.
	 */
	private String content;//举报原因
	/**
	 * Rows are built from this array in the same order, so a tapped position indexes straight into
	 * it.
	 */
	private String[] reasons={"色情","谣言","网络钓鱼","政治"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_report);
		manager=new InfoManager();
		util=SharedPreferencesUtil.getInstance(this);
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return from ReportInfoActivity, so the label reflects what that screen
		// just saved or left unchanged.
		if(TextUtils.isEmpty(util.getString("report", ""))){
			txt_report.setText("请填写");
			txt_report.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.button_arrow_right), null); 
		}else{
			txt_report.setText("已填写");
			txt_report.setCompoundDrawables(null, null, getResources().getDrawable(R.drawable.button_arrow_right), null); 
		}
	}
	
	private void initData() {
		showId=getIntent().getStringExtra("showId");
	}

	private void initView() {
		//标题栏初始化
		RelativeLayout layout_title_back=(RelativeLayout)findViewById(R.id.layout_title_back);//返回按钮
		RelativeLayout layout_title_right=(RelativeLayout)findViewById(R.id.layout_title_right);
		TextView txt_title=(TextView)findViewById(R.id.txt_title);//标题
		TextView txt_message_title=(TextView)findViewById(R.id.txt_title_right);//右上角按钮
		layout_title_right.setVisibility(View.VISIBLE);
		//标题栏赋值
		txt_title.setText("举报");
		txt_message_title.setText("提交");
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		
		ListView lst_report=(ListView)findViewById(R.id.lst_report);//举报列表
		ReportAdapter adapter=new ReportAdapter(this, reasons);
		lst_report.setAdapter(adapter);
		
		txt_report=(TextView)findViewById(R.id.txt_report);//其它文字
		RelativeLayout layout_report=(RelativeLayout)findViewById(R.id.layout_report);//其它布局
		layout_report.setOnClickListener(this);
		//设置点击效果
		lst_report.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back://退出按钮
			// Clearing before finish keeps the supplementary text from showing up the next time a
			// report is started.
			util.setString("report", "");
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right://提交按钮
			if(isSelect){
				if(TextUtils.isEmpty(showId)){//独立举报
					util.setString("report", "");
					Intent intent=new Intent(this,ReportSucceActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}else{//评论举报
					//请求接口（举报后的判断）
					report();
				}
			}else{
				showMyDialog();
			}
			break;
		case R.id.layout_report://其它按钮
			myIntent(this, ReportInfoActivity.class);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		isSelect=true;
		// Walks every row and swaps each row's selection image, so only the tapped row shows as
		// pressed; e.g. tapping position 1 stores reasons[1] and resets rows 0, 2 and 3.
		for(int i=0;i<parent.getCount();i++){
			ImageView img_select_report=(ImageView)parent.getChildAt(i).findViewById(R.id.img_select_report);
			if(position==i){
				content=reasons[position];
				img_select_report.setBackgroundResource(R.drawable.select_pressed);
			}else{
				img_select_report.setBackgroundResource(R.drawable.select_normal);
			}
		}
	}
	
	/**
	 * 显示对话框
	 */
	private void showMyDialog() {
		 AlertDialog.Builder builder=new AlertDialog.Builder(this);
		 builder.setTitle("请选择举报原因");
		 builder.setNeutralButton("确定", null);
		 builder.create().show();
	}
	
	/**
	 * 举报请求
	 * user_uid
	 * content
	 * showId
	 */
	private void report() {
		final ZProgressHUD zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		zProgressHUD.show();
		// Reason and supplementary text are joined with no separator and URL-encoded as one value,
		// then sent with the saved user id and the article showId.
		manager.report(util.getString("user_uid", ""), URLEncoder.encode(content+util.getString("report", "")), showId, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson=new Gson();
				Base base=gson.fromJson(arg2, new TypeToken<Base>() {}.getType());
				// The saved supplementary text is cleared only when the server reports "1". Any
				// other answer hides the progress and shows the server's reason.
				if(base.getIsSuccess().equals("1")){
					zProgressHUD.dismiss();
					util.setString("report", "");
					Intent intent=new Intent(ReportActivity.this,ReportSucceActivity.class);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}else{
					zProgressHUD.dismiss();
					showShortToast(base.getErrInfo());
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				zProgressHUD.dismiss();
				showShortToast("联网失败");
			}
		});
	}
	
	/**
	 * 返回键：清空补充说明并退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the screen drops the saved text and finishes itself, then the default
		// key handling still runs.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			util.setString("report", "");
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

}
