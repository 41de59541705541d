// Plain stand-in for the Baidu map SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
// Keeps the overlays added, the my-location data and the last map status asked for.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private boolean myLocationEnabled;
	private MyLocationData locationData;
	private MyLocationConfiguration locationConfiguration;
	private MapStatusUpdate mapStatus;

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		this.locationConfiguration = configuration;
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		this.mapStatus = update;
	}

	/** The last update given to animateMapStatus, or null. */
	public MapStatusUpdate getMapStatus() {
		return mapStatus;
	}
}
