/*
 * Map overlay that draws the icon_marka bitmap at one fixed geographic point, converting that
 * point to screen pixels on every draw so the marker follows panning and zooming.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 
 * 自定义覆盖物
 * 
 */
public class CustomOverlay extends Overlay {
	private GeoPoint mGeoPoint = null;

	private Paint mPaint = null;

	private MapView mMapView = null;

	private Context mContext = null;

	public CustomOverlay(Context context, MapView mapView, int latitude,
			int longitude) {
		mContext = context;
		mMapView = mapView;

		mPaint = new Paint();

		mGeoPoint = new GeoPoint(latitude, longitude);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		try {
			try {
				// The projection comes from the map view given to the constructor, not from the
				// mapView argument of draw.
				Point point = mMapView.getProjection().toPixels(mGeoPoint, null);
				BitmapDrawable drawable = (BitmapDrawable) mContext
						.getResources().getDrawable(R.drawable.icon_marka);
				// The bitmap's top-left corner is placed at the point, so the image extends right
				// and down from the location rather than centring on it.
				canvas.drawBitmap(drawable.getBitmap(), point.x, point.y, mPaint);
			} catch (Exception ex) {
				System.out.println("CustomOverlay:draw---->" + ex.getMessage());
			}
		} finally {
			// Nothing
		}
	}
}
