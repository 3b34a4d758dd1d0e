/*
 * Checks the app shell without the server, by building activities directly with Robolectric.
 * MainFirst embeds a child activity per menu tab through ShadowLocalActivityManager, and its exit
 * dialog must finish the host and every child. GuideFirst starts MainFirst only after a tap on its
 * last page. Both search bars refuse to search without a module, and SplashFirst gives up when no
 * device id can be read. Each test pauses what it built so that embedded children stop as well.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and the shell, without the server: MainFirst, GuideFirst, the search bar, SplashFirst's refusal. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ShellTest {

	@Test
	public void mainMenuEmbedsEachTabAndBackConfirmClosesEveryScreen() {
		// setup() runs create through resume; during this the shadow builds IndexFirst and stores
		// it under "indexfirst".
		ActivityController<MainFirst> controller = Robolectric.buildActivity(MainFirst.class).setup();
		MainFirst main = controller.get();
		GridView bar = main.findViewById(R.id.gvMenuBar);
		LinearLayout contents = main.findViewById(R.id.contents);
		assertEquals(5, bar.getAdapter().getCount());
		assertTrue(main.getLocalActivityManager().getActivity("indexfirst") instanceof IndexFirst);

		// Clicking position 2 starts HotFirst under "hotfirst"; contents then holds only that
		// child's decor view, so a tab's view replaces the one before rather than stacking.
		bar.performItemClick(bar.getAdapter().getView(2, null, bar), 2, 2);
		HotFirst hot = (HotFirst) main.getLocalActivityManager().getActivity("hotfirst");
		assertEquals(1, contents.getChildCount());
		assertTrue(contents.getChildAt(0) == hot.getWindow().getDecorView());

		// Back is the app's; other keys, the volume's among them, are the phone's
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// onKeyDown is called directly, so the app's own Back handling runs and opens the confirm
		// dialog.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.exit_msg), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the positive button, after which
		// MainFirst and both embedded children report finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(hot.isFinishing());
		assertTrue(main.getLocalActivityManager().getActivity("indexfirst").isFinishing());
		// Pausing MainFirst reaches ShadowLocalActivityManager.dispatchPause, which pauses each
		// embedded child in turn.
		controller.pause();
	}

	@Test
	public void guideOpensMainOnlyFromItsLastPage() {
		GuideFirst guide = Robolectric.buildActivity(GuideFirst.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());

		touch(pager);
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertFalse(guide.isFinishing());

		// Page indexes start at 0, so 3 is the last of the four pages.
		pager.setCurrentItem(3);
		touch(pager);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainFirst.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	/**
	 * Down and up at the same point, 10 ms apart, make a tap with no drag, so the pager does not
	 * change page.
	 */
	private static void touch(ViewPager pager) {
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
	}

	@Test
	public void searchWithoutModuleAsksForOne() {
		// Both screens carry a btnsearch button; with no module chosen, each must show the toast
		// and start nothing.
		for (Class<? extends Activity> cls : List.of(SearchFirst.class, IndexFirst.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
			Activity search = controller.get();
			search.findViewById(R.id.btnsearch).performClick();
			assertEquals(search.getString(R.string.search_stype_noempty_msg), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(search).getNextStartedActivity());
			// The toast log is cleared so the next screen's check cannot pass on this screen's
			// toast.
			ShadowToast.reset();
			controller.pause();
		}
	}

	@Test
	public void splashWithoutDeviceIdRefusesAndEnds() {
		// The permission is granted at the app level, so only the TelephonyManager's readable flag
		// changes between passes.
		shadowOf(Phone.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// the phone refuses to tell the id, then it has none
		for (boolean readable : new boolean[] { false, true }) {
			shadowOf(Phone.app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(readable);
			// create() alone is enough: the toast and the finish are expected once onCreate has
			// returned.
			SplashFirst splash = Robolectric.buildActivity(SplashFirst.class).create().get();
			assertEquals(splash.getString(R.string.init_data_fail), ShadowToast.getTextOfLatestToast());
			assertTrue(splash.isFinishing());
			ShadowToast.reset();
		}
	}
}
