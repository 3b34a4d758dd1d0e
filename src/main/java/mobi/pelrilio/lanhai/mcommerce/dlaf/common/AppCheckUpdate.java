/*
 * Asks the server for the current Android version and compares it with the installed version name.
 * A differing version shows a dialog whose confirm button opens the returned hyperlink; an equal
 * version shows a short toast only when isShow is set. The optional loading view is shown and
 * hidden by the callback that AsyncHandleData drives.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 检查软件更新
 * 
 */
public class AppCheckUpdate {
	private static final String TAG = "AppCheckUpdate";
	private Activity mActivity = null;

	/**
	 * @param activity
	 *            提示所在的Activity
	 * @param companyCode
	 *            公司代码(服务器地址已包含公司代码)
	 */
	public AppCheckUpdate(Activity activity, String companyCode) {
		// Only the activity is kept; it hosts the dialog and the toast and starts the link's
		// viewer.
		mActivity = activity;
	}

	/**
	 * 检查更新(不显示加载进度)
	 * 
	 * @param isShow
	 *            是否提示已是最新版本
	 */
	public void launchUpdate(boolean isShow) {
		// With no loading view, both progress callbacks do nothing.
		launchUpdate(null, isShow);
	}

	/**
	 * 检查更新
	 * 
	 * @param loading
	 *            加载进度视图
	 * @param isShow
	 *            是否提示已是最新版本
	 */
	public void launchUpdate(final LinearLayout loading, final boolean isShow) {
		DataHandlerCallBack callBack = new DataHandlerCallBack() {

			@Override
			public void initProgressBar() {
				if (loading != null)
					loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void hideProgressBar() {
				if (loading != null)
					loading.setVisibility(View.GONE);
			}

			@Override
			public void handleEmptyData() {
				hideProgressBar();
			}

			@Override
			public void handleData(String delete, int nowPage, int singlePage, int allCount,
					List<HashMap<String, String>> list) {
				try {
					final HashMap<String, String> map = list.get(0);
					// The check is plain string equality, so any version text other than the
					// installed name brings up the dialog; "1.2" against an installed "1.3"
					// prompts too.
					if (!map.get("version").equals(CustomFunction.getversionName(mActivity))) {
						// 发现新版本
						AlertDialog.Builder builder = CustomFunction.setAlertDialog(mActivity, R.string.operate_tip,
								R.string.more_first_checkupdate_new_msg);
						builder.setPositiveButton(mActivity.getString(R.string.confirm),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The URL is read from the same record's hyperlink entry
										// when the button is pressed.
										mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map
												.get("hyperlink"))));
									}
								});
						builder.setNegativeButton(mActivity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builder.show();
					} else if (isShow) {
						CustomFunction.CustomToast(mActivity,
								mActivity.getString(R.string.more_first_checkupdate_newest_msg), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					// A failure here, such as an empty list, is printed, and neither a dialog nor
					// a toast appears.
					System.out.println(String.format("%s:%s---->%s", TAG, "launchUpdate:handleData", e.getMessage()));
				}
			}
		};
		// Unlike the details screen, this request passes null for the cache table, fields and
		// image size, and passes isShow as the last argument.
		new AsyncHandleData(mActivity, "/version/android", callBack, null, null, null, isShow)
				.execute(new HashMap<String, String>());
	}
}
