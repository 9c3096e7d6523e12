/*
 * Shows a store on an embedded Baidu map and offers to start a route to it in an installed
 * navigation app. onCreate initializes the map SDK before inflating the layout and marks the
 * user's stored position. It then opens an info window at the store coordinates taken from the
 * intent extras and records in state which of two navigation packages are installed. The start
 * button either shows a toast or opens an action sheet whose items call gaodemap or baidumap, each
 * building a deep link from the stored user position and the store extras. The map view's
 * lifecycle is forwarded from onResume, onPause and onDestroy.
 */
package com.brilatia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatia.R;
import com.brilatia.util.CommonUtils;
import com.brilatia.widget.ActionSheetDialog;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;

import java.net.URISyntaxException;

public class GPSActivity extends Activity {
	MapView mMapView = null;
	private BaiduMap mBaiduMap;
	private ImageView gps_location;
	/**
	 * 0 means both navigation packages are installed, 1 only the first checked, 2 only the second,
	 * 3 neither; showDialog offers items by this value.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the inflated layout contains the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.acticity_gps);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		gps_location = (ImageView) findViewById(R.id.gps_location);

		/**************** 定位相关 **start ****************/
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);

		// Zoom 14 is applied first; the later animateMapStatus calls only move the centre, so this
		// zoom is kept.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		// 定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.latitude(Double.parseDouble(getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")))
                .longitude(Double.parseDouble(getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")))
				.build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);
		/**************** 定位相关 **end ****************/

		/**************** 显示覆盖物开始 **start ****************/
		// 自定义浮层
		View view = LayoutInflater.from(this).inflate(R.layout.gps_item,
				null);
		TextView gps_item_name = (TextView) view.findViewById(R.id.gps_item_name);
		TextView gps_item_address = (TextView) view
				.findViewById(R.id.gps_item_address);
		Button gps_item_start = (Button) view
				.findViewById(R.id.gps_item_start);
		// Name and address extras fill the floating card drawn over the store.
		gps_item_name.setText(getIntent().getStringExtra("name"));
		gps_item_address.setText(getIntent().getStringExtra("address"));
		/** 判断是否安装百度地图或者是高德地图 */
		if (CommonUtils.isAvilible(GPSActivity.this, "com.baidu.BaiduMap")
				&& CommonUtils.isAvilible(GPSActivity.this, "com.autonavi.minimap")) {
			state = 0;
		} else if (CommonUtils.isAvilible(GPSActivity.this,
				"com.baidu.BaiduMap")) {
			state = 1;
		} else if (CommonUtils.isAvilible(GPSActivity.this,
				"com.autonavi.minimap")) {
			state = 2;
		} else {
			state = 3;
		}

		// Same lat and lng extras that the navigation links later use as the destination.
		LatLng storelocation = new LatLng(Double.parseDouble(getIntent()
				.getStringExtra("lat")), Double.parseDouble(getIntent()
				.getStringExtra("lng")));

		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		// 显示InfoWindow
		InfoWindow mInfoWindow = new InfoWindow(view, storelocation, -47);
		// The negative y offset shifts the card up from the store point.
		mBaiduMap.showInfoWindow(mInfoWindow);

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(storelocation);
		mBaiduMap.animateMapStatus(u);
		/**************** 显示覆盖物开始 **end ****************/

		// 定位到自己位置
		gps_location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reads the stored position on each tap and recentres on it without changing
				// zoom.
				LatLng mylocation = new LatLng(Double.parseDouble(getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")),
                        Double.parseDouble(getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")));
				MapStatusUpdate u = MapStatusUpdateFactory
						.newLatLng(mylocation);
				mBaiduMap.animateMapStatus(u);
			}
		});

		// 开始导航
		gps_item_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With state 3 no app can take the route, so the dialog is never built.
				if (state == 3) {
					Toast.makeText(GPSActivity.this.getBaseContext(),
							"您没有安装任何导航软件", Toast.LENGTH_LONG).show();
					return;
				} else {
					showDialog();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view is released together with the activity; onResume and onPause forward in the
		// same way.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public void back(View view) {// 返回上一层数据
		finish();
	}

	private void showDialog() {
		// Each sheet ignores the back key but closes on a tap outside, and lists only the
		// installed apps; state 3 never reaches here.
		if (state == 0) {
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							GPSActivity.this.baidumap();

						}
					}).addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							GPSActivity.this.gaodemap();

						}

					}).show();
		} else if (state == 1) {
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("百度地图", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							GPSActivity.this.baidumap();
						}
					}).show();
		} else if (state == 2) {
			new ActionSheetDialog(this).builder().setCancelable(false)
					.setCanceledOnTouchOutside(true)
					.addSheetItem("高德地图", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							GPSActivity.this.gaodemap();
						}
					}).show();
		}
	}

	/** 打开高德地图导航 */
	protected void gaodemap() {
		// Start is the stored user position, destination the store extras; all values are
		// concatenated into the URI without encoding.
		Intent intent = new Intent(
				Intent.ACTION_VIEW,
				Uri
						.parse("androidamap://route?sourceApplication=softname"
								+ "&slat="
								+ getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")
								+ "&slon="
								+ getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")
								+ "&sname=我的位置"
								+ "&dlat="
								+ getIntent().getStringExtra("lat")
								+ "&dlon="
								+ getIntent().getStringExtra("lng")
								+ "&dname="
								+ getIntent().getStringExtra("name")
								+ "&dev=0&m=0&t=2&showType=1"));
		startActivity(intent);
	}

	/** 打开百度地图导航 */
	protected void baidumap() {
		Intent intent = null;
		try {
			// Intent.getIntent parses the intent: URI, whose trailing section sets the scheme and
			// target package; on URISyntaxException the trace is printed and intent stays null.
			intent = Intent
					.getIntent("intent://map/direction?"
							// 我的位置
							+ "origin="
							+ "latlng:"
								+ getSharedPreferences("user_id", MODE_PRIVATE).getString("latitude", "")
								+ ","
								+ getSharedPreferences("user_id", MODE_PRIVATE).getString("longitude", "")
								+ "|name:我的位置"
							// 目的地
							+ "&destination="
							+ "latlng:"
							+ getIntent().getStringExtra("lat")
							+ ","
							+ getIntent().getStringExtra("lng")
							+ "|name:"
							+ getIntent().getStringExtra("name")
							+ "&mode=driving"
							+ "&src=yourCompanyName|yourAppName#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		startActivity(intent);

	}
}
