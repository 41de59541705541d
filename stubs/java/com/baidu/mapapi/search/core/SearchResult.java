// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
