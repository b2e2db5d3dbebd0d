// Stand-in for Baidu's LocationClient: start() reports this machine's BDLocation to the listeners on the main looper.
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * The options are ignored here, while Baidu's client applies them, such as coordinate type and
	 * scan span.
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation();
				for (BDLocationListener l : listeners)
					if (started)
						l.onReceiveLocation(location);
			}
		});
	}

	public void stop() {
		started = false;
	}
}
