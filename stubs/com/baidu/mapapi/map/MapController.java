// Stand-in for Baidu's MapController: the empty map has nothing to zoom or click.
package com.baidu.mapapi.map;

public class MapController {
	public void setZoom(int level) {
	}

	public void enableClick(boolean on) {
	}
}
