/*
 * An Application subclass that records itself as the process-wide instance when it is created. It
 * then continues only when its pid maps to a resolvable process name. In that case it reads device
 * data and manifest metadata, and loads the saved city, background URL and user from the bundled
 * database. After that it starts the map manager, analytics, network and crash handling, the image
 * disk cache, Umeng push and Baichuan feedback. Push messages are drawn with a custom layout, and
 * a tap opens NoticeDetailActivity with the message's custom field as the "url" extra. Other code
 * reaches the instance through getInstance or sharedApp and reads its public fields.
 */
package com.pelbevo.wbus.application;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.pelbevo.cbus.entity.UserOrderMessageEntity;
import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetError;
import com.pelbevo.core.stacktrace.CrashHandler;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.model.User;
import com.pelbevo.wbus.ui.NoticeDetailActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.calmefen.hdbus.R;

import java.util.Iterator;
import java.util.List;

/**
 * @ClassName: CustomApplication.java
 * @Description: extends application
 */
public class CustomApplication extends Application {

    private static final String TAG = "CustomApplication";

    /**
     * Set in onCreate and read by getInstance, sharedApp, initEngineManager's toast and
     * MyGeneralListener.
     */
    private static CustomApplication mApp = null;
    
    /**
     * 1024*1024*10 is 10,485,760 bytes, or 10 MiB, of disk space for cached images.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024*1024*10;  
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;  
    private static int DISK_IMAGECACHE_QUALITY = 100;  //PNG is lossless so quality is ignored but must be provided  
    
    public static String cityCode = ""; // 城市code，空是未添加
    public static String backgroundUrl;

    //友盟统计
    public static String appKey = null;// 友盟的
    //baidu定位的中的
    public static String baiduAppKey =null;
    // 服务器地址（meta-data server），代码中的各主机都发往这里
    public static String server = null;
    /**
     * These device fields are filled in onCreate only after the process check passes. Otherwise
     * they keep null or 0.
     */
    public String udid;// 设备ID
    public String systemVersion;// 手机系统版本
    public int appVersionCode;     // app versionCode
    public String appVersion; // app versionName
    public String deviceMode;// 设备型号

    public static String DATABASE_NAME = "bus.db3";

    /**
     * This default User is replaced by the stored user once onCreate reads the settings.
     */
    public User user = new User();

    public UserOrderMessageEntity userMesEtity;

    public  PushAgent mPushAgent;

    /**
     * MyGeneralListener.onGetPermissionState updates this flag.
     */
    public boolean m_bKeyRight = true; // 百度SDK key是否有效

    public   BMapManager mBMapManager = null;



    @Override
    public void onCreate() {
        super.onCreate();

        // mApp and userMesEtity are assigned before the early return, so even a process that skips
        // initialization still has a reachable instance.
        mApp = this;
        userMesEtity =new UserOrderMessageEntity();
        // 找不到当前进程名时不做初始化
        int pid = android.os.Process.myPid();
        String processName = getAppName(pid);
        // getAppName returns null when no running process has this pid, or when its process name
        // is not a package name. Everything below is then skipped.
        if (processName == null || processName.equals("")) {
            return;
        }

        // 初始化及获取我们的一些必要信息
        appKey = DeviceParams.metaData(this, "appkey");
        udid = DeviceParams.deviceid(this);
        systemVersion = DeviceParams.osVersion();
        appVersionCode = DeviceParams.appVersionCode(this);
        appVersion = DeviceParams.appVersionName(this);
        deviceMode = DeviceParams.getModel();
        baiduAppKey = DeviceParams.metaData(this, "com.baidu.lbsapi.API_KEY");
        server = DeviceParams.metaData(this, "server");


        NetError.init(this);
        
        //初始化数据库
        DatabaseHelper.initDatabase(this, "bus.db3", R.raw.bus);

        //获取设置中的数据
        DatabaseHelper helperDb = DatabaseHelper.getHelper(this);
        SettingPreference setPre = new SettingPreference(helperDb);
        cityCode = setPre.getCityCode();
        backgroundUrl = setPre.getBackgroundUrl();
        user = setPre.getUser();
        // The helper is closed as soon as the city code, background URL and user have been read.
        helperDb.close();

        // The map manager starts after mApp is set, because its failure toast and listener reach
        // the app through mApp.
        this.initEngineManager(this);

        // 友盟的 调用服务器端配置更新策略，自动打开/关闭应用统计分析服务。
        MobclickAgent.updateOnlineConfig(this);
        // 友盟
        MobclickAgent.openActivityDurationTrack(false);

        NetApi.init(this);

        // 崩溃日志：保存本次的崩溃，上传上次保存的
        CrashHandler.getInstance().init(this);

        //创建图片缓存
        createImageCache();

        //--------------------友盟的算点
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setDebugMode(false);
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public Notification getNotification(Context context,
                                                UMessage msg) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                        R.layout.notification_view);
                // Each notification shows the current time without seconds, followed by the
                // message title and text.
                myNotificationView.setTextViewText(R.id.notification_time, PubFun.getCurrentTimeNoSecond());
                myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                builder.setContent(myNotificationView);
                builder.setAutoCancel(true);
                // contentView is also assigned on the built Notification directly, besides the
                // setContent call on the builder.
                Notification mNotification = builder.getNotification();
                mNotification.contentView = myNotificationView;
                return mNotification;
            }
        };
        mPushAgent.setMessageHandler(messageHandler);
        /**
         * 从该Handler启动Activity，需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler()  {
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // The message's custom field is passed on as the "url" extra.
                LogBus.i(TAG, "click the Umeng Notification and url = " + msg.custom);//获取url地址
                Intent intentWaterfall = new Intent(context.getApplicationContext(), NoticeDetailActivity.class);
                intentWaterfall.putExtra("url", msg.custom);
                intentWaterfall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intentWaterfall);
            }
        };
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        //阿里百川的处理设置
        FeedbackAPI.init(CustomApplication.this, Constant.BAICHUAN_KEY);
    }

    //创建图片缓存
    private void createImageCache(){  
        // The image disk cache sits under the package code path and is limited to 10 MiB. Images
        // are stored as PNG at quality 100.
        ImageCacheManager.getInstance().init(this, this.getPackageCodePath(),  
                DISK_IMAGECACHE_SIZE, DISK_IMAGECACHE_COMPRESS_FORMAT, DISK_IMAGECACHE_QUALITY);  
    } 
    
    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * If onCreate has already run, this returns the recorded instance. Otherwise it constructs one
     * directly, whose onCreate never runs, so its fields hold only their declared initial values.
     */
    public static CustomApplication sharedApp() {
        if (mApp == null) {
            synchronized (new Object()) {
                mApp = new CustomApplication();
            }
        }
        return mApp;
    }

    /**
     * The BMapManager is created once and reused, but init runs on every call. A false result
     * shows a long toast through mApp's application context.
     */
    public void initEngineManager(Context context) {
        if (mBMapManager == null) {

            mBMapManager = new BMapManager(context);

        }

        if (!mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(CustomApplication.mApp.getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {

        }

        @Override
        public void onGetPermissionState(int iError) {
            // Any nonzero permission code marks the Baidu key as invalid, and 0 marks it as valid.
            if (iError != 0) {
                CustomApplication.mApp.m_bKeyRight = false;
            } else {
                CustomApplication.mApp.m_bKeyRight = true;
            }
        }
    }

    public static CustomApplication getInstance() {
        return mApp;
    }

    /**
     * Scans the running processes for the one whose pid matches and returns its name.
     * getApplicationInfo throws NameNotFoundException for a name that is not a package, such as
     * "com.x:push". That exception is swallowed and scanning continues, so the method then returns
     * null.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = this.getPackageManager();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                if (info.pid == pID) {
                    pm.getApplicationLabel(pm
                            .getApplicationInfo(info.processName,
                                    PackageManager.GET_META_DATA));
                    return info.processName;
                }
            } catch (Exception e) {
            }
        }
        // Reached only when no entry both matched the pid and resolved as an application, so the
        // result is null.
        return processName;
    }
}
