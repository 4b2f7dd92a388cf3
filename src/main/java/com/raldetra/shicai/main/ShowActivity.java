/*
 * Shows the detail screen for one show: a pull-zoom list whose header image is the show's picture,
 * above a like-user list and a comment list chosen by a tab flag. InfoManager callbacks parse each
 * reply with Gson and store it in the comments or praiseUsers field. They then post a message to
 * the handler, which passes that list to the adapter and refreshes it. The shared count field is
 * the paging offset: zero replaces a list, and a nonzero value appends to it. A title bar fades in
 * as the list scrolls, and an action sheet offers saving the image on a background thread,
 * deleting one's own show, or reporting it.
 */
package com.raldetra.shicai.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.ShowInfoAdapter;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommentBase;
import com.raldetra.shicai.mode.Comments;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.mode.PraiseUser;
import com.raldetra.shicai.mode.PraiseUsersBase;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.popupwindows.ActionSheet;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.view.pullzoomListview.PullZoomListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;

/**
 * 秀详情
 * PullZoomListView
 */
public class ShowActivity extends BaseActivity implements View.OnClickListener,ActionSheet.ActionSheetListener,PullZoomListView.OnRefreshListener,AbsListView.OnScrollListener,PullZoomListView.OnLoadMoreListener{
	
	private TextView txt_title;
	private ImageView img_like;
	private ShowInfoAdapter adapter; 
	private PlayerShows playerShows;
	/**
	 * Offset sent to the server as text by both list requests. Zero makes a reply replace the
	 * list, and any other value makes it append. Both lists share this one field.
	 */
	private int count = 0;
	private ZProgressHUD zProgressHUD;
	private InfoManager manager;
	private ArrayList<Comments> comments = new ArrayList<Comments>();
	private ArrayList<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
	/**
	 * Selects which list refresh and load-more fetch. It is also passed to the adapter with every
	 * update so the adapter shows the matching tab.
	 */
	private Boolean isPraiseTab = false;
	/**
	 * Read from the intent; when true, the liked icon shows even if the show itself reports that
	 * it is not praised.
	 */
	private Boolean isPraise = false;
	private Boolean isPress = false;
	private SharedPreferencesUtil util;
	private PullZoomListView xlst_show_info;
	/**
	 * Message 0 means the like users have arrived and 1 means the comments have. Each case hands
	 * the adapter the current list reference, because a first-page reply replaces the field with a
	 * new list. It then refreshes, hides the progress dialog and ends the load-more state.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://赞
				adapter.setPraiseUsers(praiseUsers);
				adapter.setIsPraiseTab(isPraiseTab);
				adapter.notifyDataSetChanged();
				zProgressHUD.dismiss();
				onLoad();
				break;
			case 1://评论
				adapter.setComments(comments);
				adapter.setIsPraiseTab(isPraiseTab);
				adapter.notifyDataSetChanged();
				zProgressHUD.dismiss();
				onLoad();
				break;
			}
		}
	};
	private View mTitleBgView;
	private ImageView img_line;
	/**
	 * Scroll distance over which the title bar starts to fade in; onScroll divides by it.
	 */
	private int mTranslateY;
	private float mHeadFromSize;
	private float mHeadToSize;
	private int mTranslateX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_show);
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(this);
		zProgressHUD = new ZProgressHUD(this);
		zProgressHUD.setMessage("加载中...");
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the offset makes both fetches replace their lists. This runs on first display
		// and on every return, for example from CommentActivity, so a new comment shows. The two
		// requests run at once and share count.
		count = 0;
		praiseUser();
		comment();
	}

	private void initData() {
		Intent intent = getIntent();
		// The intent must carry a PlayerShows under "playerShows"; later code calls its getters
		// with no null check.
		playerShows = (PlayerShows) intent.getSerializableExtra("playerShows");
		isPraise = intent.getBooleanExtra("isPraise", false);
		try {
			// Loaded synchronously and kept as the source for save-to-album. If loading throws,
			// mBitmap stays null and a later save ends with the failure message.
			mBitmap = ImageLoader.getInstance().loadImageSync(playerShows.getImg(), Constants.options_F_loading_b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHeadFromSize = getResources().getDimension(R.dimen.main_first_header_image_top_margin);
		mHeadToSize = getResources().getDimension(R.dimen.main_first_title_image_size);
		mTranslateX = (int) (getResources().getDisplayMetrics().widthPixels/2 - 
				getResources().getDimension(R.dimen.main_first_title_image_left_margin)-mHeadToSize/2);
		// mHeadFromSize is the same dimension subtracted here, so the two halves cancel and the
		// result is the title height truncated to int; a 48.0 px title gives 48.
		mTranslateY = (int) (getResources().getDimension(R.dimen.main_first_title_height) +
				mHeadFromSize/2 - getResources().getDimension(R.dimen.main_first_header_image_top_margin)/2);
	}
	
	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_back.setOnClickListener(this);
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText("秀详情");
		RelativeLayout layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		ImageView img_title_right = (ImageView) findViewById(R.id.img_title_right);
		layout_title_right.setVisibility(View.VISIBLE);
		img_title_right.setBackgroundResource(R.drawable.btn_more_selected);
		mTitleBgView = findViewById(R.id.show_title);
		img_line = (ImageView) findViewById(R.id.img_line);
        // All three title-bar views start fully transparent, and onScroll raises their alpha as
        // the list moves.
        ViewHelper.setAlpha(mTitleBgView, 0f);
        ViewHelper.setAlpha(txt_title, 0f);
        ViewHelper.setAlpha(img_line, 0f);
		layout_title_right.setOnClickListener(this);//title右侧标题
		LinearLayout layout_share = (LinearLayout) findViewById(R.id.layout_share);//分享
		LinearLayout layout_comment = (LinearLayout) findViewById(R.id.layout_comment);//评论
		LinearLayout layout_like = (LinearLayout) findViewById(R.id.layout_like);//赞
		//判断是否赞
		img_like = (ImageView) findViewById(R.id.img_show_info_like);
		// The liked icon is shown unless the show's isPraised is "0" and the intent's isPraise is
		// false.
		if (playerShows.getIsPraised().equals("0") && isPraise == false) {
			img_like.setBackgroundResource(R.drawable.icon_zan_normal);
		} else {
			img_like.setBackgroundResource(R.drawable.icon_zan_selected);
		}
		xlst_show_info = (PullZoomListView) findViewById(R.id.xlst_show_info);
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.show_headview, null);
		// The header height is set to screenWight, the same value getScrollY adds once the header
		// has scrolled past.
		mHeaderView.findViewById(R.id.headerBgIV).getLayoutParams().height = screenWight;
		xlst_show_info.addHeaderView(mHeaderView, (ImageView) mHeaderView.findViewById(R.id.headerBgIV));
		adapter = new ShowInfoAdapter(this, comments, playerShows,isPraiseTab,praiseUsers);
		xlst_show_info.setAdapter(adapter);
		// The placeholder is set first, so the header keeps it if the synchronous load throws.
		xlst_show_info.getHeaderImageView().setImageResource(R.drawable.loading_b);
		try {
			Bitmap mBitmap = ImageLoader.getInstance().loadImageSync(playerShows.getImg(), Constants.options_F_loading_b);
			if (mBitmap!=null) {
				xlst_show_info.getHeaderImageView().setImageBitmap(mBitmap);
			}else {
				xlst_show_info.getHeaderImageView().setImageResource(R.drawable.loading_b);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		xlst_show_info.getHeaderImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		xlst_show_info.setOnRefreshListener(this);
		xlst_show_info.setOnLoadMoreListener(this);// 加载更多
		xlst_show_info.setOnScrollListener(this);
		layout_share.setOnClickListener(this);
		layout_comment.setOnClickListener(this);
		layout_like.setOnClickListener(this);
		// The adapter's two listeners switch tabs: this one selects the like users, the next
		// selects the comments. Each shows progress and refreshes from offset zero.
		adapter.setClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zProgressHUD.show();
				isPraiseTab = true;
				onRefresh();
			}
		});
		adapter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zProgressHUD.show();
				isPraiseTab = false;
				onRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_title_back:
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
			break;
		case R.id.layout_title_right:
			// The theme is set before building the sheet so the sheet uses the iOS7 style.
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		case R.id.layout_comment:
			if (util.getBoolean("islogin", false)) {
				Intent intent = new Intent(this,CommentActivity.class);
				intent.putExtra("ShowId", playerShows.getShowId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}else {
				myIntent(this, LogInActivity.class);
			}
			break;
		case R.id.layout_like:
			if (util.getBoolean("islogin", false)) {
				// isPress becomes true after a success or a server error. Taps after that send
				// nothing for this screen; after a network failure the like can be tapped again.
				if (isPress == false) {
					submitPraise();
				}
			}else {
				myIntent(this, LogInActivity.class);
			}
			break;

		default:
			break;
		}
	}

	
	//赞
	private void submitPraise() {
		// Type "1" asks the server to record a like. On success the icon switches and the
		// like-user list is fetched again.
		manager.submitComment(util.getString("user_uid", ""), playerShows.getShowId(), "1", new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String json) {
				Gson gson = new Gson();
				Base base = gson.fromJson(json, new TypeToken<Base>() {
				}.getType());
				// Both branches set isPress, so after any server reply further taps send nothing.
				if (base.getIsSuccess().equals("1")) {
					isPress = true;
					img_like.setBackgroundResource(R.drawable.icon_zan_selected);
					praiseUser();
				}else {
					isPress = true;
					Toast.makeText(ShowActivity.this, base.getErrInfo(),
							Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2,
					Throwable arg3) {
				isPress = false;
				Toast.makeText(ShowActivity.this, "联网失败",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//更多
	public void showActionSheet() {
		// The owner, whose stored uid equals the show's userId, gets "delete" as the second
		// button, while everyone else gets "report". onOtherButtonClick repeats this test to read
		// index 1 the same way.
		if (util.getBoolean("islogin", false)) {
			if (util.getString("user_uid", "").equals(playerShows.getUserId())) {
				ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("保存到手机相册","删除")
				.setCancelableOnTouchOutside(true).setListener(this).show();
			}else {
				ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("保存到手机相册","举报TA")
				.setCancelableOnTouchOutside(true).setListener(this).show();
			}
		}else {
			ActionSheet.createBuilder(this, getSupportFragmentManager())
			.setCancelButtonTitle("取消")
			.setOtherButtonTitles("保存到手机相册","举报TA")
			.setCancelableOnTouchOutside(true).setListener(this).show();
		}
		
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
		
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0://保存到手机相册
			// The file name is "show" plus the current time to the second plus ".jpg". The write
			// runs on its own thread so the compress and disk work stay off the UI thread.
			mFileName = getPhotoFileName();
			saveThread = new Thread(saveFileRunnable);
			saveThread.start();
			break;
		case 1://删除（自己的秀）或举报
			if (util.getBoolean("islogin", false)) {
				if (util.getString("user_uid", "").equals(playerShows.getUserId())) {
					showMyDialog();
				}else {
					Intent intent = new Intent(this,ReportActivity.class);
					intent.putExtra("showId", playerShows.getShowId());
					startActivity(intent);
				    overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			}else {
				// A logged-out user choosing report is sent to the login screen, with the show id
				// passed along.
				Intent intent = new Intent(this,LogInActivity.class);
				intent.putExtra("showId", playerShows.getShowId());
				startActivity(intent);
				overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}
			break;
		}
	}
	
	private Bitmap mBitmap;
	private String mFileName;
	private Thread saveThread;
	private String mSaveMessage;

	/**
	 * Built once when the class loads, from the external storage root.
	 */
	private static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/qugou_pic/";

	private String getPhotoFileName() {
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyyMMddHHmmss");
		return "show"+myFmt.format(new Date()) + ".jpg";
	}

	/**
	 * Runs on saveThread. The result text is stored before the message is sent, and messageHandler
	 * shows it as a toast from the thread that created the handler.
	 */
	private Runnable saveFileRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				// 保存文件
				saveFile(mBitmap, mFileName);
				mSaveMessage = "图片保存成功！";
			} catch (Exception e) {
				mSaveMessage = "图片保存失败！";
				e.printStackTrace();
			}
			messageHandler.sendMessage(messageHandler.obtainMessage());
		}
	};

	/**
	 * mkdir creates only the last folder level. The image is written as JPEG at quality 80, and
	 * the finally block closes the stream even when compress throws.
	 */
	protected void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(myCaptureFile));
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	private Handler messageHandler = new Handler() {

		public void handleMessage(Message msg) {
			Toast.makeText(ShowActivity.this, mSaveMessage, Toast.LENGTH_SHORT).show();
		}

	};
	
	/**
	 * Deletion happens only after the user confirms; "取消" just closes the dialog.
	 */
	private void showMyDialog(){    
		
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("要删除这张照片吗？");
        
        builder.setNegativeButton("取消", null);
        
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	//删除
            	delPlayerShow();
            }
        });
        builder.create().show();
    }  
	
	/**
	 * 删除秀
	 */
	private void delPlayerShow() {
		// A reply with isSuccess "1" closes the screen with the closing animation. Any other reply
		// leaves the screen as it is, and only a network failure shows a toast.
		manager.delPlayerShow(playerShows.getShowId(), util.getString("user_uid", ""), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String json) {
				Gson gson = new Gson();
				Base base = gson.fromJson(json, new TypeToken<Base>() {
				}.getType());
				if (base.getIsSuccess().equals("1")) {
					finish();
					overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2,
					Throwable arg3) {
				showShortToast("网络不给力");
			}
		});
	}
	
	/**
	 * Copies the stream into the file in 1024-byte chunks until read returns -1, then closes both
	 * streams.
	 */
	public static void readAsFile(InputStream inSream, File file) throws Exception {
		FileOutputStream outStream = new FileOutputStream(file);
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inSream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inSream.close();
	}
	
	//喜欢用户列表
	private void praiseUser() {
		manager.praiseUser(count+"", playerShows.getShowId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String json) {
				Gson gson = new Gson();
				PraiseUsersBase base = gson.fromJson(json, new TypeToken<PraiseUsersBase>() {
				}.getType());
				// The list changes only when isSuccess and hasData are both "1". Otherwise the
				// progress dialog and load-more state are cleared and the list keeps its contents.
				if (base.getIsSuccess().equals("1") && base.getHasData().equals("1")) {
					// On the first page the field is replaced with the server's list object, which
					// is why the handler passes the reference to the adapter again.
					if (count == 0) {
						praiseUsers = base.getPraiseUsers();
					}else {
						praiseUsers.addAll(base.getPraiseUsers());
					}
					handler.sendEmptyMessage(0);
				}else {
					onLoad();
					zProgressHUD.dismiss();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2,
					Throwable arg3) {
				onLoad();
				zProgressHUD.dismiss();
			}
		});
	}
	
	//评论列表
	private void comment() {
		manager.comment(count+"", playerShows.getShowId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] arg1, String json) {
				Gson gson = new Gson();
				CommentBase base = gson.fromJson(json, new TypeToken<CommentBase>() {
				}.getType());
				if (base.getIsSuccess().equals("1") && base.getHasData().equals("1")) {
					if (count == 0) {
						comments = base.getComment();
					}else {
						comments.addAll(base.getComment());
					}
					handler.sendEmptyMessage(1);
				}else {
					onLoad();
					zProgressHUD.dismiss();
					// When no comment data comes back, the offset goes back to zero. The like-user
					// branch leaves count unchanged.
					count = 0;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] arg1, String arg2,
					Throwable arg3) {
				onLoad();
				zProgressHUD.dismiss();
				showShortToast("网络不给力");
			}
		});
	}

	/**
	 * Ends the list's load-more state; every reply path calls it so the footer does not stay busy.
	 */
	private void onLoad() {
		xlst_show_info.onLoadMoreComplete();
	}
	@Override
	public void onRefresh() {
		// Refresh always restarts from offset zero, so the reply replaces the selected list.
		count = 0;
		// isPraiseTab picks the tab: true targets the like-user list, false the comment list. The
		// adapter's two click listeners set it before refreshing.
		if (isPraiseTab) {
			praiseUser();
		}else {
			comment();
		}
	}

	@Override
	public void onPull(float progress) {
	}

	@Override
	public void onPullToRefreshCancel() {
	}

	@Override
	public void onLoadMore() {
		// The offset is the current size of the selected list, so 20 loaded comments give count
		// 20, and the reply is appended after them.
		if (isPraiseTab) {
			count = praiseUsers.size();
			praiseUser();
		}else {
			count = comments.size();
			comment();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		float scrollY = getScrollY();
        clamp(scrollY / mTranslateY, 0.0f, 1.0f);
        // Alpha stays 0 until scrollY passes mTranslateY and rises to 0.95 by 1.2 times it. With
        // mTranslateY 48, scrollY 48 gives 0, 52.8 gives 0.475 and 57.6 or more gives 0.95.
        float mAlpha = clamp((scrollY / mTranslateY * 5.0F - 5.0F) * 0.95F, 0.0F, 0.95f);
        // The title text, line and background colours are fixed on every scroll, so only alpha
        // changes the look.
        txt_title.setTextColor(Color.parseColor("#4a4a4a"));
        img_line.setBackgroundColor(Color.parseColor("#D8D8D8"));
        mTitleBgView.setBackgroundColor(Color.parseColor("#ffffff"));
        // setting alpha to title bg
        ViewHelper.setAlpha(mTitleBgView, mAlpha);
        ViewHelper.setAlpha(img_line, mAlpha);
        ViewHelper.setAlpha(txt_title, mAlpha);
	}

	/**
	 * Limits value to the range min to max; for example clamp(1.4, 0, 1) is 1 and clamp(-0.2, 0,
	 * 1) is 0.
	 */
	public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }
	/**
	 * Estimates the distance scrolled from the first visible child alone, treating every row as
	 * that child's height. At position 0 with top -30 it returns 30. At position 2 with height
	 * 100, top -10 and screenWight 1080 it returns 10 + 200 + 1080 = 1290.
	 */
	public float getScrollY() {
        float distanceY = 0; // ListView滚动的距离
        View c = xlst_show_info.getChildAt(0); // 第一个可见的view
        // With no children yet, for example before layout, the distance is 0, so the title stays
        // hidden.
        if (c == null) {
            return distanceY;
        }
        int firstVisiblePosition = xlst_show_info.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = screenWight;
        }

        distanceY = -top + firstVisiblePosition * c.getHeight()
                + headerHeight;
        return distanceY;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Back closes the screen with the same zoom animation as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键 
			finish();
			overridePendingTransition(R.anim.finish_zoomin, R.anim.finish_zoomout);
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
