/*
 * Holds the app-wide settings: server endpoint strings, ad type codes, message codes, storage
 * paths and intent or broadcast keys. It also holds two pieces of shared state. One is a single
 * object slot behind synchronized accessors. The other is a notification cache in a concurrent
 * sorted map, where getNoticeMap takes the read lock and setNoticeMap and removeNoticeMap take the
 * write lock.
 */
package com.pelbevo.wbus.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Environment;
import android.view.WindowManager;

import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.widget.CustomeNotification;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * @ClassName: Constant.java
 * @Description:配置文件
 */
@SuppressLint("NewApi")
public class Constant {


    private static final String TAG = "Constant";

    /**
     * API URL
     */
    public static final String HOST = "";
    public static final String URL = HOST + "";
    public static final String USER_URL = "http://203.0.113.10:9002/quser/web/";
    public static final String BUS_URL = "http://203.0.113.20:8080/bus/";
    public static final String ACCESS_URL = "http://203.0.113.10:9002/manage/find/publish.do";
    public static final String MANAGE_URL = "http://203.0.113.10:9002/manage/notice/queryHasPublish.do";
    public static final String METRO_URL = "http://203.0.113.30/manage/metro.do";//武汉地铁信息
    public static final String JOIN_US = "http://company.example/jobs/";//加入我们
    public static final String DOWN_LOAD_ADDR="http://app.example/wxDownLoad.do";
    public static final String SHARE_URL="最快最精准的公交出行神器，实时查询公交位置 。下载地址： http://app.example/wxDownLoad.do";
    public static final String AD_URL="http://203.0.113.10:9002/manage/ads.do";

    public static final String AD_normal="1"; //正常开屏广告
    public static final String AD_line="2";       //线路分享广告
    public static final String AD_stop="3";      //站点分享广告
    public static final String AD_location="4";   //广告位推广

    public static final String weatherUrl = "http://wthrcdn.etouch.cn/weather_mini?citykey=101091001";

    /**
     * These mutable static slots are not initialized here, so they stay null until some caller
     * assigns them.
     */
    public static String projectType;
    public static String orderInfo;
    public static String orderPrice;//price;

    /**
     * http请求后返回的消息代码
     */
    public static int MODIFY_USERNAME = 18, MODIFY_PHONE = 19,
            MODIFY_ADDR = 20, MODIFY_PWD = 33;//用户信息
    /**
     * These codes are public and non-final, so any code can reassign them, and every reader then
     * sees the new value.
     */
    public static int USER_ACTION = 49;
    public static int DZ_LOGIN = 65, SPECIAL_BOOK = 81, SPECIAL_ORDER = 82,
            TRAVEL_LOGIN = 97, TRAVEL_ORDER = 98;

    public static int ATTENDANCE = 22;
    public static int USERINFO = 23;

    /**
     * 存储目录的名字
     */
    public static final String SD_PATH_IMAGE = Environment.getExternalStorageDirectory() + "/pelbevo/";

    /**
     * Handler message index
     */
    public static int USER_REFRESH = 3;

    /**
     * configuration item
     */
    public static int REFRESH_TIME = 200;
    public static String BROADCAST_CITY = "com.cydavio.mobile.broadcast.city";
    /**
     * The external storage path is read once, when the class loads, and is not recomputed later.
     */
    public static final String SD_PATH_IMG = Environment.getExternalStorageDirectory() + "/wbus/";//地图用到缓存目录

    /**
     * 经纬度参数转换
     */
    public static Map<String, String> paramMap = new HashMap<String, String>() {
        {
            // The double-brace initializer fills a plain HashMap. It is public and unsynchronized,
            // so callers can add or change entries.
            put("LAT", "weidu");
            put("LNG", "jingdu");
            put("ADDR", "address");
            put("IMEI", "imei");
        }
    };


    /**
     * The key is looked up in paramMap, and an unknown key gives "" instead of null. For example,
     * "LAT" gives "weidu", while "X" gives "".
     */
    public static String getParamName(String key) {
        return paramMap.containsKey(key) ? paramMap.get(key) : "";
    }

    /**
     * 同步测试
     */
    public static Object object;

    /**
     * Both accessors synchronize on the Constant class, so a get never overlaps a set made through
     * setTransResult.
     */
    public synchronized static Object getTransResults() {
        return object;
    }

    public synchronized static void setTransResult(Object object) {
        Constant.object = object;
    }

    /**
     * 震动设置
     */

    public static int VIBRATOR_ALWAY = 0, VIBRATOR_ONCE = 1, VIBRATOR_NEVER = 2;

    /**
     * 上传最大线程数量
     */
    public static int MAX_THREAD_NUM = 3;

    /**
     * 提前提醒上车时间
     */
    public static int START_REMIND_TIME = 10;

    /**
     * 在线闪屏时间间隔
     */
    public static final long WELCONE_IMAGE_TIME = 2000;
    /**
     * 图片更新广播
     */
    public static final String IMG_BROADCAST = "com.pelbevo.wbus.flash.img";


    /**
     * tabhost的传递参数
     */
    public static final String CURRENT_FRAGMENT_INDEX = "current_index";

    /**
     * 与服务器1：1对应的通知
     */
    public static Map<String, CustomeNotification> noticeMap = new ConcurrentSkipListMap<String, CustomeNotification>();

    /**
     * This lock guards noticeMap in the three notification accessors below. Any other code that
     * touches the map directly bypasses it.
     */
    private static ReentrantReadWriteLock rwlock = new ReentrantReadWriteLock();

    /**
     * 注册参数
     */
    public static final String REGISTER = "register";
    public static final String FORGET_PWD = "forget_pwd";
    public static final String ISREFRESH = "isRefresh";

    /**
     * 是否是沉浸式状态栏
     */
    public static boolean isKitkatVersion() {
        // The method returns false unconditionally, so releseOutBar never adds the translucent
        // status flag.
        return false;
    }

    /**
     * 百川的key
     */
    public static final String BAICHUAN_KEY = "YOUR_BAICHUAN_APP_KEY";


    /**
     * 设沉浸式状态栏
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static void releseOutBar(Activity context) {
        if (Constant.isKitkatVersion()) {
            context.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 获取缓存的通知
     */
    public static CustomeNotification getNoticeMap(String key) {
        // 读锁定
        rwlock.readLock().lock();
        // ConcurrentSkipListMap returns null for an absent key and throws NullPointerException for
        // a null key.
        CustomeNotification value = noticeMap.get(key);
        LogBus.i(TAG, "get notifi to cache success");
        rwlock.readLock().unlock();
        return value;
    }

    /**
     * 添加缓存通知
     */
    public static void setNoticeMap(String key, CustomeNotification value) {
        // 写锁定
        rwlock.writeLock().lock();
        // Keys are kept in natural String order. A put with an existing key replaces the cached
        // notification.
        noticeMap.put(key, value);
        LogBus.i(TAG, "add notifi to cache success, the cache map size = " + noticeMap.size());
        rwlock.writeLock().unlock();
    }

    /**
     * 清除缓存的通知
     */
    public static void removeNoticeMap(String key) {
        // 写锁定
        rwlock.writeLock().lock();
        // ReentrantReadWriteLock lets the thread holding the write lock also take the read lock,
        // so this does not block. The two locks are released in reverse order.
        rwlock.readLock().lock();
        // Removing a key that is not in the map leaves it unchanged, and the log still reports
        // success.
        noticeMap.remove(key);
        LogBus.i(TAG, "delete success, the cache map size = " + noticeMap.size());
        rwlock.readLock().unlock();
        rwlock.writeLock().unlock();
    }

}
