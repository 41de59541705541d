// Plain stand-in for the Baidu map SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		FOLLOWING
	}

	final LocationMode locationMode;
	final boolean enableDirection;
	final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}
}
