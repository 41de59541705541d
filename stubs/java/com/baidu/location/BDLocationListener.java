// Plain stand-in for the Baidu location SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
