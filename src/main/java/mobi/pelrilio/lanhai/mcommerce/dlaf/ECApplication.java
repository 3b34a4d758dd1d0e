/*
 * Creates the app-wide Baidu map manager when the process starts, initialising it with the
 * authorization key from resources and a listener that turns network and permission errors into
 * short toasts. The public manager field is shared. The location service reads it, rebuilds it
 * when it is null, and destroys and nulls it when the service itself shuts down.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKEvent;
import com.baidu.mapapi.MKGeneralListener;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;

/**
 * 百度地图供应商
 * 
 */
public class ECApplication extends Application {

	// 百度地图供应商
	public BMapManager bMapManager = null;

	@Override
	public void onCreate() {
		bMapManager = new BMapManager(this);
		bMapManager.init(getString(R.string.baidumap_authorization_code), new MyGeneralListener(this));
	}

	@Override
	public void onTerminate() {
		// The field is already null when the location service has destroyed the manager, so
		// destroy is not repeated here.
		if (bMapManager != null) {
			bMapManager.destroy();
			bMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * 常用事件监听
	 * 
	 */
	static class MyGeneralListener implements MKGeneralListener {

		private Context mContext = null;

		public MyGeneralListener(Context context) {
			mContext = context;
		}

		@Override
		public void onGetNetworkState(int iError) {
			// Other error codes are ignored without a message.
			switch (iError) {
			case MKEvent.ERROR_NETWORK_CONNECT:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
				break;
			case MKEvent.ERROR_NETWORK_DATA:
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.network_data_error), Toast.LENGTH_SHORT).show();
				break;
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == MKEvent.ERROR_PERMISSION_DENIED) {
				// 授权Key错误：
				CustomFunction.CustomToast(mContext, mContext.getString(R.string.map_authorization_error), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
