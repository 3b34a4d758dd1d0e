/*
 * Checks, under Robolectric, how CustomFunction reads a server answer and handles custom
 * attributes. The parse helper collects what the getData callback receives, and the tests assert
 * the paging values, the item fields, the deletions and the title#value form of attributes in both
 * directions.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of an answer: CustomFunction.getData, and the custom attributes as the detail rows and lists use them. */
@RunWith(RobolectricTestRunner.class)
public class ParseRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills slots 0 to 4 with the deletions, page, page size, total and item list. The assertions
	 * read the slots right after parse returns, so they expect the callback to have run by then.
	 */
	private Object[] parse(String xml) {
		Object[] got = new Object[5];
		CustomFunction.getData(context, xml, (delete, page, size, total, list) -> {
			got[0] = delete;
			got[1] = page;
			got[2] = size;
			got[3] = total;
			// A copy taken inside the callback, so later changes to the list passed in cannot
			// alter what the assertions see.
			got[4] = new ArrayList<HashMap<String, String>>(list);
		});
		return got;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void getDataReadsPagingItemsAttributesAndDeletions() {
		Object[] got = parse("<channel runtime=\"0\" allcount=\"23\" singlepage=\"10\" nowpage=\"2\" titlekey=\"\" limit=\"\">"
				+ "<delete>3,7</delete>"
				+ "<item><link>12</link><title>%E6%B5%B7%E5%8F%82+A%26B</title>"
				+ "<attribute><size title=\"%E5%B0%BA%E5%AF%B8\">L</size></attribute><price>9</price></item>"
				+ "<item><link>13</link><title>x</title></item></channel>");
		assertEquals("3,7", got[0]);
		// nowpage gives the page, singlepage the size and allcount the total.
		assertEquals(2, got[1]);
		assertEquals(10, got[2]);
		assertEquals(23, got[3]);
		List<HashMap<String, String>> list = (List<HashMap<String, String>>) got[4];
		assertEquals(2, list.size());
		// The URL-encoded title decodes with + as a space and %26 as &.
		assertEquals("海参 A&B", list.get(0).get("title"));
		// An attribute child becomes the key custom_ plus its tag, with the value title#text.
		assertEquals("尺寸#L", list.get(0).get("custom_size"));
		assertEquals("9", list.get(0).get("price"));
		assertEquals("13", list.get(1).get("link"));

		got = parse("<channel runtime=\"0\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\">"
				+ "<item><systemMessage>-8</systemMessage></item></channel>");
		// An answer with no delete element leaves slot 0 null.
		assertEquals(null, got[0]);
		assertEquals("-8", ((List<HashMap<String, String>>) got[4]).get(0).get("systemMessage"));
	}

	@Test
	public void customContentTurnsAttributesIntoRowsAndBack() throws Exception {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put("title", "t");
		item.put("custom_size", "尺寸#L");
		assertEquals(List.of("尺寸#L"), CustomFunction.getCustomContent(context, item));
		// Each title#value renders as a paragraph with a full-width colon.
		assertEquals("<p>尺寸：L</p>", CustomFunction.getAllCustomContent(context, item));

		HashMap<String, String> cached = new HashMap<String, String>();
		cached.put("ccontent", "<p>尺寸：L</p><p>产地：大连</p>");
		assertEquals(List.of("尺寸#L", "产地#大连"), CustomFunction.getCustomContent(context, cached));
		cached.put("ccontent", "null");
		// The text "null" in ccontent yields no rows.
		assertEquals(List.of(), CustomFunction.getCustomContent(context, cached));

		// Bracket tags map to #, : and paragraph tags.
		assertEquals("a#b:c<p>d</p>", CustomFunction.replaceCustomTag(context, "a[pound]b[colon]c[p]d[/p]"));
	}
}
