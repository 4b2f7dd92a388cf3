/*
 * Binds a list of order states to timeline rows: each row shows a state description and its time,
 * and toggles paired connector images (uline, dline, line) and a dot so consecutive rows join up.
 * getView reuses recycled views through a ViewHolder stored in the view tag, then applies four
 * visibility blocks in sequence, where later blocks overwrite earlier ones. The last block styles
 * the first row differently from all the others. Row count and contents come straight from the
 * list given to the constructor or to setOrderStateInfos.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldetra.shicai.R;
import com.raldetra.shicai.mode.OrderStateInfo;

import java.util.ArrayList;

public class OrderProgressAdapter extends BaseAdapter {

	private ArrayList<OrderStateInfo> orderStateInfos;// 信息容器
	private LayoutInflater inflater;// 视图容器

	/**
	 * Kept only to resolve the colour resources used for the row background in getView.
	 */
	private Context context;
	
	public OrderProgressAdapter(Context context,ArrayList<OrderStateInfo> orderStateInfos) {
		inflater = LayoutInflater.from(context);
		this.orderStateInfos = orderStateInfos;
		this.context = context;
	}
	
	/**
	 * Replaces the backing list without notifying the list view, so rows change only once the
	 * adapter is told to refresh.
	 */
	public void setOrderStateInfos(ArrayList<OrderStateInfo> orderStateInfos) {
		this.orderStateInfos = orderStateInfos;
	}

	@Override
	public int getCount() {
		return orderStateInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids follow list order rather than the identity of
		// an order state.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A row view is inflated only when there is none to recycle; its child views are looked up
		// once here and cached in the holder through setTag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_progress_item, parent,
					false);

			holder.img_orderStateInfos_dline1 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_dline1);
			holder.img_orderStateInfos_dline2 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_dline2);
			holder.img_orderStateInfos_uline1 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_uline1);
			holder.img_orderStateInfos_uline2 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_uline2);
			holder.img_orderStateInfos_line1 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_line1);
			holder.img_orderStateInfos_line2 = (ImageView) convertView
					.findViewById(R.id.img_orderStateInfos_line2);
			holder.layout_orderStateInfos = (RelativeLayout) convertView
					.findViewById(R.id.layout_orderStateInfos);
			holder.img_point = (ImageView) convertView
					.findViewById(R.id.img_point);
			
			holder.txt_orderStateInfos_state = (TextView) convertView
					.findViewById(R.id.txt_orderStateInfos_state);
			holder.txt_orderStateInfos_time = (TextView) convertView
					.findViewById(R.id.txt_orderStateInfos_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txt_orderStateInfos_state
				.setText(orderStateInfos.get(position).getStateDes());
		holder.txt_orderStateInfos_time
				.setText(orderStateInfos.get(position).getDatetime());
		
		// The blocks below run in order and later ones override earlier ones. Each pair (uline,
		// dline, line) is written on every call, so a recycled view never keeps another row's
		// state. With three items the final result is: row 0 uline1, dline1, line2; row 1 uline2,
		// dline1, line1; row 2 uline2, dline2, line1. A single item ends with uline1, dline2,
		// line2.
		if ((position == 0) && (orderStateInfos.size()==1)) {
			
			holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
			holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
			
			holder.img_orderStateInfos_dline1.setVisibility(View.GONE);
			holder.img_orderStateInfos_dline2.setVisibility(View.VISIBLE);
		}else{
			holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
			holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
			
			holder.img_orderStateInfos_dline1.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_dline2.setVisibility(View.GONE);
		}

		// Every row after the first switches the upper connector to uline2; the position-0 block
		// below sets the same pair again, so this block never decides the final state.
		if (position > 0) {
			holder.img_orderStateInfos_uline2.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_uline1.setVisibility(View.GONE);
			
			holder.img_orderStateInfos_dline1.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_dline2.setVisibility(View.GONE);
		}
		
		// The last row switches the lower connector to dline2. For a list of one, this runs before
		// the position-0 block, which then turns line1 back off in favour of line2.
		if (position == (orderStateInfos.size() - 1)) {
			holder.img_orderStateInfos_dline1.setVisibility(View.GONE);
			holder.img_orderStateInfos_dline2.setVisibility(View.VISIBLE);
			
			holder.img_orderStateInfos_line1.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_line2.setVisibility(View.GONE);
		}
		
		// Only the first row gets the white background and the point001 dot; every other row gets
		// the hui_se colour and point002.
		if (position == 0) {
			holder.layout_orderStateInfos.setBackgroundColor(context
					.getResources().getColor(R.color.white));
			holder.img_point.setBackgroundResource(R.drawable.point001);
			holder.img_orderStateInfos_line1.setVisibility(View.GONE);
			holder.img_orderStateInfos_line2.setVisibility(View.VISIBLE);
			
			holder.img_orderStateInfos_uline2.setVisibility(View.GONE);
			holder.img_orderStateInfos_uline1.setVisibility(View.VISIBLE);
		} else {
			holder.img_orderStateInfos_uline2.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_uline1.setVisibility(View.GONE);
			
			holder.img_orderStateInfos_line1.setVisibility(View.VISIBLE);
			holder.img_orderStateInfos_line2.setVisibility(View.GONE);
			holder.img_point.setBackgroundResource(R.drawable.point002);
			holder.layout_orderStateInfos.setBackgroundColor(context
					.getResources().getColor(R.color.hui_se));
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so that rebinding a recycled row skips findViewById.
	 */
	static class ViewHolder {
		RelativeLayout layout_orderStateInfos;
		TextView txt_orderStateInfos_state;
		TextView txt_orderStateInfos_time;
		ImageView img_point;
		ImageView img_orderStateInfos_dline1;
		ImageView img_orderStateInfos_dline2;
		ImageView img_orderStateInfos_uline1;
		ImageView img_orderStateInfos_uline2;
		ImageView img_orderStateInfos_line1;
		ImageView img_orderStateInfos_line2;
	}

}
