// Stand-in for Baidu's MKBusLineResult (no such search is made).
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
