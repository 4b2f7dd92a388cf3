/*
 * Runs a group chat room screen that sends and receives text, voice, image, red-packet and
 * crowdfunding messages. Incoming socket data reaches OnRecieveFromServerMsg, is passed to
 * mHandler, and is parsed there on the thread that built the activity. Each message then goes one
 * of three ways: into a rolling three-entry notice carousel, into a moderation state held in
 * msgState, or onto the chat list in bases. Text goes straight out over ClientSocket, while images
 * and voice clips are first uploaded over HTTP in AsyncTasks and then announced on the socket by
 * file name. Older history is fetched over HTTP and put in front of the list on pull-down, and a
 * proximity sensor switches the audio mode.
 */
package com.raldetra.shicai.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.adapter.ChatSysViewPagerAdapter;
import com.raldetra.shicai.adapter.MessageAdapter;
import com.raldetra.shicai.client.ClientSocket;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.config.NetConf;
import com.raldetra.shicai.emoj.Emojicon;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.manager.MediaManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.MessageBase;
import com.raldetra.shicai.util.BitmapUtil;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.MethodUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.util.UploadUtil;
import com.raldetra.shicai.util.Utils;
import com.raldetra.shicai.view.popupwindows.ActionSheet;
import com.raldetra.shicai.view.popupwindows.ConversationPopupWindows;
import com.raldetra.shicai.view.ui.EmojiconGridFragment;
import com.raldetra.shicai.view.ui.EmojiconsFragment;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.AudioRecordButton;
import com.raldetra.shicai.widget.AutoScrollViewPager;
import com.raldetra.shicai.widget.DropdownListView;
import com.raldetra.shicai.widget.EmojiconEditText;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;

/**
 * 聊天室
 */
public class ChatRoomActivity extends BaseActivity implements View.OnClickListener,MessageAdapter.ConversationBehaviorListener,ActionSheet.ActionSheetListener,SensorEventListener,ViewPager.OnPageChangeListener,
							ClientSocket.OnSocketRecieveCallBack,DropdownListView.OnRefreshListenerHeader,EmojiconsFragment.OnEmojiconBackspaceClickedListener,EmojiconGridFragment.OnEmojiconClickedListener{

	
	private static final int TAKE_ORIGINAL_PIC = 2;// 照相				
	private static final int SELECT_ORIGINAL_PIC = 1;// 选择图片
	
	private DropdownListView mListView;
	private Button btn_more;
	private Button btn_change;
	private Button btn_emoji;
	private Button btn_send;
	private EmojiconEditText ed_send;
	private AudioRecordButton btnRecord;
	private LinearLayout layout_more;
	private LinearLayout chat_face_container;
	private RelativeLayout layout_title_right;
	private RelativeLayout layout_title_right1;
	private ImageView img_title_right_note;
	private String picPath;//图片地址
	/**
	 * Set by camera() before the camera app starts, because the result only comes back later in
	 * onActivityResult, which copies it into picPath.
	 */
	private String capturePath;//图片地址
	/**
	 * Height divided by width of the last image measured in UploadPic, kept to two decimals;
	 * UploadUtilTask reads it when the upload completes.
	 */
	private String aspect;//图片边长比
	/**
	 * Bare file name, with no directory, of the most recent upload; each upload task copies it
	 * when it is created.
	 */
	private String fileName;//图片名称
	/**
	 * Labels for the long-press dialog; they are set just before showListDialog runs, and their
	 * order must match the cases in its click switch.
	 */
	private String []dialogItems;//点击Item的标签
	/**
	 * Length of the last voice clip, stored by UploadAdio and read by UploadAdioTask only when its
	 * upload finishes.
	 */
	private float second;//录音时间
	private AudioManager audioManager ;//获取音频管理器
	private SensorManager mSensorManager;//声音感应器
	private Sensor mSensor;//感应器
	private RelativeLayout layout_sysLoginout_msg;
	private TextView txt_sysLoginout_msg;
	private RelativeLayout layout_chatRoom_notice;//公告信息栏

	private TextView txt_chatRoom_notice;//公告无数据提示
	private AutoScrollViewPager view_chatRoom_notice;//系统消息view
	private LinearLayout layout_indicator;//导航点
	/**
	 * Three indicator dots, one per notice page, shown or hidden by sysMessageAdd and highlighted
	 * by changBg.
	 */
	private ImageView[] imageViews;//导航点
	private ChatSysViewPagerAdapter pagerAdapter;//导航的adapter

	/**
	 * Holds exactly three inflated notice pages, matching the most entries sys_bases can hold.
	 */
	private ArrayList<View> viewList = new ArrayList<View>();//获取布局文件
	private ArrayList<MessageBase> bases = new ArrayList<MessageBase>();//消息
	/**
	 * Holds at most three system notices, oldest first; sysMessageAdd drops the oldest when a
	 * fourth arrives.
	 */
	private LinkedList<MessageBase> sys_bases = new LinkedList<MessageBase>();//系统消息
	private ZProgressHUD zProgressHUD;
	private SharedPreferencesUtil util;//缓存
	private MessageAdapter adapter;
	/**
	 * True while the text box is showing and false while the record button is; each btn_change
	 * press flips it.
	 */
	private boolean isChange = true;
	private Gson gson = new Gson();
	private InfoManager infoManager = new InfoManager();
	/**
	 * Size of bases when the last history request was made, used as its offset and for restoring
	 * the scroll position.
	 */
	private int count;
	/**
	 * Only mHandler changes this value; while it is not 0, the send, picture, camera, red-packet
	 * and activity actions show connection toasts but send nothing.
	 */
	private int msgState = 0; //0正常 1 封号 2 禁言
	/**
	 * 网络socket接收数据回调
	 */
	private Handler mHandler = new Handler(){
		// Dispatches on the message type: three sys types feed the notice carousel, three change
		// the moderation state, and every other type becomes a chat row.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String json = (String)msg.obj;
			// The socket delivers raw JSON strings; each one is parsed into a single MessageBase
			// before it is dispatched.
			MessageBase info=gson.fromJson(json, new TypeToken<MessageBase>() {}.getType());
			if(info.getMtype().equals("sys_money")){
				sysMessageAdd(info);
			}else if(info.getMtype().equals("sys_txt")){
				sysMessageAdd(info);
			}else if(info.getMtype().equals("sys_img")){
				sysMessageAdd(info);
			}else if(info.getMtype().equals("sys_loginout")){
				// A forced logout shows the server's text in the banner, stops the socket and sets
				// msgState to 1, so later sends are refused.
				layout_sysLoginout_msg.setVisibility(View.VISIBLE);
				txt_sysLoginout_msg.setText(info.getContent());
				ClientSocket.stop();
				msgState = 1;
			}else if(info.getMtype().equals("sys_gag")){
				// A gag shows the banner but keeps the socket open, so messages are still received
				// while msgState 2 blocks sending.
				layout_sysLoginout_msg.setVisibility(View.VISIBLE);
				txt_sysLoginout_msg.setText(info.getContent());
				msgState = 2;
			}else if(info.getMtype().equals("sys_gag_no")){
				// Lifting the gag hides the banner and sets msgState back to 0, which allows
				// sending again.
				layout_sysLoginout_msg.setVisibility(View.GONE);
				msgState = 0;
			}else{
				// Any other type is appended and the list jumps to the last row, so new messages
				// stay in view.
				bases.add(info);
				adapter.notifyDataSetChanged();
				mListView.setSelection(adapter.getCount() - 1);
			}
		};
	};
	
	/**
	 * 系统消息
	 **/
	private void sysMessageAdd(MessageBase info){
		// Keeps a sliding window of three. For example [A,B,C] plus D becomes [B,C,D]: index 0 is
		// dropped and the new notice goes last.
		if(sys_bases.size() == 3){
			LinkedList<MessageBase> bases = new LinkedList<MessageBase>();
			bases.add(sys_bases.get(1)); 
			bases.add(sys_bases.get(2));
			bases.add(info);
			sys_bases.clear();
			sys_bases.addAll(bases);
		}else{
			sys_bases.add(info);
		}
		// Rebinds page i for every stored notice; since the window never exceeds three, i always
		// stays within the three pages in viewList.
		for (int i = 0; i < sys_bases.size(); i++) {
			upData(viewList.get(i),i);
		}
		pagerAdapter.notifyDataSetChanged();
		txt_chatRoom_notice.setVisibility(View.GONE);
		layout_indicator.setVisibility(View.VISIBLE);
		// Dot visibility follows the count: three notices show all dots, two hide the third dot,
		// and one hides the whole indicator row.
		if(sys_bases.size() == 3){
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[i].setVisibility(View.VISIBLE);
			}	
		}else if (sys_bases.size() == 2) {
			for (int i = 0; i < imageViews.length; i++) {
				if(i == 2){
					imageViews[i].setVisibility(View.GONE);
				}else{
					imageViews[i].setVisibility(View.VISIBLE);
				}
			}	
		}else{
			layout_indicator.setVisibility(View.GONE);
		}
		// If the notice panel is closed, the title icon switches to its new-notice image so the
		// user knows something arrived; otherwise it shows the selected image.
		if(layout_chatRoom_notice.getVisibility() == View.GONE ){
			img_title_right_note.setBackgroundResource(R.drawable.btn_groupnotice_new);
		}else{
			img_title_right_note.setBackgroundResource(R.drawable.btn_groupnotice_selected);
		}
	}
	
	/**
	 * The socket callback is registered before the join message goes out, so the first replies
	 * already reach this activity.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitle();
		setContentView(R.layout.activity_chatroom);
		util = SharedPreferencesUtil.getInstance(this);
		ClientSocket.setOnSocketRecieveCallBack(this);
		// Announces this user to the room with a "success" message that carries the profile values
		// saved in SharedPreferences.
		ClientSocket.sendMessage("success", util.getString("user_uid",""), util.getString("user_nickName",""),
				util.getString("user_headImg",""), "", DateUtil.getTime());
		// offlineMsg's callbacks use adapter and mListView, which initView assigns a few lines
		// further down.
		offlineMsg();
		zProgressHUD = new ZProgressHUD(this);
		initView();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onClick(View v) {
		// One listener serves every clickable control, and the view id selects the action.
		switch (v.getId()) {
		case R.id.btn_change:
			// Switching to voice mode hides the text box, emoji and send controls, closes both
			// panels and the keyboard, and shows the record button and the more button.
			if(isChange){
				btn_change.setBackgroundResource(R.drawable.icon_keyboard);
				ed_send.setVisibility(View.GONE);
				btnRecord.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.VISIBLE);
				btn_send.setVisibility(View.GONE);
				btn_emoji.setVisibility(View.GONE);
				if(layout_more.getVisibility()==View.VISIBLE){
					layout_more.setVisibility(View.GONE);
				}
				if(chat_face_container.getVisibility()==View.VISIBLE){
					chat_face_container.setVisibility(View.GONE);
				}
				closeBoard();
			}else{
				// Going back to text mode restores the send or more button based on whatever text
				// is already typed, then focuses the box, which opens the keyboard through the
				// focus listener.
				btn_change.setBackgroundResource(R.drawable.icon_video_on);
				ed_send.setVisibility(View.VISIBLE);
				btnRecord.setVisibility(View.GONE);
				btn_emoji.setVisibility(View.VISIBLE);
				if(chat_face_container.getVisibility()==View.VISIBLE){
					chat_face_container.setVisibility(View.GONE);
				}
				if(layout_more.getVisibility()==View.VISIBLE){
					layout_more.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(ed_send.getText().toString())){
					btn_more.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}else{
					btn_more.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				}
				ed_send.requestFocus();
			}
			// Flipped after both branches so that the next press takes the opposite branch.
			isChange=!isChange;
			break;
		// Tapping the text box closes the more and emoji panels so they do not sit under the
		// keyboard.
		case R.id.edt_message:
			layout_more.setVisibility(View.GONE);
			if(layout_more.getVisibility()==View.VISIBLE){
				layout_more.setVisibility(View.GONE);
			}
			if(chat_face_container.getVisibility()==View.VISIBLE){
				chat_face_container.setVisibility(View.GONE);
			}
			break;
		// The keyboard is closed first, then the emoji panel toggles and the more panel is closed,
		// so only one input surface is open at a time.
		case R.id.btn_emoji:
			closeBoard();
			if(layout_more.getVisibility()==View.VISIBLE){
				layout_more.setVisibility(View.GONE);
			}
			if(chat_face_container.getVisibility()==View.GONE){
				chat_face_container.setVisibility(View.VISIBLE);
			}else{
				chat_face_container.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_send:
			// Whitespace-only text is ignored. The text is sent only with msgState 0, a working
			// network and an open socket; otherwise a toast explains the blocker or, for gag or
			// logout, nothing happens.
			if(!TextUtils.isEmpty(ed_send.getText().toString().trim())){
				if(msgState == 0){
					if(!Utils.is_Network_Available(this)){
						showShortToast("网络中断");
					}else{
						if(ClientSocket.isServerClose()){
							showShortToast("连接中断，请退出重试");
						}else{
							sendTXTMessage();
						}
					}
				}else{
					if(!Utils.is_Network_Available(this)){
						showShortToast("网络中断");
					}else{
						if(ClientSocket.isServerClose()){
							showShortToast("连接中断，请退出重试");
						}
					}
				}
				
			}
			break;
		case R.id.btn_more:
			closeBoard();
			if(chat_face_container.getVisibility()==View.VISIBLE){
				chat_face_container.setVisibility(View.GONE);
			}
			if(layout_more.getVisibility()==View.GONE){
				layout_more.setVisibility(View.VISIBLE);
			}else{
				layout_more.setVisibility(View.GONE);
			}
			break;
		// This case and the camera, red-packet and activity cases below use the same gate as send:
		// the more panel closes and the action runs only when msgState is 0 and both network and
		// socket are up.
		case R.id.img_chatPicture:
			layout_more.setVisibility(View.GONE);
			if(msgState == 0){
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}else{
						picture();
					}
				}
			}else{
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}
				}
			}
			break;
		case R.id.img_chatCamera:
			layout_more.setVisibility(View.GONE);
			if(msgState == 0){
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}else{
						camera();
					}
				}
			}else{
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}
				}
			}
			break;
		case R.id.img_chatRedpacket:
			layout_more.setVisibility(View.GONE);
			if(msgState == 0){
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}else{
						myIntent(this,RedPacketActivity.class);
					}
				}
			}else{
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}
				}
			}
			break;
		case R.id.img_chatActivity:
			layout_more.setVisibility(View.GONE);
			if(msgState == 0){
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}else{
						myIntent(this,ChatRoomSrowdfundingActivity.class);
					}
				}
			}else{
				if(!Utils.is_Network_Available(this)){
					showShortToast("网络中断");
				}else{
					if(ClientSocket.isServerClose()){
						showShortToast("连接中断，请退出重试");
					}
				}
			}
			break;
		// Leaving runs exitRoom, which shows the progress dialog and stops the socket, before
		// finishing; the dialog is dismissed right after.
		case R.id.layout_title_back:
			exitRoom();
			finish();
			zProgressHUD.dismiss();
			break;
		case R.id.layout_title_right:
			// The action sheet style is applied to the activity theme just before the sheet is
			// built.
			setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		case R.id.layout_title_right1:
			img_title_right_note.setBackgroundResource(R.drawable.btn_groupnotice_selected);
			// Opening the notice panel slides it in and starts the carousel; closing it stops the
			// carousel and plays the exit animation.
			if(layout_chatRoom_notice.getVisibility() == View.GONE){
				layout_chatRoom_notice.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.notice_in);  
				layout_chatRoom_notice.startAnimation(animation); 
				view_chatRoom_notice.startAutoScroll();
			}else{
				view_chatRoom_notice.stopAutoScroll();
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.notice_out);  
				layout_chatRoom_notice.startAnimation(animation); 
				// The panel is set to GONE only once the exit animation ends, so it stays visible
				// while the animation plays.
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						layout_chatRoom_notice.setVisibility(View.GONE);
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 头像点击事件
	 */
	@Override
	public void onUserPortraitClick(Context context, MessageBase message) {
		// Opens the profile of the message's author, passing the user id as the "uId" extra.
		Intent in = new Intent(context,UserInfoActivity.class);
		in.putExtra("uId", message.getUserid());
		context.startActivity(in);
	}
	/**
	 * 头像长按事件
	 */
	@Override
	public void onUserPortraitLongClick(Context context, MessageBase message) {
		// Long-pressing an avatar returns to text input and sets isChange to true, so the next
		// btn_change press goes to voice mode.
		if(btnRecord.getVisibility() == View.VISIBLE){
			ed_send.setVisibility(View.VISIBLE);
			btnRecord.setVisibility(View.GONE);
			isChange = true;
		}
		// On someone else's message the box is filled with "@nickname " and the cursor moves to
		// the end; your own messages leave the box untouched.
		if(!message.getUserid().equals(util.getString("user_uid",""))){
			ed_send.setText("@"+message.getNickname()+" ");
			ed_send.setSelection(ed_send.getText().toString().length());
		}
	}
	/**
	 * 内容区点击事件
	 */
	@Override
	public void onMessageClick(Context context, View view, MessageBase message) {
		// Images open full screen with their content and tag, red packets are checked through
		// MethodUtil, and crowdfunding entries are looked up by content and user id; other types
		// do nothing.
		if(message.getMtype().equals("img")){
			Intent intent = new Intent(context, PhotoActivity.class);
			intent.putExtra("photo", message.getContent());
			intent.putExtra("tag", message.getTag());
			context.startActivity(intent);
		}else if(message.getMtype().equals("money")){
			closeBoard();
			MethodUtil.checkMoneyPacket(message, view,this);
		}else if(message.getMtype().equals("srowdfunding")){
			MethodUtil.getSrowdFoundingById(message.getContent(), message.getUserid(), this);
		}
	}

	/**
	 * 内容区长按事件
	 */
	@Override
	public void onMessageLongClick(Context context, View view, final MessageBase message, final int position) {
		// Every type listed here gets delete and report options, and only txt adds copy; a long
		// press on any other type opens no dialog.
		if(message.getMtype().equals("img")){
			dialogItems=new String []{"删除","举报"};
			showListDialog(message, position);
		}else if(message.getMtype().equals("money")){
			dialogItems=new String []{"删除","举报"};
			showListDialog(message, position);
		}else if(message.getMtype().equals("srowdfunding")){
			dialogItems=new String []{"删除","举报"};
			showListDialog(message, position);
		}else if(message.getMtype().equals("sound")){ 
			dialogItems=new String []{"删除","举报"};
			showListDialog(message, position);
		}else if(message.getMtype().equals("txt")){
			dialogItems=new String []{"删除","举报","复制"};
			showListDialog(message, position);
		}
	}
	
	/**
	 * 操作选项
	 **/
	private void showListDialog(final MessageBase message,final int position) { 
		// The position comes from the adapter and points into bases, which backs the list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(dialogItems, new DialogInterface.OnClickListener() { //创建一个下拉列表
			@Override
			@SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Deletion only removes the row from the local list; nothing is sent to the
					// server here.
					bases.remove(position);
					adapter.notifyDataSetChanged();
					dialog.dismiss();//关闭Dialog
					break;
				case 1:
					Intent intent = new Intent(ChatRoomActivity.this,ReportActivity.class);
					intent.putExtra("showId", message.getUserid());
					startActivity(intent);
					overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
					dialog.dismiss();//关闭Dialog
					break;
				// Only text messages offer a third item, so this copy branch is reached only for
				// txt rows.
				case 2:
					ClipboardManager cm = (ClipboardManager)getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("copy", message.getContent());
					cm.setPrimaryClip(clip);
					dialog.dismiss();//关闭Dialog
					Toast.makeText(getApplicationContext(), "已复制", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}		
			}
		});
		builder.create().show();
	}
	

	/**
	 * 照相
	 */
	private void camera() {
		// The camera is used only when external storage is mounted; otherwise a long toast asks
		// for an SD card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			String out_file_path = Environment.getExternalStorageDirectory()+"/wancartoonorder";
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			StringBuffer buffer=new StringBuffer("");
			buffer.append(SystemClock.elapsedRealtime());
			buffer.append("_");
			buffer.append(util.getString("user_uid",""));
			buffer.append("_xqhd_chat.png");
			// The name combines elapsed realtime and the user id, so two captures in the same
			// session get different names.
			capturePath =Environment.getExternalStorageDirectory()+"/wancartoonorder"+buffer.toString();
			// EXTRA_OUTPUT tells the camera app to write the full image to capturePath rather than
			// return a thumbnail.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));  
			getImageByCamera.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(getImageByCamera, TAKE_ORIGINAL_PIC);
		} else {
			Toast.makeText(getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 相册
	 **/
	private void picture() {
		// Opens the gallery picker for any image type; the result comes back under
		// SELECT_ORIGINAL_PIC.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, SELECT_ORIGINAL_PIC);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both cases lead to UploadPic with picPath set; a cancelled result does nothing.
		switch (requestCode) {
		case SELECT_ORIGINAL_PIC:// 选择了本地的图片
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				try {
					String[] pojo = { MediaStore.Images.Media.DATA };
					// Resolves the picked content URI to a file path through the media DATA
					// column.
					Cursor cursor = managedQuery(uri, pojo, null, null, null);
					if (cursor != null) {
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						// Only paths ending in jpg or png are sent, so other formats are dropped
						// silently; any exception in the lookup is also swallowed and nothing is
						// sent.
						if (path.endsWith("jpg") || path.endsWith("png")) {
							picPath=path;
							UploadPic();
						}
					}
				} catch (Exception e) {
				}
			}
			break;
		case TAKE_ORIGINAL_PIC:
			if (resultCode == RESULT_OK) {
				// A camera result carries no path of its own, so the path saved by camera() is
				// used.
				picPath=capturePath;
				UploadPic();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void UploadPic(){
			
		StringBuffer buffer=new StringBuffer("");
		buffer.append(SystemClock.elapsedRealtime());
		buffer.append("_");
		buffer.append(util.getString("user_uid",""));
		buffer.append("_xqhd_");
		buffer.append(".png");
		// The re-encoded copy goes under /chatimg with a name made from elapsed realtime and the
		// user id, so the picked or captured original is left as it was.
		String picName = Environment.getExternalStorageDirectory() + "/chatimg"
				+ buffer.toString();
		// Passes the bitmap from BitmapUtil.getimage to saveBitmap, and the returned path replaces
		// picPath; every later step uses this new file.
		picPath = BitmapUtil.saveBitmap(picName, BitmapUtil.getimage(picPath));
        String imageUrl =  ImageDownloader.Scheme.FILE.wrap(picPath);
        Bitmap bm = ImageLoader.getInstance().loadImageSync(imageUrl,Constants.options_F_loading_s);
        if(bm != null){
        	int height=bm.getHeight();
            int width=bm.getWidth();
            // For a 1280 by 720 image, 1280/720 = 1.777..., which the 0.00 format turns into
            // "1.78". If the bitmap cannot be loaded, aspect keeps its previous value.
            double aspectNum=(double)(height)/width;
            DecimalFormat df=new DecimalFormat("0.00");
			aspect=df.format(aspectNum);
        }
		File file= new File(picPath);
		fileName = file.getName();
		// The image row is shown at once from the local file, before the upload has started.
		addMessage();
		UploadUtilTask task=new UploadUtilTask();
		// The network upload runs off the main thread. The task keeps fileName as it is now;
		// aspect is read from the field only when it finishes.
		task.execute(new String[]{picPath});
	}
	 
	/**
	 * 增加图片消息
	 **/
	private void addMessage(){
		// Builds a local image row from the profile values saved in SharedPreferences.
		MessageBase base = new MessageBase();
		base.setMtype("img");
		base.setUserid(util.getString("user_uid",""));
		base.setNickname(util.getString("user_nickName",""));
		base.setImg(util.getString("user_headImg",""));
		// The content is the local file path rather than a server name, and the "NEW" tag marks
		// the row as a local, not yet confirmed, send.
		base.setContent(picPath);
		base.setDatetime(DateUtil.getTime());
		base.setTag("NEW");
		bases.add(base);
		adapter.notifyDataSetChanged();
		mListView.setSelection(adapter.getCount() - 1);
	}
	
	/**
	 * Called when a recording finishes; it uses the same msgState, network and socket gate as the
	 * buttons before starting the upload.
	 */
	public void UploadAdio(float second,String filePath){
		if(msgState == 0){
			if(!Utils.is_Network_Available(this)){
				showShortToast("网络中断");
			}else{
				if(ClientSocket.isServerClose()){
					showShortToast("连接中断，请退出重试");
				}else{
					File file= new File(filePath);
					fileName = file.getName();
					// Stored in the field because UploadAdioTask reads second only when its upload
					// finishes.
					this.second = second;
					UploadAdioTask task=new UploadAdioTask();
					task.execute(new String[]{filePath});
				}
			}
		}else{
			if(!Utils.is_Network_Available(this)){
				showShortToast("网络中断");
			}else{
				if(ClientSocket.isServerClose()){
					showShortToast("连接中断，请退出重试");
				}
			}
		}
	}
	
	/**
	 * 封号规则
	 **/
	public void showActionSheet() {
		// Shows a sheet with one extra button, the ban rules, whose choice is handled in
		// onOtherButtonClick.
		ActionSheet.createBuilder(this, getSupportFragmentManager())
				.setCancelButtonTitle("取消")
				.setOtherButtonTitles("封号规则")
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		switch (index) {
		case 0:
			// Index 0 is the only extra button, and it opens the rules popup anchored to the
			// title's right area.
			new ConversationPopupWindows(this,layout_title_right);
			break;
		default:
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the more panel, then the emoji panel, and leaves the room only
			// when both are already closed. A press that closes a panel is consumed, so the
			// default handling, which would finish the activity, does not run.
			if (layout_more.getVisibility() == View.VISIBLE) {
				layout_more.setVisibility(View.GONE);
				return true;
			}  else if(chat_face_container.getVisibility()==View.VISIBLE){
				chat_face_container.setVisibility(View.GONE);
				return true;
			} else if (layout_more.getVisibility() == View.GONE && chat_face_container.getVisibility()==View.GONE) {
				exitRoom();
				finish();
				zProgressHUD.dismiss();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// exitRoom runs here too, so media is released and the socket stopped however the activity
		// ends.
		super.onDestroy();
		exitRoom();
		zProgressHUD.dismiss();
		view_chatRoom_notice.stopAutoScroll();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The carousel is also stopped in onPause and onDestroy, so it never keeps scrolling while
		// the screen is hidden.
		view_chatRoom_notice.stopAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the sensor is listened to
		// only while the screen is in front.
		mSensorManager.unregisterListener(this);
		MediaManager.pause();
		view_chatRoom_notice.stopAutoScroll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Proximity readings drive onSensorChanged, which switches between speaker and earpiece.
		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		MediaManager.resume();
		view_chatRoom_notice.startAutoScroll();
	}
	protected void exitRoom() {
		// Shows a leaving message on the progress dialog; each caller dismisses it afterwards.
		zProgressHUD.setMessage("退出聊天室...");
		zProgressHUD.show();
		MediaManager.release();
		ClientSocket.stop();
	}

	private void initView() {
		RelativeLayout layout_title_back = (RelativeLayout) findViewById(R.id.layout_title_back);
		layout_title_right = (RelativeLayout) findViewById(R.id.layout_title_right);
		img_title_right_note = (ImageView) findViewById(R.id.img_title_right_note);
		ed_send = (EmojiconEditText) findViewById(R.id.edt_message);
		btn_more = (Button) findViewById(R.id.btn_more);
		btn_change = (Button) findViewById(R.id.btn_change);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_emoji = (Button) findViewById(R.id.btn_emoji);
		btnRecord = (AudioRecordButton)findViewById(R.id.btnRecord);
		layout_more = (LinearLayout) findViewById(R.id.layout_more);
		chat_face_container = (LinearLayout) findViewById(R.id.chat_face_container);
		LinearLayout img_chatPicture = (LinearLayout) findViewById(R.id.img_chatPicture);
		LinearLayout img_chatRedpacket = (LinearLayout) findViewById(R.id.img_chatRedpacket);
		LinearLayout img_chatActivity = (LinearLayout) findViewById(R.id.img_chatActivity);
		LinearLayout img_chatCamera = (LinearLayout) findViewById(R.id.img_chatCamera);
		
		LayoutInflater inflater = getLayoutInflater();
		// Three identical notice pages are inflated, one for each slot in the three-entry
		// sys_bases window.
		View view1 = inflater.inflate(R.layout.chat_sys_item, null);
		View view2 = inflater.inflate(R.layout.chat_sys_item, null);
		View view3 = inflater.inflate(R.layout.chat_sys_item, null);
		
		adapter = new MessageAdapter(this,bases);
		mListView = (DropdownListView) findViewById(R.id.lst_chatRoom);
		mListView.setAdapter(adapter);
		// Jumps to the last row so that the newest message is in view.
		mListView.setSelection(mListView.getCount() - 1);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is the one whose readings onSensorChanged compares with its maximum
		// range.
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		layout_sysLoginout_msg = (RelativeLayout) findViewById(R.id.layout_sysLoginout_msg);
		txt_sysLoginout_msg = (TextView) findViewById(R.id.txt_sysLoginout_msg);
		imageViews = new ImageView[]{
				(ImageView)findViewById(R.id.img_indicator1), 
				(ImageView)findViewById(R.id.img_indicator2),
				(ImageView)findViewById(R.id.img_indicator3)
				};
		viewList.add(view1);
		viewList.add(view2);
		viewList.add(view3);
		layout_chatRoom_notice = (RelativeLayout) findViewById(R.id.layout_chatRoom_notice);
		layout_title_right1 = (RelativeLayout) findViewById(R.id.layout_title_right1);
		view_chatRoom_notice = (AutoScrollViewPager) findViewById(R.id.view_chatRoom_notice);
		txt_chatRoom_notice = (TextView) findViewById(R.id.txt_chatRoom_notice);
		layout_indicator = (LinearLayout) findViewById(R.id.layout_indicator);
		// The pager adapter gets the same viewList and sys_bases objects that sysMessageAdd
		// changes before calling notifyDataSetChanged on it.
		pagerAdapter = new ChatSysViewPagerAdapter(viewList,sys_bases,this);
		view_chatRoom_notice.setAdapter(pagerAdapter);
		
		img_chatPicture.setOnClickListener(this);
		img_chatRedpacket.setOnClickListener(this);
		img_chatActivity.setOnClickListener(this);
		img_chatCamera.setOnClickListener(this);
		layout_title_back.setOnClickListener(this);
		view_chatRoom_notice.setInterval(3000L);
		view_chatRoom_notice.setOnPageChangeListener(this);
		adapter.setConversationBehaviorListener(this);
		btn_more.setOnClickListener(this);
		ed_send.setOnClickListener(this);
		btn_emoji.setOnClickListener(this);
		btn_change.setOnClickListener(this);
		layout_title_right.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		layout_title_right1.setOnClickListener(this);
		mListView.setOnRefreshListenerHead(this);
		// Touching the list closes the keyboard and both panels, so the whole list area is
		// readable.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					closeBoard();
					if(layout_more.getVisibility() == View.VISIBLE ){
						layout_more.setVisibility(View.GONE);
					}
					if (chat_face_container.getVisibility() == View.VISIBLE) {
						chat_face_container.setVisibility(View.GONE);
					}
				}
				// Returning false leaves the event unconsumed, so the list can still scroll and
				// take item clicks.
				return false;
			}
		});
		
		btnRecord.setAudioRecordFinishListener(new MyAudioRecordFinishListener());
		// Gaining focus opens the keyboard; btn_change relies on this when it calls requestFocus.
		ed_send.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager inputManager = (InputMethodManager) ed_send.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(ed_send, 0);
				}
			}
		});
		ed_send.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed non-empty text shows send in place of more; clearing the box, as
				// sendTXTMessage does, brings more back.
				if(!TextUtils.isEmpty(s.toString().trim())){
					btn_more.setVisibility(View.GONE);
					btn_send.setVisibility(View.VISIBLE);
				}else{
					btn_more.setVisibility(View.VISIBLE);
					btn_send.setVisibility(View.GONE);
				}
			}
		});
	}
	 /**
	  *  手动关闭软键盘
	  */
	public void closeBoard() {
		InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
		// After onCreate sets SOFT_INPUT_STATE_ALWAYS_HIDDEN the mode does not equal
		// SOFT_INPUT_STATE_HIDDEN, so the hide goes ahead; with no focused view there is no window
		// token to hide with.
		if(this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	class MyAudioRecordFinishListener implements AudioRecordButton.AudioRecordFinishListener{
		@Override
		public void onFinish(float second, String filePath) {
			// Passes the clip length and file path to UploadAdio, which applies the sending gate.
			UploadAdio(second,filePath);
		}
	}
	
	/**
	 * 任务
	 */
	class UploadAdioTask extends AsyncTask<String, Void, Integer>{
		// The name of this task's own file: an image sent meanwhile overwrites the shared field.
		private final String fileName = ChatRoomActivity.this.fileName;
		/** 文件上传*/
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and uploads the voice file to the chat URL, returning the
			// status code from UploadUtil.
			return UploadUtil.uploadFile(new File(params[0]), NetConf.CHAT_REQUESTURL);
		}
		@Override
		protected void onPostExecute(Integer result) { 
			// Only 200 counts as success; the socket message carries just the file name and the
			// length as a string, so 3.5f becomes "3.5".
			if (result == 200) {
				ClientSocket.sendMessage("sound", util.getString("user_uid",""), util.getString("user_nickName",""),
						util.getString("user_headImg",""), fileName,second+"", DateUtil.getTime()); 
			}else{
				showShortToast("发送失败，请检查网络！");
			}
		}
    }
	
	class UploadUtilTask extends AsyncTask<String, Integer, Integer>{
		// The name of this task's own file: a voice clip sent meanwhile overwrites the shared field.
		private final String fileName = ChatRoomActivity.this.fileName;
		/** 文件上传*/
		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the main thread and uploads the image file to the same chat URL as voice
			// clips.
			return UploadUtil.uploadFile(new File(params[0]), NetConf.CHAT_REQUESTURL);
		}
		@Override
		protected void onPostExecute(Integer result) { 
			// On 200 the socket message carries the uploaded file's name and the aspect field as
			// it is when the task finishes.
			if (result == 200) {
				ClientSocket.sendIMGMessage("img", util.getString("user_uid",""), util.getString("user_nickName",""),
						util.getString("user_headImg",""), fileName,DateUtil.getTime(),"",aspect);
				// Tells the adapter which file has been uploaded, or passes "fail" below.
				adapter.setFileName(fileName);
			}else{
				adapter.setFileName("fail");
				showShortToast("发送失败，请检查网络！");
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
			
	}
	/**
     * 打开听筒播放  
     */
	@SuppressWarnings("deprecation")
	@Override
	public void onSensorChanged(SensorEvent event) {
		// For a proximity sensor, values[0] is the distance; a reading equal to the maximum range
		// means nothing is near. With a maximum of 5.0, a reading of 5.0 gives normal mode and 0.0
		// gives in-call mode.
		float range = event.values[0];
		if (range == mSensor.getMaximumRange()) {
			// 扬声器模式
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			// 听筒模式
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Moves the highlighted dot to the page that has just been selected.
		changBg(position);
	}
	private void upData(View view,final int position){
		LinearLayout layout_chatSys_redPacketMsg = (LinearLayout) view.findViewById(R.id.layout_chatSys_redPacketMsg);
		LinearLayout layout_chatSys_txtMsg = (LinearLayout) view.findViewById(R.id.layout_chatSys_txtMsg);
		LinearLayout layout_chatSys_imgMsg = (LinearLayout) view.findViewById(R.id.layout_chatSys_imgMsg);
		ImageView img_chatSys_txtMsg = (ImageView) view.findViewById(R.id.img_chatSys_txtMsg);
		TextView txt_chatSys_txtMsg = (TextView) view.findViewById(R.id.txt_chatSys_txtMsg);
		ImageView img_chatSys_imgMsg = (ImageView) view.findViewById(R.id.img_chatSys_imgMsg);
		// Picks one of three sub-layouts by notice type and hides the other two, because the same
		// page view is reused as the window shifts.
		if(sys_bases.size() > 0){
			if(sys_bases.get(position).getMtype().equals("sys_money")){
				layout_chatSys_redPacketMsg.setVisibility(View.VISIBLE);
				layout_chatSys_txtMsg.setVisibility(View.GONE);
				layout_chatSys_imgMsg.setVisibility(View.GONE);
				layout_chatSys_redPacketMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener reads sys_bases at click time by position, so a click
						// handles whichever notice currently fills that slot.
						MethodUtil.checkMoneyPacket(sys_bases.get(position),v,ChatRoomActivity.this);
					}
				});
			}else if(sys_bases.get(position).getMtype().equals("sys_txt")){
				layout_chatSys_redPacketMsg.setVisibility(View.GONE);
				layout_chatSys_txtMsg.setVisibility(View.VISIBLE);
				layout_chatSys_imgMsg.setVisibility(View.GONE);
				img_chatSys_txtMsg.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mao), 180));
				txt_chatSys_txtMsg.setText(sys_bases.get(position).getContent());
			}else if(sys_bases.get(position).getMtype().equals("sys_img")){
				layout_chatSys_redPacketMsg.setVisibility(View.GONE);
				layout_chatSys_txtMsg.setVisibility(View.GONE);
				layout_chatSys_imgMsg.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(sys_bases.get(position).getContent(), img_chatSys_imgMsg);
				layout_chatSys_imgMsg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The target URL is passed through SharedPreferences under "link" rather
						// than as an intent extra, then the link activity is opened.
						util.setString("link", sys_bases.get(position).getTargetUrl());
						myIntent(ChatRoomActivity.this,SysChatMSGLinkActivity.class);
					}
				});
			}
		}
	}
	private void changBg(int position) {
		// Exactly one dot gets the selected image page002 and the others get page001.
		for (int i = 0; i < imageViews.length; i++) {
			if (position == i) {
				imageViews[i]
						.setBackgroundResource(R.drawable.page002);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.page001);
			}
		}
	}
	@Override
	public void OnRecieveFromServerMsg(String msg) {
		// Null messages are dropped; others are posted to mHandler, which does the UI work on the
		// thread that created it.
		if (msg != null) {
			Message message = Message.obtain();
			message.obj = msg;
			mHandler.sendMessage(message);
		}
	}

	private void sendTXTMessage(){
		String datetime=DateUtil.getTime();
		// Sends the text exactly as typed, untrimmed; nothing is added to bases here, and the list
		// grows only when a message comes back through mHandler.
		ClientSocket.sendMessage("txt", util.getString("user_uid",""), util.getString("user_nickName",""),
				util.getString("user_headImg",""), ed_send.getText().toString(), datetime);
		ed_send.setText("");
	}
	/**
	 * 历史消息
	 **/
	private void offlineMsg(){
		// The current row count is the offset the server receives, so each pull-down asks for
		// messages older than those already loaded.
		count=bases.size();
		infoManager.offlineMsg(count+"", new TextHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,String json) {

				Base base = gson.fromJson(json, new TypeToken<Base>() {}.getType());
				// Rows change only when both isSuccess and hasData are "1"; every other outcome
				// just closes the refresh header.
				if(base.getIsSuccess().equals("1")&&base.getHasData().equals("1")){
					ArrayList<MessageBase> newBases=base.getOfflineMsg();
					// Older rows go first: the fetched batch plus the existing rows replace bases,
					// which stays the same list object the adapter holds.
					newBases.addAll(bases);
					bases.clear();
					bases.addAll(newBases);
					adapter.notifyDataSetChanged();
					// With 10 rows loaded and 20 fetched, the selection is 30 - 10 - 1 = 19, the
					// last of the new rows, so the view stays close to where the user was reading.
					mListView.setSelection(bases.size()-count - 1);
					mListView.onRefreshCompleteHeader();
				}else{
					mListView.onRefreshCompleteHeader();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Failure also closes the header so the pull-down indicator does not stay open.
				mListView.onRefreshCompleteHeader();
			}
		});
	}

	@Override
	public void onRefresh() {
		// A pull-down on the list header fetches the next batch of older messages.
		offlineMsg();
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into the text box, which fires the watcher and may show the
		// send button.
		EmojiconsFragment.input(ed_send, emojicon);
	}
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Deletes backwards in the text box, which lets the emoji keyboard remove characters.
		EmojiconsFragment.backspace(ed_send);
	}
}
