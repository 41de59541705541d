// Plain stand-in for the Baidu location SDK (its native libraries cannot load on a JVM):
// only the members the app calls. There is no device here: the fix comes from the system
// property littledate.location, "lat;lng;address" (the address may be left out), else from
// DEFAULT_FIX. It reaches the registered listeners on the main thread, after start() or
// requestLocation(); a request made while a fix is still on its way is served by that fix.
// The address is given only when the option asks for it (setIsNeedAddress(true)).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	public static final String FIX_PROPERTY = "littledate.location";
	public static final String DEFAULT_FIX = "39.915119;116.403963;中国北京市东城区东长安街";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		deliver();
	}

	public void requestLocation() {
		if (started) {
			deliver();
		}
	}

	public void stop() {
		started = false;
	}

	private void deliver() {
		if (pending) {
			return;
		}
		pending = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				pending = false;
				if (!started) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		String[] parts = System.getProperty(FIX_PROPERTY, DEFAULT_FIX).split(";", 3);
		String address = parts.length > 2 && option != null && option.isNeedAddress ? parts[2] : null;
		return new BDLocation(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()), address);
	}
}
