// Plain stand-in for the Baidu search SDK (its native libraries cannot load on a JVM):
// only the members the app calls.
// The places the search stand-ins know: the class path resource baidu-places.txt, one place a
// line, "city|name|address|lat|lng".
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Places {
	public static List<PoiInfo> all() {
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		try (InputStream in = Places.class.getResourceAsStream("/baidu-places.txt")) {
			if (in == null) {
				return places;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] parts = line.split("\\|");
				if (parts.length != 5) {
					continue;
				}
				PoiInfo info = new PoiInfo();
				info.city = parts[0].trim();
				info.name = parts[1].trim();
				info.address = parts[2].trim();
				info.location = new LatLng(Double.parseDouble(parts[3].trim()), Double.parseDouble(parts[4].trim()));
				places.add(info);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return places;
	}

	/** Distance in metres, near enough for places in one city. */
	public static double distance(LatLng a, LatLng b) {
		double x = Math.toRadians(b.longitude - a.longitude) * Math.cos(Math.toRadians((a.latitude + b.latitude) / 2));
		double y = Math.toRadians(b.latitude - a.latitude);
		return Math.sqrt(x * x + y * y) * 6371000;
	}
}
