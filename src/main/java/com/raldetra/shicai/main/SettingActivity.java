/*
 * Shows the settings screen: profile info that depends on login, update status, links to other
 * screens, avatar change and logout. setViewContent rereads cached preference values on every
 * onResume, so edits made in child screens appear on return. Changing the avatar is a chain of
 * activity results. The action sheet starts the camera or gallery, that result goes to
 * cropRawPhoto, and the cropped image is decoded, compressed, saved and uploaded by
 * UploadUtilTask. An HTTP 200 then triggers updateUserParms, which records the file name on the
 * server and in preferences. Logout asks for confirmation, informs the server, and clears all
 * stored preferences on success.
 */
package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.infomanager.UpdateManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.util.BitmapUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.UploadUtil;
import com.raldetra.shicai.view.popupwindows.ActionSheet;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

public class SettingActivity extends BaseActivity implements View.OnClickListener, ActionSheet.ActionSheetListener {

	private RelativeLayout layout_title_back, layout_set_updata;
	private TextView txt_set_nickName, txt_set_address, txt_set_updata;
	private SharedPreferencesUtil util;
	private InfoManager manager;
	/**
	 * Refreshed only in setViewContent. The click handlers depend on onResume having already
	 * filled it in.
	 */
	private Boolean isLogIn;
	private Gson gson = new Gson();

	private ZProgressHUD zProgressHUD;
	private Bitmap bm;

	// 裁剪后图片的宽(X)和高(Y),300 X 300的正方形。
	private static int output_X = 300;
	private static int output_Y = 300;
	private ImageView img_set_headImg;

	private static final int CODE_GALLERY_REQUEST = 160;
	private static final int CODE_CAMERA_REQUEST = 161;
	private static final int CODE_RESULT_REQUEST = 162;
	/**
	 * Static path, relative to external storage, where the camera writes its photo. The same value
	 * must be read back in the camera result branch, so it is fixed once per onCreate.
	 */
	private static String image_file_name; // 裁剪头像的绝对路径相机拍摄的照片的名称
	/**
	 * The crop output target, set by cropRawPhoto and read in the CODE_RESULT_REQUEST branch.
	 */
	private Uri uritempFile;

	/**
	 * Path of the compressed copy that is uploaded. updateUserParms also decodes it again to
	 * refresh the on-screen avatar.
	 */
	private String picPath;
	/**
	 * Bare file name taken from picPath. It is sent to the server and used to build the stored
	 * avatar URL.
	 */
	private String photoFileName;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Message code 1 refreshes the views; every other code is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				setViewContent();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_setting);

		zProgressHUD = new ZProgressHUD(this); // 上传对话框
		zProgressHUD.setMessage("上传中...");

		util = SharedPreferencesUtil.getInstance(this);
		manager = new InfoManager();

		// 上传头像名字
		StringBuffer buffer = new StringBuffer("");
		// For example, elapsedRealtime 123456 and uid "42" give
		// "/raldetra123456_42_xqhd_headimg.png". With no uid stored, the middle part is empty.
		buffer.append(android.os.SystemClock.elapsedRealtime());
		buffer.append("_");
		buffer.append(util.getString("user_uid", ""));
		buffer.append("_xqhd_headimg.png");
		image_file_name = "/raldetra" + buffer.toString();

		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		setViewContent();
	}

	private void initView() {
		layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("设置");
		//头像
		RelativeLayout layout_set_headImg = (RelativeLayout) findViewById(R.id.layout_set_headImg);
		//昵称
		RelativeLayout layout_set_nickName = (RelativeLayout) findViewById(R.id.layout_set_nickName);
		//地址
		RelativeLayout layout_set_address = (RelativeLayout) findViewById(R.id.layout_set_address);
		//用户协议
		RelativeLayout layout_set_agreement = (RelativeLayout) findViewById(R.id.layout_set_agreement);
		//联系我们
		RelativeLayout layout_set_contactUs = (RelativeLayout) findViewById(R.id.layout_set_contactUs);
		//关于我们
		RelativeLayout layout_set_aboutus = (RelativeLayout) findViewById(R.id.layout_set_aboutus);
		// 收款账号
		RelativeLayout layout_set_accredit = (RelativeLayout) findViewById(R.id.layout_set_accredit);
		// 检查更新
		layout_set_updata = (RelativeLayout) findViewById(R.id.layout_set_updata);

		txt_set_nickName = (TextView) findViewById(R.id.txt_set_nickName);
		txt_set_address = (TextView) findViewById(R.id.txt_set_address);
		img_set_headImg = (ImageView) findViewById(R.id.img_set_headImg);
		txt_set_updata = (TextView) findViewById(R.id.txt_set_updata);

		Button btn_exit = (Button) findViewById(R.id.btn_exit);

		layout_set_headImg.setOnClickListener(this);
		layout_set_nickName.setOnClickListener(this);
		layout_set_address.setOnClickListener(this);
		layout_set_aboutus.setOnClickListener(this);
		layout_set_agreement.setOnClickListener(this);
		layout_set_contactUs.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		layout_set_updata.setOnClickListener(this);
		layout_set_accredit.setOnClickListener(this);
	}

	private void setViewContent() {
		isLogIn = util.getBoolean("islogin", false);
		// When logged out, the default icon, a blank nickname and the "not filled in" label are
		// shown whatever values are cached.
		if (isLogIn) {
			String user_hedimg = util.getString("user_headImg", "");
			ImageLoader.getInstance().displayImage(user_hedimg, img_set_headImg,Constants.options_r_user);

			txt_set_nickName.setText(util.getString("user_nickName", ""));
			String user_address = util.getString("user_address", "");
			if (!TextUtils.isEmpty(user_address)) {
				txt_set_address.setText("已填写");
			} else {
				txt_set_address.setText("未填写");
			}
		} else {
			img_set_headImg.setBackgroundResource(R.drawable.icon_user);
			txt_set_nickName.setText("");
			txt_set_address.setText("未填写");
		}
		// 当前版本
		String version = util.getString("version", "");
		if (!TextUtils.isEmpty(version)) {
			// The stored server version is compared with the installed version name. Only a newer
			// one gets the highlight colour and a focusable row, and an empty stored version
			// counts as up to date.
			if (UpdateManager.isNewer(version, getVersionName())) {
				txt_set_updata.setText("可升级至" + version + "版本");
				txt_set_updata.setTextColor(getResources().getColor(R.color.huong_se));
				layout_set_updata.setFocusable(true);
			} else {
				txt_set_updata.setText("当前是最新版本");
				txt_set_updata.setTextColor(getResources().getColor(R.color.text_color));
				layout_set_updata.setFocusable(false);
			}
		} else {
			txt_set_updata.setText("当前是最新版本");
			txt_set_updata.setTextColor(getResources().getColor(R.color.text_color));
			layout_set_updata.setFocusable(false);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_set_headImg:
			// The theme is set first so that the ActionSheet created next is built under
			// ActionSheetStyleIOS7.
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		case R.id.layout_set_nickName:
			if (isLogIn) {
				myIntent(this, UpdateNikeNameActivity.class);
			} else {
				myIntent(this, LogInActivity.class);
			}
			break;
		case R.id.layout_set_address:
			if (isLogIn) {
				myIntent(this, OrderAddressActivity.class);
			} else {
				myIntent(this, LogInActivity.class);
			}
			break;
		// The account, agreement, contact and about screens open without checking login.
		case R.id.layout_set_accredit: // 收款账号
			myIntent(this, AccreditActivity.class);
			break;
		case R.id.layout_set_agreement: // 用户协议
			myIntent(this, UserAgreementActivity.class);
			break;
		case R.id.layout_set_contactUs: // 联系我们
			myIntent(this, ContactUsActivity.class);
			break;
		case R.id.layout_set_aboutus: // 关于我们
			myIntent(this, AboutMyActivity.class);
			break;
		case R.id.layout_set_updata: // 检查更新
			UpdateManager mUpdateManager = new UpdateManager(this);
			mUpdateManager.CheckVersion();
			break;
		case R.id.btn_exit: // 退出
			// When logged out, the exit button leads to the login screen instead of the
			// confirmation dialog.
			if (isLogIn) {
				showMyDialog();
			} else {
				myIntent(this, LogInActivity.class);
			}
			break;

		}

	}

	// 显示ActionSheet
	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle(
						"取消")
				.setOtherButtonTitles("拍照", "从相册中选取")
				.setCancelableOnTouchOutside(true).setListener(this)
				.show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes follow the order given to setOtherButtonTitles: 0 is take photo, 1 is pick from
		// album.
		switch (index) {
		case 0:
			camera();
			break;
		case 1:
			picture();
			break;
		}

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}

	// 提示
	private void showMyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您确定退出当前账号吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						loginOut();
					}
				});
		builder.create().show();
	}

	class UploadUtilTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and returns the HTTP status that UploadUtil reports.
			// onPostExecute then runs back on the main thread.
			return UploadUtil.uploadFile(new File(params[0]), NetConf.USER_REQUESTURL);
		}

		@Override
		protected void onPostExecute(Integer result) {

			// Only status 200 counts as success. Any other code dismisses the dialog and shows a
			// network error without touching the server record.
			if (result == 200) {

				zProgressHUD.dismiss();
				updateUserParms();

			}else{

				zProgressHUD.dismiss();
				showShortToast("上传失败，请检查网络！");

			}
		}



	}

	//上传方法
	public void UploadPic(){

		zProgressHUD.show();


		String imgPath = picPath;
		File file = new File(imgPath);
		// Must be captured before the task runs, because updateUserParms sends this name after the
		// upload completes.
		photoFileName = file.getName();


    	UploadUtilTask task = new UploadUtilTask();
    	task.execute(imgPath);



	}
	// 更新用户参数
	private void updateUserParms() {
		manager.updateUserParms("headImg", photoFileName, util.getString("user_uid", ""), new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Base base = gson.fromJson(arg2, new TypeToken<Base>() {
				}.getType());
				// A success flag of "1" stores the avatar URL as NetConf.SERVER + "userHead/" +
				// photoFileName. For example, a file named "a.png" gives SERVER +
				// "userHead/a.png", which setViewContent loads next time.
				if (base.getIsSuccess().equals("1")) {
					showShortToast(base.getInfo());
					util.setString("user_headImg", NetConf.SERVER + "userHead/" + photoFileName);

					// The avatar is redrawn from the local file with a rounded-corner radius of
					// 360, so it updates without downloading the new image.
					img_set_headImg.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapUtil.getimage(picPath), 360));

				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// On failure the preferences keep the old avatar URL, so the next resume shows the
				// previous image.
				showShortToast("联网失败");
			}
		});
	}

	// 拍照部分
	private void camera() {
		Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// Without mounted storage, no EXTRA_OUTPUT is passed, and the camera result branch
			// then shows the no-SD-card toast instead of cropping.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), image_file_name)));
		}
		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	// 相册部分
	private void picture() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	/**
	 * 结果的回调 resultCode 结果代码 0未选择裁剪照片 data 返回值 CODE_GALLERY_REQUEST 为相册请求码
	 * CODE_CAMERA_REQUEST为相机请求码 CODE_RESULT_REQUEST 裁剪图片请求结果码
	 * 
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel from any of the three requests shows a toast and skips the super call.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "操作失败！", Toast.LENGTH_LONG).show();
		} else {

			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// The gallery returns a content Uri in the result Intent, which is handed straight
				// to the crop step.
				cropRawPhoto(data.getData());
				break;
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					// Rebuilds the same path that camera() passed as EXTRA_OUTPUT, because the
					// photo is read from that file rather than from data.
					File tempFile = new File(Environment.getExternalStorageDirectory(), image_file_name);
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplication(), "没有SD卡!", Toast.LENGTH_LONG).show();
				}
				break;
			case CODE_RESULT_REQUEST:
				// try-with-resources closes the stream opened on the file the crop activity wrote
				// to uritempFile.
				try (InputStream in = getContentResolver().openInputStream(uritempFile)) {
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if (bitmap != null) {
						StringBuffer buffer = new StringBuffer("");
						buffer.append(android.os.SystemClock.elapsedRealtime());
						buffer.append("_");
						buffer.append(util.getString("user_uid", ""));
						buffer.append("_xqhd_head.png");
						// A fresh elapsedRealtime value makes this a new file, separate from the
						// crop output. Its form is external-storage path + "/headimg" + time + "_"
						// + uid + "_xqhd_head.png".
						String picName = Environment.getExternalStorageDirectory() + "/headimg" + buffer.toString();
						picPath = BitmapUtil.saveBitmap(picName, BitmapUtil.comp(bitmap));
						UploadPic();
					} else {
						showShortToast("操作失败");
					}
				} catch (IOException e) {
					// An IOException is only logged. No upload starts and no toast is shown.
					e.printStackTrace();
				}
				break;

			default:

			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void cropRawPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// 设置文件类型
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出的宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);

		// 上传头像名字
		StringBuffer buffer = new StringBuffer("");
		buffer.append(android.os.SystemClock.elapsedRealtime());
		buffer.append("_");
		buffer.append(util.getString("user_uid", ""));
		buffer.append("_xqhd_head.png");

		// The crop result is written to this file Uri instead of being returned in the result
		// Intent, so the Uri is kept in a field for the CODE_RESULT_REQUEST branch.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory() + "/headimg" + buffer.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	// 获取软件版本名称
	private String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = null;
		try {
			// Flags of 0 request only the basic package info, which includes versionName.
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packInfo.versionName;
	}

	/**
	 * 判断SD卡是否可用
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as usable, so read-only or missing storage returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	// 登出
	private void loginOut() {
		String cid = PushManager.getInstance().getClientid(SettingActivity.this);
		// Sends the stored uid, the fixed "2" argument and the push client id for this device.
		manager.loginOut(util.getString("user_uid", ""),"2", cid, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Base base = gson.fromJson(arg2, new TypeToken<Base>() {}.getType());
				if (base.getIsSuccess().equals("1")) {
					// clear wipes every stored preference, including the login flag and cached
					// profile, before the screen closes.
					util.clear();
					finish();
					overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen with the zoom-out animation and returns false for every
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}

}
