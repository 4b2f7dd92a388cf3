/*
 * Shows a list of users with avatar, nickname and a follow button, and lets the signed-in user
 * follow or unfollow each one through InfoManager. The button's look and action come from the
 * user's attention state string: "0" and "2" follow straight away, while "1" and any other value
 * open a bottom popup whose single action unfollows. A successful server reply moves the state
 * from 0 to 1 or 2 to 3 on follow, and from 1 to 0 or 3 to 2 on unfollow, then redraws the list.
 * The progress dialog is a shared field that each click creates and each server callback
 * dismisses.
 */
package com.raldetra.shicai.adapter;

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
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.Users;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.view.zprogress.ZProgressHUD;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.http.Header;

public class FansAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private ArrayList<Users> users;
	private Context context;
	private InfoManager manager;
	private SharedPreferencesUtil util;
	/**
	 * Set just before each follow or unfollow request; both callbacks dismiss this field, so it
	 * must be assigned before the request starts.
	 */
	private ZProgressHUD zProgressHUD;
	
	public FansAdapter(Context context, ArrayList<Users> users) {
		inflater = LayoutInflater.from(context);
		this.users = users;
		this.context = context;
		manager = new InfoManager();
		util =  SharedPreferencesUtil.getInstance(context);
	}
	
	/**
	 * Replaces the list without redrawing; call notifyDataSetChanged afterwards.
	 */
	public void setUsers(ArrayList<Users> users) {
		this.users = users;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView ==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.fans_item,parent,false);
			holder.icon = (ImageView)convertView.findViewById(R.id.img_fansImg);
			holder.btn_fansState = (ImageView) convertView.findViewById(R.id.btn_fansState);
			holder.title = (EmojiconTextView) convertView.findViewById(R.id.txt_fansName);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(users.get(position).getHeadImg(), 
				holder.icon,Constants.options_r_user);
		holder.title.setText(users.get(position).getNickName());
		// The button is hidden on the signed-in user's own row, matched against the "user_uid"
		// preference; both branches set visibility so recycled rows are reset.
		if (users.get(position).getUserId().equals(util.getString("user_uid", ""))) {
			holder.btn_fansState.setVisibility(View.GONE);	
		}else {
			holder.btn_fansState.setVisibility(View.VISIBLE);	
		}
		// Four looks for four cases: "0", "1", "2", and everything else, which shares the look
		// that "2" turns into after a follow.
		if (users.get(position).getAttentionState().equals("0")) {
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
		}else if(users.get(position).getAttentionState().equals("1")){
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
		}else if(users.get(position).getAttentionState().equals("2")){
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
		}else {
			holder.btn_fansState.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
		}
		holder.btn_fansState.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// State is read again at click time, so a change made by an earlier reply is
				// honoured without a rebind.
				if (users.get(position).getAttentionState().equals("0")) {
					zProgressHUD = new ZProgressHUD(context);
					zProgressHUD.setMessage("加载中...");
					zProgressHUD.show();
					payattention(v,position);
				}else if(users.get(position).getAttentionState().equals("1")){
					new PopupWindows(context, v,position);
				}else if(users.get(position).getAttentionState().equals("2")){
					zProgressHUD = new ZProgressHUD(context);
					zProgressHUD.setMessage("加载中...");
					zProgressHUD.show();
					payattention(v,position);
				}else {
					new PopupWindows(context, v,position);
				}
				
			}
		});
		holder.icon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserInfoActivity.class);
				intent.putExtra("uId", users.get(position).getUserId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	static class ViewHolder {
		ImageView icon;
		ImageView btn_fansState;
		EmojiconTextView title;
	}
	@Override
	public int getCount() {
		// The list must be non-null before the adapter is attached, since the count reads its size
		// directly.
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 关注
	 * @param position
	 * @param v
	 */
	private void payattention(final View v,final int position){
		// The Users object is captured now, so the reply updates this same user even if the list
		// is replaced while the request runs.
		final Users user = users.get(position);
		manager.payattention(util.getString("user_uid", ""), 
				user.getUserId(), new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<Base>(){}.getType();
						Base base = gson.fromJson(json, type);
						// Only an isSuccess value of "1" counts as success; any other reply shows
						// the server message and leaves the state untouched.
						if (base.getIsSuccess().equals("1")) {
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
							// The model is updated along with the view, and the list redrawn, so a
							// button recycled meanwhile for another row shows that row's state.
							// Only "0" and "2" change here.
							if (user.getAttentionState().equals("0")) {
								v.setBackgroundResource(R.drawable.btn_okfirend_01_selected);
								user.setAttentionState("1");
							}else if (user.getAttentionState().equals("2")) {
								v.setBackgroundResource(R.drawable.btn_eachfirend_01_selected);
								user.setAttentionState("3");
							}
							notifyDataSetChanged();
							zProgressHUD.dismiss();
						}else {
							zProgressHUD.dismiss();
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						// A network failure leaves the state and the button as they were.
						zProgressHUD.dismiss();
						Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void cancelAttention(final int position,final View parent){
		final Users user = users.get(position);
		manager.cancelAttention(util.getString("user_uid", ""), user.getUserId(), 
				new TextHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, String json) {
						Gson gson = new Gson();
						Type type = new TypeToken<Base>(){}.getType();
						Base base = gson.fromJson(json, type);
						if (base.getIsSuccess().equals("1")) {
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
							// Mirror of the follow step: "1" goes back to "0" and "3" back to "2";
							// other states change nothing, but the list is still redrawn.
							if (user.getAttentionState().equals("1")) {
								parent.setBackgroundResource(R.drawable.btn_addfirend_01_selected);
								user.setAttentionState("0");
							}else if (user.getAttentionState().equals("3")) {
								parent.setBackgroundResource(R.drawable.btn_addfirend_02_selected);
								user.setAttentionState("2");
							}
							notifyDataSetChanged();
							zProgressHUD.dismiss();
						}else {
							zProgressHUD.dismiss();
							Toast.makeText(context, base.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
						zProgressHUD.dismiss();
						Toast.makeText(context, "联网失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	// 设置关注状态 popupwindow
	public  class PopupWindows extends PopupWindow {
		/**
		 * Full-screen popup shown from the constructor, so creating the object displays it. The
		 * shared layout's second button and divider are hidden, leaving one unfollow action and a
		 * cancel button, and parent is the view whose background the unfollow reply changes.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, final View parent,final int position) {

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in_2));

			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			// On older platform versions a PopupWindow closes on an outside touch only when it has
			// a background; an empty BitmapDrawable supplies one without drawing anything.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);

			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			TextView txt = (TextView) view.findViewById(R.id.txt_line_);
			txt.setVisibility(View.GONE);
			bt2.setVisibility(View.GONE);
			bt1.setText("取消关注");
			
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 取消关注
					zProgressHUD = new ZProgressHUD(context);
					zProgressHUD.setMessage("加载中...");
					zProgressHUD.show();
					cancelAttention(position,parent);
					// The popup closes at once while the request runs; the progress dialog stays
					// until the reply.
					dismiss();
				}
			});
			

			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Closes without sending any request.
					dismiss();
				}
			});

		}

	}
}
