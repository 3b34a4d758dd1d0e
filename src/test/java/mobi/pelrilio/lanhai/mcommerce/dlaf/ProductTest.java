/*
 * Drives the product module end to end: the home tile, the category tree, the paged product list,
 * the details screen and the shop it links to. The data comes from a stub server that StubServer
 * can inspect. Each helper hands on the Intent that the previous screen started, and the next
 * helper opens that Intent with Phone.show, so the flow test is one chain of calls. Every list the
 * helpers read ends in a footer row, so a list with n data rows has n + 1 adapter entries.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Products, from the home's tile through categories and the paged list to the details and the shop; no data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ProductTest {

	/** Taps the home's module tile (tag link#visittitle#title) and returns the intent the app asks for. */
	static Intent tile(String device, String tag, Class<? extends Activity> cls) {
		// Phone.firstRun(device) supplies the Intent that opens MainFirst; the device string
		// differs in each test.
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun(device));
		// ShadowLocalActivityManager keeps the embedded IndexFirst under the id "indexfirst", so
		// this finds the banner of the live child and clicks the view whose tag equals the given
		// string.
		main.getLocalActivityManager().getActivity("indexfirst").findViewById(R.id.layoutbanner).findViewWithTag(tag).performClick();
		return Phone.waitForStart(cls);
	}

	/**
	 * The + 1 is the footer. For example, rows(list, 6) waits for 7 entries: six categories and a
	 * footer. The same list is returned so the call can be chained.
	 */
	static ListView rows(ListView list, int n) {
		Phone.waitUntil(() -> list.getAdapter().getCount() == n + 1);
		return list;
	}

	/** Presses the footer's "more" twice, as a quick double tap does, and gets n rows once the pages are in. */
	static void more(ListView list, int n) {
		// The footer is always the adapter's last position, and getView with a null convertView
		// builds a fresh footer view to click.
		int last = list.getAdapter().getCount() - 1;
		View footer = list.getAdapter().getView(last, null, list);
		// The second click comes before the first page has loaded; the assert below expects
		// exactly one extra page, not two.
		list.performItemClick(footer, last, last);
		list.performItemClick(footer, last, last);
		// Pending work is settled before counting. For example, more(items, 10) after 5 rows takes
		// the count from 6 to 11.
		Phone.settle();
		assertEquals(n + 1, list.getAdapter().getCount());
	}

	/**
	 * trim() drops padding around the shown text, so comparisons see only the words.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString().trim();
	}

	static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		// The footer is read through R.id.showmore rather than the row id; the asserts expect "更多"
		// while pages remain and an empty string once all rows are in.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.add(text(list.getAdapter().getView(i, null, list), i < list.getAdapter().getCount() - 1 ? id : R.id.showmore));
		return texts;
	}

	static Intent tap(ListView list, int position, Class<? extends Activity> cls) {
		// Both the position and the id passed to performItemClick are the row index.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return Phone.waitForStart(cls);
	}

	static <T extends ProductDetailsFirst> T details(Class<T> cls, Intent intent) {
		T details = Phone.show(cls, intent);
		// Loading is done once layoutdetails becomes visible, so the asserts after this call read
		// filled views.
		Phone.waitUntil(() -> details.findViewById(R.id.layoutdetails).getVisibility() == View.VISIBLE);
		return details;
	}

	/** The attribute rows as key=value, sorted. */
	static List<String> attributes(Activity details) {
		ViewGroup rows = details.findViewById(R.id.datacontainer);
		List<String> found = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++)
			found.add(text(rows.getChildAt(i), R.id.showkey) + "=" + text(rows.getChildAt(i), R.id.showvalue));
		// sort(null) uses natural String order, so the result does not depend on the order of the
		// rows on screen.
		found.sort(null);
		return found;
	}

	@Test
	public void productsTileLeadsThroughCategoriesAndPagesToDetailsAndShop() {
		Intent intent = tile("860000000000091", "2#Product#产品展示", ProductFirst.class);
		// Six top-level categories, plus the footer, whose showcate text is empty.
		ListView cates = rows(Phone.show(ProductFirst.class, intent).findViewById(R.id.lvprocategory), 6);
		assertEquals(List.of("海产品", "水果", "服装纺织", "机械设备", "酒店餐饮", "物流运输", ""), texts(cates, R.id.showcate));
		// machinery's children fill more than a page: a double tap on "more" brings the rest once
		more(rows(Phone.show(ProductFirst.class, tap(cates, 3, ProductFirst.class)).findViewById(R.id.lvprocategory), 10), 11);
		// A category with children opens another ProductFirst listing those children; seafood has
		// two.
		ProductFirst seafood = Phone.show(ProductFirst.class, tap(cates, 0, ProductFirst.class));
		cates = rows(seafood.findViewById(R.id.lvprocategory), 2);
		// layoutcurcate lists the products of the current category itself, here category link
		// "301".
		seafood.findViewById(R.id.layoutcurcate).performClick();
		assertEquals("301", Phone.waitForStart(ProductListFirst.class).getStringExtra("link"));

		intent = tap(cates, 0, ProductListFirst.class);
		assertEquals("鲜活海鲜", intent.getStringExtra("title"));
		ListView items = rows(Phone.show(ProductListFirst.class, intent).findViewById(R.id.lvproducts), 5);
		assertEquals("更多", texts(items, R.id.productname).get(5));
		// The pages grow from 5 to 10 to 13 rows; the last page is short, after which the footer
		// text is empty.
		more(items, 10);
		more(items, 13);
		List<String> names = texts(items, R.id.productname);
		assertEquals(List.of("鲜活海参", "海虹（贻贝）", ""), List.of(names.get(0), names.get(12), names.get(13)));

		intent = tap(items, 0, ProductDetailsFirst.class);
		// The details intent carries the child category "311" as its cate extra.
		assertEquals("311", intent.getStringExtra("cate"));
		ProductDetailsFirst details = details(ProductDetailsFirst.class, intent);
		assertEquals("产品名称：鲜活海参", text(details.getWindow().getDecorView(), R.id.showtitle));
		assertEquals(3, ((Gallery) details.findViewById(R.id.galleryFlow)).getAdapter().getCount());
		// The asserts expect one pointContainer child per gallery item, three of each.
		assertEquals(3, ((ViewGroup) details.findViewById(R.id.pointContainer)).getChildCount());
		assertEquals(List.of("产地=大连长海县", "规格=5-7头/斤"), attributes(details));
		assertEquals("底播野生海参，肉质厚实。", text(details.getWindow().getDecorView(), R.id.showcontent));
		assertEquals("大连海之味水产有限公司", text(details.getWindow().getDecorView(), R.id.showcompany));
		// The browse button opens the shop. Its link and companyname extras match those that
		// ShopTest.shop builds.
		details.findViewById(R.id.btnbrowse).performClick();
		intent = Phone.waitForStart(YPContainer.class);
		assertEquals("51", intent.getStringExtra("link"));
		assertEquals("大连海之味水产有限公司", intent.getStringExtra("companyname"));
	}

	@Test
	public void searchListsTheProductsWhoseTitleHasTheWords() {
		// firstRun is called only for its setup; the search intent is built by hand with a
		// searchTitle extra.
		Phone.firstRun("860000000000092");
		Intent search = new Intent(Phone.app(), ProductListFirst.class).putExtra("searchTitle", "海参").putExtra("title", "产品展示");
		ListView items = rows(Phone.show(ProductListFirst.class, search).findViewById(R.id.lvproducts), 3);
		assertEquals(List.of("海鲜礼盒（海参鲍鱼组合）", "鲜活海参", "淡干海参", ""), texts(items, R.id.productname));
		// The search goes to the product itemlist path on the stub server.
		assertTrue(StubServer.lastRequest().endsWith("/itemlist/Product/"));
	}

	@Test
	public void linkWithoutDataShowsTheNoDataView() {
		Phone.firstRun("860000000000093");
		// Link "9999" has no record, so only the nodata view ends up visible and both loading and
		// details stay hidden.
		Intent intent = new Intent(Phone.app(), ProductDetailsFirst.class).putExtra("link", "9999").putExtra("cate", "311");
		ProductDetailsFirst details = Phone.show(ProductDetailsFirst.class, intent);
		Phone.waitUntil(() -> details.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, details.findViewById(R.id.layoutdetails).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.dataloading).getVisibility());
	}
}
