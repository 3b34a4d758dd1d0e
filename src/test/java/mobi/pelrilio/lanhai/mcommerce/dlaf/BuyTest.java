/*
 * Drives the buying-request screens on a Robolectric phone against StubServer: the category tree
 * down to one category's list, the type bar, paging with the "more" row, search, the details
 * screen and the shop's two tabs. Each list ends with a closing row whose title text is "", and
 * the assertions count it as a row. The tap helper returns the intent of the screen that a tap
 * starts.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.details;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.more;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.rows;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.tap;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.text;
import static mobi.pelrilio.lanhai.mcommerce.dlaf.ProductTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** Buying requests (categories, type bar, pages, search, details) and the shop's products and buying-requests tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class BuyTest {

	@Test
	public void buyTileLeadsThroughCategoriesAndTypesToDetailsAndShop() {
		Intent intent = ProductTest.tile("860000000000094", "3#buy#求购信息", buyFirst.class);
		ListView cates = rows(Phone.show(buyFirst.class, intent).findViewById(R.id.lvbuy), 3);
		// Three categories, followed by the closing row with no text.
		assertEquals(List.of("农副产品", "工业原料", "服务外包", ""), texts(cates, R.id.showcate));
		// raw materials' children fill more than a page: a double tap on "more" brings the rest once
		more(rows(Phone.show(buyFirst.class, tap(cates, 1, buyFirst.class)).findViewById(R.id.lvbuy), 10), 11);
		// The first category opens another buyFirst with two children, and the first child opens
		// the request list with link 511.
		cates = rows(Phone.show(buyFirst.class, tap(cates, 0, buyFirst.class)).findViewById(R.id.lvbuy), 2);
		intent = tap(cates, 0, buyListFirst.class);
		assertEquals("511", intent.getStringExtra("link"));

		buyListFirst buys = Phone.show(buyListFirst.class, intent);
		ViewGroup bar = buys.findViewById(R.id.barcontainer);
		// The type bar is filled after the screen appears, so the test waits for its three
		// buttons.
		Phone.waitUntil(() -> bar.getChildCount() == 3);
		assertEquals("长期采购", ((TextView) bar.getChildAt(2)).getText().toString());
		ListView items = rows(buys.findViewById(R.id.lvbuylist), 5);
		more(items, 6);
		// Row 6 is the closing row, whose title is empty.
		assertEquals("", texts(items, R.id.showtitle).get(6));
		// one type, then another before the first arrive: only the second's show
		bar.getChildAt(0).performClick();
		bar.getChildAt(2).performClick();
		Phone.settle();
		assertEquals(3, items.getAdapter().getCount());
		assertEquals(List.of("长期采购海虹", "酒店长期采购鲜活海鲜", ""), texts(items, R.id.showtitle));
		// Both rows carry 长 as their type mark.
		assertEquals(List.of("长", "长", ""), texts(items, R.id.datatype));
		assertTrue(StubServer.lastRequest().endsWith("/itemlist/buy/511/s3"));

		intent = tap(items, 1, buyDetailsFirst.class);
		buyDetailsFirst details = details(buyDetailsFirst.class, intent);
		View screen = details.getWindow().getDecorView();
		assertEquals("求购详情", text(screen, R.id.tvtitle));
		assertEquals("产品名称：酒店长期采购鲜活海鲜", text(screen, R.id.showtitle));
		// One point means showImages drew a single dot, either for one image or for the no_pic
		// placeholder.
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.pointContainer)).getChildCount());
		details.findViewById(R.id.btnbrowse).performClick();
		// Browse opens the shop of the request's author, here member 58.
		assertEquals("58", Phone.waitForStart(YPContainer.class).getStringExtra("link"));
	}

	@Test
	public void searchListsTheRequestsWhoseTitleHasTheWordsAndATypeNarrowsThem() {
		Phone.firstRun("860000000000095");
		// A search intent carries searchTitle instead of a category link, and the request path
		// ends in /itemlist/buy/s with no category segment.
		Intent search = new Intent(Phone.app(), buyListFirst.class).putExtra("searchTitle", "求购").putExtra("title", "求购信息");
		buyListFirst buys = Phone.show(buyListFirst.class, search);
		ListView items = rows(buys.findViewById(R.id.lvbuylist), 5);
		assertEquals(List.of("求购鲜活海参500斤", "求购冷冻对虾", "求购新鲜苹果作员工福利", "求购纯棉纱线", "长期求购海产品包装泡沫箱", ""),
				texts(items, R.id.showtitle));
		assertTrue(StubServer.lastRequest().endsWith("/itemlist/buy/s"));

		ViewGroup bar = buys.findViewById(R.id.barcontainer);
		Phone.waitUntil(() -> bar.getChildCount() == 3);
		View nodata = buys.findViewById(R.id.nodata);
		// Type 1 has no matches: the no-data text appears and the path ends in s2.
		bar.getChildAt(1).performClick();
		Phone.waitUntil(() -> nodata.getVisibility() == View.VISIBLE);
		assertTrue(StubServer.lastRequest().endsWith("/itemlist/buy/s2"));
		// Going back to type 0 must hide the no-data text and show the list again, now with four
		// matches.
		bar.getChildAt(0).performClick();
		rows(items, 4);
		assertEquals(List.of("求购鲜活海参500斤", "求购冷冻对虾", "求购新鲜苹果作员工福利", "求购纯棉纱线", ""), texts(items, R.id.showtitle));
		assertEquals(View.GONE, nodata.getVisibility());
		assertEquals(View.VISIBLE, items.getVisibility());
	}

	@Test
	public void shopTabsListTheMembersItemsAndOpenTheirDetails() {
		Phone.firstRun("860000000000096");
		Intent shop = new Intent(Phone.app(), YPContainer.class).putExtra("link", "51").putExtra("companyname", "大连海之味水产有限公司");
		YPContainer container = Phone.show(YPContainer.class, shop);
		ViewGroup bar = container.findViewById(R.id.barcontainer);
		// The bar's buttons are tagged with module names, so the test waits until the buy tag
		// exists before clicking.
		Phone.waitUntil(() -> bar.findViewWithTag("buy") != null);

		bar.findViewWithTag("Product").performClick();
		// Each tab is an embedded activity, found by id in the container's local activity manager.
		ListView items = rows(container.getLocalActivityManager().getActivity("ypproductfirst").findViewById(R.id.lvproducts), 5);
		more(items, 7);
		// A tapped product opens ProductDetailsFirst with that product's link.
		assertEquals("2022", tap(items, 0, ProductDetailsFirst.class).getStringExtra("link"));

		bar.findViewWithTag("buy").performClick();
		items = rows(container.getLocalActivityManager().getActivity("ypbuyfirst").findViewById(R.id.lvbuylist), 5);
		more(items, 6);
		Intent intent = tap(items, 1, buyDetailsFirst.class);
		// Requests opened from the shop carry from=ypbuyfirst, and their details screen then hides
		// the browse button.
		assertEquals("ypbuyfirst", intent.getStringExtra("from"));
		buyDetailsFirst details = details(buyDetailsFirst.class, intent);
		assertEquals("产品名称：急购活扇贝2吨", text(details.getWindow().getDecorView(), R.id.showtitle));
		assertEquals(View.GONE, details.findViewById(R.id.btnbrowse).getVisibility());
	}
}
