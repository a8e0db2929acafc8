/*
 * Runs the app's splash screen and leaves for HomePageActivity. When the stored version number is
 * below the installed version code, it shows a paged intro guide with indicator dots and
 * animations per page. The start button on that guide records the version, starts a data sync and
 * switches to the launch ad. Otherwise the launch ad is shown at once: its URL comes from
 * preferences for the same date and hour, or from a server query. The image is then loaded from
 * the cache or from a download service whose broadcast reports back. A 3-second timer and a
 * 2-second delayed post both navigate, and the static isFinished flag lets only the first one act.
 */
package com.pelbevo.wbus.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbevo.core.cache.ImageCacheManager;
import com.pelbevo.core.net.NetApi;
import com.pelbevo.core.net.NetResponseListener;
import com.pelbevo.core.net.NetResponseResult;
import com.pelbevo.core.net.ParseJSON;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.core.util.LogBus;
import com.pelbevo.core.util.PubFun;
import com.pelbevo.core.util.Tools;
import com.pelbevo.core.util.ValidateUtils;
import com.pelbevo.core.widget.WelcomeScrollLayout;
import com.pelbevo.hdbus.ui.HomePageActivity;
import com.pelbevo.wbus.database.AdDB;
import com.pelbevo.wbus.database.DatabaseHelper;
import com.pelbevo.wbus.database.SettingPreference;
import com.pelbevo.wbus.listener.OnViewChangeListener;
import com.pelbevo.wbus.model.Ad;
import com.pelbevo.wbus.model.AdCatelog;
import com.pelbevo.wbus.service.LunchImageService;
import com.pelbevo.wbus.service.SyncService;
import com.calmefen.hdbus.R;

import java.util.Date;
import java.util.List;

/**
 * The welcome activity of app.
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements  OnViewChangeListener {

    private  static final String TAG = "WelcomeActivity";
    private ImageView imageView;             // 广告图像
    /**
     * Static, so it is shared across instances; whichever path first commits to leaving sets it,
     * and later paths return early.
     */
    private static boolean  isFinished = false;
    /**
     * Set when the 3-second countdown fires; late network callbacks check it so they stop loading
     * images once the screen is leaving.
     */
    private static boolean  isTimerFinished = false;  //3秒是否已经结束
    private ImageCacheManager imageCacheManager;
    private SettingPreference preference;

    private WelcomeScrollLayout mScrollLayout;

    private LinearLayout pointLLayout;

    /**
     * One indicator dot per guide page, indexed by page; the disabled dot marks the current page.
     */
    private ImageView[] imgs;

    private ImageView start1_01;
    private ImageView start1_02;
    private ImageView start2_01;
    private ImageView start2_02;

    private ImageView start3_01;
    private ImageView start3_02;

    private ImageView start4_01;
    private ImageView start4_02;

    private Button startBtn;

    /**
     * Number of guide pages, taken from the scroll layout's children; pointLLayout must hold at
     * least this many ImageView children.
     */
    private int count;

    private int currentItem;

    /**
     * Screen width and height in pixels, used as the start offsets of the slide-in animations.
     */
    private int width;

    private int height;

    protected DatabaseHelper databaseHelper = null;

    protected String lastUrl;

    /**
     * Kept in a field so onDestroy can cancel a pending delayed navigation.
     */
    private Handler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Obtained from the application context; finish() closes it and sets it to null, so later
        // users fetch it again.
        this.databaseHelper = DatabaseHelper.getHelper(this.getApplicationContext());
        preference = new SettingPreference(this.databaseHelper);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);//获取默认屏幕的宽高
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();

        setContentView(R.layout.activity_welcome);

        imageCacheManager = ImageCacheManager.getInstance();
        //注册广播， 处理子服务图像下载完成的通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelbevo.wbus.flash.img");
        // Registered before either branch so a finished download is never missed; onDestroy
        // unregisters it.
        registerReceiver(imgBroadcastReceiver, filter);

        // A stored version below the installed code means a first run or an update, so the guide
        // is shown and the ad and sync wait for the start button.
        if( preference.getVersionNum() < DeviceParams.appVersionCode(this) ) {
            initView();
        }else {
            initImageView();
            syncNewData();
        }
    }

    /**
     * Starts SyncService at most once per calendar day, passing the last sync date under the extra
     * lastModifyTime.
     */
    private void syncNewData(){
        //获取最后一次同步的时间
        String lastModifyTime = preference.getPrefString("syncTime", "2012-12-02");
        String currentDate = PubFun.getCurrentDate();
        Date syncTime = PubFun.parse(lastModifyTime);
        Date current = new Date();
        //同步时间在当前系统时间之后，说明为最新数据
        if( syncTime.after(current) ){
            return;
        }
        //同步时间与当前日期相等，则表示已经更新了数据
        if( lastModifyTime.equals(currentDate) ){
            return;
        }
        Intent serviceIntent = new Intent(this, SyncService.class);
        serviceIntent.putExtra("lastModifyTime", lastModifyTime );
        startService(serviceIntent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if( this.databaseHelper == null ) {
            this.databaseHelper = DatabaseHelper.getHelper(this);
        }
        SettingPreference preference = new SettingPreference(this.databaseHelper);

        if( preference.getVersionNum() < DeviceParams.appVersionCode(this) ) {
            initView();
        }else {
            initImageView();
        }
    }


    //显示广告图像， 如果本地缓存没有， 则联网请求--》存入缓存，
    private void initImageView() {
        //开机画面--》之前显示引导页时隐藏，此时显示
        LinearLayout imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        imageLayout.setVisibility(View.VISIBLE);
        imageView = (ImageView) this.findViewById(R.id.welcome_image_id);
        // Both flags are static and may still be true from an earlier instance, so they are reset
        // before the timer starts.
        isFinished  = false;
        isTimerFinished = false;
        //获得当前的时间
        final String currentTime = PubFun.getCurrentDate() + " " + PubFun.getCurrentTime().substring(0, 2);
        //读取上一次加载的广告时段和图像地址
        String lastLaunchTime = new SettingPreference(databaseHelper).getPrefString("launch_ad_time", "");
        lastUrl = new SettingPreference(databaseHelper).getPrefString("launch_ad_url", "");
        //启动定时器
        timer.start();

        if( currentTime.equals(lastLaunchTime) && ValidateUtils.isNotEmpty(lastUrl) ){
            loadImage(lastUrl, true);
        }else{  //发送请求，到响应对应的广告信息
            if (NetApi.isConnect(this)) { //有网络
                LogBus.i(TAG, "queryAd  request.");
                NetApi.queryAd(new NetResponseListener(this, true) {
                    @Override
                    public void onSuccess(NetResponseResult response) {
                        if (databaseHelper == null) {
                            databaseHelper = DatabaseHelper.getHelper(WelcomeActivity.this);
                        }
                        //解析广告
                        ParseJSON.parserAd(databaseHelper, response);
                        //获取广告实体
                        AdCatelog catelog = AdDB.queryAd(databaseHelper, "1", "-1");
                        //取前导图像
                        List<Ad> list = catelog.getAdlist();
                        // An empty ad list is routed to onFailure, so the screen still leaves
                        // through the delay path.
                        if (list.size() > 0) {
                            //保存前导图像地址及当前时段
                            String url = list.get(0).getPicUrl();
                            // Saving the URL with the time key lets the next launch with the same
                            // key skip the request.
                            preference.setPrefString("launch_ad_url", url);
                            preference.setPrefString("launch_ad_time", currentTime);
                            if (!isTimerFinished) {
                                //加载图像， 缓存中没有则启动服务下载
                                loadImage(url, false);
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Nothing is stored on failure, so the next launch queries again.
                        if (!isTimerFinished) {
                            loadDefaultImage();
                        }
                    }
                });
            } else { //没有网络
                // Offline: shows the last cached ad if there is one, then schedules the exit
                // without waiting for a download.
                LogBus.e(TAG, "not connect to net");
                //加载上一次的前导图像
                if (ValidateUtils.isNotEmpty(lastUrl) ) {
                    //从图像缓存中获取前导图像
                    Bitmap bitmap = imageCacheManager.getBitmap(lastUrl);
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
                delayDisplay();
            }
        }
    }

    /**
     * Sets up the guide pages. The first page's animations are attached before display, and later
     * pages animate through OnViewChange.
     */
    private void initView() {
        LogBus.i(TAG, "first to loading the intelligent bus. ");
        mScrollLayout = (WelcomeScrollLayout) findViewById(R.id.scrollLayout);
        mScrollLayout.setVisibility(View.VISIBLE);
        pointLLayout = (LinearLayout) findViewById(R.id.llayout);

        start1_01 = (ImageView) findViewById(R.id.start1_01);
        start1_02 = (ImageView) findViewById(R.id.start1_02);

        start2_01 = (ImageView) findViewById(R.id.start2_01);
        start2_02 = (ImageView) findViewById(R.id.start2_02);

        start3_01 = (ImageView) findViewById(R.id.start3_01);
        start3_02 = (ImageView) findViewById(R.id.start3_02);

        start4_01 = (ImageView) findViewById(R.id.start4_01);
        start4_02 = (ImageView) findViewById(R.id.start4_02);

        startBtn = (Button) findViewById(R.id.startBtn);
        startBtn.setOnClickListener(onClick);

        start1_01.setAnimation(getRightInAnimation());
        start1_02.setAnimation(getLeftInAnimation());

        count = mScrollLayout.getChildCount();
        imgs = new ImageView[count];
        // Every dot is enabled and tagged with its index; then only dot 0 is disabled to mark the
        // first page.
        for (int i = 0; i < count; i++) {
            imgs[i] = (ImageView) pointLLayout.getChildAt(i);
            imgs[i].setEnabled(true);
            imgs[i].setTag(i);
        }

        currentItem = 0;
        imgs[currentItem].setEnabled(false);
        mScrollLayout.SetOnViewChangeListener(this);
    }

    /**
     * Ignores positions out of range and the current one. Example: moving from 0 to 2 re-enables
     * dot 0, disables dot 2 and sets currentItem to 2.
     */
    private void setcurrentPoint(int position) {
        if (position < 0 || position > count - 1 || currentItem == position) {
            return;
        }

        imgs[currentItem].setEnabled(true);
        imgs[position].setEnabled(false);
        currentItem = position;
    }

    @Override
    public void OnViewChange(int view) {
        setcurrentPoint(view);
        // Replays the animations of the page just reached; page numbers above 3 get none.
        switch (view) {
            case 0:
                start1_01.startAnimation(getRightInAnimation());
                start1_02.startAnimation(getLeftInAnimation());
                break;
            case 1:
                start2_01.startAnimation(getTopInAnimation());
                Tools.showRotation(start2_02);
                break;
            case 2:
                start3_01.startAnimation(getTopInAnimation());
                start3_02.startAnimation(getScaleAnimation());
                break;
            case 3:
                start4_01.startAnimation(getAlphaAnimation());
                Tools.showRotation(start4_02);
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Closing here means callbacks that run later, such as onSuccess and onNewIntent, must
        // fetch the helper again.
        if( this.databaseHelper != null ) {
            this.databaseHelper.close();
            this.databaseHelper = null;
        }
    }

    //点击跳过的响应事件
    private View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.startBtn:
                    //更新站点信息
                    syncNewData();
                    SettingPreference preference = new SettingPreference(databaseHelper);
                    preference.setVersionNum(DeviceParams.appVersionCode(WelcomeActivity.this));
                    //显示服务器的广告
                    initImageView();
                    break;
            }
        }
    };

    //动画类
    public Animation getLeftInAnimation() {
        // Slides in from a full screen width to the left over one second; with width 1080 it
        // starts at x = -1080.
        TranslateAnimation animation = new TranslateAnimation(-width, 0.0F, 0.0F, 0.0F);
        animation.setDuration(1000L);
        return animation;
    }

    public Animation getRightInAnimation() {
        TranslateAnimation animation = new TranslateAnimation(width, 0.0F, 0.0F, 0.0F);
        animation.setDuration(1000L);
        return animation;
    }

    public Animation getTopInAnimation() {
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, -height, 0.0F);
        animation.setDuration(1000L);
        return animation;
    }

    public Animation getScaleAnimation() {
        // Grows from half to full size; with no pivot given it scales about the view's top-left
        // corner.
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f);
        animation.setDuration(1000);
        return animation;
    }

    public Animation getAlphaAnimation() {
        // Fades from 20% to full opacity over one second.
        AlphaAnimation animation = new AlphaAnimation(0.2f, 1.0f);
        animation.setDuration(1000);
        return animation;
    }

    //定时器，倒计时3秒。
    private CountDownTimer timer = new CountDownTimer(3000,1000) {
        public void onTick(long millisUntilFinished) {  }
        public void onFinish() {
            // Example: a download reported at 1.5 s calls delayDisplay, which sets isFinished and
            // leaves at 3.5 s; this check then makes the timer return at 3 s.
            if( isFinishing()  ||  isFinished) return;
            isTimerFinished = true;
            isFinished = true;

            //切换到主页面
            final Intent mainIntent = new Intent( WelcomeActivity.this, HomePageActivity.class);
            startActivity(mainIntent);
            finish();
        }
    };

    //加载广告图像，缓存中没有则启动服务下载
    private void loadImage(String url, boolean isDefaultImage){
        LogBus.i(TAG, "loadImage, is default image = " + isDefaultImage );
        // The empty-URL check applies only to the cached-URL path; a server URL is looked up even
        // when empty.
        if( isDefaultImage && ValidateUtils.isEmpty(url) ){
            return;
        }
        Bitmap bitmap = imageCacheManager.getBitmap(url);
        if( bitmap != null ){
            imageView.setImageBitmap(bitmap);
        }else {
            Intent intent = new Intent();
            intent.setClass(this, LunchImageService.class);
            intent.putExtra("url", url);
            startService(intent);
        }
    }

    //不加载图像，直接延迟跳转到主页面
    private void loadDefaultImage(){
        delayDisplay();
    }

    public void delayDisplay() {
        if( isFinishing()  ||  isFinished) return;
        // Set before posting, so the timer and any later call do nothing during the 2-second wait.
        isFinished = true;
        //启动Handler，延迟2秒切换到主页面
        handler = new Handler();
        handler.postDelayed(new Runnable(){
            public void run() {
                //切换到主页面
                Intent mainIntent = new Intent( WelcomeActivity.this, HomePageActivity.class );
                startActivity( mainIntent );
                finish();
            }
        }, 2000 );
    }

    //接收缓存完成图像广播
    private BroadcastReceiver imgBroadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getAction().equals("com.pelbevo.wbus.flash.img") && !isFinishing() ){
                    //通过Intent返回图像地址
                    final String bitmap = intent.getStringExtra("bitmap");
                    LogBus.i(TAG, "Broadcast received to dispaly image url = " + bitmap );
                    Bitmap bitmapHelp = imageCacheManager.getBitmap(bitmap);
                    // On a cache miss nothing happens here, and the 3-second timer still leaves
                    // the screen.
                    if( bitmapHelp != null ) {
                        imageView.setImageBitmap(bitmapHelp);
                        //图像已缓存完成，延迟切换到主页面
                        delayDisplay();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected void onDestroy() {
        // Removing the handler's callbacks drops a pending navigation, so a destroyed activity
        // does not start the home page.
        unregisterReceiver(imgBroadcastReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
