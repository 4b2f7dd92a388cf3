/*
 * Implements getView once for every swipe-row list. A new row comes from generateView, while a
 * recycled row first has its swipe item closed. Both kinds of row then go to fillValues for
 * binding, so subclasses only build and fill rows.
 */
package com.raldetra.shicai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.raldetra.shicai.zlistview.ZSwipeItem;

/**
 * 行可滑开(露出删除按钮)的列表适配器。子类给出行布局(generateView)、行内 ZSwipeItem 的 id
 * (getSwipeLayoutResourceId)并在 fillValues 里绑定数据; 复用的行先合上。
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = generateView(position, parent);
		} else {
			// 复用的行可能还开着
			ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(getSwipeLayoutResourceId(position));
			// A row whose layout lacks the swipe id gives null here, and the close step is then
			// skipped.
			if (swipeItem != null) {
				swipeItem.close();
			}
		}
		fillValues(position, convertView);
		return convertView;
	}
}
