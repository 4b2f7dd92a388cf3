/*
 * Builds feed rows for player shows, each with a picture, avatar, nickname, text, time, and praise
 * and comment counts, and wires up taps on them. Tapping the user area opens ShowActivity with the
 * show. Praise and comment taps first check the "islogin" preference and send logged-out users to
 * LogInActivity. A praise tap passes through pos, isPress and submitPraise: only a tap on a row
 * other than the last tapped one sends a request, and a successful response updates the show
 * object and redraws the list. Every screen transition casts the context to Activity.
 */
package com.raldetra.shicai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.main.CommentActivity;
import com.raldetra.shicai.main.LogInActivity;
import com.raldetra.shicai.main.ShowActivity;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.Header;

public class PlayerShowAdapter extends BaseAdapter {

	private ArrayList<PlayerShows> playerShows;// 信息容器
	private LayoutInflater inflater;// 视图容器

	private Context context;

	private View.OnClickListener clickListener;
	
	/**
	 * Set on each praise tap by comparing the tapped row with pos. False means a new row, so a
	 * request is sent; true means the same row again, so the tap is ignored.
	 */
	private Boolean isPress;

	/**
	 * Position of the last row whose praise area was tapped. The value -1 means no tap yet, or the
	 * last praise failed on the network, so the next tap on any row counts as new.
	 */
	private int pos = -1;
	
	/**
	 * Source of the login flag and the user id read by the click handlers.
	 */
	private SharedPreferencesUtil util;  
	private InfoManager manager;
	private Boolean isPraise = false;
	public PlayerShowAdapter(Context context, ArrayList<PlayerShows> playerShows) {
		this.playerShows = playerShows;
		this.context = context;
		inflater = LayoutInflater.from(context);
		util = SharedPreferencesUtil.getInstance(context);  
		manager = new InfoManager();
	}

	/**
	 * The listener is read at bind time for each row's share area, so it must be set before rows
	 * are built; rows bound earlier keep whatever was set then.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row view is inflated and its children looked up only when there is no recycled view;
		// otherwise the cached holder is taken from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.player_show_item, parent,
					false);

			holder = new ViewHolder();
			holder.show_layout = (LinearLayout) convertView
					.findViewById(R.id.layout_player_show_pic);
			holder.headimg = (ImageView) convertView
					.findViewById(R.id.img_player_show_userpic);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.img_player_show_pic);
			holder.icon_praise = (ImageView) convertView
					.findViewById(R.id.img_player_show_praise);
			holder.icon_comment = (ImageView) convertView
					.findViewById(R.id.img_player_show_comment);
			holder.icon_more = (ImageView) convertView
					.findViewById(R.id.img_player_show_more);
			
			holder.nickName = (EmojiconTextView) convertView
					.findViewById(R.id.txt_player_show_username);
			holder.time = (TextView) convertView
					.findViewById(R.id.txt_player_show_time);
			holder.content = (EmojiconTextView) convertView
					.findViewById(R.id.txt_player_show_content);
			holder.txt_praise = (TextView) convertView
					.findViewById(R.id.txt_player_show_praise);
			holder.txt_comment = (TextView) convertView
					.findViewById(R.id.txt_player_show_comment);
			holder.layout_share = (RelativeLayout) convertView
					.findViewById(R.id.layout_player_show_more);
			holder.layout_comment = (RelativeLayout) convertView
					.findViewById(R.id.layout_player_show_comment);
			holder.layout_userInfo = (LinearLayout) convertView
					.findViewById(R.id.layout_showUserInfo);
			holder.layout_praise = (RelativeLayout) convertView
					.findViewById(R.id.layout_player_show_praise);
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(
				playerShows.get(position).getImg(), holder.pic,Constants.options_F_loading_s);
		ImageLoader.getInstance().displayImage(
				playerShows.get(position).getHeadImg(), holder.headimg,Constants.options_r_user);

		holder.nickName.setText(playerShows.get(position).getNickName());
		holder.content.setText(playerShows.get(position).getContent());
		holder.time.setText(DateUtil.getTime(playerShows.get(position)
				.getDatetime()));
		
		holder.txt_praise.setText(playerShows.get(position).getPraiseCount());
		holder.txt_comment.setText(playerShows.get(position).getCommentCount());

		// The flag is compared as a string: exactly "0" shows the normal praise icon, and any
		// other value shows the pressed one.
		if (playerShows.get(position).getIsPraised().equals("0")) {
			holder.icon_praise.setBackgroundResource(R.drawable.zan_normal);
		} else {
			holder.icon_praise.setBackgroundResource(R.drawable.zan_pressed);
		}

		// Listeners are attached on every bind, not only on inflation, so a recycled view's
		// handlers capture the current final position rather than the row the view first showed.
		holder.layout_userInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, ShowActivity.class);
				// The show is passed as a Serializable extra, together with a boolean praise flag
				// derived the same way as the icon.
				intent.putExtra("playerShows", (Serializable) playerShows.get(position));
				if (playerShows.get(position).getIsPraised().equals("0")) {
					intent.putExtra("isPraise", false);
				} else {
					intent.putExtra("isPraise", true);
				}
				// The context given to the constructor must be an Activity, because the transition
				// call casts it; any other Context throws ClassCastException.
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
			}
		});
		
		holder.layout_praise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// pos starts at -1. Tapping row 2 sets pos to 2 and submits; tapping row 2 again
				// finds pos equal and does nothing; tapping row 5 then moves pos and submits for
				// that row.
				if (pos != position) {
					pos = position;
					isPress = false;
				}else{
					isPress = true;
				}

				if (util.getBoolean("islogin", false)) {
					if (!isPress) {
						isPraise = false;
						submitPraise(v,position);
					}
				} else {
					Intent intent = new Intent(context, LogInActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			}
		});

		holder.layout_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (util.getBoolean("islogin", false)) {
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("ShowId",
							playerShows.get(position).getShowId());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				} else {
					Intent intent = new Intent(context, LogInActivity.class);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
				}
			}
		});

		// Every row's share area shares the one external listener, which has to find the tapped
		// row from the view itself.
		holder.layout_share.setOnClickListener(clickListener);

		return convertView;
	}
	
	/**
	 * Sends the praise for the show at this position through InfoManager.submitComment, passing
	 * the stored user id, the show id and "1". The parsed response decides whether the local row
	 * is updated.
	 */
	private void submitPraise(final View v,final int position) {
		final PlayerShows show = playerShows.get(position);
		manager.submitComment(util.getString("user_uid", ""),
				show.getShowId(), "1",
				new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String json) {
				Gson gson = new Gson();
				Base base = gson.fromJson(
						json,
						new TypeToken<Base>() {
						}.getType());
				// On success, the count parsed from the show's string is incremented (for example,
				// "12" becomes "13"), the show is marked praised, and the list is redrawn. The
				// show is the same object held in the list, so the change survives rebinding. A
				// count that is not a plain integer makes parseInt throw.
				if (base.getIsSuccess().equals("1")) {
					isPress = true;
					isPraise = true;
					int praiseCount = Integer.parseInt(show.getPraiseCount());
					show.setIsPraised("1");
					show.setPraiseCount((praiseCount + 1)+"");
					notifyDataSetChanged();
					Toast.makeText(context,
							base.getInfo(), Toast.LENGTH_SHORT)
							.show();
				} else {
					// A server-side refusal only shows the error text. pos still holds this row,
					// so further taps on it stay ignored until another row is tapped.
					isPress = true;
					isPraise = true;
					Toast.makeText(context,
							base.getErrInfo(), Toast.LENGTH_SHORT)
							.show();
					
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				// A network failure resets pos to -1, so the next tap on the same row sends the
				// request again.
				isPress = false;
				pos = -1;
			}
		});
	
	}
	
	/**
	 * Replaces the list and refreshes the list view at once.
	 */
	public void setPlayerShows(ArrayList<PlayerShows> playerShows) {
		this.playerShows = playerShows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playerShows.size();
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
	 * Holds the row's child views so that rebinding skips repeated lookups.
	 */
	class ViewHolder {
		LinearLayout show_layout;
		ImageView headimg;
		ImageView pic;
		ImageView icon_praise;
		ImageView icon_comment;
		ImageView icon_more;
		TextView time;
		TextView txt_praise;
		TextView txt_comment;
		EmojiconTextView nickName;
		EmojiconTextView content;
		RelativeLayout layout_share;
		RelativeLayout layout_comment;
		RelativeLayout layout_praise;
		LinearLayout layout_userInfo;
	}

}
