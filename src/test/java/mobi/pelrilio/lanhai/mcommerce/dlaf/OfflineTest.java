/*
 * Checks the local SQLite cache behind the news lists: lists browsed online fill the itemlist
 * table, and with no active network the same intents show the same titles from it. It also checks
 * that links named as deleted leave the table, both through the sync at start-up and when a list
 * page loads. Helpers count itemlist rows matching a where clause and page a news list to its end
 * by clicking the footer while it still has text.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Offline, a list answers from the cache its online pages filled; deleted links leave the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class OfflineTest {

	private static long cached(String where) {
		// Opens the app's database through the same operator the app uses and closes it even when
		// the count throws.
		SQLiteDatabase db = OperateMode.getSqlDataOperator().openOrCreateDatabase(Phone.app(), "mcommerce.db");
		try {
			return DatabaseUtils.queryNumEntries(db, "itemlist", where);
		} finally {
			db.close();
		}
	}

	/** The titles a news list shows once all its pages are in ("more" until the footer goes blank). */
	private static List<String> browse(Intent intent) {
		NewsListFirst screen = Phone.show(NewsListFirst.class, intent);
		ListView list = screen.findViewById(R.id.lvnews);
		// A one-element array lets the lambda keep the last count it saw between polls.
		int[] seen = { 0 };
		Phone.waitUntil(() -> {
			// Counts without the footer; while unchanged since the last poll the condition stays
			// false, so each new page is handled once.
			if (list.getCount() - 1 == seen[0])
				return false;
			seen[0] = list.getCount() - 1;
			// A shown, non-empty footer means more pages: it is clicked and the wait goes on;
			// otherwise the list is complete, e.g. ten titles click the footer at position 10, and
			// thirteen with a blank footer end the wait.
			if (screen.findViewById(R.id.showmore).isShown()
					&& ((android.widget.TextView) screen.findViewById(R.id.showmore)).length() > 0) {
				list.performItemClick(list.getAdapter().getView(seen[0], null, list), seen[0], seen[0]);
				return false;
			}
			return true;
		});
		List<String> titles = new ArrayList<String>();
		// Titles come from the item maps, positions before the footer only.
		for (int i = 0; i < seen[0]; i++)
			titles.add(((HashMap<String, String>) list.getItemAtPosition(i)).get("title"));
		return titles;
	}

	private static Intent news(String extra, String value) {
		return new Intent(Phone.app(), NewsListFirst.class).putExtra("title", "国内动态").putExtra(extra, value);
	}

	@Test
	public void offlineListsShowWhatOnlinePagesCached() throws Exception {
		Phone.firstRun("860000000000030");
		List<String> category = browse(news("link", "111"));
		List<String> search = browse(news("searchTitle", "海参"));
		assertEquals(13, category.size());
		// Thirteen rows of category 111 must be in the table before going offline, since the
		// writes may land after the list shows.
		Phone.waitUntil(() -> cached("category=111") == 13);

		// With no active network, a fresh splash start records networkavailable as false, and both
		// intents must then give the titles seen online.
		shadowOf(Phone.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(SplashFirst.class).create();
		Phone.waitForStart(MainFirst.class);
		assertEquals(false, Phone.app().getSharedPreferences("mcommerce", Context.MODE_PRIVATE).getBoolean("networkavailable", true));
		assertEquals(category, browse(news("link", "111")));
		assertEquals(search, browse(news("searchTitle", "海参")));
	}

	@Test
	public void aSyncOrAListNamingDeletedLinksDropsThemFromTheCache() throws Exception {
		Phone.firstRun("860000000000031");
		HashMap<String, String> gone = new HashMap<String, String>(), kept = new HashMap<String, String>();
		gone.put("link", "1023");
		kept.put("link", "1022");
		// Saves items 1023 and 1022 and logs /delete/all in the cache log; the splash start's sync
		// then removes 1023 and keeps 1022.
		CustomFunction.saveData(Phone.app(), OperateMode.getSqlDataOperator(), "itemlist", List.of(gone, kept),
				new String[] { "link" }, null);
		CustomFunction.saveCacheLog(Phone.app(), OperateMode.getSqlDataOperator(), "/delete/all", "20240101000000");

		Robolectric.buildActivity(SplashFirst.class).create();
		Phone.waitForStart(MainFirst.class);
		assertEquals(0, cached("link=1023"));
		assertEquals(1, cached("link=1022"));

		// 1023 is saved again, then loading list 111 must remove it once its rows reach the table.
		CustomFunction.saveData(Phone.app(), OperateMode.getSqlDataOperator(), "itemlist", List.of(gone),
				new String[] { "link" }, null);
		assertEquals(1, cached("link=1023"));
		Phone.show(NewsListFirst.class, news("link", "111"));
		Phone.waitUntil(() -> cached("category=111") > 0);
		assertEquals(0, cached("link=1023"));
	}
}
