/*
 * Checks the first start and the location service. Registration stores a serial, the first sync
 * fills the home tables and saves the banner images, and a phone whose preferences were cleared
 * gets the same serial back. The service saves a new position, stops itself and releases the map
 * manager on destroy, and later list requests carry the saved position.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/** The start and first sync, and the location service. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	/**
	 * Counts the rows of one table in the app database, with an optional SQL where clause; the
	 * database is closed in finally, even when the count throws.
	 */
	private static long count(String table, String where) {
		SQLiteDatabase db = OperateMode.getSqlDataOperator().openOrCreateDatabase(Phone.app(), "mcommerce.db");
		try {
			return DatabaseUtils.queryNumEntries(db, table, where);
		} finally {
			db.close();
		}
	}

	@Test
	public void firstRunRegistersSyncsTheHomeAndOpensMain() {
		Phone.firstRun("860000000000011");
		SharedPreferences prefs = Phone.app().getSharedPreferences("mcommerce", Context.MODE_PRIVATE);
		String sn = prefs.getString("sn", null);
		assertTrue(sn, sn.matches("sn\\d+"));

		assertEquals(5, count("sysmodule", null));
		assertEquals(4, count("adimages", null));
		assertEquals(5, count("adtext", null));
		assertEquals(5, count("addresslist", "type='p'"));
		assertEquals(3, count("addresslist", "parent='辽宁' AND type='c'"));
		assertEquals(6, count("indextradecate", null));
		// The four banner images are saved under dlaf with the 320_135_ prefix, matching the four
		// adimages rows.
		File[] images = CustomFunction.createDirectory(Phone.app(), "dlaf").listFiles((dir, name) -> name.startsWith("320_135_"));
		assertEquals(4, images.length);

		// the same phone, its preferences gone: the server gives back the same serial
		prefs.edit().clear().commit();
		// Only SplashFirst is created again, and the test waits for it to start MainFirst before
		// comparing the serial.
		Robolectric.buildActivity(SplashFirst.class).create();
		Phone.waitForStart(MainFirst.class);
		assertEquals(sn, prefs.getString("sn", null));
	}

	@Test
	public void locationServiceSavesThePositionThatRequestsCarry() {
		Phone.firstRun("860000000000012");
		SharedPreferences prefs = Phone.app().getSharedPreferences("mcommerce", Context.MODE_PRIVATE);
		// The first run has already saved Phone.LATITUDE, as a string.
		assertEquals(String.valueOf(Phone.LATITUDE), prefs.getString("latitude", null));

		ServiceController<GatherLocationService> controller = Robolectric.buildService(GatherLocationService.class).create();
		GatherLocationService service = controller.get();
		Location moved = new Location(LocationManager.GPS_PROVIDER);
		moved.setLatitude(39.5);
		moved.setLongitude(122.25);
		moved.setTime(System.currentTimeMillis());
		shadowOf(Phone.app().getSystemService(LocationManager.class)).simulateLocation(moved);
		// The service saves the simulated position asynchronously, so the test waits for the
		// latitude before checking the longitude and the self stop.
		Phone.waitUntil(() -> "39.5".equals(prefs.getString("latitude", null)));
		assertEquals("122.25", prefs.getString("longitude", null));
		assertTrue(shadowOf(service).isStoppedBySelf());
		// the map manager it destroys is not handed to the next start
		controller.destroy();
		assertNull(((ECApplication) Phone.app()).bMapManager);

		Robolectric.buildActivity(HotFirst.class).setup();
		// The path carries longitude before latitude, /122.25/39.5/, followed by the hot member
		// list.
		Phone.waitUntil(() -> StubServer.lastRequest().endsWith("/122.25/39.5/xml/memberlist/ishot"));
	}
}
