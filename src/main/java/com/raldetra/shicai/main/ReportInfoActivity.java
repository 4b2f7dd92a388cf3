/*
 * Edits the supplementary report text, kept to at most 50 characters, with a counter showing how
 * many remain. The text starts from the "report" preference and is written back only when the
 * confirm button is tapped; the back button leaves the saved value as it was.
 */
package com.raldetra.shicai.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconEditText;

/**
 * 举报补充说明页面
 */
public class ReportInfoActivity extends BaseActivity implements View.OnClickListener,TextWatcher{

	private SharedPreferencesUtil util;
	private EmojiconEditText edt_reportInfo;
	private TextView txt_reportInfo;
	/**
	 * Last accepted text of at most 50 characters; it is put back whenever an edit would go past
	 * the limit.
	 */
	private String previousContent="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_report_info);
		util=SharedPreferencesUtil.getInstance(this);
		initData();
		initView();
	}
	
	private void initData() {
		
	}

	private void initView() {
		//标题栏初始化
		RelativeLayout layout_title_back=(RelativeLayout)findViewById(R.id.layout_title_back);//返回按钮
		RelativeLayout layout_title_right=(RelativeLayout)findViewById(R.id.layout_title_right);
		TextView txt_title=(TextView)findViewById(R.id.txt_title);//标题
		TextView txt_message_title=(TextView)findViewById(R.id.txt_title_right);//右上角按钮
		layout_title_right.setVisibility(View.VISIBLE);
		//标题栏赋值
		txt_title.setText("补充说明");
		txt_message_title.setText("确认");
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		
		edt_reportInfo=(EmojiconEditText)findViewById(R.id.edt_reportInfo);
		txt_reportInfo=(TextView)findViewById(R.id.txt_reportInfo);
		
		// With no saved text the counter keeps its layout value, since it is set only here and in
		// later edits.
		if(!TextUtils.isEmpty(util.getString("report", ""))){
			String report=util.getString("report", "");
			edt_reportInfo.setText(report);
			previousContent=report;
			// e.g. a saved 12-character text shows "38".
			txt_reportInfo.setText(50-report.length()+"");
		}
		
		// Added after the saved text is loaded, so loading it does not pass through the limit
		// check.
		edt_reportInfo.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back://返回按钮
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right://确认按钮
			util.setString("report", edt_reportInfo.getText().toString());
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// An edit reaching 51 characters is undone by setting previousContent back, which runs
		// this method again with 50 or fewer characters and refreshes the counter; the cursor is
		// then moved to the end.
		if(s.toString().length()<=50){
			txt_reportInfo.setText((50-s.toString().length())+"");
			previousContent=s.toString();
		}else{
			edt_reportInfo.setText(previousContent);
			edt_reportInfo.setSelection(previousContent.length());
		}
	}
	
}
