// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
	List<PoiInfo> allPoi;

	/** The places of the page asked for, or null when nothing was found. */
	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
