/*
 * Lets the user pick a start or destination address for a transit query, either from an
 * autocomplete suggestion list or by panning the map under a marker that stays at the map center.
 * A one-shot location fix centres the map and starts a reverse geocode, and every finished pan
 * reverse-geocodes the new center too. The first POI of each geocode result fills a popup shown
 * above the marker. Tapping the popup or a suggestion sends the name and coordinates back with
 * result code 1003 when "titleFlag" is "0", or 1004 otherwise, and finishes the activity. The map
 * controller, marker item, popup and search object are shared fields set up in onCreate and
 * initOverlay, and the map and location callbacks rely on them.
 */
package com.pelbevo.wbus.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.core.util.DeviceParams;
import com.pelbevo.wbus.adapter.TransPoiAdapter;
import com.pelbevo.wbus.application.CustomApplication;
import com.pelbevo.wbus.listener.DefaultMKSearchListener;
import com.pelbevo.wbus.model.PoiInfo;
import com.calmefen.hdbus.R;

/**
 * 公共交通获取地址地图界面
 * 
 */
public class TransGetAddressByMapActivity extends BaseActivity implements
        OnClickListener {

    /**
     * 百度地图需要声明的地图控件
     */
    private LocationClient mLocationClient = null;
    /**
     * Shows the device position; MyLocationListener supplies its data, and its dispatchTap
     * override returns true for taps on it.
     */
    private MyLocationOverlay mLocationOverlay = null;
    private MapView mMapView = null;
    /**
     * Obtained in initOverlay; the pan handler and the location listener both recenter the map
     * through it.
     */
    private MapController mMapController = null;

    // 定义Maker坐标点
    private MyOverlay mOverlay = null;

    /**
     * Shown above the marker after each successful reverse geocode, and hidden on any map touch or
     * any click on the popup.
     */
    private PopupOverlay pop = null;

    /**
     * 百度地图搜索
     */
    private MKSearch mMKSearch;

    /**
     * 输入类型（0，出发地。1，目的地）
     */
    private String inputType;

    /**
     * 提示信息适配器
     */
    private TransPoiAdapter poiAdapter;

    /**
     * 输入框和关闭按钮
     */
    private AutoCompleteTextView keyEdit;
    /**
     * Clear button for the search box; TransPoiAdapter also receives it, and onClick hides it
     * after emptying the text.
     */
    private ImageView closeImage;

    /**
     * 输入法管理器
     */
    private InputMethodManager imm;

    /**
     * 应用实例（持有BMapManager）
     */
    private CustomApplication app;

    /**
     * 弹出窗对应的点
     */

    private OverlayItem item;

    /**
     * 弹出框布局
     */

    private LinearLayout popLinearLayout;

    /**
     * 弹出地址名称
     */
    private TextView mapName;

    /**
     * 弹地址信息
     */
    private TextView mapAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trans_get_address, true);
        app = (CustomApplication) this.getApplication();
        // Reuses the manager held by the application and creates one only when none exists yet.
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(getApplicationContext());
            /**
             * 如果BMapManager没有初始化则初始化BMapManager
             */
        }
        // The manager is started before the map listener and MKSearch.init below are registered
        // with it.
        app.mBMapManager.start();

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMapView.regMapViewListener(app.mBMapManager, new MKMapViewListener() {

            @Override
            public void onMapMoveFinish() {
                // Ends in onGetAddrResult, which moves the marker and popup to this center;
                // setting the center again keeps the map on the point that was geocoded.
                GeoPoint gt = mMapView.getMapCenter();
                mMKSearch.reverseGeocode(gt);
                mMapController.setCenter(gt);
            }

            @Override
            public void onGetCurrentMap(Bitmap arg0) {

            }

            @Override
            public void onClickMapPoi(MapPoi arg0) {

            }

            @Override
            public void onMapLoadFinish() {
            }

            @Override
            public void onMapAnimationFinish() {

            }

        });

        // Every touch hides the popup and puts the marker back on the current center, so the
        // marker seems fixed while the map moves; returning false leaves the gesture to the map.
        mMapView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Making the focused box unfocusable also clears its focus, and the focus listener
                // then hides the keyboard.
                keyEdit.setFocusable(false);
                if (pop != null) {
                    pop.hidePop();
                }
                item.setGeoPoint(mMapView.getMapCenter());
                mOverlay.updateItem(item);
                mMapView.refresh();
                return false;
            }
        });
        // Any value but "0", including a missing extra, gives the destination title.
        inputType = getIntent().getStringExtra("titleFlag");
        if ("0".equals(inputType)) {
            setTitle("出发地");
        } else {
            setTitle("目的地");
        }

        // Must run before the listeners above fire, since it creates mMapController, mOverlay,
        // item and pop.
        initOverlay();
        keyEdit = (AutoCompleteTextView) findViewById(R.id.address_search_key);
        closeImage = (ImageView) findViewById(R.id.address_search_close);
        closeImage.setOnClickListener(this);
        // Opens the screen with the keyboard already showing.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // 键盘自动弹出
        keyEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });

        // The adapter also gets the progress bar and the clear button, so it can show and hide
        // them while it looks up suggestions.
        poiAdapter = new TransPoiAdapter(this, (ProgressBar) findViewById(R.id.address_search_bar), closeImage, databaseHelper);
        keyEdit.setAdapter(poiAdapter);
        // Makes the suggestion drop-down span the full screen width.
        keyEdit.setDropDownWidth(DeviceParams.screenWidth(this));
        // Undoes the focus loss caused by a map touch; requestFocus then fires the focus listener,
        // which shows the keyboard.
        keyEdit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                keyEdit.setFocusable(true);
                keyEdit.setFocusableInTouchMode(true);
                keyEdit.requestFocus();
            }
        });
        // Returns the chosen suggestion's name and coordinates under the same keys and result
        // codes as the popup click in initOverlay.
        keyEdit.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                PoiInfo info = poiAdapter.getItem(position);
                intent.putExtra("lat", info.getLat());
                intent.putExtra("lng", info.getLng());
                if (inputType.equals("0")) {
                    intent.putExtra("start", info.getName());
                    setResult(1003, intent);
                } else {
                    intent.putExtra("end", info.getName());
                    setResult(1004, intent);
                }
                finish();
            }
        });

        // 定位SDK相关
        mLocationClient = new LocationClient(this);
        mLocationClient.registerLocationListener(new MyLocationListener());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);
        option.setOpenGps(true);// 打开gps
        // The 5000 ms interval rarely matters, because the listener stops the client after the
        // first non-null fix.
        option.setScanSpan(5000);// 设置定位请求间隔时间为5秒
        option.setCoorType("bd09ll"); // 百度地图坐标系
        option.setServiceName("邯郸交通");
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        // Asks for a fix right away once the client is running.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }

        // 初始化 Search 模块 注册搜索事件监听
        mMKSearch = new MKSearch();
        mMKSearch.init(app.mBMapManager, new DefaultMKSearchListener() {

            @Override
            public void onGetAddrResult(MKAddrInfo addrInfo, int error) {
                // Only error 0 updates the popup; any other code goes straight to the default
                // listener.
                if (error == 0) {
                    // An empty or missing result, or an activity that is closing, returns here
                    // early, so the super call below is skipped.
                    if (addrInfo == null || addrInfo.poiList == null
                            || addrInfo.poiList.isEmpty()
                            || addrInfo.poiList.get(0) == null
                            || isFinishing()) {
                        return;
                    }
                    // 设置弹窗名称和地址
                    mapName.setText(addrInfo.poiList.get(0).name);
                    mapAddress.setText(addrInfo.poiList.get(0).address);
                    // The tag keeps the POI's own point, not the map center, and the popup click
                    // returns this point.
                    popLinearLayout.setTag(addrInfo.poiList.get(0).pt);
                    item.setGeoPoint(mMapView.getMapCenter());
                    mOverlay.updateItem(item);
                    // The popup is anchored at the center and raised by the marker image height,
                    // so it sits above the marker.
                    pop.showPopup(
                            popLinearLayout,
                            mMapView.getMapCenter(),
                            getResources()
                                    .getDrawable(R.drawable.map_mark)
                                    .getIntrinsicHeight());
                    mMapView.refresh();
                }
                super.onGetAddrResult(addrInfo, error);
            }

        });

    }

    /**
     * 实现实位回调监听
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Receive Location
            if (location != null) {
                // Stores the fix in a static field of BusTransferActivity so that screen can read
                // the latest position.
                BusTransferActivity.mLocation = location;
                poiAdapter.setLocation(location);
                // Converts degrees to microdegrees; a latitude of 36.5 gives 36.5 × 1E6 =
                // 36500000, and the int cast drops any fraction.
                GeoPoint gt = new GeoPoint((int) (location.getLatitude() * 1E6),
                        (int) (location.getLongitude() * 1E6));
                mMapController.setCenter(gt);
                // The radius is forced to 100 before it is copied into accuracy, so the accuracy
                // circle never reflects the real fix.
                location.setRadius(100);
                LocationData locData = new LocationData();
                // 手动将位置源设置成locData
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDerect();
                mLocationOverlay.setData(locData);
                // Geocoding the fix shows the popup at the user's position without any pan.
                mMKSearch.reverseGeocode(gt);
                // 停止定位
                if (mLocationClient.isStarted()) {
                    mLocationClient.stop();
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }

    /**
     * 构造自定义的ItemizedOverlay
     * 
     */
    public class MyOverlay extends ItemizedOverlay {
        /**
         * @param defaultMarker
         * 
         *            构造函数,在构造的时候给自定义的ItemizedOverLay传递了一个参数,即标记图片资源
         */
        public MyOverlay(Drawable defaultMarker, MapView mapView) {
            // Adds nothing to ItemizedOverlay; the drawable passed in is the marker used for the
            // one center item.
            super(defaultMarker, mapView);

        }
    }

    /**
     * 初始化Overlay
     */
    public void initOverlay() {
        // Creates the overlays, the controller, the center marker and the popup; onCreate calls it
        // once, before any map callback can use these fields.
        mLocationOverlay = new MyLocationOverlay(mMapView) {
            @Override
            protected boolean dispatchTap() {
                return true;
            }
        };
        mOverlay = new MyOverlay(getResources().getDrawable(R.drawable.map_mark),
                mMapView);
        mMapController = mMapView.getController();
        // Zoom 19 with a fixed GeoPoint in microdegrees; the map shows this point until the first
        // location fix recenters it.
        mMapController.setZoom(19);
        mMapController.enableClick(true);
        mMapController.setCenter(new GeoPoint(36616566, 114500174));
        mMapView.getOverlays().add(mLocationOverlay);
        // The single marker item; later code only moves it with setGeoPoint and updateItem and
        // never replaces it.
        item = new OverlayItem(mMapView.getMapCenter(), "", "1111");
        mOverlay.addItem(item);
        mMapView.getOverlays().add(mOverlay);

        // 点击事件
        popLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pop_map_address, null);
        mapName = (TextView) popLinearLayout.findViewById(R.id.map_name);
        mapAddress = (TextView) popLinearLayout.findViewById(R.id.map_address);
        // Returns the shown name and the tag point as microdegree ints; the tag is only set by a
        // successful geocode, and the popup is only shown at that same time.
        popLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = mapName.getText().toString();
                GeoPoint gp = (GeoPoint) popLinearLayout.getTag();
                Intent intent = new Intent();
                intent.putExtra("lat", gp.getLatitudeE6());
                intent.putExtra("lng", gp.getLongitudeE6());
                if (inputType.equals("0")) {
                    intent.putExtra("start", str);
                    setResult(1003, intent);
                } else {
                    intent.putExtra("end", str);
                    setResult(1004, intent);
                }
                finish();
            }
        });
        // Clicking the popup hides it and redraws the map.
        PopupClickListener popListener = new PopupClickListener() {
            @Override
            public void onClickedPopup(int index) {
                pop.hidePop();
                mMapView.refresh();
            }
        };
        pop = new PopupOverlay(mMapView, popListener);

    }

    /**
     * Only the clear button is handled; the suggestion box itself uses its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.address_search_close:
            keyEdit.setText("");
            closeImage.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * Restarting the client gives a new fix, and a new recenter, each time the screen comes back
     * to the foreground.
     */
    @Override
    protected void onResume() {
        mLocationClient.start();
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mMapView.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Stops location updates and releases the map view; the application-level BMapManager keeps
     * running.
     */
    @Override
    protected void onDestroy() {
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
        mMapView.destroy();
        super.onDestroy();
    }
}
