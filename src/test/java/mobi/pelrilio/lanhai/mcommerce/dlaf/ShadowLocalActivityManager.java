package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of ActivityGroup (MainFirst, YPContainer): LocalActivityManager can't start a child on
 * Robolectric's SDK 35, so the child is built here and its window handed back as the real one would.
 */
@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	private final Map<String, ActivityController<? extends Activity>> activities = new HashMap<String, ActivityController<? extends Activity>>();

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// The intent must name its component; the child's class is loaded from that name.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The same lifecycle as Phone.show up to resume; the group attaches the returned window
		// itself.
		ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
		// A second start under the same id replaces the controller, and the old child is no longer
		// paused here.
		activities.put(id, child);
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		// Unstarted ids give null, which ShopTest polls on.
		return activities.containsKey(id) ? activities.get(id).get() : null;
	}

	/** The group's pause pauses its children (IndexFirst stops its timer there). */
	@Implementation
	protected void dispatchPause(boolean finishing) {
		// Children are paused whether or not the group is finishing.
		for (ActivityController<? extends Activity> child : activities.values())
			child.pause();
	}
}
