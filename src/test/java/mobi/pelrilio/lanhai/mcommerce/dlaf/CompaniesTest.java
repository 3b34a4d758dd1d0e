/*
 * Checks the hot and recommended company tabs of MainFirst. Each list loads five, then ten, then
 * twelve companies as "more" is double-tapped, always in the server's fixed order, and tapping the
 * second company opens YPContainer with its link and name.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The hot and recommended companies, paged in the server's order, each opening its shop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class CompaniesTest {

	/**
	 * Reads the company name from every adapter row except the last, which is the "more" row; rows
	 * are built fresh with getView rather than read from the screen.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.companyname)).getText().toString());
		return names;
	}

	/** Opens the tab, pages through the list with "more" and taps the second company. */
	private static void pagesAndOpensShops(String device, int tab, String title, List<String> order, String secondLink) {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun(device));
		GridView bar = main.findViewById(R.id.gvMenuBar);
		bar.performItemClick(bar.getAdapter().getView(tab, null, bar), tab, tab);
		// Menu index 2 is the hot tab; any other index here means the recommended one.
		Activity screen = main.getLocalActivityManager().getActivity(tab == 2 ? "hotfirst" : "recommendfirst");
		ListView list = screen.findViewById(R.id.lvcompany);
		assertEquals(title, ((TextView) screen.findViewById(R.id.tvtitle)).getText().toString());
		// Pages grow 5, 10, 12, and each wait expects one extra row for the footer, so 13 entries
		// at 12 companies. The footer reads list_more until the last page, where it is empty.
		for (int rows : new int[] { 5, 10, 12 }) {
			Phone.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
			assertEquals(order.subList(0, rows), names(list));
			View footer = list.getAdapter().getView(rows, null, list);
			assertEquals(rows < 12 ? main.getString(R.string.list_more) : "",
					((TextView) footer.findViewById(R.id.showmore)).getText().toString());
			// Two clicks in a row must load only one page, and the next round's count checks this.
			list.performItemClick(footer, rows, rows);
			list.performItemClick(footer, rows, rows);
			Phone.settle();
		}

		// Row 1 is the second company, so its name is order.get(1).
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent shop = Phone.waitForStart(YPContainer.class);
		assertEquals(secondLink, shop.getStringExtra("link"));
		assertEquals(order.get(1), shop.getStringExtra("companyname"));
	}

	@Test
	public void hotCompaniesPageInHotOrderAndOpenTheShop() {
		pagesAndOpensShops("860000000000071", 2, "热门企业", List.of("大连海之味水产有限公司", "大连金石滩海珍品有限公司",
				"星海湾国际酒店", "獐子岛海产贸易有限公司", "大连樱桃谷果业合作社", "金州果蔬冷链有限公司", "瓦房店红富士果品公司",
				"大连华纺服饰有限公司", "大连重工机械配件厂", "大连港顺物流有限公司", "大连渤海渔具有限公司", "旅顺海藻制品厂"), "52");
	}

	@Test
	public void recommendedCompaniesPageInNewestOrderAndOpenTheShop() {
		pagesAndOpensShops("860000000000072", 3, "推荐企业", List.of("旅顺海藻制品厂", "大连樱桃谷果业合作社", "大连华纺服饰有限公司",
				"大连港顺物流有限公司", "大连金石滩海珍品有限公司", "瓦房店红富士果品公司", "星海湾国际酒店", "大连海之味水产有限公司",
				"大连渤海渔具有限公司", "大连重工机械配件厂", "獐子岛海产贸易有限公司", "金州果蔬冷链有限公司"), "54");
	}
}
