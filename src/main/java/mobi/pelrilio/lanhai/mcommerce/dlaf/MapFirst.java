/*
 * Shows a map centred on a coordinate and marks that point. The coordinate comes from the
 * "latitude" and "longitude" string extras of the launching intent, or from default coordinates in
 * resources. onCreate sets the layout before setUpViews, which needs the views to exist. The map
 * manager is shared through a field on the application object. onResume and onPause start and stop
 * it, and onDestroy destroys it and clears that field. One header button closes the screen and the
 * other returns to the main screen.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.CustomOverlay;

/**
 * 类 名: MapFirst
 */
public class MapFirst extends MapActivity implements View.OnClickListener {
	private static final String TAG = "MapFirst"; // 用于调试
	/* 顶部菜单 */
	private Button btnleft = null; // 返回
	private TextView tvtitle = null; // 标题
	private Button btnright = null; // 返回首页
	private MapView mMapView = null;// 地图视图
	private BMapManager mBMapMan = null;
	private MapController mMapController = null;// 地图控制器
	private GeoPoint point = null;
	private Intent intent = null;// 意图对象
	private void setUpViews() {
		// Reuses a manager another screen left on the application object. Only when that field is
		// null is a new one created and initialised with the authorization key from resources.
		mBMapMan = ((ECApplication) getApplication()).bMapManager;
		if (mBMapMan == null) {
			((ECApplication) this.getApplication()).bMapManager = new BMapManager(this.getApplication());
			((ECApplication) this.getApplication()).bMapManager.init(this.getString(R.string.baidumap_authorization_code), new ECApplication.MyGeneralListener(this));
			mBMapMan = ((ECApplication) this.getApplication()).bMapManager;
		}
		// initMapActivity receives the initialised manager before the map view from the layout is
		// looked up and configured below.
		super.initMapActivity(mBMapMan);
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例，并设置默认属性 */
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.map_first_title));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setBuiltInZoomControls(true);
		mMapController = mMapView.getController();
		MyLocationOverlay mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mLocationOverlay.enableCompass();
		mLocationOverlay.enableMyLocation();
		mMapView.getOverlays().add(mLocationOverlay);
		
		intent = getIntent();
		// Both extras must be present, or both defaults are used, never a mix. Degrees are
		// multiplied by 1E6 and truncated to int, so "116.5" becomes 116500000. A non-numeric
		// string makes parseDouble throw during setup.
		if (intent != null && (intent.getStringExtra("latitude") != null && intent.getStringExtra("longitude") != null)) {
			point = new GeoPoint((int) (Double.parseDouble(intent.getStringExtra("latitude")) * 1E6), (int) (Double.parseDouble(intent.getStringExtra("longitude")) * 1E6));
		} else {
			point = new GeoPoint((int) (Double.parseDouble(getString(R.string.default_latitude)) * 1E6), (int) (Double.parseDouble(getString(R.string.default_longitude)) * 1E6));
		}
		mMapController.setCenter(point);
		mMapController.setZoom(14);
		
		// The marker gets the same E6 values as the centre, so it sits at the middle of the map at
		// zoom 14.
		mMapView.getOverlays().add(new CustomOverlay(this, mMapView, point.getLatitudeE6(), point.getLongitudeE6()));
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		// CLEAR_TOP brings back a main screen already in the task and closes the screens above it,
		// instead of stacking a new copy. This screen then finishes.
		case R.id.btnright:
			try {
				intent = new Intent(getApplicationContext(), MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
			}
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_first);
		setUpViews();
	}
	@Override
	protected void onDestroy() {
		// Clearing the application field after destroy makes the next map screen create and
		// initialise a new manager rather than reuse the destroyed one.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			((ECApplication) this.getApplication()).bMapManager = null;
		}
		/* 清理资源 */
		if (mMapView != null) {
			if (mMapView.getChildCount() > 0) {
				mMapView.removeAllViews();
			}
		}
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Both lifecycle calls are skipped when setup never assigned a manager.
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}
}
