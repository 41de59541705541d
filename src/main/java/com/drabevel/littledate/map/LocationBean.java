/*
 * Immutable value for one place: a name, an address, a latitude and a longitude, all set once in
 * the constructor and only read back through getters.
 */
package com.drabevel.littledate.map;

/**
 * 一个地点：名称、地址和百度经纬度（POI 搜索结果的一行）。
 */
public class LocationBean {
	private String locName;
	private String addStr;
	private double latitude;
	private double longitude;

	public LocationBean(String locName, String addStr, double latitude, double longitude) {
		this.locName = locName;
		this.addStr = addStr;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getLocName() {
		return locName;
	}

	public String getAddStr() {
		return addStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
