package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** What the phone gives the app (the host's part), and the waits for its background work. */
public final class Phone {
	/**
	 * The last known GPS location setUp gives the app, in degrees.
	 */
	public static final double LATITUDE = 38.9;
	public static final double LONGITUDE = 121.6;

	private Phone() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Phone state with a device id, a connected Wi-Fi network, mounted storage and a last known location. */
	private static void setUp(String deviceId) {
		// The app reads the device id under this permission; ShellTest grants it too, then makes
		// the id unreadable or absent.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app().getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LATITUDE);
		location.setLongitude(LONGITUDE);
		shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Starts the server and runs the app from its launcher until it opens MainFirst: registration and first sync. */
	public static Intent firstRun(String deviceId) {
		StubServer.start();
		setUp(deviceId);
		// Only create: the splash does its start-up there and asks for GatherLocationService.
		Robolectric.buildActivity(SplashFirst.class).create();
		// Robolectric records a started service without running it, so the one the splash asked
		// for is built here from its intent.
		Robolectric.buildService(GatherLocationService.class, shadowOf(app()).getNextStartedService()).create();
		return waitForStart(MainFirst.class);
	}

	/** Idles the main looper until the condition holds, for background tasks to deliver. */
	public static void waitUntil(BooleanSupplier condition) {
		// A hung wait fails as "timed out" after 30 s instead of blocking the run.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			// Each pass delivers what background threads have posted, and the condition may depend
			// on that.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			try {
				// Gives the background threads time between checks rather than spinning.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the background tasks asked for so far have run, and delivers what they posted. */
	public static void settle() {
		// SERIAL_EXECUTOR runs one task at a time in order, so the marker is done only after every
		// task queued before it. Tasks sent to other executors are not waited for.
		FutureTask<Void> marker = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(marker);
		waitUntil(marker::isDone);
		// The last tasks' results are posted to the main looper, so one more idle delivers them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app to ask for an activity of that class, and returns the intent. */
	public static Intent waitForStart(Class<? extends Activity> cls) {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Each call takes the intent off the queue, so starts of other classes seen while
			// waiting are dropped.
			Intent intent = shadowOf(app()).getNextStartedActivity();
			if (intent != null && intent.getComponent() != null
					&& intent.getComponent().getClassName().equals(cls.getName()))
				found[0] = intent;
			return found[0] != null;
		});
		return found[0];
	}

	/** Builds the screen the app asked for, as the phone would show it. */
	public static <T extends Activity> T show(Class<T> cls, Intent intent) {
		// Runs the whole lifecycle up to visible, so the screen is laid out and can take clicks.
		return Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume().visible().get();
	}
}
