/*
 * Builds the rows of a post detail list: a header row with the post author's avatar, name, time,
 * text, praise and comment counts and two tab labels, then one row per praise user or per comment,
 * chosen by isPraiseTab. The constructor loads the author's avatar once, blocking until it
 * arrives, and every header bind reuses that bitmap. getView picks the row type from the position,
 * reuses recycled views through their holder tags, and reads list data at position minus one
 * because row 0 is the header. Avatar taps open UserInfoActivity with the user's id under the
 * extra uId, while taps on the two count areas go to the listeners given through the setters.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.Comments;
import com.raldetra.shicai.mode.PlayerShows;
import com.raldetra.shicai.mode.PraiseUser;
import com.raldetra.shicai.util.BitmapUtil;
import com.raldetra.shicai.util.DateUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.util.ArrayList;

/**
 * Shows one post as a header row at position 0, followed by one row per praise user when isPraiseTab
 * is true, or one row per comment otherwise. The setters below do not refresh the list, so callers
 * must call notifyDataSetChanged themselves.
 */
public class ShowInfoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Boolean isPraiseTab = false;
	private ArrayList<Comments> comments = new ArrayList<Comments>();
	private ArrayList<PraiseUser> praiseUsers = new ArrayList<PraiseUser>();
	private PlayerShows playerShows;
	/**
	 * Receives taps on the header's comment count area; clickListener below receives taps on the
	 * praise count area.
	 */
	private OnClickListener onClickListener;
	private OnClickListener clickListener;
	/**
	 * Author avatar loaded in the constructor; it stays null if that load threw, and it is drawn
	 * into the header on every bind.
	 */
	private Bitmap mBitmap;

	/**
	 * Row type codes; getItemViewType returns only VALUE_ONE for the header and VALUE_TWO for list
	 * rows, matching the count of 2 in getViewTypeCount.
	 */
	public static final int VALUE_ONE = 0;
	public static final int VALUE_TWO = 1;
	public static final int VALUE_THREE = 2;

	/**
	 * The list is kept by reference, so later changes to the caller's list show up in the next
	 * bind.
	 */
	public void setPraiseUsers(ArrayList<PraiseUser> praiseUsers) {
		this.praiseUsers = praiseUsers;
	}

	public void setIsPraiseTab(Boolean isPraiseTab) {
		this.isPraiseTab = isPraiseTab;
	}

	public void setComments(ArrayList<Comments> comments) {
		this.comments = comments;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * playerShows must not be null, since its head image URL is read here and its fields are read
	 * on every header bind. loadImageSync blocks the calling thread until the image is loaded or
	 * fails.
	 */
	public ShowInfoAdapter(Context context, ArrayList<Comments> comments,
			PlayerShows playerShows, Boolean isPraiseTab,
			ArrayList<PraiseUser> praiseUsers) {
		this.inflater = LayoutInflater.from(context);
		this.comments = comments;
		this.playerShows = playerShows;
		this.context = context;
		this.isPraiseTab = isPraiseTab;
		this.praiseUsers = praiseUsers;
		// Any exception from the load is printed and swallowed, leaving mBitmap null.
		try {
			mBitmap = ImageLoader
					.getInstance()
					.loadImageSync(playerShows.getHeadImg(),
							Constants.options_F_loading_s);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One extra row for the header: with 3 comments and isPraiseTab false the list has 4 rows, and
	 * it has 1 row even when the active list is empty.
	 */
	@Override
	public int getCount() {
		return isPraiseTab ? praiseUsers.size() + 1 : comments.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Position 0 is the header; every other position is a list row.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
			return VALUE_ONE;
		else
			return VALUE_TWO;
	}

	/**
	 * Must cover every value getItemViewType returns (0 and 1), so the ListView keeps a separate
	 * recycle pool per type and never hands a header view to a list row.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycled views come from the pool for this same type, so the tag cast in the else branch
		// always matches the holder created for that type.
		int type = getItemViewType(position);
		ViewHolderInfo mholderInfo = null;
		ViewHolderComment mholderComment = null;

		if (convertView == null) {
			switch (type) {
			case VALUE_ONE:
				mholderInfo = new ViewHolderInfo();
				convertView = inflater.inflate(R.layout.show_info_one_item,
						parent, false);
				mholderInfo.layout_show_userInfo = (RelativeLayout) convertView
						.findViewById(R.id.layout_show_userInfo);
				mholderInfo.headImage = (ImageView) convertView
						.findViewById(R.id.img_show_userpic);
				mholderInfo.img_line = (ImageView) convertView
						.findViewById(R.id.img_show_line);
				mholderInfo.img_line_two = (ImageView) convertView
						.findViewById(R.id.img_show_line_two);
				mholderInfo.txt_user_name = (EmojiconTextView) convertView
						.findViewById(R.id.txt_show_username);
				mholderInfo.time = (TextView) convertView
						.findViewById(R.id.txt_show_time);
				mholderInfo.content = (EmojiconTextView) convertView
						.findViewById(R.id.txt_show_content);
				mholderInfo.txt_show_info_praise = (TextView) convertView
						.findViewById(R.id.txt_show_info_praise);
				mholderInfo.txt_show_info_comment = (TextView) convertView
						.findViewById(R.id.txt_show_info_comment);
				mholderInfo.txt_praise = (RelativeLayout) convertView
						.findViewById(R.id.layout_show_info_praise);
				mholderInfo.comment_number = (RelativeLayout) convertView
						.findViewById(R.id.layout_show_info_comment);

				// The holder goes into the tag so later binds of a recycled header skip the
				// findViewById lookups.
				convertView.setTag(mholderInfo);
				break;

			case VALUE_TWO:
				mholderComment = new ViewHolderComment();
				convertView = inflater.inflate(R.layout.comment_view_item, null);
				mholderComment.layout_comment_userInfo = (LinearLayout) convertView
						.findViewById(R.id.layout_comment_userInfo);
				// Each list row holds both a comment layout and a praise layout; the bind step
				// below shows one and hides the other.
				mholderComment.layout_praise_userInfo = (LinearLayout) convertView
						.findViewById(R.id.layout_praise_userInfo);
				mholderComment.comment_headimg = (ImageView) convertView
						.findViewById(R.id.img_comment_head);
				mholderComment.comment_name = (EmojiconTextView) convertView
						.findViewById(R.id.txt_comment_username);
				mholderComment.comment_time = (TextView) convertView
						.findViewById(R.id.txt_comment_time);
				mholderComment.comment_content = (TextView) convertView
						.findViewById(R.id.txt_comment_content);
				mholderComment.praise_headimg = (ImageView) convertView
						.findViewById(R.id.img_praise_head);
				mholderComment.praise_name = (TextView) convertView
						.findViewById(R.id.txt_praise_username);
				mholderComment.praise_time = (TextView) convertView
						.findViewById(R.id.txt_praise_time);

				convertView.setTag(mholderComment);
				break;
			}
		} else {
			switch (type) {
			case VALUE_ONE:
				mholderInfo = (ViewHolderInfo) convertView.getTag();
				break;
			case VALUE_TWO:
				mholderComment = (ViewHolderComment) convertView.getTag();
				break;
			}
		}

		// Binding runs on every call, new or recycled, so every field is set again and no value
		// from an earlier position is left behind.
		switch (type) {
		case VALUE_ONE:
			mholderInfo.comment_number.setOnClickListener(onClickListener);
			mholderInfo.txt_praise.setOnClickListener(clickListener);
			// The rounded image is rebuilt from the cached mBitmap on each header bind rather than
			// stored.
			mholderInfo.headImage
					.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(mBitmap,
							360));
			mholderInfo.txt_user_name.setText(playerShows.getNickName());
			mholderInfo.time.setText(DateUtil.getTime(playerShows
					.getDatetime()));
			mholderInfo.content.setText(playerShows.getContent());
			// The labels show the current sizes of the two lists, so they change only after a
			// setter call followed by notifyDataSetChanged.
			mholderInfo.txt_show_info_praise.setText("赞  " + praiseUsers.size());
			mholderInfo.txt_show_info_comment.setText("评论  " + comments.size());
			// Default colors for both labels; the branch below sets both again for the active tab.
			mholderInfo.txt_show_info_comment.setTextColor(context
					.getResources().getColor(R.color.black));
			mholderInfo.txt_show_info_praise.setTextColor(context
					.getResources().getColor(R.color.text_color));
			// The active tab is drawn black with its underline shown, and the other tab is greyed
			// out. isPraiseTab true means the praise tab is active.
			if (isPraiseTab) {
				mholderInfo.txt_show_info_praise.setTextColor(context
						.getResources().getColor(R.color.black));
				mholderInfo.img_line.setVisibility(View.GONE);
				mholderInfo.img_line_two.setVisibility(View.VISIBLE);
				mholderInfo.txt_show_info_comment.setTextColor(context
						.getResources().getColor(R.color.text_color));
			} else {
				mholderInfo.txt_show_info_comment.setTextColor(context
						.getResources().getColor(R.color.black));
				mholderInfo.img_line.setVisibility(View.VISIBLE);
				mholderInfo.img_line_two.setVisibility(View.GONE);
				mholderInfo.txt_show_info_praise.setTextColor(context
						.getResources().getColor(R.color.text_color));
			}
			// An underline is hidden whenever its list is empty, even for the active tab: with the
			// praise tab active and 0 praise users, both underlines end up hidden.
			if (comments.size() == 0) {
				mholderInfo.img_line.setVisibility(View.GONE);
			}
			if (praiseUsers.size() == 0) {
				mholderInfo.img_line_two.setVisibility(View.GONE);
			}
			// A new listener is attached on each bind, and playerShows is read only when the
			// avatar is tapped.
			mholderInfo.headImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uId", playerShows.getUserId());
					context.startActivity(intent);
				}
			});
			break;
		case VALUE_TWO:
			// position - 1 maps list rows 1..n to indices 0..n-1 of the active list; for example,
			// row 1 shows praiseUsers.get(0).
			if (isPraiseTab) {
				mholderComment.layout_comment_userInfo.setVisibility(View.GONE);
				mholderComment.layout_praise_userInfo
						.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						praiseUsers.get(position - 1).getHeadImg(),
						mholderComment.praise_headimg,
						Constants.options_r_user);
				mholderComment.praise_name.setText(praiseUsers
						.get(position - 1).getNickName());
				mholderComment.praise_time.setText(DateUtil
						.getMyTime(praiseUsers.get(position - 1).getDatetime()));

			} else {
				mholderComment.layout_comment_userInfo
						.setVisibility(View.VISIBLE);
				mholderComment.layout_praise_userInfo.setVisibility(View.GONE);
				ImageLoader.getInstance()
						.displayImage(comments.get(position - 1).getHeadImg(),
								mholderComment.comment_headimg,
								Constants.options_r_user);
				mholderComment.comment_name.setText(comments
						.get(position - 1).getNickName());
				mholderComment.comment_content.setText(comments.get(
						position - 1).getContent());
				mholderComment.comment_time
						.setText(DateUtil.getMyTime(comments
								.get(position - 1).getDatetime()));
			}
			// Both avatar listeners are attached on every list row whatever the tab; each reads
			// its list only when tapped, using the final position captured for this bind.
			mholderComment.praise_headimg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							intent.putExtra("uId", praiseUsers.get(
									position - 1).getUserId());
							context.startActivity(intent);
						}
					});
			mholderComment.comment_headimg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									UserInfoActivity.class);
							intent.putExtra("uId", comments
									.get(position - 1).getUserId());
							context.startActivity(intent);
						}
					});
			break;
		}
		return convertView;
	}

	/**
	 * Caches the header row's child views, found once when the header is inflated.
	 */
	class ViewHolderInfo {
		RelativeLayout layout_show_userInfo, comment_number, layout_praise,
				txt_praise;
		ImageView headImage, img_praise;
		EmojiconTextView txt_user_name, content;
		TextView time, txt_show_info_praise, txt_show_info_comment;
		ImageView img_line, img_line_two;

	}

	/**
	 * Caches a list row's views for both the comment and the praise layout, since one row view
	 * serves either tab.
	 */
	class ViewHolderComment {
		LinearLayout layout_comment_userInfo, layout_praise_userInfo;
		ImageView comment_headimg;
		ImageView praise_headimg;
		EmojiconTextView comment_name;
		TextView praise_name;
		TextView comment_time, praise_time;
		TextView comment_content;
	}
}
