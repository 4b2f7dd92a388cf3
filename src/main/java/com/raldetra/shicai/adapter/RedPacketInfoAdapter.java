/*
 * Shows the details of one red packet: a header row describing the packet, followed by one row per
 * user who took a share. Position 0 is always the header, built from the RedPacketBase fields.
 * Position n maps to element n - 1 of the packet's user list, so the list has one more row than
 * there are users. Two view types keep header and user rows in separate recycle pools, so the tag
 * cast in getView always matches the holder kind. Head images in user rows open UserInfoActivity,
 * and the header's title bar uses the listener supplied through setClickListener.
 */
package com.raldetra.shicai.adapter;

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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.RedPacketBase;
import com.raldetra.shicai.mode.UserList;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RedPacketInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private RedPacketBase base;
	/**
	 * Taken from the packet once, in the constructor; it must be non-null because getCount reads
	 * its size.
	 */
	private ArrayList<UserList> userLists;
	/**
	 * Handed to the header's title layout on each header bind; if it is not set before the list is
	 * shown, the first header bind gets null.
	 */
	private View.OnClickListener clickListener;

	public static final int VALUE_ONE = 0, VALUE_TWO = 1; // 第一组的UI

	public RedPacketInfoAdapter(Context context, RedPacketBase rpb) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		base = rpb;
		userLists = base.getUserList();
	}

	/**
	 * Affects the header only when that row is next bound.
	 */
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		// One extra slot for the header: three users give a count of 4, with positions 1 to 3
		// showing users 0 to 2.
		return userLists.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2; // 这里我们总共有2种View
	}

	@Override
	public int getItemViewType(int position) {
		// Returns the same values as VALUE_ONE and VALUE_TWO, which the switches in getView rely
		// on.
		if (position == 0)
			return 0;
		else
			return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Only the holder that matches this row's type is filled; the other stays null and is not
		// read.
		ViewHolder holder = null;
		HeaderViewHolder holderTwo = null;
		if (convertView == null) {
			switch (type) {
			case VALUE_ONE:
				convertView = inflater.inflate(R.layout.redpacket_info_one, parent,
						false);
				holderTwo = new HeaderViewHolder(convertView);
				convertView.setTag(holderTwo);
				break;
			case VALUE_TWO:
				convertView = inflater.inflate(R.layout.redpacket_info_item_two, parent,
						false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case VALUE_ONE:
				holderTwo = (HeaderViewHolder) convertView.getTag();
				break;
			case VALUE_TWO:
				holder = (ViewHolder) convertView.getTag();
			default:
				break;
			}
		}
		switch (type) {
		case VALUE_ONE:
			ImageLoader.getInstance().displayImage(base.getHeadImg(),
					holderTwo.img_redPacketInfo_hedimg, Constants.options_r_user);
			holderTwo.txt_redPacketInfo_msg.setText(base.getTittle());
			holderTwo.txt_redPacketInfo_user.setText(base.getNickName() + "的红包");
			// Price, user total and sum price are strings parsed as doubles, so a null or
			// non-numeric value throws here. Formatting with "0.00" shows, for example, 3.5 as
			// "3.50".
			double money = Double.parseDouble(base.getPrice());
			double userSumMoney = Double.parseDouble(base.getUserSumMoney());
			double maxMoney = Double.parseDouble(base.getSumPrice());
			DecimalFormat df = new DecimalFormat("0.00");
			holderTwo.txt_redPacketInfo_money.setText(df.format(money));
			holderTwo.layout_title_back.setOnClickListener(clickListener);
			// Compares the raw string, so only exactly "0" hides the note and amount and shows the
			// sold-out text; "0.00" takes the else branch.
			if (base.getPrice().equals("0")) {
				holderTwo.txt_redPacketInfo_note.setVisibility(View.GONE);
				holderTwo.layout_redPacketInfo_money.setVisibility(View.GONE);
				holderTwo.txt_redPacketInfo_content.setText(base.getCount() + "个红包共"
						+ df.format(maxMoney) + "元，已抢光");
			}else {
				holderTwo.txt_redPacketInfo_note.setVisibility(View.VISIBLE);
				holderTwo.layout_redPacketInfo_money.setVisibility(View.VISIBLE);
				// The count strings must match exactly to show the sold-out text. Otherwise
				// progress is shown: 3 of 10 taken, with 5.5 of 20, gives "已领取3/10个，共5.50/20.00元".
				if (base.getUserCount().equals(base.getCount())){
					holderTwo.txt_redPacketInfo_content.setText(base.getCount() + "个红包共"
							+ df.format(maxMoney) + "元，已抢光");
				}else{
					holderTwo.txt_redPacketInfo_content.setText("已领取"
							+ base.getUserCount() + "/" + base.getCount() + "个，共"
							+ df.format(userSumMoney) + "/" + df.format(maxMoney)
							+ "元");
				}
			}
			break;
		case VALUE_TWO:
			// position - 1 skips the header; position is never 0 here because position 0 has the
			// header type.
			ImageLoader.getInstance().displayImage(
					userLists.get(position - 1).getHeadImg(),
					holder.img_redPacketInfoTwo_headimg, Constants.options_r_user);
			holder.txt_redPacketInfoTwo_nickName.setText(userLists.get(position - 1)
					.getNickName());
			// The share amount is parsed and shown with two decimals plus "元", so "1.2" becomes
			// "1.20元".
			double m = Double.parseDouble(userLists.get(position - 1).getGetprice());
			DecimalFormat d = new DecimalFormat("0.00");
			holder.txt_redPacketInfoTwo_money.setText(d.format(m) + "元");
			holder.txt_redPacketInfoTwo_time.setText(userLists.get(position - 1)
					.getDatetime());
			// Reset on each bind so that a recycled row opens the user now at this position.
			holder.img_redPacketInfoTwo_headimg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserInfoActivity.class);
					intent.putExtra("uId", userLists.get(position-1).getUserId());
					context.startActivity(intent);
				}
			});
			break;
		default:
			break;
		}

		return convertView;
	}

	/**
	 * Child views of a user row, found once when the row is inflated.
	 */
	static class ViewHolder {
		ImageView img_redPacketInfoTwo_headimg;
		EmojiconTextView txt_redPacketInfoTwo_nickName;
		TextView txt_redPacketInfoTwo_time;
		TextView txt_redPacketInfoTwo_money;

		public ViewHolder(View convertView) {
			img_redPacketInfoTwo_headimg = (ImageView) convertView
					.findViewById(R.id.img_redPacketInfoTwo_headimg);
			txt_redPacketInfoTwo_nickName = (EmojiconTextView) convertView
					.findViewById(R.id.txt_redPacketInfoTwo_nickName);
			txt_redPacketInfoTwo_time = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfoTwo_time);
			txt_redPacketInfoTwo_money = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfoTwo_money);
		}

	}

	/**
	 * Child views of the header row, found once when it is inflated.
	 */
	static class HeaderViewHolder {
		ImageView img_redPacketInfo_hedimg;
		EmojiconTextView txt_redPacketInfo_user;
		TextView txt_redPacketInfo_msg;
		TextView txt_redPacketInfo_money;
		TextView txt_redPacketInfo_note;
		LinearLayout layout_redPacketInfo_money;
		RelativeLayout layout_title_back;
		TextView txt_redPacketInfo_content;

		public HeaderViewHolder(View convertView) {
			img_redPacketInfo_hedimg = (ImageView) convertView
					.findViewById(R.id.img_redPacketInfo_hedimg);
			txt_redPacketInfo_user = (EmojiconTextView) convertView
					.findViewById(R.id.txt_redPacketInfo_user);
			txt_redPacketInfo_msg = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfo_msg);
			txt_redPacketInfo_money = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfo_money);
			txt_redPacketInfo_note = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfo_note);
			layout_redPacketInfo_money = (LinearLayout) convertView
					.findViewById(R.id.layout_redPacketInfo_money);
			layout_title_back = (RelativeLayout) convertView
					.findViewById(R.id.layout_title_back);
			txt_redPacketInfo_content = (TextView) convertView
					.findViewById(R.id.txt_redPacketInfo_content);
		}
	}
}
