/*
 * Lets the user edit the shipping recipient's name, phone and address, prefilled from preferences,
 * then saves them to the server and back to preferences. The stored address is one string in the
 * form "province*city*district*detail". initView splits it into citys, the city picker replaces
 * the first three parts through cityInfo, and updateThreeUserParms joins the parts again. Save
 * checks the four fields in onClick and shows a progress dialog. Preferences are written and the
 * screen closed only after the server reports success.
 */
package com.raldetra.shicai.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.cityselect.City;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 编辑收货地址
 */
public class OrderAddressActivity extends BaseActivity implements View.OnClickListener{

	private EditText edt_order_city;
	private EditText edt_order_truename;
	private EditText edt_order_address;
	private EditText edt_order_phonenumber;
	/**
	 * City sent to the picker as its starting selection and replaced by the picker's result.
	 */
	private City city;
	/**
	 * Province, city and district from the picker, joined by asterisks. It stays empty until a
	 * city is picked, so saving falls back to the parts in citys.
	 */
	private String cityInfo = "";
	private InfoManager manager;
	/**
	 * Joined address built in updateThreeUserParms and written to preferences by its success
	 * callback, so it holds exactly the text that was sent.
	 */
	private String address;
	private SharedPreferencesUtil util ;
	private ProgressDialog dialog;
	private String oldAddress;
	/**
	 * Parts of the stored address. The split uses a limit of 4, so the detail part keeps any
	 * further asterisks: "A*B*C*D*E" gives detail "D*E".
	 */
	private String[] citys = new String[4];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_order_address);
		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();
		initView();
	}
	
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_message_title = (TextView) findViewById(R.id.txt_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("编辑收货地址");
		txt_message_title.setText("保存");
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		edt_order_city = (EditText) findViewById(R.id.edt_order_city);
		edt_order_truename = (EditText) findViewById(R.id.edt_order_truename);
		edt_order_address = (EditText) findViewById(R.id.edt_order_address);
		edt_order_phonenumber = (EditText) findViewById(R.id.edt_order_phonenumber);
		edt_order_city.setOnClickListener(this);
		if (!TextUtils.isEmpty(util.getString("user_address", ""))) {
			oldAddress = util.getString("user_address", "");
			citys = oldAddress.split("\\*", 4);
			// Province, city and district are shown with spaces between them.
			edt_order_city.setText(citys[0] + " " + citys[1] + " " + citys[2]);
			edt_order_address.setText(citys[3]);
			city = new City();
			city.setProvince(citys[0]);
			city.setCity(citys[1]);
			city.setDistrict(citys[2]);
		}else{
			city = new City();
		}
		edt_order_truename.setText(util.getString("user_trueName", ""));
		edt_order_phonenumber.setText(util.getString("user_tell", ""));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back://返回
			finish();
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right://保存地址
			// All four fields must pass; the phone is checked with isMobileNum rather than for
			// emptiness.
			if (!TextUtils.isEmpty(edt_order_city.getText().toString()) && !TextUtils.isEmpty(edt_order_address.getText().toString()) 
					&&isMobileNum(edt_order_phonenumber.getText().toString())&& !TextUtils.isEmpty(edt_order_truename.getText().toString())	
					) {//完善地址信息
				dialog = ProgressDialog.show(this, null, "上传中...");
				updateThreeUserParms();
			}else if(TextUtils.isEmpty(edt_order_city.getText().toString())){
				showShortToast("请填写地址信息");
			}else if(!TextUtils.isEmpty(edt_order_address.getText().toString()) && TextUtils.isEmpty(edt_order_truename.getText().toString())){
				showShortToast("请填写收件人姓名");
			}else if(TextUtils.isEmpty(edt_order_address.getText().toString())){
				showShortToast("请填写地址信息");
			}else{
				showShortToast("手机号格式不正确");
			}
			break;
		case R.id.edt_order_city://选择城市
			Intent in = new Intent(this, CitySelectActivity.class);
			in.putExtra("city", city);
			// Request code 1 is matched in onActivityResult.
			startActivityForResult(in, 1);
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			break;

		default:
			break;
		}
	}
	/*
	 * 验证手机格式
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus any
		// digit, then eight more digits. For example, 13812345678 matches and 15412345678 fails.
		String telRegex = "^((13[0-9])|(15[^4,\\D])|(18[0,1-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	// 更新用户的姓名、电话和收货地址
	private void updateThreeUserParms() {
		// The name and the joined address are URL-encoded before sending; the phone is sent as
		// typed.
		String trueName = URLEncoder.encode(edt_order_truename.getText().toString());
		String tel = edt_order_phonenumber.getText().toString();
		if (TextUtils.isEmpty(cityInfo)) {
			address = citys[0] + "*" + citys[1] + "*" + citys[2] + "*" + edt_order_address.getText().toString();	
		} else {
			address = cityInfo + "*" + edt_order_address.getText().toString();
		}
		String userId = util.getString("user_uid", "");
		manager.updateThreeUserParms(userId, trueName, tel, URLEncoder.encode(address), 
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base base = gson.fromJson(responseString,new TypeToken<Base>() {}.getType());
						// Only an isSuccess of "1" saves. Any other value just dismisses the
						// dialog and shows no message.
						if (base.getIsSuccess().equals("1")) {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
							showShortToast(base.getInfo());
							// Preferences get the unencoded name and phone and the asterisk-joined
							// address, the same format initView splits.
							util.setString("user_trueName", edt_order_truename.getText().toString());
							util.setString("user_address", address);
							util.setString("user_tell", edt_order_phonenumber.getText().toString());
							finish();
							overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
						}else {
							if (dialog != null && dialog.isShowing()) {
								dialog.cancel();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						showShortToast("联网失败");
					}
		});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 8 carries a city; other results leave city and cityInfo unchanged.
		if (resultCode == 8 && requestCode == 1) {//收货地址
			city = data.getParcelableExtra("city");
			cityInfo = city.getProvince() + "*" + city.getCity() + "*" + city.getDistrict();
			// Here the three parts are shown with no separators, unlike in initView.
			edt_order_city.setText(city.getProvince() + city.getCity() + city.getDistrict());
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {//监听手机back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,R.anim.finish_zoomout);
		}
		// Returns false for every key, so the key event is reported as unhandled even after
		// finishing on back.
		return false;
		
	}
}
