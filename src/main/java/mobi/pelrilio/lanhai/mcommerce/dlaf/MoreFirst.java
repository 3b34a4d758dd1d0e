/*
 * Settings screen whose rows each lead to one action. The rows open the about page, open the
 * feedback form, run an update check, or ask to confirm exiting. Confirming the exit calls
 * popAllActivity on the shared screen stack, which every screen shown here registers with through
 * pushActivity in setUpViews.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AppCheckUpdate;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 功 能:设置
 * 类 名: MoreFirst
 */
public class MoreFirst extends Activity implements View.OnClickListener {
	private final static String TAG = "MoreFirst"; // 用于调试
	/* 顶部菜单 */
	private TextView tvtitle = null;// 标题
	/* 主对象 */
	private LinearLayout layaboutus = null; // 关于我们
	private LinearLayout laycheckupdate = null; // 检查更新
	private LinearLayout layfeedback = null; // 意见反馈
	private Button btnexit = null; // 退出
	/* 框架对象 */
	private LinearLayout initloading = null; // 锁屏加载进度条
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例、设置默认属性 */
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.more_first_title));
		/* 主对象 */
		layaboutus = (LinearLayout) findViewById(R.id.layaboutus);
		layaboutus.setOnClickListener(this);
		laycheckupdate = (LinearLayout) findViewById(R.id.laycheckupdate);
		laycheckupdate.setOnClickListener(this);
		layfeedback = (LinearLayout) findViewById(R.id.layfeedback);
		layfeedback.setOnClickListener(this);
		btnexit = (Button) findViewById(R.id.btnexit);
		btnexit.setOnClickListener(this);
		/* 框架对象 */
		initloading = (LinearLayout) findViewById(R.id.initloading);
	}
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = null;
		switch (v.getId()) {
		case R.id.layaboutus:
			startActivity(new Intent(getApplicationContext(), MoreAboutUsFirst.class));
			break;
		case R.id.laycheckupdate:
			// A new AppCheckUpdate is built on each tap with the company code, and this screen's
			// loading layout is handed to launchUpdate.
			new AppCheckUpdate(this, getString(R.string.company_code)).launchUpdate(initloading, true);
			break;
		case R.id.layfeedback:
			startActivity(new Intent(getApplicationContext(), MoreFeedbackFirst.class));
			break;
		case R.id.btnexit:
			try {
				/* 退出确认对话框 */
				builder = CustomFunction.setAlertDialog(this, R.string.operate_tip, R.string.exit_msg);
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming leaves this screen and the other registered screens to the
						// screen stack.
						ScreenManager.getScreenManager().popAllActivity();
					}
				});
				if (builder != null) {
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only dismisses the dialog and leaves every screen open.
							dialog.dismiss();
						}
					});
					builder.show();
				}
			} catch (Exception e) {
				// An exception while building or showing the dialog is printed, and the screen
				// stays as it was.
				System.out.println(String.format("%s:%s:%s---->%s", TAG, "MoreFirst", "onClick", e.getMessage()));
			}
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_first);
		setUpViews();
	}
}
