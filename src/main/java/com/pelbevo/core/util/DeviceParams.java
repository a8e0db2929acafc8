/*
 * Reads device, network, screen and app-package facts from Android system services and Build
 * fields, and manages a partial wake lock. The methods are static and hold no state. The one
 * exception is acquireWakeLock, which hands back the lock it uses; the caller must keep that lock
 * and later pass it to releaseWakeLock. Some lookups go through reflection with fallbacks.
 * apiLevel's result gates getManufacturer and getModel, and getStatusBarHeight returns 0 when the
 * internal resource cannot be read.
 */
package com.pelbevo.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 设备信息类
 */
public class DeviceParams {

    public final static String NETWORK_TYPE_NONE = "none";
    public final static String NETWORK_TYPE_MOBILE = "mobile";
    public final static String NETWORK_TYPE_WIFI = "wifi";

    private final static String TAG = "DeviceParams";

    public DeviceParams() {
    }

    /**
     * A new DeviceUuidFactory is built on every call, and its UUID is returned as text.
     */
    public static String deviceid(Context context) {
        return new DeviceUuidFactory(context).getDeviceUuid().toString();
    }

    public static int buildSDK() {
        return Build.VERSION.SDK_INT;
    }

    public static String osVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int apiLevel() {
        int apiLevel = 0;

        // 优先利用SDK获取API Level，如果SDK获取不了就使用SDK_INT
        try {
            // SDK holds a String, so it is parsed. A missing field or a non-numeric value falls
            // back to SDK_INT, and if that also fails the result is 3.
            String value = (String) (Build.VERSION.class.getField("SDK").get(null));
            apiLevel = Integer.parseInt(value);
        } catch (Exception e) {
            Log.d(TAG, "Caught exception", e);
            try {
                apiLevel = Build.VERSION.class.getField("SDK_INT").getInt(null);
            } catch (Exception e1) {
                Log.d(TAG, "Caught exception", e1);
                // 不是上面的情况，只能取Level为3，Android 1.5
                apiLevel = 3;
            }
        }
        return apiLevel;
    }

    public static String getManufacturer() {
        String manufacturer = "unknown";
        // MANUFACTURER is read only above level 3; otherwise, or if reflection fails, "unknown" is
        // returned.
        if (apiLevel() > 3) {
            try {
                manufacturer = (String) (Build.class.getField("MANUFACTURER")
                        .get(null));
            } catch (Exception e) {
                Log.d(TAG, "Caught exception", e);
            }
        }
        return manufacturer;
    }

    public static String getModel() {
        String model = "unknown";
        // Same gate and fallback as getManufacturer, applied to MODEL.
        if (apiLevel() > 3) {
            try {
                model = (String) (Build.class.getField("MODEL").get(null));
            } catch (Exception e) {
                Log.d(TAG, "Caught exception", e);
            }
        }
        return model;
    }

    /**
     * 網路連接方式
     *
     * @param context Activity環境
     * @return String
     */
    public static String networkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not connected, gives NETWORK_TYPE_NONE.
        if (active == null || !active.isConnected()) {
            return NETWORK_TYPE_NONE;
        }

        switch (active.getType()) {
            case (ConnectivityManager.TYPE_MOBILE):
                return NETWORK_TYPE_MOBILE;
            case (ConnectivityManager.TYPE_WIFI):
                return NETWORK_TYPE_WIFI;
            // Any connected type other than mobile and wifi, ethernet for example, is reported as
            // mobile.
            default:
                return NETWORK_TYPE_MOBILE;
        }
    }

    /**
     * NetWorkOperator
     *
     * @param context
     * @return 网络运营商
     */
    public static String networkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = manager.getNetworkOperatorName();
        return networkOperator;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return screenWidth
     */
    public static int screenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // These are the default display's metrics, which can leave out some system decoration, so
        // the values may be smaller than the physical panel.
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;

    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // Looks up the status_bar_height resource id by reflection and then resolves it to
            // pixels through this app's resources. Any failure is printed, and 0 is returned.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            // The field holds an int resource id, which is turned to text and parsed back to int
            // before the lookup.
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }


    /**
     * 获取屏幕高度
     *
     * @param context
     * @return screenHeight
     */
    public static int screenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * 获取屏幕密度
     *
     * @param context
     * @return screenDensity
     */
    public static float density(Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.density;
    }

    /**
     * 获取设备IMEI串号
     *
     * @param context
     * @return Imei
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A device without an id (no telephony, or Android 10 and later) sends an empty one.
        String imei = tm.getDeviceId();
        return imei == null ? "" : imei;
    }

    /**
     * 获取应用程序版本CODE
     *
     * @param context
     * @return versionCode
     */
    public static int appVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            // NameNotFoundException is rethrown as a RuntimeException, so callers get an unchecked
            // failure, not a default value.
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            return pi.versionCode;
        } catch (NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取应用程序VERISON
     *
     * @param context
     * @return versionName
     */
    public static String appVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;

        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            String version = pi.versionName;
            // A null versionName is returned as "unknown".
            return ((version == null) ? "unknown" : version);
        } catch (NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取Application中meta-data的值
     *
     * @param context
     * @param key     根据Key获取meta-data
     * @return
     */
    public static String metaData(Context context, String key) {
        try {
            // Every miss returns "": no info, no meta-data bundle, no String under the key, or any
            // exception. Bundle.getString gives null for a non-String value, so numeric meta-data
            // also comes back as "".
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return "";
            }

            if (appInfo.metaData == null) {
                return "";
            }

            if (appInfo.metaData.getString(key) == null) {
                return "";
            }

            return appInfo.metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 获取设备的那顶锁。
     *
     * @param context
     * @param wakeLock
     * @param tag      Wake Lock的标签
     */
    public static WakeLock acquireWakeLock(Context context, WakeLock wakeLock, String tag) {
        // The lock created here is returned, so the caller keeps it and can release it.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial lock keeps the CPU awake but not the screen.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Because the lock is not reference counted, a single release frees it however many
            // times acquire ran.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        } else {
            // A lock passed in keeps whatever counting mode it was created with; re-acquiring a
            // non-counted lock that is already held adds nothing.
            wakeLock.acquire();
        }
        return wakeLock;
    }

    /**
     * 释放设备的那顶锁。
     *
     * @param wakeLock
     */
    public static void releaseWakeLock(WakeLock wakeLock) {
        // Checking isHeld first means null and already-released locks are ignored instead of being
        // released again.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 是否是平板
     *
     * @param context
     * @return
     */
    public static boolean isTablet(Context context) {
        // The size bits are masked out of screenLayout and compared with LARGE, so large (3) and
        // xlarge (4) count as tablets while normal (2) does not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
