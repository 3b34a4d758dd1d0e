/*
 * Covers the company shop and the map screen against the stub server. shop() opens YPContainer,
 * which embeds one child activity per bar button through ShadowLocalActivityManager, and intro()
 * waits until the introduction child has loaded. tab() switches tabs by the button tag and derives
 * the child's id from that tag. The map tests read the centre, zoom and overlays of the Baidu
 * MapView and check where each title button leads.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import java.util.ArrayList;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.model.CustomOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The company shop (YPContainer, its introduction, news and exhibitions) and MapFirst. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class ShopTest {

	private static YPContainer shop(String link, String companyname) {
		// The same two extras the product details browse button sends: the shop link and the
		// company name.
		return Phone.show(YPContainer.class, new Intent(Phone.app(), YPContainer.class).putExtra("link", link).putExtra("companyname", companyname));
	}

	private static YPMemberIntroFirst intro(YPContainer shop) {
		// The child exists only once the container has started it, and its showcompany text shows
		// the loading string until the data arrives, so the two waits must come in this order.
		Phone.waitUntil(() -> shop.getLocalActivityManager().getActivity("ypmemberintrofirst") != null);
		YPMemberIntroFirst intro = (YPMemberIntroFirst) shop.getLocalActivityManager().getActivity("ypmemberintrofirst");
		Phone.waitUntil(() -> !text(intro, R.id.showcompany).equals(intro.getString(R.string.single_item_loading)));
		return intro;
	}

	private static String text(Activity screen, int id) {
		// Unlike ProductTest.text, this does not trim, so the asserts compare the text exactly as
		// shown.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static ListView tab(YPContainer shop, ViewGroup bar, String visittitle, int id) {
		bar.findViewWithTag(visittitle).performClick();
		// The child id is built from the tag; for example, "News" gives "ypnewsfirst" and
		// "exhibit" gives "ypexhibitfirst".
		Activity child = shop.getLocalActivityManager().getActivity("yp" + visittitle.toLowerCase() + "first");
		assertTrue(((ViewGroup) shop.findViewById(R.id.contents)).getChildAt(0) == child.getWindow().getDecorView());
		ListView list = child.findViewById(id);
		// More than one entry means at least one data row besides the footer.
		Phone.waitUntil(() -> list.getAdapter().getCount() > 1);
		// Clicking row 0 starts a details screen, whose intent the caller reads next with
		// Phone.waitForStart.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return list;
	}

	@Test
	public void shopShowsTheIntroductionFirstAndTheMembersNewsAndExhibitions() {
		Phone.firstRun("860000000000818");
		YPContainer shop = shop("51", "大连海之味水产有限公司");
		YPMemberIntroFirst intro = intro(shop);
		ViewGroup bar = shop.findViewById(R.id.barcontainer);
		Button first = (Button) bar.getChildAt(0);
		assertEquals("企业简介", first.getText().toString());
		// White text on the first button marks the introduction tab as the one selected when the
		// shop opens.
		assertEquals(Color.WHITE, first.getCurrentTextColor());
		List<Object> tags = new ArrayList<Object>();
		for (int i = 0; i < bar.getChildCount(); i++)
			tags.add(bar.getChildAt(i).getTag());
		// tab() builds child ids from these tags, so their spelling and case matter.
		assertEquals(List.of("MemberIntro", "News", "Product", "buy", "exhibit"), tags);

		assertEquals("大连海之味水产有限公司", text(intro, R.id.showcompany));
		assertEquals("王海", text(intro, R.id.showlinkman));
		assertEquals("http://www.haizhiwei.example.com", text(intro, R.id.showweburl));
		String url = shadowOf((WebView) intro.findViewById(R.id.webview)).getLastLoadedUrl();
		// The web view loads the member page for the shop's link, here "51".
		assertTrue(url, url.endsWith("/dlaf/web/member/51"));
		intro.findViewById(R.id.ivsendtelphone).performClick();
		// The started call intent is taken from the application's shadow.
		Intent call = shadowOf(Phone.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://0411-82345678", call.getDataString());
		intro.findViewById(R.id.ivsendmobile).performClick();
		assertEquals("tel://13904110001", shadowOf(Phone.app()).getNextStartedActivity().getDataString());
		intro.findViewById(R.id.ivsendmap).performClick();
		// MapFirst receives the coordinates as string extras, not as numbers.
		Intent map = Phone.waitForStart(MapFirst.class);
		assertEquals("38.9215", map.getStringExtra("latitude"));
		assertEquals("121.6390", map.getStringExtra("longitude"));

		ListView news = tab(shop, bar, "News", R.id.lvnews);
		// Ten news rows plus the footer.
		assertEquals(11, news.getAdapter().getCount());
		assertEquals("1022", Phone.waitForStart(NewsDetailsFirst.class).getStringExtra("link"));
		// Position 10 is the footer; two quick taps followed by settle() are expected to add
		// exactly one row, taking the count from 11 to 12.
		NewsTest.tap(news, 10);
		NewsTest.tap(news, 10);
		Phone.settle();
		assertEquals(12, news.getAdapter().getCount());
		ListView exhibits = tab(shop, bar, "exhibit", R.id.lvexhibit);
		assertEquals(11, exhibits.getAdapter().getCount());
		Intent details = Phone.waitForStart(exhibitDetailsFirst.class);
		assertEquals("4013", details.getStringExtra("link"));
		assertEquals("2024中国（大连）国际海鲜博览会", details.getStringExtra("title"));
		// ProductTest.more expects 12 entries afterwards: one more exhibit row beyond the first
		// ten.
		ProductTest.more(exhibits, 11);
	}

	@Test
	public void emptyContactFieldsShowTheDefaultTextAndZeroCoordinatesOpenNoMap() {
		Phone.firstRun("860000000000819");
		// Shop "60" has empty contact fields, and each field falls back to the same default text.
		YPMemberIntroFirst intro = intro(shop("60", "大连渤海渔具有限公司"));
		for (int id : new int[] {R.id.showlinkman, R.id.showtelphone, R.id.showmobile, R.id.showweburl})
			assertEquals("未填写", text(intro, id));
		intro.findViewById(R.id.ivsendtelphone).performClick();
		intro.findViewById(R.id.ivsendmobile).performClick();
		// No call intent is started for an empty number.
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());

		// The name of the test says shop "59" has zero coordinates; the map icon then starts
		// nothing.
		intro = intro(shop("59", "大连港顺物流有限公司"));
		intro.findViewById(R.id.ivsendmap).performClick();
		assertNull(shadowOf(Phone.app()).getNextStartedActivity());
	}

	@Test
	public void mapCentresOnTheGivenCoordinatesOrTheDefaultOnes() {
		Phone.firstRun("860000000000820");
		Intent intent = new Intent(Phone.app(), MapFirst.class).putExtra("latitude", "38.9215").putExtra("longitude", "121.6390");
		List<MapFirst> maps = new ArrayList<MapFirst>();
		// Each pair is the expected centre in microdegrees (degrees × 1 000 000); for example,
		// "38.9215" becomes 38921500. The second pass gets no extras and expects the default
		// centre.
		for (int[] centre : new int[][] {{38921500, 121639000}, {38914000, 121614000}}) {
			MapFirst map = Phone.show(MapFirst.class, intent);
			maps.add(map);
			MapView view = map.findViewById(R.id.bmapsView);
			assertEquals(centre[0], view.getController().getCenter().getLatitudeE6());
			assertEquals(centre[1], view.getController().getCenter().getLongitudeE6());
			assertEquals(14, view.getController().getZoom());
			// The overlays are expected in this order: the location overlay first, then the custom
			// one.
			assertEquals(List.of(MyLocationOverlay.class, CustomOverlay.class), view.getOverlays().stream().map(Object::getClass).toList());
			// From here on the intent has no coordinates, which the second pass needs to reach the
			// default centre.
			intent = new Intent(Phone.app(), MapFirst.class);
		}
		maps.get(0).findViewById(R.id.btnleft).performClick();
		assertTrue(maps.get(0).isFinishing());
		maps.get(1).findViewById(R.id.btnright).performClick();
		assertTrue(maps.get(1).isFinishing());
		// The right button also starts MainFirst with FLAG_ACTIVITY_CLEAR_TOP as its only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, Phone.waitForStart(MainFirst.class).getFlags());
	}
}
