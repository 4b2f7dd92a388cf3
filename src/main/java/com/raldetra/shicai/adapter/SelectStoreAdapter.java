/*
 * Lists platforms as rows of a logo and a name, one per element of the platforms list. Rows are
 * recycled through a ViewHolder kept in the view tag, and logos load asynchronously through
 * ImageLoader.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.raldetra.shicai.R;
import com.raldetra.shicai.config.Constants;
import com.raldetra.shicai.mode.Platform;

import java.util.ArrayList;

public class SelectStoreAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Platform> platforms;

	public SelectStoreAdapter(Context ct, ArrayList<Platform> platforms) {
		inflater = LayoutInflater.from(ct);
		this.platforms = platforms;
	}

	/**
	 * Replaces the list and calls notifyDataSetChanged so the view redraws at once with the new
	 * count.
	 */
	public void setPlatforms(ArrayList<Platform> platforms) {
		this.platforms = platforms;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the row slot, not the platform.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// On first use the row is inflated and its two child views are cached in the tag; later
		// binds reuse them and only reset the logo and name.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_store_item, parent,
					false);
			holder.img_select_pic = (ImageView) convertView
					.findViewById(R.id.img_select_pic);
			holder.txt_select_name = (TextView) convertView
					.findViewById(R.id.txt_select_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(platforms.get(position).getpLogo(),
				holder.img_select_pic, Constants.options_F_loading_s);
		holder.txt_select_name.setText(platforms.get(position).getpName());

		return convertView;
	}

	static class ViewHolder {
		ImageView img_select_pic;
		TextView txt_select_name;

	}

}
