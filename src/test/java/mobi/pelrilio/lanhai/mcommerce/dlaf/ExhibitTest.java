/*
 * Follows exhibitions from the home screen's 展会信息 module: the first page and paging, newest versus
 * hottest sort, the province and city popups, the empty case, the details page in a WebView, and
 * the home search. Sort and filter buttons reload the same list, so the assertions read it again
 * through loaded after each change.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static mobi.pelrilio.lanhai.mcommerce.dlaf.NewsTest.loaded;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.NewsTest.rows;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.NewsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Exhibitions from the home, newest or hottest, by province and city, searched, to the item's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ExhibitTest {

	@Test
	public void exhibitsSortNarrowByProvinceAndCityAndOpenTheItemPage() throws Exception {
		IndexFirst index = NewsTest.home("860000000000073");
		NewsTest.click(index.findViewById(R.id.layoutbanner), "展会信息");
		exhibitFirst screen = Phone.show(exhibitFirst.class, Phone.waitForStart(exhibitFirst.class));
		ListView list = loaded(screen, R.id.lvexhibit);
		List<String> titles = rows(list, R.id.showtitle);
		// The first page holds ten exhibitions.
		assertEquals(10, titles.size());
		assertEquals("2024中国（大连）国际海鲜博览会", titles.get(0));
		assertEquals("第十届大连国际樱桃节", titles.get(1));
		assertEquals("地点：大连世界博览广场", rows(list, R.id.showaddress).get(0));
		TextView more = NewsTest.more(list);
		// Two taps on the more row at index 10 must fetch only one page; afterwards row 12 exists
		// and the more text is empty, so no further page is offered.
		tap(list, 10);
		tap(list, 10);
		Phone.settle();
		assertEquals("青岛国际机床展", rows(list, R.id.showtitle).get(12));
		assertEquals("", more.getText().toString());

		// newest, then hottest before the newest arrive: only the hottest show
		screen.findViewById(R.id.btnpubdate).performClick();
		screen.findViewById(R.id.btnhot).performClick();
		Phone.settle();
		assertEquals(10, rows(list, R.id.showtitle).size());
		assertEquals(List.of("2024中国（大连）国际海鲜博览会", "第136届中国进出口商品交易会", "青岛国际渔业博览会"),
				rows(loaded(screen, R.id.lvexhibit), R.id.showtitle).subList(0, 3));

		Button province = screen.findViewById(R.id.btnprovince);
		province.performClick();
		// pick returns the popup's rows before choosing one, so this checks the offered provinces,
		// and the chosen name becomes the button text.
		assertEquals(List.of("全部省份", "辽宁", "山东", "北京", "上海", "广东"), pick("辽宁"));
		assertEquals("辽宁", province.getText().toString());
		assertEquals(List.of("2024中国（大连）国际海鲜博览会", "第十届大连国际樱桃节", "大连国际酒店用品及餐饮博览会", "大连国际葡萄酒及烈酒展",
				"中国（沈阳）农产品交易会", "东北亚国际物流博览会", "大连工业博览会"), rows(loaded(screen, R.id.lvexhibit), R.id.showtitle));
		screen.findViewById(R.id.btncity).performClick();
		// A city with no exhibitions shows the no-data text.
		assertEquals(List.of("全部城市", "大连", "沈阳", "丹东"), pick("丹东"));
		View nodata = screen.findViewById(R.id.nodata);
		Phone.waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		// Choosing a city that has results must hide the no-data text again and show the list.
		screen.findViewById(R.id.btncity).performClick();
		pick("沈阳");
		assertEquals(List.of("中国（沈阳）农产品交易会"), rows(loaded(screen, R.id.lvexhibit), R.id.showtitle));
		assertEquals(View.GONE, nodata.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());

		tap(list, 0);
		Intent intent = Phone.waitForStart(exhibitDetailsFirst.class);
		// The single Shenyang row links to 4011; its details screen shows the title and loads a
		// page that contains it.
		assertEquals("4011", intent.getStringExtra("link"));
		exhibitDetailsFirst details = Phone.show(exhibitDetailsFirst.class, intent);
		assertEquals("中国（沈阳）农产品交易会", ((TextView) details.findViewById(R.id.showtitle)).getText().toString());
		WebView web = details.findViewById(R.id.webview);
		NewsTest.assertContains(NewsTest.page(shadowOf(web).getLastLoadedUrl()), "中国（沈阳）农产品交易会");
	}

	@Test
	public void homeSearchNarrowsExhibitsByTitle() {
		// Searching 青岛 from home keeps only the two titles that contain it.
		IndexFirst index = NewsTest.home("860000000000074");
		exhibitFirst screen = Phone.show(exhibitFirst.class, NewsTest.search(index, "展会信息", "青岛", exhibitFirst.class));
		assertEquals(List.of("青岛国际渔业博览会", "青岛国际机床展"), rows(loaded(screen, R.id.lvexhibit), R.id.showtitle));
	}

	/** The rows the screen's popup offers; then picks one of them. */
	private static List<String> pick(String row) {
		// Only the most recently opened popup window is read, so pick must follow the click that
		// opens it.
		View popup = shadowOf(Phone.app()).getLatestPopupWindow().getContentView();
		ViewGroup container = popup.findViewById(R.id.container);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < container.getChildCount(); i++)
			texts.add(((TextView) container.getChildAt(i).findViewById(R.id.showtitle)).getText().toString());
		NewsTest.click(popup, row);
		return texts;
	}
}
