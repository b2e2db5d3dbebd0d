// Stand-in for Baidu's LocationClientOption: the stand-in locates the same way whatever the options.
package com.baidu.location;

public class LocationClientOption {
	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setScanSpan(int millis) {
	}
}
