/*
 * Serves a list of fragments to a ViewPager: getItem returns the fragment at the given position
 * and getCount returns the list size.
 */
package com.raldetra.shicai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

// 定义一个ViewPager的适配器MyPagerAdapter
public class MyPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * Set only by the two-argument constructor; after the one-argument constructor it stays null
	 * until assigned.
	 */
	public ArrayList<Fragment> fragments;

	public MyPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

}
