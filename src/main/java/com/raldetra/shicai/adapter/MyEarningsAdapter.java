/*
 * Binds income records to swipeable list rows and deletes a record on the server when its revealed
 * delete panel is tapped. generateView inflates the row layout, and fillValues looks up the views
 * on each bind and fills the icon, name, date and signed amount. A delete reads user_uid from
 * preferences and sends it with the record's id through a new InfoManager. The row is removed from
 * the list only when the reply's isSuccess is "1".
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
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.InComeDetials;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.zlistview.ZSwipeItem;
import com.raldetra.shicai.zlistview.enums.DragEdge;
import com.raldetra.shicai.zlistview.enums.ShowMode;

import java.util.ArrayList;

import org.apache.http.Header;

public class MyEarningsAdapter extends BaseSwipeAdapter {

	protected static final String TAG = "ListViewAdapter";
	private LayoutInflater inflater;
	private Context context;
	private ArrayList<InComeDetials> inComeDetial;

	/**
	 * The list is kept by reference; setInComeDetial swaps it and redraws at once.
	 */
	public MyEarningsAdapter(Context context,ArrayList<InComeDetials> inComeDetial) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.inComeDetial = inComeDetial;
	}
	
	public void setInComeDetial(ArrayList<InComeDetials> inComeDetial) {
		this.inComeDetial = inComeDetial;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return inComeDetial.size();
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
		return R.id.swipe_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return inflater.inflate(R.layout.my_earnings_item, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.swipe_item);
		// Every bind sets LayDown show mode and the right drag edge on the swipe item.
		swipeItem.setShowMode(ShowMode.LayDown);
		swipeItem.setDragEdge(DragEdge.Right);
		
		RelativeLayout layout_delete = (RelativeLayout) convertView.findViewById(R.id.layout_myErning_delete);
		ImageView dreamIocn = (ImageView) convertView.findViewById(R.id.img_dreamIcon);
		TextView dreamName = (TextView) convertView.findViewById(R.id.txt_dreamName);
		TextView dreamDate = (TextView) convertView.findViewById(R.id.txt_dreamDate);
		TextView dreamPrice = (TextView) convertView.findViewById(R.id.txt_DreamPrice);
		
		ImageLoader.getInstance().displayImage(inComeDetial.get(position).getdIcon(), dreamIocn);
		dreamName.setText(inComeDetial.get(position).getdName());
		dreamDate.setText(inComeDetial.get(position).getDatatime());
		// The amount's colour depends on its sign prefix: "+5" gets huong_se and shows as "+5元",
		// while anything else, such as "-5", gets the normal text colour.
		String score = inComeDetial.get(position).getScore();
		if(score.startsWith("+")){
			dreamPrice.setTextColor(context.getResources().getColor(R.color.huong_se));
		}else{
			dreamPrice.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		dreamPrice.setText(score + "元");
		layout_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delInComeInfo(position);
				// The swipe closes at once, before the server replies; the list entry stays until
				// the success branch removes it.
				swipeItem.close();
			}

		});

	}
	
	/**
	 * The row is removed from the local list only after the server replies with isSuccess "1". The
	 * removal takes the entry tapped at click time, so other deletes or a refresh meanwhile do not
	 * shift it onto another row.
	 */
	private void delInComeInfo(final int position){ //删除
		InfoManager manager = new InfoManager();
		SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(this.context);
		final InComeDetials entry = inComeDetial.get(position);
		// The user uid is passed first and the record id second.
		manager.delInComeInfo(util.getString("user_uid", ""), entry.getdId(), new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson = new Gson();
				// The reply body is parsed as a Base object, whose isSuccess decides the outcome.
				Base base = gson.fromJson(responseString, new TypeToken<Base>(){}.getType());
				if(base.getIsSuccess().equals("1")){
					Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					inComeDetial.remove(entry);
					MyEarningsAdapter.this.notifyDataSetChanged();
				}else{
					Toast.makeText(context, "删除失败，强稍再试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
			}
		});
	}
	

	static class ViewHolder {
		RelativeLayout layout_delete;
		ImageView dreamIocn;
		TextView dreamName;
		TextView dreamDate;
		TextView dreamPrice;
	}

}
