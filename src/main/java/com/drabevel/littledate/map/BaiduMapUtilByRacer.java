/*
 * Wraps the map SDK's in-city POI search in a callback interface. Each call makes a new PoiSearch,
 * registers a listener that turns every returned PoiInfo into a LocationBean, and only then starts
 * the search, so the result always has a listener to reach.
 */
package com.drabevel.littledate.map;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapUtilByRacer {

	/**
	 * onGetSucceed receives the converted list and also the raw PoiResult, so callers can still
	 * read anything the list leaves out.
	 */
	public interface PoiSearchListener {
		void onGetSucceed(List<LocationBean> locationList, PoiResult res);

		void onGetFailed();
	}

	/**
	 * 在城市 city 里按关键字 keyword 搜索第 page 页（从 0 起）的地点，结果在主线程交给 listener：
	 * 找到时 onGetSucceed，否则 onGetFailed。
	 */
	public static void getPoiByPoiSearch(String city, String keyword, int page, final PoiSearchListener listener) {
		PoiSearch poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result, any error code or a missing POI list all go to onGetFailed, and
				// no list is built.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getAllPoi() == null) {
					listener.onGetFailed();
					return;
				}
				List<LocationBean> locationList = new ArrayList<LocationBean>();
				for (PoiInfo info : result.getAllPoi()) {
					locationList.add(new LocationBean(info.name, info.address, info.location.latitude, info.location.longitude));
				}
				listener.onGetSucceed(locationList, result);
			}
		});
		poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword(keyword).pageNum(page));
	}
}
