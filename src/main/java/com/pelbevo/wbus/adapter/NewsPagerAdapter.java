/*
 * Serves ViewPager pages straight from a prebuilt fragment list. The page count is the list size
 * and page n is element n, so the list's order sets the page order.
 */
package com.pelbevo.wbus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的适配器：每页是列表中的一个Fragment
 */
public class NewsPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragmentList;

	public NewsPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
