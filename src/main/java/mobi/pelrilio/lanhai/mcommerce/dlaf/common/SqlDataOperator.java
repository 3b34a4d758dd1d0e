package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Sqlite数据库操作规范
 * 
 */
public interface SqlDataOperator {
	/**
	 * 实现新建以及打开数据库
	 * 
	 * @param context
	 *            Context
	 * @param name
	 *            数据库名称
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase openOrCreateDatabase(Context context, String name);
}
