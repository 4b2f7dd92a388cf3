/*
 * Lists a user's withdrawal requests as swipe rows and lets each one be deleted on the server.
 * generateView inflates a row and fillValues binds it: the state code picks the status label, its
 * color and the text below it, and the row swipes from its right edge to reveal a delete area.
 * Tapping that area closes the row at once and sends a delete request through InfoManager with the
 * user id from shared preferences. Only a reply whose isSuccess is "1" removes the entry and
 * refreshes the list.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.TextHttpResponseHandler;
import com.raldetra.shicai.R;
import com.raldetra.shicai.infomanager.InfoManager;
import com.raldetra.shicai.mode.Base;
import com.raldetra.shicai.mode.MoneyApplyList;
import com.raldetra.shicai.util.SharedPreferencesUtil;
import com.raldetra.shicai.zlistview.ZSwipeItem;
import com.raldetra.shicai.zlistview.enums.DragEdge;
import com.raldetra.shicai.zlistview.enums.ShowMode;

import java.util.ArrayList;

import org.apache.http.Header;

public class TakeMoneyAdapter extends BaseSwipeAdapter {
	private Context context;
	/**
	 * One InfoManager is created per adapter and used for every delete request.
	 */
	private InfoManager manager;
	private LayoutInflater inflater;
	private ArrayList<MoneyApplyList> moneyApplyList = new ArrayList<MoneyApplyList>();

	/**
	 * Unlike the constructor, this setter refreshes the list immediately.
	 */
	public void setMoneyApplyList(ArrayList<MoneyApplyList> moneyApplyList) {
		this.moneyApplyList = moneyApplyList;
		notifyDataSetChanged();
	}

	public TakeMoneyAdapter(Context context,
			ArrayList<MoneyApplyList> moneyApplyList) {
		this.moneyApplyList = moneyApplyList;
		this.context = context;
		manager = new InfoManager();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return moneyApplyList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when an earlier entry is removed.
		return position;
	}

	/**
	 * Must be the id of the ZSwipeItem inside take_money_item, the same id fillValues looks up.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe_takeMoneyInfo_item;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return inflater.inflate(R.layout.take_money_item, parent, false);
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// Swipe mode and drag edge are applied again on every bind, including binds of reused
		// rows.
		final ZSwipeItem swipeItem = (ZSwipeItem) convertView
				.findViewById(R.id.swipe_takeMoneyInfo_item);
		swipeItem.setShowMode(ShowMode.LayDown);
		swipeItem.setDragEdge(DragEdge.Right);
		RelativeLayout layout_myExchange_delete = (RelativeLayout) convertView
				.findViewById(R.id.layout_takeMoneyInfo_delete);
		ImageView imageIcon = (ImageView) convertView
				.findViewById(R.id.img_takeMoneyInfo_icon);
		TextView nameText = (TextView) convertView
				.findViewById(R.id.txt_takeMoneyInfo_name);
		TextView txt_order_number = (TextView) convertView
				.findViewById(R.id.txt_takeMoneyInfo_number);
		TextView txt_order_state = (TextView) convertView
				.findViewById(R.id.txt_takeMoneyInfo_state);
		TextView txt_order_time = (TextView) convertView
				.findViewById(R.id.txt_takeMoneyInfo_time);
		Button btn_takeMoneyInfo_state = (Button) convertView
				.findViewById(R.id.btn_takeMoneyInfo_state);
		txt_order_time.setText(moneyApplyList.get(position).getDatatime());
		txt_order_number
				.setText("提现编号：" + moneyApplyList.get(position).getDataId());
		// State codes: "0" shows 审核中 (under review), "1" shows 已转账 (transferred), and any other
		// value shows 转账失败 (transfer failed) with getDes as the text. state must not be null,
		// since equals is called on it. For example, state "0" with money 50 gives text that
		// starts with 申请提现金额50元到, followed by the account.
		String state = moneyApplyList.get(position).getState();
		if (state.equals("0")) {
			btn_takeMoneyInfo_state.setText("审核中");
			btn_takeMoneyInfo_state.setTextColor(context.getResources()
					.getColor(R.color.take_money_state0));
			txt_order_state.setText("申请提现金额"
					+ moneyApplyList.get(position).getMoney() + "元到"
					+ moneyApplyList.get(position).getZhifubao() + "支付宝账号");
		} else if (state.equals("1")) {
			btn_takeMoneyInfo_state.setText("已转账");
			btn_takeMoneyInfo_state.setTextColor(context.getResources()
					.getColor(R.color.theme_blue));
			txt_order_state.setText("申请提现金额"
					+ moneyApplyList.get(position).getMoney() + "元到支付宝"
					+ moneyApplyList.get(position).getZhifubao() + "账号");
		} else {
			btn_takeMoneyInfo_state.setText("转账失败");
			btn_takeMoneyInfo_state.setTextColor(context.getResources()
					.getColor(R.color.text_color));
			txt_order_state.setText(moneyApplyList.get(position).getDes());
		}
		// position is captured as final at bind time and passed on; the row closes right away,
		// before the server answers.
		layout_myExchange_delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delMoneyApply(position);
				swipeItem.close();
			}
		});
	}

	/**
	 * Reads the uid stored under user_uid, which defaults to an empty string, and keeps the entry
	 * object rather than the index for use in the callback.
	 */
	private void delMoneyApply(final int position) {
		SharedPreferencesUtil util = SharedPreferencesUtil
				.getInstance(context);
		String uid = util.getString("user_uid", "");
		final MoneyApplyList apply = moneyApplyList.get(position);
		manager.delMoneyApply(uid,
				apply.getDataId(),
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						// Parses the reply into Base; only an isSuccess of exactly "1" counts as
						// success, and any other value shows the failure toast.
						Gson gson = new Gson();
						Base base = gson.fromJson(responseString,
								new TypeToken<Base>() {
								}.getType());
						if (base.getIsSuccess().equals("1")) {
							Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
									.show();
							// Removes the entry that was tapped, wherever it now is. A network
							// failure or any other isSuccess value leaves the list unchanged and
							// only shows a toast.
							moneyApplyList.remove(apply);
							notifyDataSetChanged();
						} else {
							Toast.makeText(context, "删除失败，稍后再试",
									Toast.LENGTH_SHORT).show();
						}
					}

					// A network or HTTP failure shows the same toast as a rejected delete; the row
					// was already closed when the tap was handled.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(context, "删除失败，稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
