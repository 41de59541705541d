package com.drabevel.littledate.map;

import android.content.Context;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {
	private TextView textView_map;
	private String address;
	// 当前定位的 "lat;lng"，发布时用
	public String coor;
	public LocationUtil(Context context, TextView textView_map) {
		this.context = context;
		this.textView_map = textView_map;
	}
	private LocationClient mLocationClient = null;
	private MyLocationListener myLocationListener;
	
	private Context context;
	/**
	 * Must run after construction so context and textView_map are set. Scan span 0 asks for a
	 * single fix in bd09ll with an address; the listener stops the client once it arrives. The
	 * placeholder text stays until the listener replaces it.
	 */
	public void initLocation() {
		mLocationClient = new LocationClient(context);
		myLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
        textView_map.setText("正在获取位置...");
	}
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.stop();
			address = location.getAddrStr();
			coor = location.getLatitude() + ";" + location.getLongitude();
			System.out.println(address+"44444444444");
			// A null address leaves the placeholder shown. Otherwise the first two characters of
			// the address are dropped before display.
			if(address != null){
				textView_map.setText(address.substring(2, address.length()));
			}	
		}
	}
}
