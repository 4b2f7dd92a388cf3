/*
 * Pages a fixed set of prepared views, one per notice, and never builds views itself. Page count
 * follows whichever list is shorter. Each page is detached from any old parent before it is added,
 * so the same views can be shown again after a refresh.
 */
package com.raldetra.shicai.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.raldetra.shicai.mode.MessageBase;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 聊天室系统公告轮播: 每条公告一页(最多3页), 页面是聊天室预先填好的 chat_sys_item
 */
public class ChatSysViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> viewList;
	private LinkedList<MessageBase> sys_bases;

	public ChatSysViewPagerAdapter(ArrayList<View> viewList, LinkedList<MessageBase> sys_bases, Context context) {
		this.viewList = viewList;
		this.sys_bases = sys_bases;
	}

	@Override
	public int getCount() {
		// Either list can limit the count: 5 notices with 3 prepared views gives 3 pages, and 2
		// notices gives 2.
		return Math.min(sys_bases.size(), viewList.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// The same view objects outlive each refresh, and addView throws if the child still has a
		// parent, so a view left in an old container is removed first.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/** 公告增减后页数会变, 让 ViewPager 重新取页 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
