/*
 * Shows a map with the device location layer on and starts a location client that reports every
 * five seconds. The first fix to arrive sets the my-location data and switches the layer to
 * following mode. It then reads a coordinate string from the launching Intent, drops a marker
 * there and centres the map on it at zoom 16. Later fixes are ignored through a one-shot flag, but
 * the client keeps running until onDestroy stops it.
 */
package com.drabevel.littledate.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.drabevel.littledate.R;
import com.drabevel.littledate.photowallfalls.ImageDetailsActivity;
import com.umeng.analytics.MobclickAgent;

public class Scenic_MapActivity extends Activity
{
	private MapView mMapView = null;
	private LocationClient mLocationClient = null;
	private BaiduMap baiduMap;
	private MyLocationListener myLocationListener;
	private GeoCoder mSearch = null;
	private double currentLat, currentLng;
	private String currentAddr, city, address;
	private LatLng latlngLocation, latlngLocation1;
	/**
	 * One-shot guard: true until MyLocationListener handles the first non-null fix, so the
	 * location data and the marker are set only once.
	 */
	private boolean flag = true;
	private String map_weizhi;
	private String map_weizhi1;
	private String map_weizhi2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The map SDK has to be initialized before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.map_layout);
		//初始化地图
		mMapView = (MapView)findViewById(R.id.bmapView);
		baiduMap = mMapView.getMap();
		// The location layer must be on for setMyLocationData in the listener to draw the device
		// position.
		baiduMap.setMyLocationEnabled(true);
		//初始化各种事件
		initMapView();
	}
	
	//获得对方位置信息，并且添加覆盖物
	private void addOverlay()
	{
		Intent intent = getIntent();
		map_weizhi = intent.getStringExtra(ImageDetailsActivity.ZHESHIWEIZHI_MAP_CITY);
		System.out.println(map_weizhi);
		// An absent extra, an empty one and the literal text "null" are all handled alike: a toast
		// and no marker.
		if(map_weizhi == null || map_weizhi.equals("") || map_weizhi.equals("null"))
		{
			Toast.makeText(this, "对方没有输入位置信息", Toast.LENGTH_SHORT).show();
		}
		else
		{
			// The extra is expected as latitude;longitude split at the first ';'. For example
			// "31.2;121.5" gives latitude 31.2 and longitude 121.5. Text without a ';' or with
			// non-numeric parts throws here.
			map_weizhi1 = map_weizhi.substring(0, map_weizhi.indexOf(";"));
			map_weizhi2 = map_weizhi.substring(map_weizhi.indexOf(";") + 1, map_weizhi.length());
			LatLng latlngLocation1 = new LatLng(Double.parseDouble(map_weizhi1), Double.parseDouble(map_weizhi2));
			if (latlngLocation1 != null)
			{
				BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.b_poi);
				OverlayOptions option1 = new MarkerOptions().position(latlngLocation1)
						.icon(bitmap);
				baiduMap.addOverlay(option1);
				//让覆盖物位于屏幕中心
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlngLocation1, 16));
			}
		}
	}
	
	private void initMapView()
	{
		// The client is built on the application context and is stopped in onDestroy.
		mLocationClient = new LocationClient(getApplicationContext());
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);
		//设置如何连接，高精度或低精度
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);	//高精度
		option.setCoorType("bd09ll");		//返回的定位结果是百度经纬度，默认gcj02
		// With a non-zero span the client keeps reporting after the first fix, so the listener's
		// flag is what limits the work to one run.
		option.setScanSpan(5000);			//设置发起定位请求的间隔时间为5000ms
		option.setIsNeedAddress(true);		//返回的定位结果包含地址信息
		option.setNeedDeviceDirect(true); 	//返回的定位结果包含手机机头的方向
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		// Needs the client to be started first, which the line above does.
		mLocationClient.requestLocation();	//发出定位请求
	}
	
	class MyLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Callbacks keep coming every 5000 ms. Only the first non-null one gets past this
			// check.
			if (location != null && flag)
			{
				flag = false;	//只执行一次
				
				currentLat = location.getLatitude();
				currentLng = location.getLongitude();	
				
				currentAddr = location.getAddrStr();
				
				latlngLocation = new LatLng(currentLat, currentLng);
				
				MyLocationData.Builder builder = new MyLocationData.Builder();
				builder.latitude(location.getLatitude());
				builder.longitude(location.getLongitude());
				builder.accuracy(location.getRadius());		//精度半径
				builder.direction(location.getDirection());
				builder.speed(location.getSpeed());
				MyLocationData locationData = builder.build();
				baiduMap.setMyLocationData(locationData);
				// Following mode is set before addOverlay runs. Its animation then moves the view
				// to the marker rather than the device.
				baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));
				
				addOverlay();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the periodic requests begun in initMapView before the map view is destroyed and
		// released.
		mLocationClient.stop();
		baiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}
	
	@Override
	protected void onResume()
	{
		// The map view's pause and resume are forwarded alongside the analytics agent's session
		// calls.
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause()
	{
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
