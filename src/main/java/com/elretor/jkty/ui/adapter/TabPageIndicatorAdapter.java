/*
 * Supplies one ItemFragment per entry of AppContext.showNavInfos, passing the entry's link as the
 * "itemUrl" argument and using its name as the tab title. The count, titles and pages are all read
 * live from that shared list.
 */
package com.elretor.jkty.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.ui.fragment.ItemFragment;

/**
 * 首页标签页适配器，数据为AppContext.showNavInfos
 */
public class TabPageIndicatorAdapter extends FragmentStatePagerAdapter {

	public TabPageIndicatorAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		ItemFragment fragment = new ItemFragment();
		Bundle args = new Bundle();
		args.putString("itemUrl", AppContext.showNavInfos.get(position).getLink());
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return AppContext.showNavInfos.get(position).name;
	}

	@Override
	public int getCount() {
		// After showNavInfos changes, notifyDataSetChanged must be called so the pager picks up
		// the new count.
		return AppContext.showNavInfos.size();
	}

	// 标签变化后重新生成所有页
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
