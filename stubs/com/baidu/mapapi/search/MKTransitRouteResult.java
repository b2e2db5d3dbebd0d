// Stand-in for Baidu's MKTransitRouteResult (no such search is made).
package com.baidu.mapapi.search;

public class MKTransitRouteResult {
}
