/*
 * Base class for tabbed schedule pages. It sets the inherited titleName in the constructor and
 * adds a per-fragment load counter that starts at zero.
 */
package com.pelbevo.cbus.ui;

import android.annotation.SuppressLint;

import com.pelbevo.wbus.fragment.BaseFragment;

/**
 * 分页标签中的Fragment基类：titleName 是标签上显示的名字，loadNum 是已成功加载的次数
 */
@SuppressLint("ValidFragment")
public class BaseScheduleFragment extends BaseFragment {

	protected int loadNum = 0;

	public BaseScheduleFragment() {
		super();
	}

	public BaseScheduleFragment(String titleName) {
		super();
		this.titleName = titleName;
	}
}
