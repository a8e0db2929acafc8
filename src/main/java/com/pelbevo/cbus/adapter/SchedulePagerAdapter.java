/*
 * Reuses NewsPagerAdapter's paging unchanged for schedule pages, handing the fragment list
 * straight to it.
 */
package com.pelbevo.cbus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelbevo.wbus.adapter.NewsPagerAdapter;

import java.util.List;

/**
 * 线路列表的分页适配器，与新闻分页相同
 */
public class SchedulePagerAdapter extends NewsPagerAdapter {

	public SchedulePagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
