/*
 * Opens or creates a SQLite database file in the app's internal files directory, inside a
 * subfolder built from two string resources, and creates that folder first when it is absent. It
 * returns null when any step fails.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 内存中Sql数据库操作
 * 
 */
public class MemorySqlDataOperator implements SqlDataOperator {
	private static final String TAG = "MemorySqlDataOperator";

	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String name) {
		try {
			SQLiteDatabase db = null;
			
			try {
				// The folder is "<company_code>/<root_directory_database>" relative to
				// getFilesDir(), and mkdirs below creates both levels in one call.
				File dbDirectory = new File(context.getFilesDir(),
						String.format("%s/%s",context.getString(R.string.company_code), context.getString(R.string.root_directory_database)));
				
				if(dbDirectory!=null){
					if(!dbDirectory.exists()){
						dbDirectory.mkdirs();
					}
					
					if(dbDirectory!=null&&dbDirectory.isDirectory()){
						File dbFile = new File(dbDirectory,name);
						
						if(dbFile!=null){
							db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
							
							if(db!=null){
								return db;
							}
						}
					}
				}
			} catch (Exception ex) {
				// Failures are only printed to standard output, and control falls through to
				// return null, so callers must check the result for null.
				System.out.println(String.format("%s:%s---->%s", TAG,"openOrCreateDatabase",ex.getMessage()));
			}

			return null;
		} finally {
			// Nothing
		}
	}

}
