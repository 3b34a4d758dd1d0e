// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: renders nothing.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();

	public boolean initMapActivity(BMapManager manager) {
		return true;
	}
}
