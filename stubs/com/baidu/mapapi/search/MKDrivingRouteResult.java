// Stand-in for Baidu's MKDrivingRouteResult (no such search is made).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
