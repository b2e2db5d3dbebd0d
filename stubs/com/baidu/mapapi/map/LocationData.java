// Stand-in for Baidu's LocationData.
package com.baidu.mapapi.map;

public class LocationData {
}
