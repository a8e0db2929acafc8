/*
 * Scales each ViewPager page horizontally by its scroll position so pages fold like an accordion,
 * and resets pages more than one width away to full width around their centre.
 */
package com.pelbevo.core.widget.flashview;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 手风琴效果    
 */
public class AccordionTransformer implements ViewPager.PageTransformer {

	/**
	 * 翻页效果
	 */
    @Override
    public void transformPage(View view, float position) {
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
        	ViewHelper.setPivotX(view, view.getMeasuredWidth()*0.5F);
        	ViewHelper.setPivotY(view, view.getMeasuredHeight()*0.5F);
			ViewHelper.setScaleX(view, 1);

        } else if (position <= 0) { // [-1,0]
			ViewHelper.setPivotX(view,view.getMeasuredWidth());
			ViewHelper.setPivotY(view, 0f);
            // The leaving page is pinned at its right edge: position -0.25 gives scale 0.75, and
            // -1 gives 0.
            ViewHelper.setScaleX(view, 1 + position);
        } else if (position <= 1) { // (0,1]
        	ViewHelper.setPivotX(view, 0);
        	ViewHelper.setPivotY(view, 0);
            // The entering page is pinned at its left edge: position 0.25 gives scale 0.75.
            ViewHelper.setScaleX(view, 1 - position);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
        	ViewHelper.setPivotX(view, view.getMeasuredWidth()*0.5F);
            ViewHelper.setPivotY(view, view.getMeasuredHeight()*0.5F);
            ViewHelper.setScaleX(view,1);
        }
    }
}
