// Stand-in for Baidu's BDLocation: this machine's place, from System properties banjia.lat/lng/city/addr (default: a Beijing address).
package com.baidu.location;

public class BDLocation {
	private final double lat = Double.parseDouble(System.getProperty("banjia.lat", "39.983424"));
	private final double lng = Double.parseDouble(System.getProperty("banjia.lng", "116.316675"));
	private final String city = System.getProperty("banjia.city", "北京市");
	private final String addr = System.getProperty("banjia.addr", "北京市海淀区中关村大街27号");

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addr;
	}
}
