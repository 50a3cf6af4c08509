// Stand-in for the Baidu location service (no location device is rebuilt): it never delivers a fix to its listener.
package com.baidu.location;

import android.content.Context;

public class LocationClient {

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
	}

	public void start() {
	}

	public void stop() {
	}
}
