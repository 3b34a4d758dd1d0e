/*
 * Walks news from the home's tile through nested categories and a paged list to one item's web
 * page, and checks the home search's matches and its no-data state. Package-visible helpers,
 * usable from other tests in this package, wait for a screen to load, read list rows and the
 * footer, click by shown text and fetch pages over HTTP. Lists are read through their adapters, so
 * every row counts, not only those on screen.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** News from the home's tile and search, through categories and paged lists to the item's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class NewsTest {

	@Test
	public void newsTileBrowsesCategoriesPagesTheListAndOpensTheItemPage() throws Exception {
		IndexFirst index = home("860000000000071");
		// The tile is found by its label, not its position.
		click(index.findViewById(R.id.layoutbanner), "行业资讯");
		Intent intent = Phone.waitForStart(NewsFirst.class);
		assertEquals("行业资讯", intent.getStringExtra("title"));
		ListView cates = loaded(Phone.show(NewsFirst.class, intent), R.id.lvnewscategory);
		assertEquals(List.of("行业动态", "政策法规", "市场行情", "企业新闻"), rows(cates, R.id.showcate));

		// Category 101 has children, so its row opens another NewsFirst; there the header opens
		// 101 itself as a list and a child row, 111, opens that child's list.
		tap(cates, 0);
		intent = Phone.waitForStart(NewsFirst.class);
		assertEquals("101", intent.getStringExtra("link"));
		NewsFirst child = Phone.show(NewsFirst.class, intent);
		cates = loaded(child, R.id.lvnewscategory);
		assertEquals(List.of("国内动态", "国际动态"), rows(cates, R.id.showcate));
		child.findViewById(R.id.layoutcurcate).performClick();
		intent = Phone.waitForStart(NewsListFirst.class);
		assertEquals("101 行业动态", intent.getStringExtra("link") + " " + intent.getStringExtra("title"));

		tap(cates, 0);
		intent = Phone.waitForStart(NewsListFirst.class);
		assertEquals("111 国内动态", intent.getStringExtra("link") + " " + intent.getStringExtra("title"));
		ListView news = loaded(Phone.show(NewsListFirst.class, intent), R.id.lvnews);
		List<String> titles = rows(news, R.id.showtitle);
		// The first page has ten titles; two footer clicks bring the total to thirteen and blank
		// the footer.
		assertEquals(10, titles.size());
		assertEquals("大连海参秋捕季开幕，产量预计增长一成", titles.get(0));
		TextView more = more(news);
		assertEquals("更多", more.getText().toString());
		tap(news, 10);
		tap(news, 10);
		Phone.settle();
		titles = rows(news, R.id.showtitle);
		assertEquals(13, titles.size());
		assertEquals("大连水产品质量抽检合格率达99%", titles.get(12));
		assertEquals("", more.getText().toString());

		// Row 0 is item 1022; its WebView URL is fetched and must contain the title the list
		// showed.
		tap(news, 0);
		intent = Phone.waitForStart(NewsDetailsFirst.class);
		assertEquals("1022", intent.getStringExtra("link"));
		WebView web = Phone.show(NewsDetailsFirst.class, intent).findViewById(R.id.webview);
		assertContains(page(shadowOf(web).getLastLoadedUrl()), titles.get(0));
	}

	@Test
	public void homeSearchListsOnlyMatchingTitlesAndNoMatchShowsNoData() {
		IndexFirst index = home("860000000000072");
		// Searching 海之味 under 行业资讯 lists exactly three titles, all on one page, so the footer is
		// blank.
		NewsListFirst list = Phone.show(NewsListFirst.class, search(index, "行业资讯", "海之味", NewsListFirst.class));
		ListView news = loaded(list, R.id.lvnews);
		assertEquals(List.of("海之味水产新建冷链仓库投入使用", "海之味水产获评市级农业产业化龙头企业", "海之味水产参加青岛国际渔业博览会"),
				rows(news, R.id.showtitle));
		assertEquals("", more(news).getText().toString());

		// A search with no match shows the no-data view and hides the list.
		list = Phone.show(NewsListFirst.class, search(index, "行业资讯", "无此资讯", NewsListFirst.class));
		news = loaded(list, R.id.lvnews);
		assertEquals(View.VISIBLE, list.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, news.getVisibility());
	}

	/** The first run, then MainFirst as the app asks for it, and its embedded home once the module tiles are in. */
	static IndexFirst home(String deviceId) {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun(deviceId));
		IndexFirst index = (IndexFirst) main.getLocalActivityManager().getActivity("indexfirst");
		LinearLayout banner = index.findViewById(R.id.layoutbanner);
		// Waiting for the banner's rows lets callers click module tiles as soon as this returns.
		Phone.waitUntil(() -> banner.getChildCount() > 0);
		return index;
	}

	/** The home's search: a module from the popup, the words, the search button; the intent the app asks for. */
	static Intent search(IndexFirst index, String module, String words, Class<? extends Activity> cls) {
		index.findViewById(R.id.btnstype).performClick();
		// The module is picked by its exact label, so the popup order does not matter.
		click(shadowOf(Phone.app()).getLatestPopupWindow().getContentView(), module);
		((EditText) index.findViewById(R.id.etsearch)).setText(words);
		index.findViewById(R.id.btnsearch).performClick();
		Intent intent = Phone.waitForStart(cls);
		assertEquals(words, intent.getStringExtra("searchTitle"));
		return intent;
	}

	/** Clicks the row holding the text view that shows exactly that text. */
	static void click(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// With FIND_VIEWS_WITH_TEXT Android matches any text containing the words, ignoring case,
		// so the list is narrowed to exact matches; the first survivor's parent, the row, is
		// clicked, and an IndexOutOfBoundsException follows when none matches.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !text.equals(((TextView) v).getText().toString()));
		((View) found.get(0).getParent()).performClick();
	}

	/** Waits until the screen's first page is in (its loading view gone), and gives its list. */
	static ListView loaded(Activity screen, int listId) {
		View loading = screen.findViewById(R.id.dataloading);
		// Waits on the loading view only, so an empty result also counts as loaded, which the
		// no-data check relies on.
		Phone.waitUntil(() -> loading.getVisibility() == View.GONE);
		return screen.findViewById(listId);
	}

	/** The texts the list's rows show in that view (the footer left out). */
	static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Each row is built afresh from the adapter, so rows off screen are read too; the last
		// adapter entry, the footer, is left out.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return texts;
	}

	static TextView more(ListView list) {
		// The footer is the adapter's last entry; its showmore text reads 更多 while pages remain
		// and is empty after the last.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.showmore);
	}

	static void tap(ListView list, int position) {
		// Clicks by adapter position with a freshly built row view.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A page the app's WebView was given, fetched from the server: 200 and its HTML. */
	static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void assertContains(String text, String part) {
		// Compares part with itself when found, else with the whole text, so a failure prints the
		// page that lacked it.
		assertEquals(part, text.contains(part) ? part : text);
	}
}
