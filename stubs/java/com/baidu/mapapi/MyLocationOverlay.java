// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public void enableCompass() {
	}

	public void enableMyLocation() {
	}
}
