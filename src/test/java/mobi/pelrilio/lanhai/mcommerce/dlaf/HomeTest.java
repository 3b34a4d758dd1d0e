/*
 * Runs the app's first sync, shows the main screen under Robolectric and checks what its embedded
 * home activity displays: the gallery and its page dots, the ad texts, the module tiles laid two
 * per row and the trade categories laid four per row. Each tile and category is clicked, and the
 * intent the app then asks to start is checked for its title and link extras. The search helper
 * opens the module popup, picks an entry by its shown text, types words and submits; the second
 * test runs it on both the home tab and the search tab.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home after the first sync, its tiles and categories, and the search on the home and search tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class HomeTest {

	/**
	 * Reads the shown text of the view with that id under the given row; a ClassCastException
	 * follows if that view is not a TextView.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view, then returns the intent Phone.waitForStart gives for the expected activity
	 * class, so callers can check its extras.
	 */
	private static Intent tap(View view, Class<? extends Activity> cls) {
		view.performClick();
		return Phone.waitForStart(cls);
	}

	@Test
	public void homeShowsSyncedContentAndItsTilesOpenTheirScreens() throws Exception {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun("860000000000061"));
		// The home is looked up in MainFirst's LocalActivityManager by its id, indexfirst, not
		// created on its own.
		IndexFirst home = (IndexFirst) main.getLocalActivityManager().getActivity("indexfirst");
		assertEquals(4, ((Gallery) home.findViewById(R.id.galleryFlow)).getAdapter().getCount());
		// Four gallery items and four page dots: one dot per gallery item.
		assertEquals(4, ((ViewGroup) home.findViewById(R.id.pointContainer)).getChildCount());
		ViewGroup ads = home.findViewById(R.id.vfadv);
		assertEquals(5, ads.getChildCount());
		assertEquals("大连海参秋捕季开幕", ((TextView) ads.getChildAt(0)).getText().toString());

		ViewGroup tiles = home.findViewById(R.id.layoutbanner);
		// Five modules fill three rows: module i sits in row i/2, on the left when i is even and
		// on the right when odd, so module 3 (展会信息) is the right slot of row 1.
		assertEquals(3, tiles.getChildCount());
		String[][] modules = { { "行业资讯", "News" }, { "产品展示", "Product" }, { "求购信息", "buy" },
				{ "展会信息", "exhibit" }, { "企业会员", "member" } };
		for (int i = 0; i < modules.length; i++) {
			View tile = tiles.getChildAt(i / 2).findViewById(i % 2 == 0 ? R.id.layoutleft : R.id.layoutright);
			assertEquals(modules[i][0], text(tile, i % 2 == 0 ? R.id.leftitem : R.id.rightitem));
			// The expected screen class is the package name plus the module's second column plus
			// "First", e.g. News gives NewsFirst; forName throws if no such class exists and
			// asSubclass throws if it is not an Activity.
			Class<? extends Activity> cls = Class.forName(IndexFirst.class.getPackage().getName() + "." + modules[i][1] + "First")
					.asSubclass(Activity.class);
			// Every tile must start its screen with the tile's own label as the title extra.
			assertEquals(modules[i][0], tap(tile, cls).getStringExtra("title"));
		}

		ViewGroup trades = home.findViewById(R.id.tradecontainer);
		// Six trade categories fill two rows of four: category i is slot i%4 of row i/4, so index
		// 5 (物流运输) is the second slot of row 1.
		assertEquals(2, trades.getChildCount());
		List<String> titles = new ArrayList<String>();
		int[] texts = { R.id.firsttext, R.id.secondtext, R.id.thirdtext, R.id.fourthtext };
		for (int i = 0; i < 6; i++)
			titles.add(text(trades.getChildAt(i / 4), texts[i % 4]));
		assertEquals(List.of("海产品", "水果", "服装纺织", "机械设备", "酒店餐饮", "物流运输"), titles);
		// The first slot of row 0 (海产品, link 301) starts memberFirst, the category screen, while
		// the third (服装纺织, link 303) starts memberListFirst directly.
		Intent parent = tap(trades.getChildAt(0).findViewById(R.id.layoutfirst), memberFirst.class);
		assertEquals("301", parent.getStringExtra("link"));
		assertEquals("海产品", parent.getStringExtra("title"));
		Intent leaf = tap(trades.getChildAt(0).findViewById(R.id.layoutthird), memberListFirst.class);
		assertEquals("303", leaf.getStringExtra("link"));
		assertEquals("服装纺织", leaf.getStringExtra("title"));
	}

	/** Chooses the module in the search popup, types the words and searches. */
	private static Intent search(Activity screen, String module, String words, Class<? extends Activity> cls) {
		screen.findViewById(R.id.btnstype).performClick();
		// The popup is read as the application's latest popup window, so the click above must have
		// opened one; it holds one row per module, five in all.
		ViewGroup items = shadowOf(Phone.app()).getLatestPopupWindow().getContentView().findViewById(R.id.container);
		assertEquals(5, items.getChildCount());
		// Clicks every row whose title equals the module; if none matches nothing is chosen and
		// the label check below fails.
		for (int i = 0; i < items.getChildCount(); i++)
			if (module.equals(text(items.getChildAt(i), R.id.showtitle)))
				items.getChildAt(i).performClick();
		// The type button then shows the module's first two characters, e.g. 企业会员 shows 企业.
		assertEquals(module.substring(0, 2), ((TextView) screen.findViewById(R.id.btnstype)).getText().toString());
		((EditText) screen.findViewById(R.id.etsearch)).setText(words);
		Intent intent = tap(screen.findViewById(R.id.btnsearch), cls);
		assertEquals(module, intent.getStringExtra("title"));
		assertEquals(words, intent.getStringExtra("searchTitle"));
		return intent;
	}

	@Test
	public void searchOnHomeAndSearchTabsOpensTheChosenModulesList() {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun("860000000000062"));
		GridView bar = main.findViewById(R.id.gvMenuBar);
		// Tab 0 is the home and tab 1 the search screen; each is selected by clicking its menu bar
		// cell and then found in MainFirst's LocalActivityManager by its id.
		for (int tab = 0; tab < 2; tab++) {
			bar.performItemClick(bar.getAdapter().getView(tab, null, bar), tab, tab);
			Activity screen = main.getLocalActivityManager().getActivity(tab == 0 ? "indexfirst" : "searchfirst");
			search(screen, "企业会员", "海", memberListFirst.class);
			// A second search on the same screen checks that a new module choice replaces the
			// earlier one.
			search(screen, "展会信息", "大连", exhibitFirst.class);
		}
	}
}
