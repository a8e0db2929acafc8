/*
 * Shows a one-time guide overlay over a page: the nearby-buses and collected fragments each map to
 * a guide image, and any other page gets none. A boolean preference, read and written through the
 * database helper and keyed by the page's class simple name, records that the guide was dismissed.
 * On a first visit a full-screen view is added through the WindowManager. Tapping its layout sets
 * the flag, closes the helper and removes that view. The static fields hold the most recently
 * built overlay and its layout parameters.
 */
package com.cydavio.mobile.util;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.Preferences;
import com.pelbevo.wbus.fragment.BusNearbyFragment;
import com.pelbevo.wbus.fragment.CollectedFragment;
import com.calmefen.hdbus.R;

public class GuideUtil {
    private static WindowManager.LayoutParams floatWindowParams;
    private static LinearLayout floatWindowView;

    public static void showGuideIfFirstVisit(final ComponentCallbacks pageView) {
        Context cxt = null;
        // A Fragment supplies its host activity, which is null while detached, so such a call
        // shows nothing.
        if(pageView instanceof Fragment) {
            cxt = ((Fragment)pageView).getActivity();
        } else if(pageView instanceof Activity) {
            cxt = (Context)pageView;
        }
        if(cxt == null) return;

        final int imageResId = getGuideImageResource(pageView);
        if(imageResId == 0) return;

        final Context context = cxt;

        // 读取第一次使用标志
        final DatabaseHelper databaseHelper = DatabaseHelper.getHelper(context);
        final Preferences pre = new Preferences(databaseHelper);
        // The key is per page class, e.g. BusNearbyFragment gives "BusNearbyFragment_guide", so
        // each page's guide is tracked on its own.
        final String key = pageView.getClass().getSimpleName() + "_guide";
        boolean isGuide = pre.getPrefBoolean(key, false);

        // 不是第一次访问，不进行操作
        if(isGuide){
            // The helper is closed at once only here, because on the other branch the click
            // listener still writes the flag through it.
            databaseHelper.close();
        }else{ // 是第一次访问，则显示引导页
            final WindowManager windowManager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
            final int screenWidth = DeviceParams.screenWidth(context);
            final int screenHeight = DeviceParams.screenHeight(context);

            floatWindowView = new LinearLayout(context);
            // Captured locally so the listener removes the overlay it belongs to, even if a later
            // call replaces the static field.
            final LinearLayout overlayView = floatWindowView;
            floatWindowParams = new WindowManager.LayoutParams();

            LayoutInflater.from(context).inflate(R.layout.layout_float_window, floatWindowView);

            floatWindowParams.width = screenWidth;
            // Height leaves out the status bar, e.g. a 1920 screen with a 72 status bar gives
            // 1848.
            floatWindowParams.height = screenHeight - DeviceParams.getStatusBarHeight(context);

            // The flag is written only on this tap, so showing the page again before a tap adds
            // another overlay.
            floatWindowView.findViewById(R.id.small_window_layout).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // 记录不是第一次打开
                    pre.setPrefBoolean(key, true);
                    databaseHelper.close();

                    // Each tap removes its own overlay; the static field is cleared only while it
                    // still refers to this overlay.
                    v.setOnClickListener(null);
                    windowManager.removeView(overlayView);
                    if (floatWindowView == overlayView) {
                        floatWindowView = null;
                    }
                }
            });

            ImageView image = (ImageView)floatWindowView.findViewById(R.id.guide_image);
            image.setImageResource(imageResId);

            windowManager.addView(floatWindowView, floatWindowParams);
        }
    }

    // 根据页面获取需要显示的实例图资源
    private static int getGuideImageResource(ComponentCallbacks page) {
        // Zero means the page has no guide, and the caller returns on it.
        if(page instanceof BusNearbyFragment) {
            return R.drawable.guide_nearby;
        } else if(page instanceof CollectedFragment) {
            return R.drawable.guide_collected;
        } else {
            return 0;
        }
    }
}
