// Stand-in for Baidu's GeoPoint: a place in micro-degrees.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private final int lat;
	private final int lng;

	public GeoPoint(int latE6, int lngE6) {
		lat = latE6;
		lng = lngE6;
	}

	public int getLatitudeE6() {
		return lat;
	}

	public int getLongitudeE6() {
		return lng;
	}
}
