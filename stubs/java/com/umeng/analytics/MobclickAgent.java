// Plain stand-in for the Umeng analytics SDK (its native parts cannot load on a JVM):
// only the members the app calls; analytics are a no-op here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
