// Stand-in for Baidu's MKAddrInfo (no such search is made).
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
