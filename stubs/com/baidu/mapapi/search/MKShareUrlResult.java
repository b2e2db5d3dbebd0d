// Stand-in for Baidu's MKShareUrlResult (no such search is made).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
