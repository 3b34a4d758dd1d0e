// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

/** Keeps the centre and zoom it is given. */
public class MapController {
	private GeoPoint mCenter = null;
	private int mZoom = 0;

	MapController() {
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
	}

	public GeoPoint getCenter() {
		return mCenter;
	}

	public void setZoom(int zoom) {
		mZoom = zoom;
	}

	public int getZoom() {
		return mZoom;
	}
}
