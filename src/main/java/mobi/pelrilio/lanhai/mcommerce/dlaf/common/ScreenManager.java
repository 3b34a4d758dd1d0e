/*
 * Keeps one process-wide stack of activities: screens push themselves as they set up, and
 * popAllActivity finishes every one that is still open. The lazy getter and both methods are
 * synchronized.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.app.Activity;

import java.util.Stack;

/**
 * 屏幕管理，记录程序中打开的所有Activity
 * 
 */
public class ScreenManager {
	private static ScreenManager screenManager = null;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
		// Nothing
	}

	/**
	 * 获取唯一的屏幕管理对象
	 * 
	 * @return ScreenManager
	 */
	public static synchronized ScreenManager getScreenManager() {
		if (screenManager == null) {
			screenManager = new ScreenManager();
		}
		return screenManager;
	}

	/**
	 * 压入Activity
	 * 
	 * @param activity
	 */
	public synchronized void pushActivity(Activity activity) {
		// 不再保留已关闭的Activity
		activityStack.removeIf(a -> a.isFinishing() || a.isDestroyed());
		// Finished or destroyed entries are pruned before each push, so closed screens do not pile
		// up; a live activity pushed twice is stored twice.
		activityStack.push(activity);
	}

	/**
	 * 关闭所有仍打开的Activity(退出程序)
	 */
	public synchronized void popAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Entries that are already finishing, including a second copy of one just finished,
			// are skipped so finish is not called on them again.
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
