/*
 * Shows nearby bicycle stops. onCreate loads the page at MAP_URL into a WebView with JavaScript,
 * DOM storage and geolocation enabled, and grants geolocation only to pages whose scheme and host
 * match that URL. A Baidu map path is also defined here. A location fix delivered to
 * MyLocationListener moves the map there, records the fix in locJingdu/locWeidu and queries stops
 * around it from the database. updateNearStop turns nearbyStopList into overlay markers, and
 * MyOverlay.onTap shows the tapped stop in a popup. handleMessage queries again whenever the map
 * centre has moved more than 1000, as measured by Tools.getDistance, from the last query point,
 * and these parts rely on nearbyStopList keeping the same order as the marker indices.
 */
package com.pelbevo.hdbus.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.util.CommonHandler;
import com.pelbevo.core.util.Tools;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.database.BusDbHelper;
import com.pelbevo.wbus.model.BusStop;
import com.pelbevo.wbus.ui.BaseActivity;
import com.calmefen.hdbus.R;

import java.util.ArrayList;

public class BicycleNearbyStopActivity extends BaseActivity implements View.OnClickListener, CommonHandler.MessageHandler, View.OnTouchListener {

    private static final String TAG = "NearbyStopActivity";
    /**
     * Page loaded by initWebView; its scheme and host also define the only origin that isMapOrigin
     * grants geolocation to.
     */
    private static final String MAP_URL = "http://map.cs.esstation.com/?key=YOUR_MAP_KEY";
    private CustomApplication app;
    private ImageView curentLocation;
    // 百度地图相关属性
    private MapView mapView;
    private MapController mMapController = null;
    // 弹出详细信息框
    private PopupOverlay pop = null;
    // 定位图层
    private MyLocationOverlay mLocationOverlay = null;
    // 网点图层
    private MyOverlay mStopOverlay = null;
    // 地图定位相关属性
    private LocationClient mLocationClient = null;
    /**
     * A single LocationData instance reused for every fix: the listener overwrites its fields and
     * hands it back to the location overlay.
     */
    private LocationData locData = null;
    private GeoPoint curLocation;
    // 地图弹出框
    private LinearLayout popBicycleLinear;
    private TextView popNameText;
    private TextView popDesText;
    private ArrayList<BusStop> nearbyStopList = new ArrayList<BusStop>();
    // 网点详细信息
    private BusStop mStop = null;
    // 当前定位
    private BDLocation mLocation;
    /**
     * Longitude and latitude of the latest fix, written only by updateLocation; they stay 0 until
     * a fix has been recorded.
     */
    private double locJingdu;
    private double locWeidu;
    // 上次查询网点时的地图中心
    private double tempJingdu;
    private double tempWeidu;

    private Button button = null;
    // 全局定位控制变量
    private boolean mIsLocation = false;
    // 消息处理器
    private Handler mHandler = new CommonHandler(this);

    WebView mBikeWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bicycle_nearby_stop, true);
        setTitle("自行车网点");
        app = (CustomApplication) getApplication();
        initView();
    }

    private void initView() {
        curentLocation = (ImageView) findViewById(R.id.curent_location);
        mBikeWebView = (WebView) findViewById(R.id.bike_webview);
        initWebView();
        curentLocation.setOnClickListener(this);
    }

    private void initWebView() {
        setWebViewClient(mBikeWebView);
        WebSettings webSettings = mBikeWebView.getSettings();
        // App-private "database" directory, used as the path where the WebView keeps geolocation
        // permission data.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mBikeWebView.loadUrl(MAP_URL);
    }

    private static boolean isMapOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri map = Uri.parse(MAP_URL);
        Uri requested = Uri.parse(origin);
        return map.getScheme() != null && map.getHost() != null
                && map.getScheme().equalsIgnoreCase(requested.getScheme())
                && map.getHost().equalsIgnoreCase(requested.getHost());
    }

    private void setWebViewClient(WebView webView) {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants or denies through isMapOrigin with retain set to false, so the decision
                // is not remembered and the prompt repeats on the next request from that origin.
                callback.invoke(origin, isMapOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.curent_location:
                // mLocationClient is only created by initLocationClient; until that runs, the
                // button does nothing.
                if (mLocationClient == null) {
                    break;
                }
                // Starts the client, jumps to the last known fix through updateLocation, then asks
                // for a fresh fix, which arrives in MyLocationListener.
                mLocationClient.start();
                if (mLocationClient != null && mLocationClient.isStarted()) {
                    updateLocation();
                    mLocationClient.requestLocation();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 初始化数据，并加载网点图层
     */
    private void initData(double jingdu, double weidu) {
        try {
            // 获取数据
            nearbyStopList = BusDbHelper.queryBicycleStopByLocation(databaseHelper, jingdu, weidu);
            updateNearStop();
        } catch (Exception e) {
        }
    }

    private void initMapAndLocationPosition() {
        // 初始化地图
        mapView = (MapView) findViewById(R.id.mapView);
        mapView.setOnTouchListener(this);
        mapView.setBuiltInZoomControls(true);
        // 初始化地图总的控制器
        mMapController = mapView.getController();
        // 设置地图是否响应点击事件
        mMapController.enableClick(true);
        // 设置地图缩放比例级别
        mMapController.setZoom(17);
        // 启用缩放手势
        mMapController.setZoomGesturesEnabled(true);
        // 地图初始中心点
        GeoPoint pt = new GeoPoint(36616566, 114500174);
        // GeoPoint takes latitude first, then longitude, as integer microdegrees (degrees × 1e6),
        // the same order updateNearStop uses.
        mMapController.setCenter(pt);
        // 初始化地图中定位图标
        locData = new LocationData();
        // Subclassed only so that dispatchTap returns true for taps on the location icon.
        mLocationOverlay = new MyLocationOverlay(mapView) {
            @Override
            protected boolean dispatchTap() {
                return true;
            }
        };
        mLocationOverlay.setLocationMode(MyLocationOverlay.LocationMode.NORMAL);
        mLocationOverlay.setData(locData);
        mapView.getOverlays().add(mLocationOverlay);
        mLocationOverlay.enableCompass();
    }

    private void initLocationClient() {
        // 初始化地图定位服务
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 Battery_Saving节能 Device_Sensors设备
        option.setOpenGps(true);// 打开gps
        // 7200000 ms is two hours, so between periodic updates a fresh fix has to be asked for
        // with requestLocation, as onClick does.
        option.setScanSpan(7200000);// 设置定位间隔(毫秒)
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setServiceName("城市出行");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        // 启动地图定位服务
        mLocationClient.start();
        // requestLocation is only issued once the client reports that it has started.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            // 请求定位
            mLocationClient.requestLocation();
        }
    }

    /**
     * 加载网点图层、弹出框
     */
    private void initOverlay(Context context) {
        Drawable network = getResources().getDrawable(R.drawable.bicycle_ico);
        mStopOverlay = new MyOverlay(network, mapView);
        mapView.getOverlays().add(mStopOverlay);

        // 初始化弹出框View
        popBicycleLinear = (LinearLayout) inflater.inflate(R.layout.pop_bicycle_detail, null);
        // 网点名称
        popNameText = (TextView) popBicycleLinear.findViewById(R.id.bicycle_name);
        // 网点简介
        popDesText = (TextView) popBicycleLinear.findViewById(R.id.bicycle_des);
        // 图层点击事件监听
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
            }
        };
        // The popup's click listener does nothing; the popup is filled and shown from
        // MyOverlay.onTap.
        pop = new PopupOverlay(mapView, popListener);
    }

    /**
     * 更新显示网点图层
     */
    private void updateNearStop() {
        // Skips the update when the overlay has not been created yet or the activity is finishing.
        if (mStopOverlay != null && !isFinishing()) {
            if (mStopOverlay.getAllItem().size() != 0) {
                mStopOverlay.removeAll();
            }
            for (int i = 0; i < nearbyStopList.size(); i++) {
                // Degrees become truncated integer microdegrees, e.g. 114.5 → 114500000. Items are
                // added in list order, so an overlay index equals the nearbyStopList index that
                // onTap reads.
                int jd = (int) (nearbyStopList.get(i).getJingdu() * 1E6);
                int wd = (int) (nearbyStopList.get(i).getWeidu() * 1E6);
                GeoPoint pt = new GeoPoint(wd, jd);
                OverlayItem item = new OverlayItem(pt, "", "");
                mStopOverlay.addItem(item);
            }
            mapView.refresh();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Converts the centre from microdegrees back to degrees, e.g. 36616566 → 36.616566.
        GeoPoint centerPt = mapView.getMapCenter();
        double currentJingdu = centerPt.getLongitudeE6() / 1e6;
        double currentWeidu = centerPt.getLatitudeE6() / 1e6;
        // Before any query has been made here, distance is measured from the last fix; after that,
        // from the centre of the previous query. Only a move of more than 1000 calls initData and
        // records the new centre, so small pans keep the stops already loaded.
        if (tempJingdu <= 0) {
            if (Tools.getDistance(currentJingdu, currentWeidu, locJingdu, locWeidu) > 1000) {
                initData(currentJingdu, currentWeidu);
                tempJingdu = currentJingdu;
                tempWeidu = currentWeidu;
            }
        } else {
            if (Tools.getDistance(currentJingdu, currentWeidu, tempJingdu, tempWeidu) > 1000) {
                initData(currentJingdu, currentWeidu);
                tempJingdu = currentJingdu;
                tempWeidu = currentWeidu;
            }
        }
    }

    /**
     * 移动地图到当前定位并记录定位经纬度
     */
    private void updateLocation() {
        // Needs mMapController, curLocation and mLocation to be set already. Any exception, such
        // as mLocation still being null before the first fix, is swallowed and leaves
        // locJingdu/locWeidu unchanged.
        try {
            mMapController.setZoom(17);
            mMapController.animateTo(curLocation);
            mapView.refresh();
            locJingdu = mLocation.getLongitude();
            locWeidu = mLocation.getLatitude();
        } catch (Exception e) {
        }
    }

    /**
     * MyOverlay 自行车网点图层
     */
    public class MyOverlay extends ItemizedOverlay<OverlayItem> {

        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            super(defaultMarker, mapView);
        }

        @Override
        public boolean onTap(int index) {
            // index comes from the overlay and is used directly on nearbyStopList, relying on
            // updateNearStop having added the items in the same order.
            mStop = nearbyStopList.get(index);
            int jd = (int) (mStop.getJingdu() * 1E6);
            int wd = (int) (mStop.getWeidu() * 1E6);
            GeoPoint pt = new GeoPoint(wd, jd);
            popNameText.setText(mStop.getStopName());
            popDesText.setText(mStop.getDes());
            pop.showPopup(popBicycleLinear, pt, 32);
            return true;
        }

        /**
         * Taps that hit no marker return false, so this overlay does not consume them.
         */
        public boolean onTap(GeoPoint pt, MapView mMapView) {
            return false;
        }
    }

    /**
     * MyLocationListener 定位监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            mLocation = location;
            // Everything below needs the map and overlays from initMapAndLocationPosition; without
            // a map, the fix is only stored in mLocation.
            if (mapView != null) {
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                mLocationOverlay.setData(locData);
                // 记录定位已成功的状态
                mIsLocation = true;
                // 记录地图定位刷新的中心点
                curLocation = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
                // updateLocation must run first: it copies the fix into locJingdu/locWeidu, which
                // initData then queries around.
                updateLocation();
                initData(locJingdu, locWeidu);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Returns false so the MapView still processes the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
