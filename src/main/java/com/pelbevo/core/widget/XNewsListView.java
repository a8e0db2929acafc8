package com.pelbevo.core.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 新闻列表：下拉刷新、上拉加载更多，第一行可放轮播图(FlashView)。
 * The banner asks this list not to intercept its horizontal swipes (FlashView.setParentView).
 */
public class XNewsListView extends XListView {

	public XNewsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
