/*
 * Lets a grid sit inside a scrolling parent by measuring it with a huge AT_MOST height, so it lays
 * out every row at full height.
 */
package com.pelbevo.cbus.calendar;

import android.content.Context;
import android.widget.GridView;

/**
 * 放在ScrollView中使用的GridView：高度按全部行计算，不自己滚动
 */
public class NewGridView extends GridView {

	public NewGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because MeasureSpec keeps the mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
