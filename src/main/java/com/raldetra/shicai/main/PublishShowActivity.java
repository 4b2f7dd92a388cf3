/*
 * Composes a post of up to 140 characters with one picture and publishes it in two steps. The
 * picture comes from the camera or the gallery, always passes through the system crop screen, and
 * the crop result is compressed, shown and saved to picPath. Send needs both text and a picture,
 * then uploads the saved file in a background task; only a 200 status leads to the request that
 * submits the text with the uploaded file's name. The file name for the camera and the crop output
 * URI are kept in saved state, so results delivered to a recreated screen find their files. The
 * progress dialog stays up from send until the upload fails or the submit reply arrives.
 */
package com.raldetra.shicai.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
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
import com.raldetra.shicai.view.popupwindows.ActionSheet;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.EmojiconEditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.Header;

/**
 * 发布内容界面
 * 
 */
public class PublishShowActivity extends BaseActivity implements
		View.OnClickListener, TextWatcher, ActionSheet.ActionSheetListener {

	/**
	 * Crop output size in pixels; with the 1:1 aspect set in cropRawPhoto the picture comes back
	 * square.
	 */
	static private int output_X = 800;
	static private int output_Y = 800;
	// 请求码
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	/**
	 * Each request code selects one branch in onActivityResult: gallery and camera lead to crop,
	 * and crop leads to decoding.
	 */
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;

	private TextView txt_publish_show_content;
	private ImageView img_show_pic;
	private EmojiconEditText edt_show_content;

	/**
	 * Non-null only after a crop result was decoded and compressed; send refuses to start without
	 * it.
	 */
	private Bitmap bm;

	// 超出140字时用于恢复的上一次内容
	private String previousContent = "";

	private InfoManager manager;
	private SharedPreferencesUtil util;

	/**
	 * Static, so all instances share it; onCreate rebuilds it each time unless saved state
	 * overrides it.
	 */
	private static String image_file_name;
	private Uri uritempFile;

	/**
	 * Taken from picPath just before upload and sent with the text so the server can match the
	 * uploaded file.
	 */
	private String photoFileName;

	/**
	 * Set only by a decoded crop result, in the same step that sets bm, so a non-null bm means the
	 * path is set too.
	 */
	private String picPath;

	private ZProgressHUD zProgressHUD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_publish_show);

		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);

		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("上传中...");

		StringBuffer sb = new StringBuffer("");
		// Elapsed milliseconds since boot vary between launches, so the camera file name differs
		// each time.
		sb.append(SystemClock.elapsedRealtime()); // 系统从开机算起的毫秒数
		sb.append("_");
		sb.append(util.getString("user_uid", ""));
		sb.append("_xqhd_headimg.png");
		// The elapsed milliseconds make the name differ on each launch, giving a name shaped like
		// "/raldetra<millis>_<uid>_xqhd_headimg.png". A screen recreated while the camera or the
		// crop is open keeps the names they were given.
		image_file_name = "/raldetra" + sb.toString();
		// Saved values win, because the camera or crop may have been given the previous names
		// before the screen was recreated.
		if (savedInstanceState != null) {
			image_file_name = savedInstanceState.getString("image_file_name");
			uritempFile = savedInstanceState.getParcelable("uritempFile");
		}

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values must survive recreation, or the camera and crop branches would look for
		// files under new names.
		outState.putString("image_file_name", image_file_name);
		outState.putParcelable("uritempFile", uritempFile);
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		TextView txt_message_title = (TextView) findViewById(R.id.txt_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		txt_title.setText("发布内容");
		txt_message_title.setText("发送");
		layout_title_right.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);

		edt_show_content = (EmojiconEditText) findViewById(R.id.edt_show_content);
		img_show_pic = (ImageView) findViewById(R.id.img_show_pic);
		txt_publish_show_content = (TextView) findViewById(R.id.txt_publish_show_content);

		img_show_pic.setOnClickListener(this);
		edt_show_content.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right:
			// Four cases: text and picture start the upload; text alone or picture alone shows a
			// hint; neither does nothing.
			if (!TextUtils.isEmpty(edt_show_content.getText().toString())
					&& bm != null) {
				// The upload starts from the handler message; the dialog is shown first so it
				// covers the whole upload and submit.
				zProgressHUD.show();
				// 上传图片
				handler.sendEmptyMessage(1);
			} else {
				if (!TextUtils.isEmpty(edt_show_content.getText().toString())
						&& bm == null) {
					showShortToast("请选择秀单图片");
				} else if (TextUtils
						.isEmpty(edt_show_content.getText().toString())
						&& bm != null) {
					showShortToast("请填写内容");
				}
			}
			break;
		case R.id.img_show_pic:
			// The keyboard is hidden first so it does not stay over the action sheet.
			closeBoard(v);
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		default:
			break;
		}
	}

	public void showActionSheet() {
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("拍照", "从照片中选取")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// Indexes follow the order of setOtherButtonTitles: 0 is the camera, 1 the gallery; cancel
		// does not reach here.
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

	/**
	 * Message 1 only starts UploadPic on the main thread, which hands the file work to
	 * UploadUtilTask.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				UploadPic();
				break;
			}
		}
	};

	public void closeBoard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public void UploadPic() {
		// Relies on picPath being set, which the send checks ensure by requiring bm.
		File file = new File(picPath);
		photoFileName = file.getName();
		UploadUtilTask task = new UploadUtilTask();
		task.execute(picPath);
	}

	class UploadUtilTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			File file = new File(params[0]);
			// Runs off the main thread and returns the status code from UploadUtil.
			return UploadUtil.uploadFile(file,
					NetConf.PLAYERSHOW_REQUESTURL);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only 200 goes on to submit the post; any other code ends here with the dialog closed
			// and a toast.
			if (result == 200) {
				submitPlayerShow();
			} else {
				zProgressHUD.dismiss();
				showShortToast("发布失败，请检查网络！");
			}
		}

	}

	private void submitPlayerShow() {
		// The text is URL-encoded with the platform default charset before being passed to the
		// manager.
		manager.submitPlayerShow(util.getString("user_uid", ""), "",
				URLEncoder.encode(edt_show_content.getText().toString()),
				photoFileName, new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						showShortToast("联网失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						Base repsonseBasemodel = gson.fromJson(
								responseString, new TypeToken<Base>() {
								}.getType());
						// Only isSuccess "1" closes the screen. Any other answer hides the progress
						// and shows the server's reason.
						if (repsonseBasemodel.getIsSuccess().equals("1")) {
							zProgressHUD.dismiss();
							showShortToast(repsonseBasemodel.getInfo());
							finish();
							overridePendingTransition(R.anim.finish_zoomin,
									R.anim.finish_zoomout);
						} else {
							zProgressHUD.dismiss();
							showShortToast(repsonseBasemodel.getErrInfo());
						}
					}
				});
	}

	/**
	 * 拍照获取图片
	 * 
	 */
	private void camera() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (hasSdcard()) {
			// Without mounted storage the camera gets no output path, and the camera branch of
			// onActivityResult then toasts instead of cropping.
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), image_file_name)));
		}

		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	/**
	 * 从相册获取图片
	 */
	private void picture() {
		Intent intentFromGallery = new Intent();
		// 设置文件类型
		intentFromGallery.setType("image/*");
		// Any app that returns an image can answer; its URI comes back in the result data.
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelling any of the three steps (camera, gallery or crop) shows the same toast and
		// skips the rest.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "操作失败！", Toast.LENGTH_LONG).show();
		} else {
			// 结果码不等于取消时候
			Bitmap bitmap = null;
			switch (requestCode) {
			case CODE_GALLERY_REQUEST:
				// The gallery's URI goes straight to crop without a local copy.
				cropRawPhoto(data.getData());
				break;

			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					// Rebuilds the same path given to the camera in camera(), which is why
					// image_file_name must not change in between.
					File tempFile = new File(
							Environment.getExternalStorageDirectory(),
							image_file_name);
					cropRawPhoto(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplication(), "没有SD卡!", Toast.LENGTH_LONG)
							.show();
				}

				break;

			case CODE_RESULT_REQUEST:
				try {
					// The crop screen writes its result to uritempFile, so it is read back from
					// there rather than from data.
					InputStream in = getContentResolver().openInputStream(uritempFile);
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null) {
						StringBuffer sb = new StringBuffer("");
						sb.append(SystemClock.elapsedRealtime()); // 系统从开机算起的毫秒数
						sb.append("_");
						sb.append(util.getString("user_uid", ""));
						sb.append("_xqhd_show.png");
						// The saved copy gets a fresh name shaped like
						// "<storage>/headimg<millis>_<uid>_xqhd_show.png".
						String picName = Environment
								.getExternalStorageDirectory() + "/headimg" + sb.toString();
						// The compressed bitmap is both shown and saved, so the preview matches
						// the uploaded file.
						bm = BitmapUtil.comp(bitmap);
						img_show_pic.setImageBitmap(bm);
						picPath = BitmapUtil.saveBitmap(picName, bm);
					} else {
						showShortToast("操作失败");
					}
				} catch (IOException e) {
					// On a read failure bm and picPath keep whatever an earlier pick set.
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

			// Reached only for results that were not cancelled.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void cropRawPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		StringBuffer sb = new StringBuffer("");
		sb.append(SystemClock.elapsedRealtime()); // 系统从开机算起的毫秒数
		sb.append("_");
		sb.append(util.getString("user_uid", ""));
		sb.append("_xqhd_show.png");
		// A new target is built for each crop, so a second pick does not reuse the first output
		// URI.
		uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory() + "/headimg" + sb.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, CODE_RESULT_REQUEST);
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
		// The counter shows the characters left; 130 characters shows "10". A longer edit restores
		// the last accepted text, which calls this method again with that text and keeps the
		// counter right.
		if (s.toString().length() <= 140) {
			txt_publish_show_content.setText(140 - s.toString().length() + "");
			previousContent = s.toString();
		} else {
			edt_show_content.setText(previousContent);
			// The cursor moves to the end, since restoring the text would otherwise leave it where
			// the rejected edit put it.
			edt_show_content.setSelection(previousContent.length());
		}
	}

	public static boolean hasSdcard() {
		// True only when external storage is mounted read-write; a read-only mount counts as
		// unavailable.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes with the zoom animation; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.finish_zoomin,
					R.anim.finish_zoomout);
		}
		return false;
	}

}
