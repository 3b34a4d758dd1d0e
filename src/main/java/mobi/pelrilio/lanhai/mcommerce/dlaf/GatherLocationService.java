/*
 * Starts the shared Baidu map manager, registers for location updates and writes the latest
 * latitude and longitude as strings into the private "mcommerce" preferences. If the application's
 * manager was nulled, it first rebuilds one there. The service stops itself after the first
 * non-null location update or on low memory. On destroy it unregisters and destroys the shared
 * manager, nulling the application field so the next start builds a new one.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;

/**
 * 位置服务
 * 
 */
public class GatherLocationService extends Service implements LocationListener {

	// 声明变量
	private MKLocationManager mLocationManager = null;
	private BMapManager mBMapMan = null;
	private Location mLocation = null;
	private SharedPreferences preferences = null;

	// 动态更新地理位置信息
	private synchronized void updatePosition(SharedPreferences preferences, Location location) {
		// A null location throws inside this try and is only printed, so nothing is written;
		// commit writes the two keys synchronously.
		try {
			if (preferences != null) {
				// 获取Editor对象
				SharedPreferences.Editor editor = preferences.edit();

				// 按照指定的元素名称存储信息，元素名称是关键字
				editor.putString("latitude", String.valueOf(location.getLatitude()));
				editor.putString("longitude", String.valueOf(location.getLongitude()));

				// 提交修改
				editor.commit();
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", "GatherLocationService", "updatePosition", e.getMessage()));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		// 初始化时判断mBMapMan是否被置空
		mBMapMan = ((ECApplication) this.getApplication()).bMapManager;
		// The field is null after an earlier run of this service destroyed the manager, or after
		// the application terminated it.
		if (mBMapMan == null) {
			((ECApplication) this.getApplication()).bMapManager = new BMapManager(getApplication());
			((ECApplication) this.getApplication()).bMapManager.init(getString(R.string.baidumap_authorization_code),
					new ECApplication.MyGeneralListener(this));
			mBMapMan = ((ECApplication) this.getApplication()).bMapManager;
		}

		mBMapMan.start();
		mLocationManager = mBMapMan.getLocationManager();
		// 注册监听函数
		mLocationManager.requestLocationUpdates(this);

		// 获取SharedPreferences对象
		preferences = getSharedPreferences("mcommerce", MODE_PRIVATE);
		// 获取地理位置信息
		mLocation = mLocationManager.getLocationInfo();
		// 更新地理位置信息
		if (mLocation != null) {
			// Seeds the preferences with the last known position before any update callback
			// arrives.
			updatePosition(preferences, mLocation);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		/**
		 * 退出时关闭位置监听
		 */
		if (mLocationManager != null)
			mLocationManager.removeUpdates(this);

		/**
		 * 退出时销毁mBMapMan
		 */
		if (mBMapMan != null) {
			mBMapMan.destroy();
			((ECApplication) this.getApplication()).bMapManager = null;
		}

		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			// 打印地理位置
			System.out.println(location.toString());
			// 更新地理位置
			updatePosition(preferences, location);
			// 关闭服务
			stopSelf();
		}
	}

	@Override
	public void onLowMemory() {
		// 关闭服务
		stopSelf();
		super.onLowMemory();
	}
}
