/*
 * Collects and submits an order: a screenshot taken with the camera or picked from the gallery, an
 * optional description of up to 200 characters, and the shipping details stored in preferences.
 * Tapping submit checks those inputs and saves a compressed copy of the picture. UploadUtilTask
 * then uploads that copy off the UI thread, and an HTTP 200 leads to submitCommodityOrder, which
 * sends the order fields along with the uploaded file's name. onActivityResult fills bm and
 * picPath, setView reloads address, trueName and tell on every resume, and isClick gates the
 * upload branch. zProgressHUD is shown on each submit tap and dismissed on every ending path
 * except a thrown error.
 */
package com.raldetra.shicai.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.BitmapUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.UploadUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.EmojiconEditText;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLEncoder;

import org.apache.http.Header;

public class ApplyForActivity extends BaseActivity implements View.OnClickListener,
		TextWatcher {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int TAKE_BIG_PICTURE = 1; // 相机获取大图
	private static final int CHOOSE_BIG_PICTURE = 3; // 相册中选择大图

	private InfoManager manager;
	private SharedPreferencesUtil util;

	private RelativeLayout layout_apply_address;
	private LinearLayout layout_apply_order;

	private TextView txt_order_address, txt_order_truename, txt_order_phone,
			txt_apply_content;
	private ImageView img_show_pic;
	private EmojiconEditText edt_apply_content;

	private ZProgressHUD zProgressHUD;
	/**
	 * The file the camera app is told to write. It is copied into picPath only when the capture
	 * returns RESULT_OK.
	 */
	private String capturePath;
	/**
	 * The preview picture. A non-null value is required before submit will upload.
	 */
	private Bitmap bm;
	/**
	 * picPath is the source picture file, or null when the gallery gave no usable path.
	 * photoFileName is the name of the saved copy, which is sent to the server. urlLink comes from
	 * the starting intent.
	 */
	private String photoFileName, picPath, address, trueName, tell, urlLink;
	/**
	 * The last accepted description of at most 200 characters, restored when an edit goes past the
	 * limit.
	 */
	private String str = "";
	/**
	 * Must be true for the upload branch to run. Failure paths set it back to true, and a
	 * successful submit sets it to false.
	 */
	private boolean isClick = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_apply_for);

		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);

		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("提交中");

		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the shipping details on every resume, so an address entered in
		// OrderAddressActivity shows up when the user comes back.
		setView();
	}

	private void initData() {
		urlLink = getIntent().getStringExtra("urlLink");
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		TextView txt_message_title = (TextView) findViewById(R.id.txt_title);
		txt_message_title.setText("提交订单");
		layout_title_back.setOnClickListener(this);

		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_message_title_right = (TextView) findViewById(R.id.txt_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		txt_message_title_right.setText("提交");
		layout_title_right.setOnClickListener(this);

		RelativeLayout layout_apply_commodityInfo = (RelativeLayout) findViewById(R.id.layout_apply_commodityInfo);
		LinearLayout layout_apply_content = (LinearLayout) findViewById(R.id.layout_apply_content);
		layout_apply_address = (RelativeLayout) findViewById(R.id.layout_apply_address);
		layout_apply_order = (LinearLayout) findViewById(R.id.layout_apply_order);
		img_show_pic = (ImageView) findViewById(R.id.img_apply_pic);
		ImageView img_apply_picOne = (ImageView) findViewById(R.id.img_apply_picOne);
		ImageView img_apply_picTwo = (ImageView) findViewById(R.id.img_apply_picTwo);
		edt_apply_content = (EmojiconEditText) findViewById(R.id.edt_apply_content);
		txt_order_truename = (TextView) findViewById(R.id.txt_apply_username);
		txt_order_phone = (TextView) findViewById(R.id.txt_apply_phone);
		txt_apply_content = (TextView) findViewById(R.id.txt_apply_content);
		txt_order_address = (TextView) findViewById(R.id.txt_apply_address);

		img_apply_picOne.setOnClickListener(this);
		img_apply_picTwo.setOnClickListener(this);
		layout_apply_address.setOnClickListener(this);
		layout_apply_order.setOnClickListener(this);
		img_show_pic.setOnClickListener(this);
		layout_apply_content.setOnClickListener(this);
		edt_apply_content.addTextChangedListener(this);
		layout_apply_commodityInfo.setOnClickListener(this);
	}

	/**
	 * The summary replaces the address prompt only when all three preferences are non-empty;
	 * otherwise the prompt is shown.
	 */
	private void setView() {
		address = util.getString("user_address", "");
		trueName = util.getString("user_trueName", "");
		tell = util.getString("user_tell", "");
		if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(address)
				&& !TextUtils.isEmpty(tell)) {

			layout_apply_order.setVisibility(View.VISIBLE);
			layout_apply_address.setVisibility(View.GONE);
			// The address is stored as parts joined by "*". Reading citys[3] needs at least three
			// separators, and the limit of 4 keeps any further "*" inside the last part:
			// "A*B*C*D*E" → "A", "B", "C", "D*E".
			String[] citys = address.split("\\*", 4);
			txt_order_address.setText("收货地址：" + citys[0] + " " + citys[1] + " "
					+ citys[2] + " " + citys[3]);
			txt_order_truename.setText("收货人：" + trueName);
			txt_order_phone.setText(tell);

		} else {

			layout_apply_address.setVisibility(View.VISIBLE);
			layout_apply_order.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right:
			// Shown before the checks, so every rejecting branch below has to dismiss it.
			zProgressHUD.show();
			// Uploading needs the shipping details, a picture and isClick. With the details
			// filled, no picture and a non-empty description, the user is asked for the
			// screenshot. Every other case, including details filled with no picture and no
			// description, or isClick false, shows the address toast.
			if (!TextUtils.isEmpty(trueName) && !TextUtils.isEmpty(address)
					&& !TextUtils.isEmpty(tell) && bm != null && isClick) {

				UploadPic();

			} else if (!TextUtils.isEmpty(trueName)
					&& !TextUtils.isEmpty(address) && !TextUtils.isEmpty(tell)
					&& bm == null
					&& !TextUtils.isEmpty(edt_apply_content.getText()
							.toString())) {
				zProgressHUD.dismiss();
				showShortToast("请上传订单详情页面截图");
				isClick = true;
			} else {
				zProgressHUD.dismiss();
				showShortToast("请填写收货地址信息");
				isClick = true;
			}
			break;
		case R.id.img_apply_pic:
			new PopupWindows(this, v);
			break;
		case R.id.img_apply_picOne:
			new PicPopupWindows(this, v, R.drawable.shili);
			break;
		case R.id.img_apply_picTwo:
			new PicPopupWindows(this, v, R.drawable.shili_);
			break;
		case R.id.layout_apply_address:
			myIntent(this, OrderAddressActivity.class);
			break;

		case R.id.layout_apply_order:
			myIntent(this, OrderAddressActivity.class);
			break;
		case R.id.layout_apply_commodityInfo:
			util.setString("link", urlLink);
			Intent intent = new Intent(ApplyForActivity.this, ApplyForLinkActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the UI thread from the submit tap, so the bitmap is decoded and saved here; only the
	 * network upload moves to UploadUtilTask.
	 */
	public void UploadPic() {
		StringBuffer sb = new StringBuffer("");
		// The name joins boot-relative time and the user id, e.g. "123456_42_xqhd_.png".
		// "/orderimg" has no trailing slash, so the copy lands at the storage root with "orderimg"
		// as a name prefix. The copy is made from picPath, the camera or gallery file, or from the
		// previewed picture when the gallery gave no usable path; picPath is then replaced by the
		// saved copy's path.
		sb.append(SystemClock.elapsedRealtime()).append("_")
				.append(util.getString("user_uid", "")).append("_xqhd_.png");
		// 创建文件保存路径
		String picName = Environment.getExternalStorageDirectory() + "/orderimg"
				+ sb.toString();
		// 保存图片
		picPath = BitmapUtil.saveBitmap(picName, picPath != null ? BitmapUtil.getimage(picPath) : BitmapUtil.comp(bm));
		File file = new File(picPath);
		// Only the bare file name is kept; submitCommodityOrder sends it so the order can refer to
		// the uploaded file.
		photoFileName = file.getName();
		new UploadUtilTask().execute(picPath);
	}

	// 异步任务上传照片
	class UploadUtilTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// Returns the status code from UploadUtil.uploadFile for the saved copy sent to
			// NetConf.ORDER_REQUESTURL. onPostExecute then runs on the UI thread with that value.
			return UploadUtil.uploadFile(new File(params[0]),
					NetConf.ORDER_REQUESTURL); // 上传
		}

		@Override
		protected void onPostExecute(Integer i) {
			// Only 200 moves on to submitting the order. Any other code ends the attempt with a
			// toast and re-enables submit.
			if (i == 200) {
				submitCommodityOrder();
			} else {
				showShortToast("信息提交失败，请检查网络！");
				zProgressHUD.dismiss();
				isClick = true;
			}
		}
	}

	/**
	 * orderDes stays "" when the description is blank. Link, name, address and description are
	 * URL-encoded, while tell and photoFileName are sent as they are, and two empty strings fill
	 * the slots between the link and the name.
	 */
	private void submitCommodityOrder() {
		String orderDes = "";
		if (!TextUtils.isEmpty(edt_apply_content.getText().toString())) {
			orderDes = edt_apply_content.getText().toString();
		}
		manager.submitCommodityOrder(
				util.getString("user_uid", ""),
				URLEncoder.encode(urlLink), "", "",
				URLEncoder.encode(trueName), URLEncoder.encode(address), tell,
				photoFileName, URLEncoder.encode(orderDes),
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base base = gson.fromJson(responseString,
								new TypeToken<Base>() {
								}.getType());
						// Success closes the screen, and isClick stays false so no second upload
						// starts. A non-"1" answer only dismisses the HUD and re-enables submit,
						// without a message.
						if (base.getIsSuccess().equals("1")) {
							zProgressHUD.dismiss();
							showShortToast("提交成功");
							finish();
							overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
							isClick = false;
						} else {
							zProgressHUD.dismiss();
							isClick = true;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						isClick = true;
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}

				});
	}

	/**
	 * Requires mounted external storage; otherwise a toast is shown and no camera intent is sent.
	 * The "wancartoonorder" folder is created, but capturePath adds the file name directly after
	 * it, so the photo is written beside that folder under a name that starts with
	 * "wancartoonorder".
	 */
	private void camera() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			String out_file_path = Environment.getExternalStorageDirectory()
					+ "/wancartoonorder";
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs(); // 创建文件夹
			}
			StringBuffer sb = new StringBuffer("");
			sb.append(SystemClock.elapsedRealtime()).append("_")
					.append(util.getString("user_uid", ""))
					.append("_xqhd_applyfor.png");
			capturePath = Environment.getExternalStorageDirectory()
					+ "/wancartoonorder" + sb.toString();
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(capturePath)));
			getImageByCamera.putExtra(
					MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, TAKE_BIG_PICTURE);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks any app that can pick an image, of any image type; the result arrives under
	 * CHOOSE_BIG_PICTURE.
	 */
	private void picture() {
		Intent intent = new Intent("android.intent.action.PICK");
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TAKE_BIG_PICTURE:
			if (resultCode == RESULT_OK) {
				// A cancelled capture skips this block, leaving any earlier picture and path in
				// place.
				picPath = capturePath;
				bm = BitmapUtil.convertToBitmap(capturePath, 800, 800);
				img_show_pic.setImageBitmap(bm);
			}
			break;
		case CHOOSE_BIG_PICTURE:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// Cleared first so a path from an earlier pick or capture can't be uploaded with
				// this new picture.
				picPath = null;
				try {
					// Resolves the gallery URI to a file path through the DATA column. Only paths
					// ending in jpg or png are kept in picPath; otherwise it stays null and the
					// upload copies the previewed picture.
					String[] pojo = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						// The check is on the suffix only and is case-sensitive: "a.JPG" or
						// "a.jpeg" is rejected, so the upload falls back to compressing bm.
						if (path.endsWith("jpg") || path.endsWith("png")) {
							picPath = path;
						}
					}
				} catch (Exception e) {
				}
				// Query errors are swallowed above, leaving picPath null. Without a URI, the
				// picture is read from the "data" extra instead; if that is missing, bm keeps its
				// earlier value.
				if (uri != null) {
					bm = decodeUriAsBitmap(uri);
					img_show_pic.setImageBitmap(bm);
				} else {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						bm = (Bitmap) bundle.get("data");
						img_show_pic.setImageBitmap(bm);
					}
				}
			}
			break;

		default:
			break;
		}

		// Runs for every request code, after this activity's own handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns null when the stream can't be opened; a null bm then keeps the submit tap out of the
	 * upload branch.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * A full-screen popup showing the example image given by imageId. It is focusable, takes
	 * outside touches and has a background drawable set, and tapping the image dismisses it.
	 */
	public class PicPopupWindows extends PopupWindow {
		public PicPopupWindows(final Context mContext, View parent, int imageId) {

			View view = View.inflate(mContext, R.layout.apply_img_popupwindows,
					null);
			this.setWidth(LayoutParams.MATCH_PARENT);
			this.setHeight(LayoutParams.MATCH_PARENT);
			this.setBackgroundDrawable(new BitmapDrawable());
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			this.setContentView(view);
			this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			this.update();

			ImageView img_join = (ImageView) view.findViewById(R.id.img_join);
			img_join.setImageResource(imageId);
			img_join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * A full-screen chooser for the picture source. The camera and gallery buttons start their
	 * request and then dismiss the popup, and cancel only dismisses it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					camera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					picture();
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the exit animation. Every key, Back or not, returns false without
		// reaching the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The counter shows how many of the 200 characters remain: 150 typed → "50". An edit that goes
	 * past 200 restores str and moves the cursor to its end. That setText calls this method again
	 * with the accepted text, which updates the counter.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().length() <= 200) {
			txt_apply_content.setText(String.valueOf(200 - s.toString().length()));
			str = s.toString();
		} else {
			edt_apply_content.setText(str);
			edt_apply_content.setSelection(str.length());
		}
	}
}
