/*
 * Lists slogan choices as an icon and a short title, one row per Slogan. getView maps each
 * slogan's full name to a fixed drawable and a shorter label, reusing row views through a
 * ViewHolder held in the tag. setSlogans replaces the list and triggers a refresh.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.Slogan;

import java.util.ArrayList;

public class SelectTitleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Slogan> slogans;

	public SelectTitleAdapter(Context ct, ArrayList<Slogan> slogans) {
		inflater = LayoutInflater.from(ct);
		this.slogans = slogans;
	}

	/**
	 * The list is read by getCount and getView, so it must be non-null; notifyDataSetChanged makes
	 * the change visible at once.
	 */
	public void setSlogans(ArrayList<Slogan> slogans) {
		this.slogans = slogans;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return slogans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they follow the row slot rather than the slogan.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are found only when a row is first inflated; a recycled row gets its holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_title_item, parent,
					false);
			holder.icon = (ImageView) convertView.findViewById(R.id.img_select_title_item);
			holder.title = (TextView) convertView.findViewById(R.id.txt_select_title_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Matches the slogan name exactly, and the name must be non-null. For example, "旅行梦想"
		// gives icon theme002 and the title "旅行". Any name not listed falls through to theme001
		// and "吃货". Each branch sets both icon and title, so a recycled row never keeps a previous
		// row's values.
		if (slogans.get(position).getSloganName().equals("其他梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme008_selected);
			holder.title.setText("其他");
		} else if (slogans.get(position).getSloganName().equals("旅行梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme002_selected);
			holder.title.setText("旅行");
		} else if (slogans.get(position).getSloganName().equals("电器梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme003_selected);
			holder.title.setText("电器");
		} else if (slogans.get(position).getSloganName().equals("数码梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme004_selected);
			holder.title.setText("数码");
		} else if (slogans.get(position).getSloganName().equals("扮美梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme005_selected);
			holder.title.setText("扮美");
		} else if (slogans.get(position).getSloganName().equals("学习梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme007_selected);
			holder.title.setText("学习");
		} else if (slogans.get(position).getSloganName().equals("充值梦想")) {
			holder.icon.setBackgroundResource(R.drawable.icon_theme006_selected);
			holder.title.setText("充值");
		} else {
			holder.icon.setBackgroundResource(R.drawable.icon_theme001_selected);
			holder.title.setText("吃货");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView title;
	}

}
