// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mLocationManager = new MKLocationManager(context);
	}

	/** The map key is never valid here: the key check always refuses. */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(MKEvent.ERROR_PERMISSION_DENIED);
		}
		return false;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}
}
