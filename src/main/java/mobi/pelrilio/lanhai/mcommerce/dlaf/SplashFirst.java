/*
 * Splash screen that registers the device with the server and refreshes the local cached tables
 * before the main screen opens. onCreate calls setUpViews, which gathers device details, starts
 * the network and location services and hands the parallel request tables to the AsyncInitApp
 * task. The task creates the database, obtains and stores a serial "sn" if none exists, then
 * fetches module, ad image and ad text lists, the address list, the trade categories and a
 * deletion list. Each reply goes to a callback that writes or deletes table rows and records a
 * cache log entry. onPostExecute opens MainFirst on success and finishes this activity in every
 * case.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataAccess;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.XmlHandlerCallBack;

/**
 * Shares preferences and dataloading with its inner task, so setUpViews must have assigned both
 * before the task runs.
 */
public class SplashFirst extends Activity {
	private static final String TAG = "SplashFirst";
	/**
	 * Wraps an exception flag in a one-item channel whose only field is systemMessage; every
	 * callback below skips replies whose first row holds a systemMessage key, so a failed request
	 * leaves the tables untouched.
	 */
	private static final String RESULT_FORMAT = "<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>";
	/**
	 * Read inside the background task for "sn", "latitude" and "longitude"; it stays null if
	 * setUpViews failed before assigning it.
	 */
	private SharedPreferences preferences = null;
	private TelephonyManager telManager = null;
	private String imeiStr = null, osVersion = null, resolution = null,
			brand = null;
	private Display display = null;
	/**
	 * Request parameters passed to the task; the task's finally block clears every non-empty map
	 * it receives, and these same objects are among them.
	 */
	private HashMap<String, String> initMap = null, adimageMap = null,
			adtextMap=null,tradeMap=null;
	private LinearLayout dataloading = null;// 提示加载页面
	
	/**
	 * Retries a POST by recursing on itself and returns either the server reply or the
	 * RESULT_FORMAT error text. With recurrenceNumber 3 and repeated timeouts the count goes 3, 2,
	 * 1, 0, then -1 stops it: four more attempts after the caller's first. Only maps[0] is ever
	 * sent.
	 */
	private String repeatGetData(Context context, int exceptionFlag,
			int recurrenceNumber, String resultXml, String apiType,
			String actionUrl, HashMap<String, String>... maps) {
		String result = resultXml;
		// 只有这两种异常标识才重新请求，其余直接返回传入的结果
		switch (exceptionFlag) {
		case CustomFunction.CONNECTION_TIMEOUT_EXCEPTION:
		case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
			// A negative retry count ends the recursion; a null apiType returns the caller's error
			// text without trying again.
			if (recurrenceNumber < 0 || null == apiType) {
				return result;
			}

			try {
				result = new DataAccess(context).handlerByHttpPostRequest(
						maps[0], apiType, actionUrl);
			} catch (Exception e) {
				// Each failure lowers the count and rebuilds the error text from the new
				// exception, so if a later failure is not a timeout the next call falls out of the
				// switch and returns that error as is.
				recurrenceNumber--;
				exceptionFlag = CustomFunction.setExceptionFlag(e);
				result = String.format(RESULT_FORMAT, exceptionFlag);
				result = repeatGetData(context, exceptionFlag,
						recurrenceNumber, result, apiType, actionUrl, maps);
			}
			// Any other flag skips the switch and returns resultXml unchanged.
			break;
		}

		return result;
	}

	/**
	 * Collects device identifiers, starts background services and launches AsyncInitApp; any
	 * missing identifier or thrown exception shows init_data_fail and finishes the activity
	 * without starting the task.
	 */
	private void setUpViews() {
		// Registers this activity with the shared screen stack before anything can fail.
		ScreenManager.getScreenManager().pushActivity(SplashFirst.this);
		// 为提示加载页面赋予值
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		// 设置全局变量内容
		preferences = getSharedPreferences(
				"mcommerce",
				Context.MODE_PRIVATE);
		try {
			// 启动网络状态监测服务
			CustomFunction.initNetworkState(getApplicationContext(),
					this.preferences);
			// 启动GPS位置信息采集服务
			Intent gatherLocationService = new Intent(
					getApplicationContext(), GatherLocationService.class);
			startService(gatherLocationService);// 启动手机GPS位置信息采集服务;
			
			// The device id stays null when no TelephonyManager is returned, which sends the flow
			// to the failure branch below.
			this.telManager=CustomFunction.getTelephonyManager(SplashFirst.this);
			if(null!=telManager){
				this.imeiStr = this.telManager.getDeviceId();
			}
			this.osVersion = Build.VERSION.RELEASE;
			if(null!=this.osVersion){
				// A release such as "4.0.4" becomes "android 4.0.4".
				this.osVersion = String.format("android %s", osVersion);//获取操作系统（Android的版本）信息
			}
			this.display = CustomFunction.getDisplay(SplashFirst.this);
			if(null!=this.display){
				// Width and height are joined with "x", so a 480 by 800 display gives "480x800".
				this.resolution = String.format("%sx%s", display.getWidth(),display.getHeight());//设备分辨率信息
			}
			this.brand = android.os.Build.BRAND;//手机品牌

			// 判断串接UI
			if (null == imeiStr || null == osVersion || null == resolution
					|| null == brand) {
				// All four values are required because they become the registration parameters;
				// one null ends the splash here.
				CustomFunction.CustomToast(getApplicationContext(),
						getString(R.string.init_data_fail), Toast.LENGTH_SHORT)
						.show();
				finish();
			} else {
				/* 固定值 */
				final String TABLENAME_SYSMODULE = "sysmodule";
				final String TABLENAME_ADIMAGES = "adimages";
				final String TABLENAME_ADTEXT = "adtext";
				// Width and height for ad images; the task only downloads images when an entry of
				// imgSizeArray has exactly two numbers, and only index 2 does.
				final int[] TABLENAME_ADIMAGES_IMGSIZE_ARRAY = { 320, 135 };
				
				// Registration parameters, sent as params[0] only when no "sn" is stored yet.
				initMap = new HashMap<String, String>();
				initMap.put("key", this.imeiStr);//设备唯一标识
				initMap.put("os", this.osVersion);//操作系统
				initMap.put("resolution", this.resolution);//分辨率	
				initMap.put("brand", this.brand);//手机品牌	
				// cpu, memory and hardware are always sent as "0".
				initMap.put("cpu", "0");//CPU核心
				initMap.put("memory", "0");//运行内存
				initMap.put("hardware", "0");//硬件容量（手机容量）

				
				adimageMap = new HashMap<String, String>();
				adimageMap.put("top", "5");//广告头条新闻界面的图片数量
				
				adtextMap = new HashMap<String, String>();
				adtextMap.put("top", "5");//广告头条新闻界面的新闻条数
				
				// Index i of apiTypes, actionUrls, tablenames, fieldNames and imgSizeArray
				// describes one request, and params[i] is its body: 0 is registration, 1 to 3 are
				// the cached lists (an empty map is passed for the module list). tradeMap goes in
				// fifth as params[4], which only the trade category request reads, and the loop
				// over the arrays stops at index 3.
				tradeMap=new HashMap<String, String>();
				tradeMap.put("top", "12");//首页热门类别界面显示的个数
				/* 需要取的数据api的地址 */
				String[] apiTypes = { "", "/xml",  "/xml",
						"/xml" };
				/* 需要访问的地址 */
				String[] actionUrls = { "/ClientRegister", "/modulelist",
						"/itemlist/ad/aliasimage",
						"/itemlist/ad/aliastext" };
				/* 需要存取数据的表 */
				String[] tablenames = { "", TABLENAME_SYSMODULE,  TABLENAME_ADIMAGES,
						TABLENAME_ADTEXT };
				/* 需要存取的数据的字段名 */
				String[][] fieldNames = { {}, { "link", "title", "visittitle" },
						{ "link", "imgpath", "imgname" }, 
						{ "link", "title" } };
				/* 需要存取的图片的大小 */
				int[][] imgSizeArray = { {}, {},  TABLENAME_ADIMAGES_IMGSIZE_ARRAY,
						 {} };

				/* 执行异步初始化数据任务 */
				new AsyncInitApp(SplashFirst.this, apiTypes, actionUrls,
						tablenames, fieldNames, imgSizeArray,
						getString(R.string.system_database)).execute(initMap,
						new HashMap<String, String>(), adimageMap, adtextMap, tradeMap);
			}
		} catch (Exception e) {
			// Errors are printed to standard output with the tag and method name, then handled as
			// an init failure.
			System.out.println(String.format("%s:%s---->%s", TAG, "setUpViews",
					e.getMessage()));
			CustomFunction.CustomToast(getApplicationContext(),
					getString(R.string.init_data_fail), Toast.LENGTH_SHORT)
					.show();
			finish();
		}
	}

	/**
	 * Sets the layout first because setUpViews looks up R.id.dataloading in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_first);
		setUpViews();
	}

	/**
	 * Runs the network and database work off the UI thread and reports one Boolean to
	 * onPostExecute; mFlag carries the outcome out of the registration callback.
	 */
	private class AsyncInitApp extends AsyncTask<HashMap<String, String>, Integer, Boolean> {
		/**
		 * Set to true in the registration callback when the reply has at least one row, or
		 * directly when an "sn" was already stored.
		 */
		private boolean mFlag = false;//用来标示是否成功获取到了数据
		private Context mContext = null;
		/* 用来标示需要访问的接口类型 */
		private String[] mApitypes;
		/* 用来标示需要访问的接口地址 */
		private String[] mActionUrls;
		/* 用来标示需要获取的数据的表 */
		private String[] mTablenames;
		/* 用来标示需要获取的数据的表字段 */
		private String[][] mFieldNames;
		/* 用来标示需要获取的图片的大小 */
		private int[][] mImgSizeArray;
		/* 用来标示数据表的所在的数据库名称 */
		private String mDbName;

		/**
		 * Keeps the parallel arrays from setUpViews; they must have the same length, since index i
		 * of each is read together.
		 */
		public AsyncInitApp(Context context, String[] apiTypes,
				String[] actionUrls, String[] tablenames,
				String[][] fieldNames, int[][] imgSizeArray, String dbName) {
			mContext = context;
			mApitypes = apiTypes;
			mActionUrls = actionUrls;
			mTablenames = tablenames;
			mFieldNames = fieldNames;
			mImgSizeArray = imgSizeArray;
			mDbName = dbName;
		}

		/**
		 * Works in stages and returns true only when a serial and version name exist; failures in
		 * the later refresh stages are logged inside their callbacks and do not change the result.
		 * Any exception thrown outside a callback returns false.
		 */
		@Override
		protected Boolean doInBackground(HashMap<String, String>... params) {
			try {
				// Nothing runs when the database step returns false, so mFlag stays false and the
				// task reports failure.
				boolean isInitData = CustomFunction
						.asyncCreateDatabase(mContext,
								OperateMode.getSqlDataOperator(), mDbName);
				if (isInitData) {
					// Registration only happens on a first run, before any serial is stored.
					String sn = CustomFunction.getPreferencesValue(preferences, "sn");
					if(null == sn){
						String result = null;
						try {
							result = new DataAccess(mContext)
									.handlerByHttpPostRequest(
											params[0], mApitypes[0],
											mActionUrls[0]);
						} catch (Exception e) {
							// A failed first attempt starts repeatGetData with three remaining
							// retries.
							int exceptionFlag = CustomFunction
									.setExceptionFlag(e);
							result = String.format(RESULT_FORMAT,
									exceptionFlag);
							result = repeatGetData(
									mContext, exceptionFlag, 3,
									result, mApitypes[0], mActionUrls[0],
									params[0]);
						}
						
						CustomFunction.getData(mContext, result,
								new XmlHandlerCallBack() {
									@Override
									public void successHandler(
											String delete, int nowPage,
											int singlePage,
											int allCount,
											List<HashMap<String, String>> data) {
										try {
											if (null != data
													&& !data.isEmpty()) {
												// Only the first row is checked; a "return" of
												// "success" means "message" holds the serial.
												HashMap<String,String> row=data.get(0);
												if( null !=row && !row.isEmpty()){
													if(row.containsKey("return") && row.get("return").equals("success")){
														// The message is split on "#" and its first part
														// kept, so "123#abc" stores "sn123" under the key
														// "sn".
														String[] sns=row.get("message").trim().split("#");
														if(null !=sns && sns.length>0){
															String sn=sns[0];
															if(null !=sn && null != preferences){
																CustomFunction.editPreferences(preferences, new String[]{"sn"}, new String[]{String.format("sn%s", sn)});
															}
														}
													}
												}
												// Set for any non-empty reply, even one without
												// "success"; the serial re-read below then decides
												// the result.
												mFlag=true;
											}
										} catch (Exception e) {
											System.out
													.println(String
															.format("%s:%s---->%s",
																	TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																	e.getMessage()));
										} finally {
											// The rows are cleared once handled, whether or not
											// handling threw.
											if (null != data
													&& !data.isEmpty()) {
												data.clear();
											}
										}
									}
								});
					}else{
						// An existing serial skips registration.
						mFlag=true;
					}
					
					if(mFlag){
						sn = CustomFunction.getPreferencesValue(preferences, "sn");
						String versionName = CustomFunction.getversionName(mContext);
						String latitude = CustomFunction.getPreferencesValue(preferences,"latitude");
						String longitude = CustomFunction.getPreferencesValue(preferences,"longitude");
						// Without a serial or version name every request path would be incomplete,
						// so the task fails here.
						if(null == sn){
							return false;
						}else if(null == versionName){
							return false;
						}else{
							// Missing coordinates are sent as "0".
							latitude = null == latitude ? "0" : latitude;
							longitude = null == longitude ? "0" : longitude;
							// A version name "2.3" becomes "ver1.2.3".
							versionName=String.format("ver1.%s", versionName);//客户端当前软件版本号
							// Starts at 1 because index 0 is the registration entry handled above.
							for (int i = 1; i < mActionUrls.length; i++) {
								String apiType = mApitypes[i];
								String actionUrl = mActionUrls[i];
								String tablename = mTablenames[i];
								String[] fieldNames = mFieldNames[i];
								int[] imgSizeArray = mImgSizeArray[i];
								
								// The stored cache log value for this URL becomes the first path
								// segment; with no entry the whole task returns false.
								String urlType = CustomFunction.getCacheLog(mContext, OperateMode.getSqlDataOperator(), actionUrl);
								if(null == apiType || null == urlType){
									return false;
								}else{
									// Longitude comes before latitude. With cache value
									// "00000000000000", serial "sn123", version "ver1.2.3", both
									// coordinates "0" and apiType "/xml" the path is
									// "/00000000000000/sn123/ver1.2.3/0/0/xml".
									urlType = String.format("/%s/%s/%s/%s/%s%s", urlType, sn, versionName, longitude, latitude, apiType);
									String result = null;
									try {
										result = new DataAccess(mContext)
												.handlerByHttpPostRequest(
														params[i],
														urlType,
														mActionUrls[i]);
									} catch (Exception e) {
										int exceptionFlag = CustomFunction
												.setExceptionFlag(e);
										result = String.format(RESULT_FORMAT,
												exceptionFlag);
										// Retries reuse the full built path, not the bare apiType.
										result = repeatGetData(
												mContext, exceptionFlag, 3,
												result, urlType, mActionUrls[i],
												params[i]);
									}
									
									CustomFunction.getData(mContext, result,
											new XmlHandlerCallBack() {
												@Override
												public void successHandler(
														String delete, int nowPage,
														int singlePage,
														int allCount,
														List<HashMap<String, String>> data) {
													if (null != data
															&& !data.isEmpty()) {
														try {
															HashMap<String,String> itemMap = data.get(0);
															
															// A systemMessage key marks an error reply, so
															// nothing is deleted, saved or logged for it.
															if(!itemMap.containsKey("systemMessage")){
																// The delete value lists rows to remove; the
																// no_data_msg text means none, and it runs before
																// saving so fresh rows are not removed.
																if (null != delete
																		&& !mContext.getString(R.string.no_data_msg).equals(delete)) {
																	CustomFunction
																			.deleteData(
																					mContext,
																					OperateMode
																							.getSqlDataOperator(),
																					tablename,
																					delete,
																					imgSizeArray);
																}

																CustomFunction.saveData(mContext,
																		OperateMode.getSqlDataOperator(),
																		tablename,
																		data,
																		fieldNames,
																		imgSizeArray);
																// True only for the ad image entry, which downloads
																// each row's image at 320 by 135.
																if(null != imgSizeArray && 2==imgSizeArray.length){
																	for(HashMap<String,String> row:data){
																		CustomFunction.downloadImages(mContext, row.get("imgpath"), row.get("imgname"), imgSizeArray[0], imgSizeArray[1]);
																	}
																}
																// The cache log is updated only after a successful
																// save, with a yyyyMMddHHmmss timestamp that the
																// next run puts in the request path.
																String date = CustomFunction
																		.getCurrentDate(new Date(),
																				"yyyyMMddHHmmss");
																if (null != date) {
																	CustomFunction
																			.saveCacheLog(
																					mContext,
																					OperateMode
																							.getSqlDataOperator(),
																					actionUrl,
																					date);
																}
															}
														} catch (Exception e) {
															System.out
																	.println(String
																			.format("%s:%s---->%s",
																					TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																					e.getMessage()));
														} finally {
															if (null != data
																	&& !data.isEmpty()) {
																data.clear();
															}
														}
													}
												}
											});
								}
							}
							
							// Address list refresh runs at most once per day: it runs when the
							// stored value is the fourteen-zero value or differs from today's
							// yyyyMMdd, and is skipped when no entry exists.
							String date = CustomFunction.getCacheLog(mContext, OperateMode.getSqlDataOperator(), "/addresslist/exhibit");
							if(null != date && ("00000000000000".equals(date) || !date.equals(CustomFunction.getCurrentDate(new Date(),"yyyyMMdd")))){//短期地址更新
								// The fourteen-zero value is always sent here, whatever is stored.
								String urlType = String.format("/%s/%s/%s/%s/%s%s", "00000000000000", sn, versionName, longitude, latitude, "/xml");
								String result = null;
								try {
									result = new DataAccess(mContext)
											.handlerByHttpPostRequest(
													new HashMap<String, String>(), urlType, "/addresslist/exhibit");
								} catch (Exception e) {
									int exceptionFlag = CustomFunction
											.setExceptionFlag(e);
									result = String.format(RESULT_FORMAT,
											exceptionFlag);
									result = repeatGetData(
											mContext, exceptionFlag, 3,
											result, urlType, "/addresslist/exhibit",
											new HashMap<String, String>());
								}
								
								CustomFunction.getData(mContext, result,
										new XmlHandlerCallBack() {
											@Override
											public void successHandler(
													String delete, int nowPage,
													int singlePage,
													int allCount,
													List<HashMap<String, String>> data) {
												try {
													if (null != data
															&& !data.isEmpty()) {
														
														HashMap<String,String> itemMap = data.get(0);
														
														if(!itemMap.containsKey("systemMessage")){
															
															// The whole addresslist table is cleared before the
															// new rows are saved, so a good reply replaces it
															// entirely.
															CustomFunction.clearData(
																			mContext,
																			OperateMode.getSqlDataOperator(),
																			"addresslist",
																			null);

															CustomFunction.saveAddresslist(
																	mContext,
																	OperateMode
																			.getSqlDataOperator(),
																	data, null);
														}
													}
												} catch (Exception e) {
													System.out
															.println(String
																	.format("%s:%s---->%s",
																			TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																			e.getMessage()));
												}
											}
										});
								List<HashMap<String,String>> addresslist=null;
								try {
									// Reads the rows just saved, filtered by "p", and fetches a
									// sublist for each row's title.
									addresslist = CustomFunction.getAddresslist(mContext, OperateMode.getSqlDataOperator(), null, "p");
									for(HashMap<String,String> row:addresslist){
										String title=row.get("title");
										// Each sublist request goes to "/addresslist/exhibit/"
										// followed by the row title.
										urlType = String.format("/%s/%s/%s/%s/%s%s", "00000000000000", sn, versionName, longitude, latitude, "/xml");
										result = null;
										try {
											result = new DataAccess(mContext)
													.handlerByHttpPostRequest(
															new HashMap<String, String>(), urlType, String.format("/addresslist/exhibit%s", String.format("/%s", title)));
										} catch (Exception e) {
											int exceptionFlag = CustomFunction
													.setExceptionFlag(e);
											result = String.format(RESULT_FORMAT,
													exceptionFlag);
											result = repeatGetData(
													mContext, exceptionFlag, 3,
													result, urlType, String.format("/addresslist/exhibit%s", String.format("/%s", title)),
													new HashMap<String, String>());
										}
										
										CustomFunction.getData(mContext, result,
												new XmlHandlerCallBack() {
													@Override
													public void successHandler(
															String delete, int nowPage,
															int singlePage,
															int allCount,
															List<HashMap<String, String>> data) {
														try {
															if (null != data
																	&& !data.isEmpty()) {
																
																HashMap<String,String> itemMap = data.get(0);
																
																if(!itemMap.containsKey("systemMessage")){
																	
																	// Sublist rows are saved under the title of the row
																	// they belong to.
																	CustomFunction.saveAddresslist(
																			mContext,
																			OperateMode.getSqlDataOperator(),
																			data, title);
																}
															}
														} catch (Exception e) {
															System.out.println(String
																			.format("%s:%s---->%s",
																					TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																					e.getMessage()));
														} finally {
															if (null != data
																	&& !data.isEmpty()) {
																data.clear();
															}
														}
													}
												});
									}
									// Today's date is logged even if a sublist request failed, so
									// the refresh is not tried again until tomorrow.
									date = CustomFunction.getCurrentDate(new Date(),"yyyyMMdd");
									if (null != date) {
										CustomFunction
												.saveCacheLog(
														mContext,
														OperateMode
																.getSqlDataOperator(),
														"/addresslist/exhibit",
														date);
									}
								} catch (Exception e) {
									System.out
											.println(String
													.format("%s:%s---->%s",
															TAG,"AsyncInitApp:doInBackground:getData:successHandler",
															e.getMessage()));
								} finally {
									if (null != addresslist && !addresslist.isEmpty()) {
										addresslist.clear();
									}
								}
							}
							
							// This cache key differs from the request URL "/channelList/product"
							// below; both must stay as they are to keep the daily check working.
							date = CustomFunction.getCacheLog(mContext, OperateMode.getSqlDataOperator(), "/index/channelList/product");
							if(null != date && ("00000000000000".equals(date) || !date.equals(CustomFunction.getCurrentDate(new Date(),"yyyyMMdd")))){
								String urlType = String.format("/%s/%s/%s/%s/%s%s", "00000000000000", sn, versionName, longitude, latitude, "/xml");
								String result = null;
								try {
									// Sends tradeMap, so the server returns up to 12 categories.
									result = new DataAccess(mContext)
											.handlerByHttpPostRequest(
													params[4], urlType, "/channelList/product");
								} catch (Exception e) {
									int exceptionFlag = CustomFunction
											.setExceptionFlag(e);
									result = String.format(RESULT_FORMAT,
											exceptionFlag);
									result = repeatGetData(
											mContext, exceptionFlag, 3,
											result, urlType, "/channelList/product",
											params[4]);
								}
								
								CustomFunction.getData(mContext, result,
										new XmlHandlerCallBack() {
											@Override
											public void successHandler(
													String delete, int nowPage,
													int singlePage,
													int allCount,
													List<HashMap<String, String>> data) {
												try {
													if (null != data
															&& !data.isEmpty()) {
														
														HashMap<String,String> itemMap = data.get(0);
														
														if(!itemMap.containsKey("systemMessage")){
															
															// Clears the indextradecate table before saving the
															// new categories.
															CustomFunction.clearData(
																			mContext,
																			OperateMode.getSqlDataOperator(),
																			"indextradecate",
																			new int[]{70,50});

															CustomFunction.saveData(
																	mContext,
																	OperateMode.getSqlDataOperator(),
																	"indextradecate",
																	data,
																	new String[]{"link", "category", "title", "channelcount", "imgpath","imgname"},
																	new int[]{70,50});
															// Each category image is downloaded at 70 by 50, the
															// same size used to clear the table.
															for(HashMap<String,String> row:data){
																CustomFunction.downloadImages(mContext, row.get("imgpath"), row.get("imgname"), 70, 50);
															}
														
															// The date is logged only after a good reply, unlike
															// the address list stage.
															String currentDate = CustomFunction.getCurrentDate(new Date(),"yyyyMMdd");
															if (null != currentDate) {
																CustomFunction.saveCacheLog(mContext,OperateMode.getSqlDataOperator(),"/index/channelList/product",currentDate);
															}
														}
													}
												} catch (Exception e) {
													System.out.println(String
																	.format("%s:%s---->%s",
																			TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																			e.getMessage()));
												} finally {
													if (null != data
															&& !data.isEmpty()) {
														data.clear();
													}
												}
											}
										});
							}
							
							date = CustomFunction.getCacheLog(mContext, OperateMode.getSqlDataOperator(), "/delete/all");
							// Compared against the full yyyyMMddHHmmss timestamp, so this runs on
							// almost every launch once an entry exists.
							if(null != date && ("00000000000000".equals(date) || !date.equals(CustomFunction.getCurrentDate(new Date(),"yyyyMMddHHmmss")))){
								// The stored timestamp itself goes in the path, telling the server
								// the last time deletions were applied.
								String urlType = String.format("/%s/%s/%s/%s/%s%s", date, sn, versionName, longitude, latitude, "/xml");
								String result = null;
								try {
									result = new DataAccess(mContext)
											.handlerByHttpPostRequest(
													new HashMap<String, String>(), urlType, "/delete/all");
								} catch (Exception e) {
									int exceptionFlag = CustomFunction
											.setExceptionFlag(e);
									result = String.format(RESULT_FORMAT,
											exceptionFlag);
									result = repeatGetData(
											mContext, exceptionFlag, 3,
											result, urlType, "/delete/all",
											new HashMap<String, String>());
								}
								
								CustomFunction.getData(mContext, result,
										new XmlHandlerCallBack() {
											@Override
											public void successHandler(
													String delete, int nowPage,
													int singlePage,
													int allCount,
													List<HashMap<String, String>> data) {
												try {
													if (null != data
															&& !data.isEmpty()) {
														
														HashMap<String,String> itemMap = data.get(0);
														
														if(!itemMap.containsKey("systemMessage")){
															//sysmodule/membermodule/channellist/indextradecate/memberlist/memberdetail/itemlist/adimages/adtext
															itemMap = data.get(0);
															
															if(null!=itemMap && !itemMap.isEmpty()){
																// Each key holds a delete list for a group of
																// tables; a missing key or the no_data_msg text
																// leaves that group alone.
																if( null != itemMap.get("module") && !mContext.getString(R.string.no_data_msg).equals(itemMap.get("module"))){
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"sysmodule",itemMap.get("module"),null);
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"membermodule",itemMap.get("module"),null);
																}
																
																// Channel deletes also hit indextradecate, each with
																// its own image size.
																if( null != itemMap.get("channellist") && !mContext.getString(R.string.no_data_msg).equals(itemMap.get("channellist"))){
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"channellist",itemMap.get("channellist"),new int[]{59,44});
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"indextradecate",itemMap.get("channellist"),new int[]{70,50});
																}
																
																if( null != itemMap.get("memberlist") && !mContext.getString(R.string.no_data_msg).equals(itemMap.get("memberlist"))){
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"memberlist",itemMap.get("memberlist"),new int[]{75,56});
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"memberdetail",itemMap.get("memberlist"),null);
																}
																
																// Item deletes cover four tables, adimages at the
																// same 320 by 135 used when it was saved.
																if( null != itemMap.get("itemlist") && !mContext.getString(R.string.no_data_msg).equals(itemMap.get("itemlist"))){													
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"itemlist",itemMap.get("itemlist"),new int[]{75,56});
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"itemcontent",itemMap.get("itemlist"),new int[]{176,122});
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"adimages",itemMap.get("itemlist"),new int[]{320,135});
																	CustomFunction.deleteData(mContext,OperateMode.getSqlDataOperator(),"adtext",itemMap.get("itemlist"),null);
																}
																
																// The new timestamp is saved only when the first row
																// had no systemMessage and was not empty.
																String currentDate = CustomFunction.getCurrentDate(new Date(),"yyyyMMddHHmmss");
																if (null != currentDate) {
																	CustomFunction.saveCacheLog(mContext,OperateMode.getSqlDataOperator(),"/delete/all",currentDate);
																}
															}
														}
													}
												} catch (Exception e) {
													System.out.println(String
																	.format("%s:%s---->%s",
																			TAG,"AsyncInitApp:doInBackground:getData:successHandler",
																			e.getMessage()));
												} finally {
													if (null != data
															&& !data.isEmpty()) {
														data.clear();
													}
												}
											}
										});
							}
						}
					}
				}
				// The refresh stages never set mFlag, so the result reflects only the serial step
				// and the checks after it.
				return mFlag;
			} catch (Exception e) {
				return false;
			} finally {
				// Clears every request map after all requests have run, which empties initMap,
				// adimageMap, adtextMap and tradeMap as well.
				for (HashMap<String, String> param : params) {
					if (null != param && !param.isEmpty()) {
						param.clear();
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Hides the loading view whatever the result.
			if (null != dataloading
					&& dataloading.getVisibility() != View.GONE) {
				dataloading.setVisibility(View.GONE);
			}
			// Success opens MainFirst; failure only shows init_data_fail.
			if (result) {
				Intent myintent = new Intent(mContext,
						MainFirst.class);
				startActivity(myintent);
			} else {
				CustomFunction.CustomToast(mContext,
						mContext.getString(R.string.init_data_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The splash finishes in both cases, so a failed start leaves no screen from this
			// activity.
			finish();
		}

		@Override
		protected void onPreExecute() {
			// Shows the loading view on the UI thread before doInBackground starts.
			if (null != dataloading
					&& dataloading.getVisibility() != View.VISIBLE) {
				dataloading.setVisibility(View.VISIBLE);
			}
		}
	}
}
