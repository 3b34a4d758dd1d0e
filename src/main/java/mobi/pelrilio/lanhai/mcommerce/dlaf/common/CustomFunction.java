/*
 * Static helpers for an Android app: they build small views (rotating indicator dots, a link text,
 * toasts, dialogs), check connectivity and keep the result in SharedPreferences, download
 * density-sized images to external storage, and maintain a local SQLite cache. Server data arrives
 * as XML; getData turns it into a list of string maps for an XmlHandlerCallBack, and saveData
 * upserts such maps into a table, merging custom-tag fields into one ccontent column and deleting
 * image files that a new path replaces. Each database method opens the database through
 * SqlDataOperator.openOrCreateDatabase and closes it before returning, so no connection outlives a
 * call. The tables read by the other queries are created only by asyncCreateDatabase. Image URLs,
 * downloaded file names and deleted file names all convert their dp sizes to pixels with
 * getCalculateSize.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;
import mobi.pelrilio.lanhai.mcommerce.dlaf.view.JewLeoViewFlipper;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Holds no instance state: every member is static, and the only data kept between calls are the
 * SharedPreferences and database the caller passes in.
 */
public class CustomFunction {
	/**
	 * Prefix of every console log line, which takes the form TAG:method---->message.
	 */
	private static final String TAG = "CustomFunction";	
	
	public static final String PREFERENCES_NAME = "mcommerce";
	public static final String LOCATION_LONGITUDE = "longitude";
	public static final String LOCATION_LATITUDE = "latitude";
	/**
	 * Preference key for a boolean; updateNetworkState writes it and getNetworkState reads it,
	 * defaulting to false.
	 */
	public static final String NETWORK_AVAILABLE = "networkavailable";
	public static final String CLIENT_SERIAL_NUMBER = "sn";
	
	/**
	 * Gives 14 digits from year down to second on a 24-hour clock, the same width as the pubdate
	 * column of cachelog.
	 */
	public static final String LONG_DATE_FORMAT = "yyyyMMddHHmmss";
	/**
	 * Gives 8 digits: year, month and day.
	 */
	public static final String SHORT_DATE_FORMAT = "yyyyMMdd";
	
	/**
	 * setExceptionFlag maps an exception to one of the first six codes; DISCONNECTION_FLAG is
	 * never returned by it.
	 */
	public static final int CLIENT_PROTOCOL_ERROR = -1;					// Client端协议异常
	public static final int IO_EXCEPTION = -2;							// IO异常
	public static final int OTHER_EXCEPTION = -3;						// 其他异常
	public static final int UNKOWN_HOST_EXCEPTION = -4;					// 无法解析异常
	public static final int SOCKET_TIMEOUT_EXCEPTION = -5;				// Socket连接超时异常
	public static final int CONNECTION_TIMEOUT_EXCEPTION = -6;			// URLConnection连接超时异常
	public static final int DISCONNECTION_FLAG = -8;					// 断开连接标记
	
	/*****************************************************添加链接内容*****************************************/
	public static void addTextView(final Context context, JewLeoViewFlipper jewLeoViewFlipper, String hyperlink, String title) {
		// Builds a one-line link-coloured TextView showing title and adds it as a new child of the
		// flipper.
		try {
			TextView tv = new TextView(context);            			
			tv.setTextColor(context.getResources().getColorStateList(R.color.link_color));
			tv.setSingleLine(true);
			// A single-line view cuts a long title at its end with an ellipsis instead of
			// wrapping.
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setText(title);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Full width lets the ellipsis fall at the flipper's edge; the height wraps the one
			// line of text.
			jewLeoViewFlipper.addView(tv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		} catch (Exception e) {
			// A failure is only printed; the flipper gets no new child and the caller is not told.
			System.out.println(String.format("%s:%s---->%s", TAG, "addTextView", e.getMessage()));
		} finally {
			
		}
	}
	
	/*****************************************************显示当前轮换项**************************************/
	public static void  showCurrenItem(Context context, LinearLayout linearLayout, int imageBackgroundId, int oldImageBackgroundId, int position) {
		// Gives the child at position imageBackgroundId and every other child
		// oldImageBackgroundId; with 4 dots and position 2, children 0, 1 and 3 get the old image.
		// A position outside 0..count-1 leaves every dot with the old image. A child that is not
		// an ImageView throws ClassCastException, which is caught and printed, leaving the dots
		// before it already changed.
		try {
			for(int i = 0; i < linearLayout.getChildCount(); i ++) {
				((ImageView)linearLayout.getChildAt(i)).setBackgroundResource((i == position) ? imageBackgroundId : oldImageBackgroundId);
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "showCurrenItem", e.getMessage()));
		} finally {
			
		}
	}
	
	/*****************************************************设置当前轮换项**************************************/
	public static void  setCurrentItemPoint(Context context, LinearLayout linearLayout, int id, int size) {
		// A null layout makes the call do nothing.
		if(linearLayout != null) {
			try {
				// Clears the dots of an earlier call so that repeated calls do not pile up
				// children.
				if(linearLayout.getChildCount() > 0) linearLayout.removeAllViews();
				LinearLayout.LayoutParams layoutParmes = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Left margin of 10 dp in pixels; at 240 dpi that is 10 * 240 / 160 = 15 px. The
				// one params object is shared by every dot.
				layoutParmes.setMargins(CustomFunction.getCalculateSize(context, 10), 0, 0, 0);
				
				// A size of zero or less leaves the layout empty.
				for(int iCounter = 0; iCounter < size; iCounter ++) {
					ImageView imageView = new ImageView(context);
					// Every dot starts with the same image; showCurrenItem later marks the current
					// one.
					imageView.setBackgroundResource(id);
					linearLayout.addView(imageView, layoutParmes);
				}
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "setCurrentItemPoint", e.getMessage()));
			} finally {
				
			}
		}
	}
	
	/*****************************************************自定义Toast类*********************************************/
	public static Toast CustomToast(Context context, String text, int duration) {
		// The toast is only built and placed at bottom centre with no offset; the caller must call
		// show().
		try {
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			return toast;
		} finally {
			
		}
	}
	
	/*****************************************************设置Dialog对话框****************************************/
	public static AlertDialog.Builder setAlertDialog(Context context, int stringTitleId, int stringMessageId) {
		// Returns the builder instead of a dialog so the caller can add buttons before create() or
		// show(); both ids must name string resources, or getString throws.
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.setTitle(context.getString(stringTitleId));
			// Cancelable, so the back key closes the dialog.
			alertDialog.setCancelable(true);
			alertDialog.setMessage(context.getString(stringMessageId));
			
			return alertDialog;
		} finally {
			
		}
	}
	
	/*****************************************************获取手机状态信息******************************************/
	public static TelephonyManager getTelephonyManager(Context context) {
		// Returns null for any context that is not an Activity, and also when the lookup fails, so
		// callers must handle null.
		try {
			TelephonyManager telephonyManager = null;
			try {
				if(context instanceof Activity) telephonyManager = (TelephonyManager)((Activity) context).getSystemService(Context.TELEPHONY_SERVICE);
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "getTelephonyManager", e.getMessage()));
			}
			
			return telephonyManager;
		} finally {
			
		}
	}
	
	/*****************************************************确认网络是否有效******************************************/
	private static boolean networkAvailable(Context context) {
		// Starts false, so no active network or an early failure gives false.
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
			if(networkInfo == null) return isAvailable;
			isAvailable = networkInfo.isAvailable();
			// 移动网络时,只接受部分网络类型
			if(isAvailable && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				// Without a telephony service the NetworkInfo result stands.
				if(telephonyManager != null) {
					int networkType = telephonyManager.getNetworkType();
					isAvailable = (networkType == TelephonyManager.NETWORK_TYPE_GPRS ||
							networkType == TelephonyManager.NETWORK_TYPE_EDGE ||
							networkType == TelephonyManager.NETWORK_TYPE_UMTS ||
							networkType == TelephonyManager.NETWORK_TYPE_CDMA ||
							networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
							networkType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
							networkType == TelephonyManager.NETWORK_TYPE_HSDPA) ? true : false;
				}
			}
		} catch (Exception e) {
			// A failure after isAvailable was set keeps that value, so the result can still be
			// true.
			System.out.println(String.format("%s:%s---->%s", TAG, "networkAvailable", e.getMessage()));
		} finally {
			
		}
		return isAvailable;
	}
	
	/*****************************************************确认是否具有网络连接****************************************/
	public static void initNetworkState(Context context, SharedPreferences preferences) {
		// Stores the type-filtered result of networkAvailable, not that of networkIsAvaiable, so
		// that getNetworkState can answer later without asking the system; a null preferences
		// object stores nothing.
		updateNetworkState(preferences, CustomFunction.networkAvailable(context));
	}
	
	/*****************************************************确认网络是否有连接*******************************************/
	public static boolean networkIsAvaiable(Context context) {
		// Unlike networkAvailable, accepts an active network of any type and radio; only a missing
		// NetworkInfo or a failure gives false.
		try {
			boolean isAvailable = false;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(networkInfo != null) isAvailable = networkInfo.isAvailable();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "networkIsAvaiable", e.getMessage()));
			}
			return isAvailable;
		} finally {
			
		}
	}
	
	/*****************************************************确认wifi连接状态*******************************************/
	public static boolean wifiAvailable(Context context) {
		// True only when Wi-Fi is on and the connection info reports a network id other than -1,
		// the id WifiInfo gives when no configured network is connected.
		try {
			boolean isAvailable = false;
			try {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					if (wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getNetworkId() != -1) {
						isAvailable = true;
					}
				}
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", TAG, "wifiAvailable", ex.getMessage()));
			} 
			
			return isAvailable;
		} finally {
			
		}
	}
	
	/********************************************************更新网络状态信息******************************************/
	private static void updateNetworkState(SharedPreferences preferences, boolean isNetworkAvaiable) {
		// A null preferences object writes nothing.
		if(preferences != null) {
			try {
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(NETWORK_AVAILABLE, isNetworkAvaiable);
				// commit() writes at once and returns a success flag, which is not read here.
				editor.commit();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "updateNetworkState", e.getMessage()));
			} finally {
				
			}
		}
	}
	
	/*********************************************************获得网络状态信息*****************************************/
	public static boolean getNetworkState(SharedPreferences preferences) {
		// False when preferences is null, the key is absent, or the stored value is not a boolean
		// (the ClassCastException is caught).
		boolean isNetworkAvaiable = false;
		try {
			if(preferences != null) isNetworkAvaiable = preferences.getBoolean(NETWORK_AVAILABLE, false);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getNetworkState", e.getMessage()));
		} finally {
			
		}
		return isNetworkAvaiable;
	}
	
	/**************************************************************修改软件配置项*************************************/
	public static void editPreferences(SharedPreferences preferences, String[] keys, String[] values) {
		// keys and values pair by index; extra values are ignored, while a values array shorter
		// than keys throws inside the loop.
		if(preferences != null) {
			try {
				SharedPreferences.Editor editor = preferences.edit();						
				for(int iCounter = 0; iCounter < keys.length; iCounter ++) editor.putString(keys[iCounter], values[iCounter]);
				// All pairs go in one commit after the loop, so a failure part way saves none of
				// them.
				editor.commit();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "editPreferences", e.getMessage()));
			} finally {
				
			}
		}
	}
	
	/***************************************************************获取软件配置项****************************************/
	public static String getPreferencesValue(SharedPreferences preferences, String key) {
		// Null when preferences is null, the key is absent, or the stored value is not a string.
		String value = null;
		try {
			if(preferences != null) value = preferences.getString(key, null);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "editPreferences", e.getMessage()));
		} finally {
			
		}
		return value;
	}
	
	/***************************************************************格式化日期****************************************/
	public static String getCurrentDate(Date date, String dateFormat) {
		// Null when the pattern is invalid or the date is null; a new formatter per call means
		// threads never share one SimpleDateFormat.
		String currentDate = null;
		try {			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
			currentDate = simpleDateFormat.format(date);			
		} catch (Exception e) {
			
		} finally {
			
		}
		return currentDate;
	}
	
	/****************************************************************验证输入************************************************/
	public static boolean validInput(String inputStr, String pattern) {		
		// matches() needs the whole string to fit the pattern: "\\d{3}" accepts "123" but not
		// "1234". A null input or bad pattern throws to the caller.
		return Pattern.compile(pattern).matcher(inputStr).matches();
	}

	/****************************************************************异常类型转换为标记*********************************************/
	public static int setExceptionFlag(Exception e) {
		// Compares exact classes, not instanceof, so subclasses fall through to OTHER_EXCEPTION: a
		// FileNotFoundException gives -3, not -2, and the order of the tests does not matter.
		return e.getClass().equals(ClientProtocolException.class) ? CLIENT_PROTOCOL_ERROR
				: e.getClass().equals(IOException.class) ? IO_EXCEPTION
				: e.getClass().equals(UnknownHostException.class) ? UNKOWN_HOST_EXCEPTION
				: e.getClass().equals(SocketTimeoutException.class) ? SOCKET_TIMEOUT_EXCEPTION
				: e.getClass().equals(ConnectTimeoutException.class) ? CONNECTION_TIMEOUT_EXCEPTION : OTHER_EXCEPTION;
	}
	
	/****************************************************************获得图片路径*********************************************/
	private static String getImageUrl(Context context, String fileName, String imagePath, int width, int height) {
		// Empty when imagePath equals the no_pic string or when building fails; never null.
		String urlStr = "";
		try {			
			if(!imagePath.trim().equals(context.getString(R.string.no_pic))) {
				// Pixel sizes go into the URL, so the server returns an image sized for this
				// screen.
				width = getCalculateSize(context, width);
				height = getCalculateSize(context, height);
				urlStr = String.format(context.getString(R.string.image_server_address), context.getString(R.string.company_code), width, height, String.format("%s%s", fileName.trim(), imagePath.trim()));				
			}
		} catch (Exception e) {
			
		} finally {
			
		}
		return urlStr;
	}
	
	/**************************************************************根据屏幕密度计算尺寸(dp转px)**********************************/
	public static int getCalculateSize(Context context, int size) {
		// Converts dp to px as size * densityDpi / 160 with integer division: 75 dp at 240 dpi
		// gives 18000 / 160 = 112. Multiplying first keeps the fraction until the last step. A
		// non-Activity context fails the cast and the size comes back unchanged.
		try {
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			size = size * displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		} catch (Exception e) {
			
		} finally {
			
		}
		return size;
	}
	
	/**************************************************************获取屏幕显示对象**********************************/
	public static Display getDisplay(Context context) {
		// Null for a non-Activity context.
		Display display = null;
		try {
			display = ((Activity)context).getWindowManager().getDefaultDisplay();
		} catch (Exception e) {
			
		} finally {
			
		}
		return display;
	}
	
	/**************************************************************获取程序的版本名***********************************************/
	public static String getversionName(Context context) {
		// Null when the package is not found; other exceptions go to the caller.
		String versionName = null;
		try {
			try {
				versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "getversionName", e.getMessage()));
			}
		} finally {
			
		}
		return versionName;
	}
	
	/**************************************************************下载图片方法***************************************************/
	public static void downloadImages(Context context, String fileName, String imagePath, int width, int height) throws Exception {
		// Fetches an image once and stores it on external storage; a file already present is
		// reused, and a different size gives a different file name.
		HttpURLConnection httpURLConnection = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			// Does nothing when external storage is not mounted or the image is the no_pic marker.
			if(sdcardIsAvailable() && !context.getString(R.string.no_pic).equals(imagePath)) {			
				File rootDirectory = createDirectory(context, context.getString(R.string.company_code));
				if(rootDirectory != null && rootDirectory.isDirectory()) {
					// The name is fileName followed by image_name_format filled with the pixel
					// width, pixel height and imagePath, so each size of the same image gets its
					// own file.
					File imageFile = new File(rootDirectory, String.format("%s%s", fileName, String.format(context.getString(R.string.image_name_format), getCalculateSize(context, width), getCalculateSize(context, height), imagePath)));
					// An existing file means the image is cached, so no request is sent.
					if(imageFile != null && !imageFile.exists()) {
						String urlStr = getImageUrl(context, fileName, imagePath, width, height);
						if(urlStr != null) {
							URL url = new URL(urlStr);
							httpURLConnection = (HttpURLConnection) url.openConnection();
							httpURLConnection.setRequestMethod("GET");
							// Connect timeout of 5 * 60 * 1000 = 300000 ms; no read timeout is
							// set.
							httpURLConnection.setConnectTimeout(5 * 60 * 1000);
							// Saves only on HTTP 200 with a positive Content-Length; a response
							// whose length is unknown (-1) writes no file.
							if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK && httpURLConnection.getContentLength() > 0) {
								// Copies in 1 KB blocks until read() returns -1 at end of stream.
								byte[] buffer = new  byte[1024];
								int length = -1;
								inputStream = httpURLConnection.getInputStream();
								fileOutputStream = new FileOutputStream(imageFile);
								try {
									while((length = inputStream.read(buffer)) != -1) fileOutputStream.write(buffer, 0, length);
								} catch (IOException e) {
									// 删除未下载完整的图片文件
									imageFile.delete();
									// Rethrows after deleting the partial file so the caller still
									// sees the failure; the finally block below still releases
									// everything.
									throw e;
								}
							}
						}
					}
				}
			}			
		} finally {
			
			// Closing errors are only printed, so they never hide an exception from the copy.
			if(httpURLConnection != null) httpURLConnection.disconnect();
			
			try {
				if(inputStream != null) inputStream.close();
				if(fileOutputStream != null) fileOutputStream.close();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "downloadImages:Stream", e.getMessage()));
			}
		}
	}
	
	/**************************************************************取得程序包名方法*********************************************/
	public static String getPackageName(Context context) {
		// Null when the lookup fails.
		String packageName = null;
		try {
			packageName = context.getPackageName();
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getPackageName", e.getMessage()));
		} finally {
			
		}
		return packageName;
	}
	
	/*****************************************************************判断SD卡是否有效**********************************************/
	public static boolean sdcardIsAvailable() {
		// Only MEDIA_MOUNTED counts; storage mounted read-only gives false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/*****************************************************************创建文件夹**********************************************/
	public static File createDirectory(Context context, String companyCode) {
		// Builds <external storage>/<package>/<companyCode>/<root_directory_files>. Null when
		// storage is absent, the package name is unknown or a step fails.
		File file = null;
		
		try {
			if(sdcardIsAvailable()) {
				String packageName = getPackageName(context);
				if(packageName != null) {
					file = new File(Environment.getExternalStorageDirectory(), String.format("%s/%s/%s", packageName, companyCode, context.getString(R.string.root_directory_files)));
					if(file != null) {
						// The mkdirs result is not checked, so the File may not exist on return;
						// downloadImages checks isDirectory before using it.
						if(!file.exists() || !file.isDirectory()) file.mkdirs();
					}
				}
			}
		} catch (Exception e) {
			
		} finally {
			
		}
		
		return file;
	}
	
	/*****************************************************************删除文件**********************************************/
	public static void deleteFile(Context context, String imagePath, int[] values) throws Exception {
		try {
			// values must hold exactly two dp sizes, width then height; any other shape, or
			// unmounted storage, deletes nothing.
			if(values != null && values.length == 2 && sdcardIsAvailable()) {
				String packageName = getPackageName(context);
			
				if(packageName != null) {
					// Every '/' is removed before splitting on '#': "a/b.jpg#c.jpg" becomes
					// "ab.jpg#c.jpg", giving the names "ab.jpg" and "c.jpg". A string with no '#'
					// gives one name.
					imagePath = imagePath.replace("/", "");				
					String[] imagePaths = imagePath.split("#");
					if(imagePaths != null && imagePaths.length > 0) {										
						for(int index = 0; index < imagePaths.length; index ++) {							
							// The file name is image_name_format filled with the pixel sizes from
							// getCalculateSize and the name, under package/company_code and
							// root_directory_files joined with no separator.
							String fullPath = String.format("%s/%s/%s%s", packageName, context.getString(R.string.company_code),
									      context.getString(R.string.root_directory_files), String.format(context.getString(R.string.image_name_format), 
									      getCalculateSize(context, values[0]), getCalculateSize(context, values[1]), imagePaths[index]));
							
							File deleteFile = new File(Environment.getExternalStorageDirectory(), fullPath);
							if(deleteFile != null) {
								// Missing names and directories are skipped quietly; the delete
								// result is not checked.
								if(deleteFile.exists() && deleteFile.isFile()) {									
									deleteFile.delete();
								}
							}
						}
					}
				}
			}
		} finally {
			
		}
	}
	
	/*****************************************************************转移资料缓存**********************************************/
	private static void transOriginalRes(Context context, SQLiteDatabase database, String tableName, String keyValue, String fullPath, int[] values) throws Exception {
		// When the cached row for keyValue holds a different imgpath+imgname than fullPath,
		// deletes its image files and copies the old path and name into originalimgpath and
		// originalimgname. No matching row or an equal path changes nothing.
		Cursor cursor = null;
		try {
			if(database != null && database.isOpen()) {
				// The table name is written into the SQL text, while keyValue is bound as a
				// parameter.
				cursor = database.rawQuery(String.format("SELECT link,imgpath,imgname FROM %s WHERE link=?", tableName), new String[]{keyValue});
				if(cursor != null && cursor.moveToFirst()) {
					String imagePath = cursor.getString(cursor.getColumnIndex("imgpath"));
					String imageName = cursor.getString(cursor.getColumnIndex("imgname"));				
					// Formatting a null column gives the text "null", so a row with null imgpath
					// compares as "null" plus the name.
					if(!fullPath.equals(String.format("%s%s", imagePath, imageName))) {
						if(values != null && values.length == 2) deleteFile(context, String.format("%s%s", imagePath, imageName), values);
						// String.valueOf stores the text "null" for a null column value.
						database.execSQL(String.format("UPDATE %s SET originalimgpath=?,originalimgname=? WHERE link=?", tableName), new Object[] {
								String.valueOf(imagePath), String.valueOf(imageName), keyValue});
					}
				}
			}
		} finally {
			// Only the cursor is closed here; the database belongs to saveData.
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/********************************************************存储数据*****************************************************/
	public static void saveData(Context context, SqlDataOperator sqlDataOperator, String systemTable, List<HashMap<String, String>> dataList, String[] fieldItems, int[] values) throws Exception {		
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try {
			// The whole list is written in one transaction; an exception before
			// setTransactionSuccessful makes endTransaction roll back every row of this call.
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				StringBuilder fieldItemBuffer = new StringBuilder("");
				StringBuilder fieldValueBuffer = new StringBuilder("");
				database.beginTransaction();								
				for(HashMap<String, String> itemMap : dataList) {					
					// Merges the item's custom-tag entries, for example "Color<sep>Red" becomes
					// "<p>Color：Red</p>"; an empty result means no ccontent column is written.
					String compactStr = getAllCustomContent(context, itemMap);
					List<Object> bindArgs = new ArrayList<Object>();
					// fieldItems[0] is the key column; whether this query finds a row decides
					// between UPDATE and INSERT.
					cursor = database.rawQuery(String.format("SELECT %s FROM %s WHERE %s=?", fieldItems[0], systemTable, fieldItems[0]), new String[]{
								 itemMap.get(fieldItems[0])});
					
					// The two buffers are reused for each item and must be emptied first, or the
					// column lists of earlier items would carry over.
					if(fieldItemBuffer != null && fieldItemBuffer.toString().length() > 0) fieldItemBuffer.delete(0, fieldItemBuffer.toString().length());
					if(fieldValueBuffer != null && fieldValueBuffer.toString().length() > 0) fieldValueBuffer.delete(0, fieldValueBuffer.toString().length());
					
					// Runs before the write so the old image path is saved into the original
					// columns before being overwritten.
					if(values != null && values.length == 2) transOriginalRes(context, database, systemTable, itemMap.get(fieldItems[0]), String.format("%s%s", itemMap.get("imgpath"), itemMap.get("imgname")), values);
							
					// 如果记录存在,调用更新方法,否则调用插入方法								
					if(cursor != null) {						
						if(cursor.getCount() > 0) {							
							if(fieldItemBuffer != null && fieldItemBuffer.toString().length() == 0) {
								// Starts at 1 because the key column goes in the WHERE clause:
								// fieldItems {"link","title","imgpath"} gives "title=?,imgpath=?"
								// after substring(1). String.valueOf binds a missing map value as
								// the text "null".
								for(int iCounter = 1; iCounter < fieldItems.length; iCounter ++) {
									fieldItemBuffer.append(String.format(",%s=?", fieldItems[iCounter]));
									bindArgs.add(String.valueOf(itemMap.get(fieldItems[iCounter])));
								}
							}
		
							// When fieldItems holds only the key column the buffer stays empty and
							// no UPDATE runs.
							if(fieldItemBuffer != null && fieldItemBuffer.toString().length() > 0) {					
								if(compactStr != null && !"".equals(compactStr)) bindArgs.add(compactStr);
								// The key is bound last to match the WHERE placeholder after the
								// optional ccontent value.
								bindArgs.add(itemMap.get(fieldItems[0]));
								// Without custom content the existing ccontent column is left as
								// it was.
								database.execSQL(String.format("UPDATE %s SET %s%s WHERE %s=?", systemTable, fieldItemBuffer.toString().substring(1),
													compactStr != null && !"".equals(compactStr) ? String.format(",%s=?", "ccontent") : "", fieldItems[0]), bindArgs.toArray());
							}
						}else{
							if(fieldItemBuffer != null && fieldItemBuffer.toString().length() == 0) {
								// The INSERT lists every column, key included: "INSERT INTO
								// t(link,title,imgpath,ccontent) VALUES(?,?,?,?)" when custom
								// content exists.
								for(int iCounter = 0; iCounter < fieldItems.length; iCounter ++) {
									fieldItemBuffer.append(String.format(",%s", fieldItems[iCounter]));
								}
							}
									
							if(fieldValueBuffer != null && fieldValueBuffer.toString().length() == 0) {
								for(int iCounter = 0; iCounter < fieldItems.length; iCounter ++) {
									fieldValueBuffer.append(",?");
									bindArgs.add(String.valueOf(itemMap.get(fieldItems[iCounter])));
								}
							}
										
							if(fieldItemBuffer != null && fieldValueBuffer != null && fieldItemBuffer.toString().length() > 0 && fieldValueBuffer.toString().length() > 0) {								
								if(compactStr != null && !"".equals(compactStr)) bindArgs.add(compactStr);
								database.execSQL(String.format("INSERT INTO %s(%s%s) VALUES(%s%s)", systemTable, fieldItemBuffer.toString().substring(1),
													compactStr != null && !"".equals(compactStr) ? String.format(",%s", "ccontent") : "", 
													fieldValueBuffer.toString().substring(1), compactStr != null && !"".equals(compactStr) ? ",?" : ""), bindArgs.toArray());
							}
						}
						// Closed for each item because the next item opens a new cursor in the
						// same variable.
						if(!cursor.isClosed()) cursor.close();
					}
				}
				database.setTransactionSuccessful();
			}
		} finally {
			if(database != null && database.isOpen()) {
				// endTransaction must come before close; it commits only if
				// setTransactionSuccessful was reached.
				database.endTransaction();
				database.close();
			}
			
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/********************************************************清除数据********************************************************/
	public static void clearData(Context context, SqlDataOperator sqlDataOperator, String tableName, int[] values) throws Exception {
		// With two dp sizes, deletes each row's current and original image files, then every row;
		// without them the rows go but the files stay.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				if(values != null && values.length == 2) {
					cursor = database.rawQuery(String.format("SELECT imgpath,imgname,originalimgpath,originalimgname FROM %s", tableName), null);
					while(cursor.moveToNext()) {
						// Both the path and the name must be non-null and non-blank before a file
						// is looked for.
						if(!cursor.isNull(0) && !cursor.isNull(1) && !"".equals(cursor.getString(0).trim()) && !"".equals(cursor.getString(1).trim())) {
							deleteFile(context, String.format("%s%s", cursor.getString(0), cursor.getString(1)), values);
						}
				
						if(!cursor.isNull(2) && !cursor.isNull(3) && !"".equals(cursor.getString(2).trim()) && !"".equals(cursor.getString(3).trim())) {
							deleteFile(context, String.format("%s%s", cursor.getString(2), cursor.getString(3)), values);
						}
					}
				}
				// Runs outside any transaction, after the files are gone.
				database.execSQL(String.format("DELETE FROM %s", tableName));
			}
		} finally {
			if(database != null && database.isOpen()) database.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/********************************************************删除数据********************************************************/
	public static void deleteData(Context context, SqlDataOperator sqlDataOperator, String tableName, String keys, int[] values) throws Exception {
		// keys is a comma list of link values: "12, 15" gives {"12","15"} and the clause link
		// IN(?,?), with each value bound as a parameter.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				String[] keyArgs = splitKeys(keys);
				String placeholders = getPlaceholders(keyArgs.length);
				// As in clearData, the image files of the matched rows are removed only when two
				// sizes are given.
				if(values != null && values.length == 2) {
					cursor = database.rawQuery(String.format("SELECT imgpath,imgname,originalimgpath,originalimgname FROM %s WHERE link IN(%s)", tableName, placeholders), keyArgs);
					while(cursor.moveToNext()) {						
						if(!cursor.isNull(0) && !cursor.isNull(1) && !"".equals(cursor.getString(0).trim()) && !"".equals(cursor.getString(1).trim())) {							
							deleteFile(context, String.format("%s%s", cursor.getString(0), cursor.getString(1)), values);
						}
						
						if(!cursor.isNull(2) && !cursor.isNull(3) && !"".equals(cursor.getString(2).trim()) && !"".equals(cursor.getString(3).trim())) {
							deleteFile(context, String.format("%s%s", cursor.getString(2), cursor.getString(3)), values);
						}
					}
				}
				// The same placeholders and arguments as the SELECT, so the rows deleted are the
				// ones whose files were removed.
				database.execSQL(String.format("DELETE FROM %s WHERE link IN(%s)", tableName, placeholders), keyArgs);
			}
		} finally {
			if(database != null && database.isOpen()) database.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/**
	 * Trims each piece; split drops trailing empty pieces, so "1,2," gives {"1","2"}, while "1,,2"
	 * keeps an empty middle key.
	 */
	private static String[] splitKeys(String keys) {
		String[] keyArgs = keys.split(",");
		for(int index = 0; index < keyArgs.length; index ++) keyArgs[index] = keyArgs[index].trim();
		return keyArgs;
	}
	
	/**
	 * One '?' per key, joined by commas: 3 gives "?,?,?".
	 */
	private static String getPlaceholders(int count) {
		StringBuilder builder = new StringBuilder("");
		for(int index = 0; index < count; index ++) builder.append(index == 0 ? "?" : ",?");
		return builder.toString();
	}
	
	/********************************************************获得缓存日志*******************************************************/
	public static String getCacheLog(Context context, SqlDataOperator sqlDataOperator, String actionUrl) {
		// Returns the stored pubdate for actionUrl. With no row or a blank value it returns 14
		// zeros, the width of LONG_DATE_FORMAT output, and it returns null on failure, so callers
		// can tell an error from a missing entry.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String pubDate = "00000000000000";
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				// LIMIT 0,1 takes only the first matching row.
				cursor = database.rawQuery("SELECT pubdate FROM cachelog WHERE actionurl=? LIMIT 0,1", new String[]{
						 actionUrl});
				if(cursor != null && cursor.moveToFirst()) {
					if(!cursor.isNull(0) && !cursor.getString(0).trim().equals("")) pubDate = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getCacheLog", e.getMessage()));
			pubDate = null;
		} finally {
			if(database != null && database.isOpen()) database.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		return pubDate;
	}
	
	/********************************************************保存缓存日志*******************************************************/
	public static void saveCacheLog(Context context, SqlDataOperator sqlDataOperator, String... values) {
		// values[0] is the action URL and values[1] the pubdate; fewer than two values throws, and
		// the error is printed.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int iCounter = 0;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM cachelog WHERE actionurl=?", new String[]{
						 values[0]});
				if(cursor != null) {
					// Any existing row is updated, otherwise one is inserted, so each URL keeps
					// one entry when only this method writes it.
					iCounter = cursor.getCount();
					if(iCounter > 0) {
						database.execSQL("UPDATE cachelog SET pubdate=? WHERE actionurl=?", new Object[] {values[1], values[0]});
					}else{
						database.execSQL("INSERT INTO cachelog(actionurl,pubdate) VALUES(?,?)", new Object[] {values[0], values[1]});
					}
				}
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "saveCacheLog", e.getMessage()));
		} finally {
			if(database != null && database.isOpen()) database.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/********************************************************判断autoview中的元素是否都包含resources**************************************/
	public static boolean containRes(String[] autoCompleteTextViews, String resource1, String resource2) {
		// True only when both strings occur among the elements; the loop stops once both are
		// found. A null array or null resource1 throws inside the try and gives false.
		boolean isNull = false;
		try {
			boolean isExistRes1 = false;
			boolean isExistRes2 = false;
			for(String autoCompleteTextView : autoCompleteTextViews) {
				if(resource1.equals(autoCompleteTextView)) {
					isExistRes1 = true;
				}
				
				if(resource2.equals(autoCompleteTextView)) {
					isExistRes2 = true;
				}
				if(isExistRes1 && isExistRes2) break;
			}
			isNull = isExistRes1 && isExistRes2;
		} catch (Exception e) {
			
		} finally {
			
		}
		return isNull;
	}
	
	
	
	/********************************************************替换自定义参数值*********************************************/
	public static String replaceCustomTag(Context context, String customValue) throws Exception {
		// Turns the escaped tokens from the custom_tag_filter strings back into '#', ':', "<p>"
		// and "</p>"; null input gives an empty string, not null.
		String rawCustomValue = "";
		if(customValue != null) {
			try {
				rawCustomValue = customValue.replace(context.getString(R.string.custom_tag_filter_pound), "#").replace(context.getString(R.string.custom_tag_filter_colon), ":")
							        .replace(context.getString(R.string.custom_tag_filter_paragraph_start), "<p>").replace(context.getString(R.string.custom_tag_filter_paragraph_end), "</p>");
			} finally {
				
			}			
		}
		return rawCustomValue;
	}
	
	/********************************************************获取自定义标签的值**********************************************/
	public static ArrayList<String> getCustomContent(Context context, HashMap<String, String> itemMap) {
		// Null for a null or empty map. Without a ccontent key it collects the values of keys
		// containing the custom prefix, in HashMap order; with one it splits the stored ccontent.
		ArrayList<String> list = null;
		try {
			if(itemMap != null && !itemMap.isEmpty()) {
				list = new ArrayList<String>();
				if(!itemMap.containsKey("ccontent")) {
					for(Map.Entry<String, String> entry : itemMap.entrySet()) {
						if(entry != null && entry.getKey().contains(context.getString(R.string.custom_tag_prefix))) {
							list.add(entry.getValue());
						}
					}
				}else{
					// The literal text "null" counts as empty, like a null or blank value.
					if(itemMap.get("ccontent") != null && !"".equals(itemMap.get("ccontent")) && !"null".equals(itemMap.get("ccontent"))) {
						// Reverses getAllCustomContent: "<p>Color：Red</p><p>Size：L</p>" becomes
						// "Color：Red<sep>Size：L<sep>", which splits into "Color：Red" and "Size：L";
						// split drops the trailing empty piece, and the separator is used as a
						// regular expression.
						String[] tagValues = itemMap.get("ccontent").replace("<p>", "").replace("</p>", context.getString(R.string.custom_tag_sep)).split(context.getString(R.string.custom_tag_sep));
						for(String value : tagValues) {
							// The full-width colon becomes '#', giving "Color#Red".
							list.add(value.replace("：", "#"));
						}
					}
				}
			}
		} catch (Exception e) {
			
		} finally {
			
		}
		return list;
	}
	
	/**********************************************合并自定义参数**********************************************************/
	public static String getAllCustomContent(Context context, HashMap<String, String> itemMap) {
		// Joins every custom-prefixed entry as "<p>name：value</p>", in HashMap order; "" for a
		// null or empty map, which saveData reads as no custom content.
		String compactStr = "";
		try {
			if(itemMap != null && !itemMap.isEmpty()) {
				StringBuilder builder = new StringBuilder("");
				for(Map.Entry<String, String> entry : itemMap.entrySet()) {
					if(entry != null && entry.getKey().contains(context.getString(R.string.custom_tag_prefix))) {
						// Only the first two pieces are used; a value without the separator is
						// wrapped unchanged.
						String[] tagValues = entry.getValue().split(context.getString(R.string.custom_tag_sep));
						builder.append(String.format("<p>%s</p>", (tagValues != null && tagValues.length > 1) ? 
								String.format("%s：%s", tagValues[0], tagValues[1]) : entry.getValue()));
					}
				}
				compactStr = builder.toString(); 
			}
		} catch (Exception e) {
			
		} finally {
			
		}
		return compactStr;
	}
	
	/**********************************************************解析XML********************************************************/
	public static synchronized void getData(Context context, String dataBuffer, XmlHandlerCallBack xmlHandlerCallBackClass) {
		// Static synchronized, so only one thread at a time parses on this class's lock.
		StringReader reader = null;
		try {
			HashMap<String, String> itemMap = null;
			List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>(); 
			int eventType = -1;
			// Paging defaults (1 total, page 1, 10 per page) are kept when the document has no
			// channel element.
			int allcount = 1;
			int nowpage = 1;
			int singlepage = 10;
			String className = null;
			String prefix = "";
			String theme = null;
			String delete = null;
			reader = new StringReader(dataBuffer);
			
			XmlPullParser pullParser = Xml.newPullParser();
			pullParser.setInput(reader);
			eventType = pullParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_TAG:						
						// The title attribute is read at every start tag and cleared at every end
						// tag seen below, so it applies only to the element that carries it.
						theme = pullParser.getAttributeValue(null, "title");
						className = pullParser.getName();	
						if("channel".equals(className)) {
							// All three channel attributes must be present integers; otherwise
							// parseInt throws, the whole parse stops and the callback is never
							// called.
							allcount = Integer.parseInt(pullParser.getAttributeValue(null, "allcount"));
							singlepage = Integer.parseInt(pullParser.getAttributeValue(null, "singlepage"));
							nowpage = Integer.parseInt(pullParser.getAttributeValue(null, "nowpage"));
						}
						
						if("delete".equals(className)) {
							// With several delete elements the last one wins.
							delete = pullParser.nextText();
						}
						
						if(("item".equals(className))) {
							itemMap = new HashMap<String, String>();
						}	
						
						// Any other element is a data field; fields are expected inside an item,
						// because itemMap exists only between <item> and </item>.
						if(!"channel".equals(className) && !"item".equals(className) && !"attribute".equals(className) && !"delete".equals(className)) {
							//自定义栏目处理
							String itemValue = pullParser.nextText();
							// Inside <attribute>, a title becomes part of the value: <color
							// title="Color">Red</color> stores "Color<sep>Red" under the prefixed
							// key "color".
							if(prefix.equals(context.getString(R.string.custom_tag_prefix)) && theme != null) {	
								itemValue = String.format("%s%s%s", theme, context.getString(R.string.custom_tag_sep), itemValue);
							}
							// Values are URL-decoded with the configured encoding, so "%20" and
							// '+' both become a space.
							itemMap.put(String.format("%s%s", prefix, className), URLDecoder.decode(itemValue, context.getString(R.string.dataaccess_encoding)));
						} 
						
						// Set after the attribute start so that only fields nested in <attribute>
						// get the prefix; it is cleared again at </attribute>.
						if("attribute".equals(className)) prefix = context.getString(R.string.custom_tag_prefix);
						break;
					case XmlPullParser.END_TAG:
						className = pullParser.getName();
						if("item".equals(className)) {
							// The item becomes part of the result only at its end tag.
							dataList.add(itemMap);
							if(itemMap != null) itemMap = null;
						}
						
						if("attribute".equals(className)) prefix = "";
						if(theme != null) theme = null;
						break;
				}				
				eventType = pullParser.next();
			}
			// Reached only after the whole document parses; any exception skips the callback and
			// is only printed.
			xmlHandlerCallBackClass.successHandler(delete, nowpage, singlepage, allcount, dataList);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getData", e.getMessage()));
		} finally {
			if(reader != null) reader.close();
		}
	}
	
	/*******************************************************在数据库高创建数据表*****************************************************/
	private static boolean createTable(SQLiteDatabase database) {
		// Every table is created in one transaction with IF NOT EXISTS, so a repeat call leaves
		// existing tables and rows as they are, and a failure rolls back all of them and returns
		// false.
		boolean isCreate = false;
		database.beginTransaction();
		try {
			// 创建guidelog表,存储导航标志(是否开启导航)
			database.execSQL("create table if not exists guidelog(versioncode varchar(10),islaunch int)");
			
			// 创建cachelog表,存储链接接口缓存日志
			database.execSQL("create table if not exists cachelog(actionurl varchar(50),pubdate varchar(14))");
			
			// 创建addresslist表,存储市-城市及地址缓存信息
			database.execSQL("create table if not exists addresslist(title varchar(50),parent varchar(50),type varchar(10))");
			
			// 创建sysmodule表,存储App中的不需要访问权限的模块栏目
			database.execSQL("create table if not exists sysmodule(link int,title varchar(50),visittitle varchar(50))");
			
			// 创建membermodule表,存储App中的需要访问权限的模块栏目
			database.execSQL("create table if not exists membermodule(link int,author int,title varchar(50),visittitle varchar(50))");
			
			// 创建channellist表,存储频道列表信息
			database.execSQL("create table if not exists channellist(link int,category int,title varchar(50),channelcount int,module varchar(50),description varchar(200),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000))");	
			
			// 创建indextradecate表,存储首页交易模块分类栏目数据
			database.execSQL("create table if not exists indextradecate(link int,category int,title varchar(50),channelcount int,imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000))");
			
			// 创建memberlist表,存储会员列表
			database.execSQL("create table if not exists memberlist(link int,category varchar(200),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),companyname varchar(50),address varchar(50),companyindustry varchar(50),isnew int,ishot int,ishome int,ccontent varchar(1000))");
			
			// 创建memberdetail表,存储会员详细信息 			
			database.execSQL("create table if not exists memberdetail(link int,companyname varchar(50),title varchar(50),companytelephone varchar(50),telephone varchar(50),companyaddress varchar(50),latitude varchar(50),longitude varchar(50),hyperlink varchar(100))");
			
			// 创建itemlist表,存储信息列表
			database.execSQL("create table if not exists itemlist(link int,author int,category int,type int,typetitle varchar(50),title varchar(50),price varchar(50),starttime varchar(50),pubdate varchar(50),visittitle varchar(50),address varchar(50),province varchar(50),city varchar(50),ishot varchar(10),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),ccontent varchar(1000))");
			
			// 创建itemcontent表,存储信息内容
			database.execSQL("create table if not exists itemcontent(link int,author int,companyname varchar(50),title varchar(50),imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000),content text,ccontent varchar(1000))");
			
			// 创建adimages表,存储广告图及其指向的地址
			database.execSQL("create table if not exists adimages(link int,imgpath varchar(50),imgname varchar(1000),originalimgpath varchar(50),originalimgname varchar(1000))");
			
			// 创建adtext表,存储广告的文本信息
			database.execSQL("create table if not exists adtext(link int,title varchar(50))");
			
			// Holds link and title pairs, the same shape as adtext.
			database.execSQL("create table if not exists buytype(link int,title varchar(50))");
			
			database.setTransactionSuccessful();
			isCreate = true;
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "createTable", e.getMessage()));
		} finally {
			database.endTransaction();
		}
		return isCreate;
	}
	
	/*******************************************************异步创建数据库****************************************************************/
	public static boolean asyncCreateDatabase(Context context, SqlDataOperator sqlDataOperator, String external) {
		// Opens the database, creates any missing tables and closes it; true only when createTable
		// committed.
		SQLiteDatabase database = null;
		boolean isCreate = false;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) isCreate = createTable(database);			
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "asyncCreateDatabase", e.getMessage()));
		} finally {
			if(database != null && database.isOpen()) database.close();
		}
		
		return isCreate;		
	}
	
	/***************************************************保存地址***************************************************************/
	public static void saveAddresslist(Context context, SqlDataOperator sqlDataOperator, List<HashMap<String, String>> dataList, String parent) throws Exception {
		// Appends without checking for duplicates, so saving the same list twice stores each row
		// twice; all rows share one transaction.
		SQLiteDatabase database = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {				
				database.beginTransaction();
				for(HashMap<String, String> itemMap : dataList) {
					// A null or empty parent leaves the parent column NULL.
					if(parent != null && !"".equals(parent)) {
						database.execSQL("INSERT INTO addresslist(title,parent,type) VALUES(?,?,?)", new Object[] {
								String.valueOf(itemMap.get("title")), parent, String.valueOf(itemMap.get("type"))});
					}else{
						database.execSQL("INSERT INTO addresslist(title,type) VALUES(?,?)", new Object[] {
								String.valueOf(itemMap.get("title")), String.valueOf(itemMap.get("type"))});
					}
				}
				database.setTransactionSuccessful();
			}
		} finally {
			if(database != null && database.isOpen()) {
				database.endTransaction();
				database.close();
			}
		}
	}
	
	/*******************************************获取地址数据****************************************************************/
	public static List<HashMap<String, String>> getAddresslist(Context context, SqlDataOperator sqlDataOperator, String parent, String type) throws Exception {
		// Null when type is null or the database cannot be opened; otherwise a possibly empty list
		// of maps holding only "title".
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<HashMap<String, String>> dataList = null;
		
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen() && type != null) {
				dataList = new ArrayList<HashMap<String, String>>();
				StringBuilder sql = new StringBuilder("");
				String[] selectionArgs = null;
				// Exactly one of the two branches runs: with a parent both columns filter, without
				// one only type filters, matching rows of any parent.
				if(parent != null && !"".equals(parent)) {
					sql.append("SELECT title FROM addresslist WHERE parent=? AND type=?");
					selectionArgs = new String[]{parent, type};
				}
				if(parent == null || "".equals(parent)) {
					sql.append("SELECT title FROM addresslist WHERE type=?");
					selectionArgs = new String[]{type};
				}
				cursor = database.rawQuery(sql.toString(), selectionArgs);
				while(cursor.moveToNext()) {
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("title", cursor.getString(0));
					dataList.add(itemMap);
				}
			}
		} finally {
			if(database != null && database.isOpen()) database.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
		
		return dataList;
	}
	
	/************************************************获得首页交易模块数据**********************************************************/
	public static void getIndexTradeData(Context context, SqlDataOperator sqlDataOperator, DbDataHandleCallBack dbDataHandleCallBack) {
		// Reads every row of indextradecate as strings and passes the list and its size to the
		// callback; an empty table gives an empty list and 0.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				List<HashMap<String, String>> itemMapList = new ArrayList<HashMap<String, String>>();
				cursor = database.rawQuery("SELECT link,title,channelcount,imgpath,imgname FROM indextradecate", null);
				while(cursor.moveToNext()) {
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("link", cursor.getString(cursor.getColumnIndex("link")));
					itemMap.put("title", cursor.getString(cursor.getColumnIndex("title")));
					itemMap.put("channelcount", cursor.getString(cursor.getColumnIndex("channelcount")));
					itemMap.put("imgpath", cursor.getString(cursor.getColumnIndex("imgpath")));
					itemMap.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));
					itemMapList.add(itemMap);
				}
				
				// The callback runs inside the try, so an exception it throws is only printed, and
				// the database is still open while it runs.
				if(itemMapList != null) dbDataHandleCallBack.handleData(itemMapList, itemMapList.size());
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getAdIndexTradeData", e.getMessage()));
		} finally {
			if (database != null && database.isOpen()) database.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();
		}
	}
	
	/****************************************************获得首页模块数据***********************************************************/
	public static void getModuleData(Context context, SqlDataOperator sqlDataOperator, DbDataHandleCallBack dbDataHandleCallBack) {
		// Same pattern as getIndexTradeData for the link, title and visittitle columns of
		// sysmodule.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				List<HashMap<String, String>> itemMapList = new ArrayList<HashMap<String, String>>();
				cursor = database.rawQuery("SELECT link,title,visittitle FROM sysmodule", null);
				while(cursor.moveToNext()) {
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("link", cursor.getString(cursor.getColumnIndex("link")));
					itemMap.put("title", cursor.getString(cursor.getColumnIndex("title")));
					itemMap.put("visittitle", cursor.getString(cursor.getColumnIndex("visittitle")));
					itemMapList.add(itemMap);
				}
				
				if(itemMapList != null) dbDataHandleCallBack.handleData(itemMapList, itemMapList.size());
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getModuleData", e.getMessage()));
		} finally {
			if (database != null && database.isOpen()) database.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();			
		}
	}
	
	/*******************************************************获取图片广告数据*******************************************************/
	public static void getAdImageData(Context context, SqlDataOperator sqlDataOperator, DbDataHandleCallBack dbDataHandleCallBack) {
		// Reads link, imgpath and imgname of every adimages row; the callback is skipped when
		// opening or reading fails.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				List<HashMap<String, String>> itemMapList = new ArrayList<HashMap<String, String>>();
				cursor = database.rawQuery("SELECT link,imgpath,imgname FROM adimages", null);
				while(cursor.moveToNext()) {
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("link", cursor.getString(cursor.getColumnIndex("link")));
					itemMap.put("imgpath", cursor.getString(cursor.getColumnIndex("imgpath")));
					itemMap.put("imgname", cursor.getString(cursor.getColumnIndex("imgname")));
					itemMapList.add(itemMap);
				}
				
				if(itemMapList != null) dbDataHandleCallBack.handleData(itemMapList, itemMapList.size());
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getAdImageData", e.getMessage()));
		} finally {
			if (database != null && database.isOpen()) database.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();			
		}
	}
	
	/*****************************************************获取文字广告数据*********************************************************/
	public static void getAdTextData(Context context, SqlDataOperator sqlDataOperator, DbDataHandleCallBack dbDataHandleCallBack) {
		// Reads link and title of every adtext row into maps for the callback.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = sqlDataOperator.openOrCreateDatabase(context, context.getString(R.string.system_database));
			if(database != null && database.isOpen()) {
				List<HashMap<String, String>> itemMapList = new ArrayList<HashMap<String, String>>();
				cursor = database.rawQuery("SELECT link,title FROM adtext", null);
				while(cursor.moveToNext()) {
					HashMap<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("link", cursor.getString(cursor.getColumnIndex("link")));
					itemMap.put("title", cursor.getString(cursor.getColumnIndex("title")));
					itemMapList.add(itemMap);
				}
				
				if(itemMapList != null) dbDataHandleCallBack.handleData(itemMapList, itemMapList.size());
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getAdTextData", e.getMessage()));
		} finally {
			if (database != null && database.isOpen()) database.close();
			if (cursor != null && !cursor.isClosed()) cursor.close();			
		}
	}
}
