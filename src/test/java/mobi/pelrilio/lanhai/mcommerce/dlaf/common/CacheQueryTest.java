/*
 * Checks how DataAccess answers from the local SQLite cache when offline. fillCache creates the
 * tables through CustomFunction.asyncCreateDatabase and inserts a few rows per table. answer()
 * turns form pairs into a map, passes the map and a request path to handlerByCacheData, and feeds
 * the result through CustomFunction.getData into a callback that writes "total:" followed by each
 * row's key. The expected strings therefore show filtering, ordering, paging and the no-data
 * reply.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.util.HashMap;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** DataAccess.handlerByCacheData: how each cached table answers its actions offline. */
@RunWith(RobolectricTestRunner.class)
public class CacheQueryTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void fillCache() {
		// External storage is reported as mounted before the database is created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SqlDataOperator operator = OperateMode.getSqlDataOperator();
		CustomFunction.asyncCreateDatabase(context, operator, null);
		SQLiteDatabase db = operator.openOrCreateDatabase(context, "mcommerce.db");
		// Member 1 lists two categories in one comma-separated field, and member 2's name contains
		// a quote, doubled for SQL, so a search with an apostrophe can be checked.
		for (String sql : new String[] {
				"INSERT INTO memberlist(link,category,companyname,ishot,isnew) VALUES(1,'301,302','大连海产',5,1),(2,'301','O''Neil海鲜',9,2),(3,'302','青岛机械',1,3)",
				"INSERT INTO memberdetail(link,companyname,telephone) VALUES(1,'大连海产','')",
				"INSERT INTO channellist(link,category,title,module) VALUES(101,0,'动态','News'),(111,101,'国内','News'),(301,0,'海产品','Product')",
				"INSERT INTO buytype(link,title) VALUES(1,'求购'),(3,'长期')",
				"INSERT INTO itemcontent(link,author,title) VALUES(2021,1,'海参')",
				"INSERT INTO membermodule(link,author,title,visittitle) VALUES(10,1,'简介','MemberIntro'),(20,2,'简介','MemberIntro')",
				"INSERT INTO itemlist(link,author,category,type,visittitle,title,province,city,ishot) VALUES"
						+ "(10,1,111,0,'News','海参上市',null,null,null),(11,1,111,0,'News','扇贝',null,null,null),(12,2,112,0,'News','海参出口',null,null,null),"
						+ "(20,1,511,3,'buy','求购海参',null,null,null),(21,2,511,1,'buy','求购扇贝',null,null,null),(22,2,512,3,'buy','求购苹果',null,null,null),"
						+ "(30,0,0,0,'exhibit','海鲜展','辽宁','大连','20'),(31,0,0,0,'exhibit','机床展','辽宁','沈阳','40'),(32,0,0,0,'exhibit','海鲜博览','山东','青岛','30')" })
			db.execSQL(sql);
		// Closing the database here means each answer opens it again.
		db.close();
	}

	/** The answer as "allcount:link,link," (the title where rows have no link), or its system message. */
	private String answer(String table, String uri, String... form) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		// form is read as key/value pairs; an odd count would make form[i + 1] throw.
		for (int i = 0; i < form.length; i += 2)
			map.put(form[i], form[i + 1]);
		StringBuilder out = new StringBuilder();
		CustomFunction.getData(context, new DataAccess(context, table).handlerByCacheData(map, uri), (delete, page, size, total, list) -> {
			out.append(total).append(':');
			for (HashMap<String, String> row : list)
				out.append(row.containsKey("systemMessage") ? row.get("systemMessage") : row.getOrDefault("link", row.get("title"))).append(',');
		});
		return out.toString();
	}

	@Test
	public void membersByCategoryOrderAndSearch() throws Exception {
		// Category 301 holds members 1 (ishot 5) and 2 (ishot 9); ordering by ishot, highest
		// first, gives "2,1".
		assertEquals("2:2,1,", answer("memberlist", "/memberlist/301/ishot"));
		// "302" matches member 1's "301,302" as well as member 3.
		assertEquals("2:1,3,", answer("memberlist", "/memberlist/302"));
		// isnew runs 3, 2, 1 for links 3, 2, 1, highest first; page 1 with count 1 gives link 3,
		// while the total stays 3.
		assertEquals("3:3,", answer("memberlist", "/memberlist/isnew", "page", "1", "count", "1"));
		assertEquals("3:2,", answer("memberlist", "/memberlist/isnew", "page", "2", "count", "1"));
		// The apostrophe survives into the query and matches member 2 only.
		assertEquals("1:2,", answer("memberlist", "/memberlist/ishot", "searchTitle", "O'Neil"));
		// An empty category segment with a search matches both names that contain the word; member
		// 3 does not.
		assertEquals("2:1,2,", answer("memberlist", "/memberlist/", "searchTitle", "海"));
		assertEquals("1:1,", answer("memberdetail", "/memberdetail/1"));
		// Only member 1's module matches author 1, so link 10.
		assertEquals("1:10,", answer("membermodule", "/modulelist/member/1"));
	}

	@Test
	public void channelsTypesAndContent() throws Exception {
		// An empty parent selects News channels with category 0, so 101; channel 301 belongs to
		// Product and is left out.
		assertEquals("1:101,", answer("channellist", "/channelList/News/"));
		assertEquals("1:111,", answer("channellist", "/channelList/News/101"));
		assertEquals("2:1,3,", answer("buytype", "/typelist/buy"));
		// itemcontent rows carry no link, so the answer shows the title of the row with link 2021.
		assertEquals("1:海参,", answer("itemcontent", "/itemcontent/Product/311/2021"));
		// A missing or empty id yields a single no-data system message, with a total of 1.
		assertEquals("1:" + context.getString(R.string.no_data_msg) + ",", answer("itemcontent", "/itemcontent/Product/311/9"));
		assertEquals("1:" + context.getString(R.string.no_data_msg) + ",", answer("itemcontent", "/itemcontent/Product/311/"));
	}

	@Test
	public void itemsByModuleCategoryTypeMemberAndSearch() throws Exception {
		assertEquals("2:10,11,", answer("itemlist", "/itemlist/News/111"));
		assertEquals("2:10,12,", answer("itemlist", "/itemlist/News/", "searchTitle", "海参"));
		// "511/s3" filters on category 511 and type 3, which leaves only row 20.
		assertEquals("1:20,", answer("itemlist", "/itemlist/buy/511/s3"));
		// With the category segment empty, type 3 alone selects rows 20 and 22.
		assertEquals("2:20,22,", answer("itemlist", "/itemlist/buy//s3"));
		assertEquals("3:20,21,22,", answer("itemlist", "/itemlist/buy/s", "searchTitle", "求购"));
		// Author 1 owns news rows 10 and 11; page 2 with count 1 gives 11, with a total of 2.
		assertEquals("2:11,", answer("itemlist", "/itemlist/News/member/1", "page", "2", "count", "1"));
		// ishot holds the text values '20', '40' and '30'; highest first gives 31, 32, 30.
		assertEquals("3:31,32,30,", answer("itemlist", "/itemlist/exhibit/ishot"));
		// The province filter keeps 30 and 31, ordered by link from highest to lowest.
		assertEquals("2:31,30,", answer("itemlist", "/itemlist/exhibit/link", "province", "辽宁"));
		// Province, city and title filters combine, leaving row 30 only.
		assertEquals("1:30,", answer("itemlist", "/itemlist/exhibit/link", "province", "辽宁", "city", "大连", "searchTitle", "海"));
	}
}
