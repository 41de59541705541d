// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
// City search over the places file: places of the city (either name may carry a suffix such as
// "市") whose name or address holds the keyword, in file order, one page of the option's size.
// An empty page gives RESULT_NOT_FOUND. The result reaches the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	private OnGetPoiSearchResultListener listener;

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo p : Places.all()) {
			boolean inCity = p.city.startsWith(option.city) || option.city.startsWith(p.city);
			if (inCity && (p.name.contains(option.keyword) || p.address.contains(option.keyword))) {
				found.add(p);
			}
		}
		final PoiResult result = new PoiResult();
		int from = option.pageNum * option.pageCapacity;
		if (from < 0 || from >= found.size()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(from + option.pageCapacity, found.size())));
		}
		final OnGetPoiSearchResultListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) {
					l.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
