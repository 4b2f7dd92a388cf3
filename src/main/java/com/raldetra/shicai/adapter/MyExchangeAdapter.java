/*
 * Binds the user's exchange orders to swipeable rows and deletes an order on the server when its
 * delete panel is tapped. fillValues looks up the row views on each bind and fills in the product
 * image, order id, title, review text and date. One InfoManager is created in the constructor and
 * shared by every delete. Each delete sends the order id and the stored user_uid and removes the
 * row only on isSuccess "1". A failure toast shows both for a rejected reply and for a failed
 * request.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.CommodityOrdersInfo;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.zlistview.ZSwipeItem;
import com.raldetra.shicai.zlistview.enums.DragEdge;
import com.raldetra.shicai.zlistview.enums.ShowMode;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyExchangeAdapter extends BaseSwipeAdapter {

	/**
	 * The list is held by reference; setCommodityOrdersInfos swaps it and redraws.
	 */
	private ArrayList<CommodityOrdersInfo> commodityOrdersInfos;
	private Context context;
	private InfoManager manager;
	private LayoutInflater inflater;

	public MyExchangeAdapter(Context context, ArrayList<CommodityOrdersInfo> commodityOrdersInfos) {
		this.commodityOrdersInfos = commodityOrdersInfos;
		this.context = context;
		manager = new InfoManager();
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setCommodityOrdersInfos(ArrayList<CommodityOrdersInfo> commodityOrdersInfos) {
		this.commodityOrdersInfos = commodityOrdersInfos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return commodityOrdersInfos.size();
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
	public int getSwipeLayoutResourceId(int position) {
		// Id of the ZSwipeItem inside each row, the same view that fillValues casts and
		// configures.
		return R.id.swipe_myExchange_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return inflater.inflate(R.layout.my_exchange_item, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_myExchange_item);
		// Every bind sets LayDown show mode and the right drag edge.
		swipeItem.setShowMode(ShowMode.LayDown);
		swipeItem.setDragEdge(DragEdge.Right);
		RelativeLayout layout_myExchange_delete = (RelativeLayout) convertView.findViewById(R.id.layout_myExchange_delete);
		ImageView img_order_icon = (ImageView) convertView.findViewById(R.id.img_order_icon);
		TextView txt_order_name = (TextView) convertView.findViewById(R.id.txt_order_name);
		TextView txt_order_number = (TextView) convertView.findViewById(R.id.txt_order_number);
		TextView txt_order_state = (TextView) convertView.findViewById(R.id.txt_order_state);
		TextView txt_order_time = (TextView) convertView.findViewById(R.id.txt_order_time);
		
		// The product image loads through ImageLoader with the Constants.options_F_loading_s
		// display options.
		ImageLoader.getInstance().displayImage(commodityOrdersInfos.get(position).getPayImg(), img_order_icon, Constants.options_F_loading_s);
		txt_order_time.setText(commodityOrdersInfos.get(position).getOrderDate());
		// An order id of 123 shows as 订单编号：123.
		txt_order_number.setText("订单编号：" + commodityOrdersInfos.get(position).getoId());
		txt_order_name.setText(commodityOrdersInfos.get(position).getTittleDes());
		txt_order_state.setText(commodityOrdersInfos.get(position).getExamineDes());
		// Only orderState "1" gets theme_blue; any other value, including unknown ones, gets the
		// plain text colour.
		if(commodityOrdersInfos.get(position).getOrderState().equals("1")){
			txt_order_state.setTextColor(context.getResources().getColor(R.color.theme_blue));
		}else{
			txt_order_state.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		
		layout_myExchange_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delCommodityOrder(position);
				// The swipe closes at once, but the row stays until the server confirms the
				// delete.
				swipeItem.close();
			}

		});
	}
	
	/**
	 * The order id goes first and the user uid second. The local row is removed only after
	 * isSuccess "1", and it is the order tapped at click time.
	 */
	private void delCommodityOrder(final int position){
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(context);
		final CommodityOrdersInfo order = commodityOrdersInfos.get(position);
		manager.delCommodityOrder(order.getoId(), util.getString("user_uid", ""), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				// The reply is parsed as Base, and its isSuccess decides whether the order is
				// removed.
				Base base = gson.fromJson(responseString, new TypeToken<Base>(){}.getType());
				if(base.getIsSuccess().equals("1")){
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					commodityOrdersInfos.remove(order);
					// Redraws so the removed row disappears and the rows after it move up.
					MyExchangeAdapter.this.notifyDataSetChanged();
				}else{
					Toast.makeText(context, "删除失败，强稍再试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// A network or HTTP failure shows the same toast as a rejected delete and leaves
				// the list unchanged.
				Toast.makeText(context, "删除失败，强稍再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
