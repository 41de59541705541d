// Plain stand-in for the Baidu map SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context context) {
	}
}
