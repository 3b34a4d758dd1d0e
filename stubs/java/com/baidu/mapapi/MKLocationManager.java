// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** Hands on the phone's own location from android.location.LocationManager. */
public class MKLocationManager {
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager mLocationManager;
	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The last known fix: GPS, then network; null when none. */
	public Location getLocationInfo() {
		for (String provider : PROVIDERS) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null) {
				return location;
			}
		}
		return null;
	}

	public void requestLocationUpdates(final LocationListener listener) {
		removeUpdates(listener);
		android.location.LocationListener relay = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, relay);
		for (String provider : PROVIDERS) {
			if (mLocationManager.getAllProviders().contains(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, relay);
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener relay = mListeners.remove(listener);
		if (relay != null) {
			mLocationManager.removeUpdates(relay);
		}
	}
}
