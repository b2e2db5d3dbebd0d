// Stand-in for Baidu's MKWalkingRouteResult (no such search is made).
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
