// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public String address;
	public String city;
	public LatLng location;

	@Override
	public String toString() {
		return city + "|" + name + "|" + address + "|" + location;
	}
}
