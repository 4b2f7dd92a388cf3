/*
 * Feeds a list of users into rows that show the avatar, nickname and a follow-state button, and
 * lets the signed-in user follow or unfollow each one. Tapping the button calls payattention
 * directly or, for users already followed, first opens a PopupWindows confirmation that calls
 * cancelAttention. Both requests go through InfoManager and parse the reply into Base with Gson.
 * On success they change the row's state code in the users list and swap the button background. A
 * single ProgressDialog field is shown before each request and cancelled in its callbacks.
 */
package com.raldetra.shicai.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.UserInfos;
import com.raldetra.shicai.util.SharedPreferencesUtil;

import java.util.ArrayList;

import org.apache.http.Header;

public class AboutuserinfoAdapter extends BaseAdapter {
	/**上下文*/
	private Context context;
	/**
	 * The callbacks change entries of this list in place, so a list passed in here is updated too.
	 */
	private ArrayList<UserInfos> users;
	private LayoutInflater inflater;
	private InfoManager manager;
	/**
	 * Supplies "user_uid", the signed-in user's id, and "islogin", which decides whether follow
	 * taps run or open the login screen.
	 */
	private SharedPreferencesUtil util;
	/**
	 * Each new request overwrites this field, so a callback cancels whichever dialog was shown
	 * last.
	 */
	private ProgressDialog dialog;
	
	public AboutuserinfoAdapter(Context context, ArrayList<UserInfos> users) {
		this.inflater = LayoutInflater.from(context);
		this.users = users;
		this.context = context;
		manager = new InfoManager();
		util = SharedPreferencesUtil.getInstance(context);
	}

	/**重新设置用户数据*/
	public void setUserInfos(ArrayList<UserInfos> users) {
		this.users = users;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows read their data straight from users by position instead of through this method.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses the ViewHolder kept in a recycled row's tag, so findViewById runs only when a row
		// is first inflated.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fans_item, parent, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_fansImg);
			holder.btn_fansState = (ImageView)convertView.findViewById(R.id.btn_fansState);
			holder.title = (TextView) convertView.findViewById(R.id.txt_fansName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(users.get(position).getHeadImg(), holder.icon,Constants.options_r_user);
		holder.title.setText(users.get(position).getNickName());
		//"0":未关注 "1":已关注  "2":我的粉丝  "3":互相关注
		if(users.get(position).getUserId().equals(util.getString("user_uid", ""))){
			holder.btn_fansState.setVisibility(View.GONE);
		}else{
			holder.btn_fansState.setVisibility(View.VISIBLE);
		}
		// State codes map to backgrounds: "0" not followed, "1" followed, "2" follows me, and any
		// other value is drawn as mutual ("3").
		if(users.get(position).getAttentionState()
				.equals("0")){
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
		}else if(users.get(position).getAttentionState()
				.equals("1")){//已关注
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
		}else if(users.get(position).getAttentionState()
				.equals("2")){
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
		}else{//互相关注
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
		}
		// Listeners are attached again on every bind so the captured position matches the row now
		// shown in a recycled view.
		holder.btn_fansState.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(final View v) {
				if(util.getBoolean("islogin", false)){
					// Codes "0" and "2" follow at once behind a loading dialog, while "1" and
					// anything else ask for confirmation before unfollowing.
					if(users.get(position).getAttentionState()
							.equals("0")){//未关注则关注
						dialog = ProgressDialog
								.show(context, null, "正在加载中...");
						payattention(v,position);
						
					}else if(users.get(position).getAttentionState()
							.equals("1")){//已关注则取消关注
						new PopupWindows(context, v,position);
					}else if(users.get(position).getAttentionState()
							.equals("2")){
						dialog = ProgressDialog
								.show(context, null, "正在加载中...");
						payattention(v,position);
					}else{
						new PopupWindows(context, v,position);
					}
				}else{
					Intent intent = new Intent(context,LogInActivity.class);
					context.startActivity(intent);
				}
			}
		});
		// Opens the tapped user's profile, passing their id under the "uId" extra.
		holder.icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,UserInfoActivity.class);
				intent.putExtra("uId", users.get(position).getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
		ImageView btn_fansState;
	}
	
	/**
	 * Sends the signed-in user's id and the target's id. v is the tapped button, so its background
	 * can change without redrawing the whole list.
	 */
	private void payattention(final View v,final int position){
		manager.payattention(util.getString("user_uid", ""), users.get(position).getUserId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				Base base = gson.fromJson(arg2,
						new TypeToken<Base>() {
						}.getType());
				// An isSuccess of "1" marks success. Following moves "0" to "1" (now followed) or
				// "2" to "3" (now mutual), and the server's message is shown either way.
				if(base.getIsSuccess().equals("1")){
					Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
					if(users.get(position).getAttentionState().equals("0")){
						v.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
						users.get(position).setAttentionState("1");
					}else if(users.get(position).getAttentionState().equals("2")){
						v.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
						users.get(position).setAttentionState("3");
					}
					if (dialog != null && dialog.isShowing())
						dialog.cancel();
				}else{
					if (dialog != null && dialog.isShowing())
						dialog.cancel();
					Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Any network failure only clears the dialog and shows a toast; the row keeps its
				// state.
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Mirrors payattention. parent is the state button the popup was anchored to, so its
	 * background is the one updated.
	 */
	private void cancelAttention(final int position,final View parent){
		manager.cancelAttention(util.getString("user_uid", ""), users.get(position).getUserId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				Base base = gson.fromJson(arg2,
						new TypeToken<Base>() {
						}.getType());
				if(base.getIsSuccess().equals("1")){
					Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
					// Unfollowing reverses the follow moves: "1" back to "0", and "3" back to "2"
					// because the other user still follows.
					if(users.get(position).getAttentionState().equals("1")){
						parent.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
						users.get(position).setAttentionState("0");
					}else if(users.get(position).getAttentionState().equals("3")){
						parent.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
						users.get(position).setAttentionState("2");
					}
					if (dialog != null && dialog.isShowing())
						dialog.cancel();
				}else{
					if (dialog != null && dialog.isShowing())
						dialog.cancel();
					Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				if (dialog != null && dialog.isShowing())
					dialog.cancel();
				Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds and shows itself in the constructor, so creating an instance is enough to open it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(final Context mContext, final View parent,final int position) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));

			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			// Covers the whole screen with the sheet animating in from the bottom. A non-null
			// background drawable lets outside touches and the back key dismiss it.
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// The popup is anchored to the tapped button's window, not placed relative to the
			// button itself.
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			// Reuses a three-button layout: the middle button and its divider are hidden and the
			// first button is relabelled as the unfollow action.
			TextView line = (TextView)view.findViewById(R.id.txt_line_);
			line.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt1.setText("取消关注");
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The loading dialog is shown before the request and the popup closes at once;
					// cancelAttention's callbacks later dismiss the dialog.
					dialog = ProgressDialog
							.show(context, null, "正在加载中...");
					cancelAttention(position,parent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
}
