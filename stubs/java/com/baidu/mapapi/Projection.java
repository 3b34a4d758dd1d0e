// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

import android.graphics.Point;

/** Places a point relative to the map's centre, one pixel per 1000 microdegrees. */
public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mMapView.getController().getCenter();
		if (center == null) {
			center = in;
		}
		out.x = mMapView.getWidth() / 2 + (in.getLongitudeE6() - center.getLongitudeE6()) / 1000;
		out.y = mMapView.getHeight() / 2 - (in.getLatitudeE6() - center.getLatitudeE6()) / 1000;
		return out;
	}
}
