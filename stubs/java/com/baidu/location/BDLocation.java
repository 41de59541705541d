// Plain stand-in for the Baidu location SDK (its native libraries cannot load on a JVM):
// only the members the app calls. A fix made by LocationClient from a setting.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, or null when none was set or asked for. */
	public String getAddrStr() {
		return addrStr;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return 30f;
	}

	public float getDirection() {
		return 0f;
	}

	public float getSpeed() {
		return 0f;
	}
}
