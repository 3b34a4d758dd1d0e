/*
 * Checks how CustomFunction writes to the cache: saving and updating itemlist rows, deleting and
 * clearing them together with their image files, the cache log per request path, and the address
 * list. Each test creates the tables first. rows() reads the table back as flat text, and image()
 * creates the file that saveData and deleteData are expected to remove.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache's store rules: saveData, deleteData, clearData, the cache log and the address list. */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {
	/**
	 * saveData receives these columns as the fields to store.
	 */
	private static final String[] FIELDS = { "link", "title", "imgpath", "imgname" };
	/**
	 * The size pair appears as the "75_56_" prefix of the image file names that image() creates.
	 */
	private static final int[] SIZE = { 75, 56 };
	private final Context context = RuntimeEnvironment.getApplication();
	private final SqlDataOperator operator = OperateMode.getSqlDataOperator();

	@Before
	public void createTables() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(CustomFunction.asyncCreateDatabase(context, operator, null));
	}

	/**
	 * Every row shares imgpath "/", so only imgname tells the images apart.
	 */
	private static HashMap<String, String> row(String link, String title, String imgname) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("link", link);
		row.put("title", title);
		row.put("imgpath", "/");
		row.put("imgname", imgname);
		return row;
	}

	private void save(HashMap<String, String>... rows) throws Exception {
		// The varargs are copied into an ArrayList, a mutable list, before saveData gets them.
		CustomFunction.saveData(context, operator, "itemlist", new ArrayList<HashMap<String, String>>(List.of(rows)), FIELDS, SIZE);
	}

	/**
	 * Columns are joined by "," and each row ends with ";"; null columns print as "null".
	 */
	private String rows(String sql) {
		SQLiteDatabase db = operator.openOrCreateDatabase(context, "mcommerce.db");
		StringBuilder out = new StringBuilder();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				for (int i = 0; i < c.getColumnCount(); i++)
					out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
			}
		} finally {
			db.close();
		}
		return out.toString();
	}

	private File image(String name) throws Exception {
		// The file sits in the "dlaf" directory under the size-prefixed name, for example
		// "75_56_a.jpg".
		File file = new File(CustomFunction.createDirectory(context, "dlaf"), String.format("75_56_%s", name));
		assertTrue(file.createNewFile());
		return file;
	}

	@Test
	public void saveInsertsThenUpdatesTheSameLinkWithItsCustomContent() throws Exception {
		HashMap<String, String> first = row("12", "旧", "a.jpg");
		// custom_size "尺寸#L" is expected to come back in ccontent as "<p>尺寸：L</p>".
		first.put("custom_size", "尺寸#L");
		save(first, row("13", "其他", "b.jpg"));
		File old = image("a.jpg");
		// Saving link 12 again updates that row: the new title and imgname are written, and the
		// first path and name move to originalimgpath and originalimgname, while row 13 keeps
		// nulls there.
		save(row("12", "新", "c.jpg"));
		assertEquals("12,新,c.jpg,/,a.jpg,<p>尺寸：L</p>;13,其他,b.jpg,null,null,null;",
				rows("SELECT link,title,imgname,originalimgpath,originalimgname,ccontent FROM itemlist ORDER BY link"));
		assertFalse("the replaced image leaves the card", old.exists());
	}

	@Test
	public void deleteAndClearDropRowsAndTheirImages() throws Exception {
		save(row("1", "a", "1.jpg"), row("2", "b", "2.jpg"), row("3", "c", "3.jpg"));
		File one = image("1.jpg"), two = image("2.jpg"), three = image("3.jpg");
		// The links arrive as one string, "1, 3", with a space after the comma.
		CustomFunction.deleteData(context, operator, "itemlist", "1, 3", SIZE);
		assertEquals("2;", rows("SELECT link FROM itemlist"));
		assertFalse(one.exists() || three.exists());
		assertTrue(two.exists());
		CustomFunction.clearData(context, operator, "itemlist", SIZE);
		assertEquals("", rows("SELECT link FROM itemlist"));
		assertFalse(two.exists());
	}

	@Test
	public void cacheLogAndAddressList() throws Exception {
		// With nothing logged yet, the log for a path reads as fourteen zeros.
		assertEquals("00000000000000", CustomFunction.getCacheLog(context, operator, "/modulelist"));
		CustomFunction.saveCacheLog(context, operator, "/modulelist", "20240101000000");
		CustomFunction.saveCacheLog(context, operator, "/modulelist", "20250101000000");
		assertEquals("20250101000000", CustomFunction.getCacheLog(context, operator, "/modulelist"));
		// Two saves for the same path leave one row, holding the later value.
		assertEquals("1;", rows("SELECT count(*) FROM cachelog"));

		HashMap<String, String> p = new HashMap<String, String>(), c = new HashMap<String, String>();
		p.put("title", "辽宁");
		p.put("type", "p");
		c.put("title", "大连");
		c.put("type", "c");
		// Provinces are saved with a null parent and cities under their province; a lookup by a
		// parent with no cities gives an empty list.
		CustomFunction.saveAddresslist(context, operator, List.of(p), null);
		CustomFunction.saveAddresslist(context, operator, List.of(c), "辽宁");
		assertEquals("辽宁", CustomFunction.getAddresslist(context, operator, null, "p").get(0).get("title"));
		assertEquals("大连", CustomFunction.getAddresslist(context, operator, "辽宁", "c").get(0).get("title"));
		assertEquals(0, CustomFunction.getAddresslist(context, operator, "山东", "c").size());
	}
}
