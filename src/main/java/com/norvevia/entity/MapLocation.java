/*
 * Holds a place name and address, each set only through a constructor and read through getters.
 */
package com.norvevia.entity;

public class MapLocation {
	private String name;
	private String address;

	public MapLocation() {
	}

	public MapLocation(String name, String address, String lat, String lng,
			String extra) {
		this.name = name;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}
}
