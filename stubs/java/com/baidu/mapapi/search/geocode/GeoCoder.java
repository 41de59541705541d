// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
// Reverse geocoding over the places file: the address is the nearest place's, the POI list the
// places within NEARBY_METRES, nearest first (at most MAX_POIS). No places at all gives
// RESULT_NOT_FOUND. The result reaches the listener on the main thread, unless destroy() came first.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
	static final double NEARBY_METRES = 3000;
	static final int MAX_POIS = 10;

	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.location = option.location;
		List<PoiInfo> places = Places.all();
		places.sort(Comparator.comparingDouble(p -> Places.distance(option.location, p.location)));
		if (places.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.address = places.get(0).address;
			result.poiList = new ArrayList<PoiInfo>();
			for (PoiInfo p : places) {
				if (result.poiList.size() < MAX_POIS && Places.distance(option.location, p.location) <= NEARBY_METRES) {
					result.poiList.add(p);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
