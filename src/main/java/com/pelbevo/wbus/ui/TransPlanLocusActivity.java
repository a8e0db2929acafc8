/*
 * Opens a map with zoom controls at a fixed starting view, then draws the transit plan held in the
 * plan field as an overlay and recentres on that overlay's centre. The map manager is created once
 * on the application and started before the layout with the map view is inflated.
 */
package com.pelbevo.wbus.ui;

import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.pelbevo.wbus.application.CustomApplication;
import com.calmefen.hdbus.R;

/**
 * 换乘方案地图轨迹
 * 
 */
public class TransPlanLocusActivity extends BaseActivity {
	private MapView mapView;
	private MapController mMapController;
	private MKTransitRoutePlan plan;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication app = (CustomApplication) this.getApplication();
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getApplicationContext());
		}
		app.mBMapManager.start();
		setContentView(R.layout.activity_line_map, true);
		setTitle("换乘方案 ");

		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mMapController = mapView.getController();
		mMapController.setCenter(new GeoPoint(36616566, 114500174));
		mMapController.setZoom(14);

		this.initData();
	}

	/**
	 * Uses both the map view and its controller, so onCreate calls it only after both are set up.
	 */
	public void initData() {
		TransitOverlay transitOverlay = new TransitOverlay(this, mapView);
		transitOverlay.setData(this.plan);
		mapView.getOverlays().add(transitOverlay);
		mMapController.setCenter(transitOverlay.getCenter());
		mapView.refresh();
	}
}
