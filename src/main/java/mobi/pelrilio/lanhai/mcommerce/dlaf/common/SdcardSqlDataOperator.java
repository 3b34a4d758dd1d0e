/*
 * Opens or creates a SQLite database file on external storage, in a folder named by the package
 * name followed by two string resources, and creates that folder when it is absent. It returns
 * null when storage is unavailable, the package name is null, or any step throws.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * Sdcard中Sql数据库操作
 * 
 */
public class SdcardSqlDataOperator implements SqlDataOperator {
	private static final String TAG = "SdcardSqlDataOperator";

	@Override
	public SQLiteDatabase openOrCreateDatabase(Context context, String name) {
		try {
			SQLiteDatabase db = null;
			
			try {
				if (CustomFunction.sdcardIsAvailable()) {
					String packageName = CustomFunction.getPackageName(context);

					if (packageName != null) {
						// The folder is "<external
						// root>/<package>/<company_code>/<root_directory_database>", and name is
						// the database file inside it.
						File dbDirectory = new File(
								Environment.getExternalStorageDirectory(),
								String.format("%s/%s/%s",packageName,context.getString(R.string.company_code), 
										context.getString(R.string.root_directory_database)));
						
						if(dbDirectory!=null){
							if(!dbDirectory.exists()){
								// mkdirs creates every missing level, so a first run on a fresh
								// card still reaches the isDirectory check below.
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
					}
				}
			} catch (Exception ex) {
				// Exceptions are only printed, and the caller receives null.
				System.out.println(String.format("%s:%s---->%s", TAG,"openOrCreateDatabase",ex.getMessage()));
			}
	
			return null;
		} finally {
			// Nothing
		}
	}

}
