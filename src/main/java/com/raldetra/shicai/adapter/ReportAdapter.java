/*
 * Shows a fixed array of report reasons, one row each, inflated from report_item. Rows are
 * recycled and only their reason text is rebound.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.raldetra.shicai.R;

/**
 * 举报原因列表: 每行一个原因和选中标记 img_select_report (由 ReportActivity 切换)
 */
public class ReportAdapter extends BaseAdapter {
	private String[] strings;
	private LayoutInflater inflater;

	public ReportAdapter(Context context, String[] strings) {
		this.strings = strings;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return strings.length;
	}

	@Override
	public Object getItem(int position) {
		return strings[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, which holds because the private reasons array has no
		// setter.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false attaches the row only through the ListView, while still using the
			// parent's layout parameters.
			convertView = inflater.inflate(R.layout.report_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.txt_report_reason)).setText(strings[position]);
		return convertView;
	}
}
