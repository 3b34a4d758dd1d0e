/*
 * Follows members from the home's trade categories through the category screen and the paged
 * member list to a shop, and from the home search to a filtered list. Helpers read the company
 * names a list holds, click list rows, and compare a started intent's class, link and title. The
 * first test also switches the list order between recommended and hot, once before the first
 * answer arrives, and checks that the last choice decides what shows.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Members, from the home's trade categories and search to memberFirst, memberListFirst and YPContainer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class MemberTest {

	/**
	 * Waits until the adapter has an entry besides the footer and the loading view is gone, then
	 * reads companyname from each item map, leaving out the last entry, the footer.
	 */
	private static List<String> names(Activity screen) {
		ListView list = screen.findViewById(R.id.lvcompany);
		Phone.waitUntil(() -> list.getAdapter().getCount() > 1 && screen.findViewById(R.id.dataloading).getVisibility() == View.GONE);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			names.add(((HashMap<?, ?>) list.getItemAtPosition(i)).get("companyname").toString());
		return names;
	}

	private static void click(ListView list, int position) {
		// Clicks a row by adapter position with a freshly built view for it.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void assertStart(Class<? extends Activity> cls, String link, String title, Intent intent) {
		// Checks the exact component class, so a start of another screen with the same extras
		// fails.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		assertEquals(link, intent.getStringExtra("link"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	@Test
	public void tradeCategoryListsItsMembersByOrderPagesAndOpensTheShop() {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun("860000000000816"));
		IndexFirst index = (IndexFirst) main.getLocalActivityManager().getActivity("indexfirst");
		ViewGroup row = (ViewGroup) ((ViewGroup) index.findViewById(R.id.tradecontainer)).getChildAt(0);
		// The third slot (link 303) opens the member list straight away, the first (link 301) the
		// category screen.
		row.findViewById(R.id.layoutthird).performClick();
		assertStart(memberListFirst.class, "303", "服装纺织", Phone.waitForStart(memberListFirst.class));
		row.findViewById(R.id.layoutfirst).performClick();
		Intent intent = Phone.waitForStart(memberFirst.class);
		assertStart(memberFirst.class, "301", "海产品", intent);

		memberFirst categories = Phone.show(memberFirst.class, intent);
		ListView lvcategory = categories.findViewById(R.id.lvcategory);
		Phone.waitUntil(() -> lvcategory.getAdapter().getCount() == 2);
		// The header row offers every member of the current category, with its title set into the
		// text.
		assertEquals("查看海产品全部企业", ((TextView) categories.findViewById(R.id.showcurcate)).getText().toString());
		// Row 1 opens subcategory 312 as a list, and the header opens the category itself, 301, as
		// a list.
		click(lvcategory, 1);
		assertStart(memberListFirst.class, "312", "海产干货", Phone.waitForStart(memberListFirst.class));
		categories.findViewById(R.id.layoutcurcate).performClick();
		intent = Phone.waitForStart(memberListFirst.class);
		assertStart(memberListFirst.class, "301", "海产品", intent);

		memberListFirst members = Phone.show(memberListFirst.class, intent);
		ListView list = members.findViewById(R.id.lvcompany);
		// Five members on the first page; the adapter count is six with the footer.
		assertEquals(List.of("大连海之味水产有限公司", "大连金石滩海珍品有限公司", "獐子岛海产贸易有限公司", "大连渤海渔具有限公司", "旅顺海藻制品厂"), names(members));
		click(list, 5);
		// The footer is clicked twice; the list ends with seven entries, six members and the
		// footer, so the second click adds no duplicate rows.
		click(list, 5);
		Phone.settle();
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("金州果蔬冷链有限公司", names(members).get(5));
		// With no further pages the footer text is empty.
		assertEquals("", ((TextView) members.findViewById(R.id.showmore)).getText().toString());

		// recommended, then hot before the recommended arrive: only the hot show
		members.findViewById(R.id.btnrecommend).performClick();
		members.findViewById(R.id.btnhot).performClick();
		Phone.settle();
		assertEquals(List.of("大连海之味水产有限公司", "大连金石滩海珍品有限公司", "獐子岛海产贸易有限公司", "金州果蔬冷链有限公司", "大连渤海渔具有限公司"), names(members));
		// Recommended order puts 旅顺海藻制品厂 first; row 1 then opens its shop, YPContainer, with
		// member link 52 and the company name.
		members.findViewById(R.id.btnrecommend).performClick();
		assertEquals(List.of("旅顺海藻制品厂", "大连金石滩海珍品有限公司", "大连海之味水产有限公司", "大连渤海渔具有限公司", "獐子岛海产贸易有限公司"), names(members));
		click(list, 1);
		intent = Phone.waitForStart(YPContainer.class);
		assertEquals("52", intent.getStringExtra("link"));
		assertEquals("大连金石滩海珍品有限公司", intent.getStringExtra("companyname"));
	}

	@Test
	public void homeSearchListsTheMembersWhoseNameMatches() {
		MainFirst main = Phone.show(MainFirst.class, Phone.firstRun("860000000000817"));
		IndexFirst index = (IndexFirst) main.getLocalActivityManager().getActivity("indexfirst");
		index.findViewById(R.id.btnstype).performClick();
		ViewGroup modules = shadowOf(Phone.app()).getLatestPopupWindow().getContentView().findViewById(R.id.container);
		// Popup entry 4 is 企业会员, as the title extra confirms below.
		modules.getChildAt(4).performClick();
		((EditText) index.findViewById(R.id.etsearch)).setText("果");
		index.findViewById(R.id.btnsearch).performClick();
		Intent intent = Phone.waitForStart(memberListFirst.class);
		assertEquals("企业会员", intent.getStringExtra("title"));

		memberListFirst members = Phone.show(memberListFirst.class, intent);
		// Only the three names containing 果, and an empty footer since they fit on one page.
		assertEquals(List.of("大连樱桃谷果业合作社", "瓦房店红富士果品公司", "金州果蔬冷链有限公司"), names(members));
		assertEquals("", ((TextView) members.findViewById(R.id.showmore)).getText().toString());
	}
}
