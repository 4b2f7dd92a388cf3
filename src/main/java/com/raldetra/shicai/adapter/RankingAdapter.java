/*
 * Feeds a ranking list in which each row shows a user's head image, nickname, score and place,
 * with a label picked by the rank type. getView binds one RankInfo per position from the shared
 * rankInfos list, reusing inflated rows through a ViewHolder stored in the view tag. The signed-in
 * user's row is highlighted by comparing ids with the value saved under "user_uid". Places 1 to 3
 * swap the plain number for medal images. Tapping a head image opens UserInfoActivity for that
 * row's user.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.main.UserInfoActivity;
import com.raldetra.shicai.mode.RankInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.widget.EmojiconTextView;

import java.util.ArrayList;

public class RankingAdapter extends BaseAdapter {

	/**
	 * Backing list; its size is the row count, and row i shows element i.
	 */
	private ArrayList<RankInfo> rankInfos = new ArrayList<RankInfo>();
	private LayoutInflater inflater;
	/**
	 * Picks the note label and must be non-null because getView calls equals on it: "0" gives
	 * "影响力", anything else gives "红利".
	 */
	private String rankType;
	private Context context;
	/**
	 * Read on every bind to find the signed-in user's id.
	 */
	private SharedPreferencesUtil preferencesUtil;

	public RankingAdapter(Context context, ArrayList<RankInfo> rankInfos,
			String rankType) {
		inflater = LayoutInflater.from(context);
		this.rankInfos = rankInfos;
		this.rankType = rankType;
		this.context = context;
		preferencesUtil = SharedPreferencesUtil.getInstance(context);
	}

	/**
	 * Only swaps the reference; rows are not redrawn until notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setRankInfos(ArrayList<RankInfo> rankInfos) {
		this.rankInfos = rankInfos;
	}

	/**
	 * Like setRankInfos, this takes effect only on rows bound after the next refresh.
	 */
	public void setRankType(String rankType) {
		this.rankType = rankType;
	}

	@Override
	public int getCount() {
		return rankInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled, so each branch below sets every changeable property (text, color,
		// visibility) again; otherwise a reused row would keep the previous user's state.
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ranking_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(rankInfos.get(position).getHeadImg(), holder.img_rankItem_headImg,
				Constants.options_r_user);
		holder.txt_rankItem_name.setText(rankInfos.get(position).getNickName());
		holder.txt_rankItem_influence.setText(rankInfos.get(position).getWScore());
		// The text place comes from the list position (position 0 shows "1"), while the medal
		// choice below uses the item's own number field.
		holder.txt_rankItem_number.setText((position + 1) + "");
		if (rankType.equals("0")) {
			holder.txt_rankItem_note.setText("影响力");
		} else {
			holder.txt_rankItem_note.setText("红利");
		}
		// Highlights the row whose user id matches the stored id in the huong_se color. Every
		// other row is reset to black so that a recycled, highlighted row does not carry its color
		// over.
		if (rankInfos.get(position).getUserId().equals(preferencesUtil.getString("user_uid", ""))){
			holder.txt_rankItem_number.setTextColor(context.getResources().getColor(R.color.huong_se));
			holder.txt_rankItem_name.setTextColor(context.getResources().getColor(R.color.huong_se));
		}else {
			holder.txt_rankItem_number.setTextColor(context.getResources().getColor(R.color.black));
			holder.txt_rankItem_name.setTextColor(context.getResources().getColor(R.color.black));
		}

		// Number "1", "2" or "3" hides the text place and shows a medal plus a head-image overlay;
		// for example, number "2" uses the two and no2 drawables. Any other value shows the text
		// place and hides both images, whose old backgrounds stay set but are not visible.
		if (rankInfos.get(position).getNumber().equals("1")) {
			holder.txt_rankItem_number.setVisibility(View.GONE);
			holder.img_rankItem_number.setVisibility(View.VISIBLE);
			holder.img_rankItem_headImg_.setVisibility(View.VISIBLE);
			holder.img_rankItem_number.setBackgroundResource(R.drawable.one);
			holder.img_rankItem_headImg_.setBackgroundResource(R.drawable.no1);
		} else if (rankInfos.get(position).getNumber().equals("2")) {
			holder.txt_rankItem_number.setVisibility(View.GONE);
			holder.img_rankItem_number.setVisibility(View.VISIBLE);
			holder.img_rankItem_headImg_.setVisibility(View.VISIBLE);
			holder.img_rankItem_number.setBackgroundResource(R.drawable.two);
			holder.img_rankItem_headImg_.setBackgroundResource(R.drawable.no2);
		} else if (rankInfos.get(position).getNumber().equals("3")) {
			holder.txt_rankItem_number.setVisibility(View.GONE);
			holder.img_rankItem_number.setVisibility(View.VISIBLE);
			holder.img_rankItem_headImg_.setVisibility(View.VISIBLE);
			holder.img_rankItem_number.setBackgroundResource(R.drawable.three);
			holder.img_rankItem_headImg_.setBackgroundResource(R.drawable.no3);
		}else{
			holder.txt_rankItem_number.setVisibility(View.VISIBLE);
			holder.img_rankItem_number.setVisibility(View.GONE);
			holder.img_rankItem_headImg_.setVisibility(View.GONE);
		}

		// A new listener is set on every bind so that a recycled row opens the user now at its
		// position, passed as the "uId" extra.
		holder.img_rankItem_headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context,UserInfoActivity.class);
				in.putExtra("uId",rankInfos.get(position).getUserId());
				context.startActivity(in);
			}
		});

		return convertView;
	}

	/**
	 * Caches the row's child views, which are looked up once when the row is inflated.
	 */
	static class ViewHolder {
		TextView txt_rankItem_note;
		TextView txt_rankItem_number;
		ImageView img_rankItem_number;
		ImageView img_rankItem_headImg;
		ImageView img_rankItem_headImg_;
		EmojiconTextView txt_rankItem_name;
		TextView txt_rankItem_influence;

		public ViewHolder(View convertView) {
			txt_rankItem_note = (TextView) convertView
					.findViewById(R.id.txt_rankItem_note);
			txt_rankItem_number = (TextView) convertView
					.findViewById(R.id.txt_rankItem_number);
			img_rankItem_number = (ImageView) convertView
					.findViewById(R.id.img_rankItem_number);
			img_rankItem_headImg = (ImageView) convertView
					.findViewById(R.id.img_rankItem_headImg);
			img_rankItem_headImg_ = (ImageView) convertView
					.findViewById(R.id.img_rankItem_headImg_);
			txt_rankItem_name = (EmojiconTextView) convertView
					.findViewById(R.id.txt_rankItem_name);
			txt_rankItem_influence = (TextView) convertView
					.findViewById(R.id.txt_rankItem_influence);

		}

	}
}
