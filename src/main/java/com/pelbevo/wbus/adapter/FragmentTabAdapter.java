/*
 * Links a RadioGroup to a list of fragments by position, so the child button at index i selects
 * fragments.get(i). The constructor adds the start fragment to the container and registers itself
 * as the group's listener. Each later check hides the current fragment, shows or adds the target,
 * then calls the target's onSelected. currentTab is the only switching state, and it is updated
 * right after a switch's transaction has run.
 */
package com.pelbevo.wbus.adapter;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.pelbevo.wbus.fragment.BaseFragment;

import java.util.List;

/**
 * 底部RadioGroup切换Fragment：第i个按钮对应第i个Fragment，切换时隐藏当前的，显示（首次则添加）目标的
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {

	private List<BaseFragment> fragments; // 一个tab页面对应一个Fragment
	private RadioGroup rgs; // 用于切换tab
	private FragmentActivity fragmentActivity; // Fragment所属的Activity
	private int fragmentContentId; // Activity中所要被替换的区域的id
	private int currentTab; // 当前Tab页面索引
	private OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener; // 用于让调用者在切换tab时候增加新的功能

	public FragmentTabAdapter(FragmentActivity fragmentActivity, List<BaseFragment> fragments,
			int fragmentContentId, RadioGroup rgs, int startIndex) {
		this.fragments = fragments;
		this.rgs = rgs;
		this.fragmentActivity = fragmentActivity;
		this.fragmentContentId = fragmentContentId;
		// startIndex must be a valid index into fragments, or the get below throws. The matching
		// radio button is not checked here.
		this.currentTab = startIndex;

		// 默认显示startIndex对应的页面
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		ft.add(fragmentContentId, fragments.get(startIndex));
		ft.commit();

		// Registered after the first fragment is added, so checks made earlier are not handled.
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
		// Matches the checked id against each child's id. If no child matches, nothing happens,
		// not even the extra listener call.
		for (int i = 0; i < rgs.getChildCount(); i++) {
			if (rgs.getChildAt(i).getId() == checkedId) {
				// Checking the tab that is already showing skips the switch and onSelected, but
				// the extra listener below still runs.
				if (i != currentTab) {
					showTab(i);
					fragments.get(i).onSelected();
				}
				// 如果设置了切换tab额外功能功能接口
				if (null != onRgsExtraCheckedChangedListener) {
					onRgsExtraCheckedChangedListener.OnRgsExtraCheckedChanged(radioGroup, checkedId, i);
				}
				break;
			}
		}
	}

	/**
	 * 切换tab：隐藏当前页面，显示目标页面，目标页面未添加过则先添加
	 */
	private void showTab(int idx) {
		BaseFragment target = fragments.get(idx);
		FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
		// The current fragment is hidden rather than removed, so its state and views survive until
		// it is shown again.
		ft.hide(fragments.get(currentTab));
		if (target.isAdded()) {
			ft.show(target);
		} else {
			ft.add(fragmentContentId, target);
		}
		ft.commit();
		// 立即执行，避免快速连续切换时同一Fragment被重复添加
		fragmentActivity.getSupportFragmentManager().executePendingTransactions();
		// Updated only after the transaction has run, so the next hide targets the fragment
		// actually on screen.
		currentTab = idx;
	}

	public void setOnRgsExtraCheckedChangedListener(OnRgsExtraCheckedChangedListener onRgsExtraCheckedChangedListener) {
		this.onRgsExtraCheckedChangedListener = onRgsExtraCheckedChangedListener;
	}

	/**
	 * 切换tab额外功能功能接口
	 */
	public abstract class OnRgsExtraCheckedChangedListener {
		/**
		 * Called for each check that matches a child, with that child's index, after any tab
		 * switch. The class is a non-static inner class, so subclasses need an enclosing adapter
		 * instance.
		 */
		public abstract void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
	}

}
