/*
 * Sends one request to the server in the background and delivers the parsed result through a
 * DataHandlerCallBack. The constructor takes a snapshot of network state, serial number and
 * coordinates from preferences. doInBackground either posts the first parameter map online or,
 * when offline, reads cached table data. Failures are turned into a one-item XML error document,
 * and timeouts are retried. onPostExecute parses the XML with CustomFunction.getData. It then
 * shows a message by error code, reports empty data, or hands rows to the callback and caches them
 * through AsyncCacheData. The call order is: onPreExecute starts the progress bar, and most
 * outcomes end by hiding it.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 异步处理数据
 */
public class AsyncHandleData extends
		AsyncTask<HashMap<String, String>, Integer, String>
{
	/**
	 * Starting retry count passed to repeatGetData. A count of 3 allows up to four extra attempts.
	 */
	private int counter = 3;
	/**
	 * Wraps an error code or message as a single channel item with allcount 1. Errors therefore
	 * travel the same parsing path as real data and reach the case 1 branch of onPostExecute.
	 */
	private static final String RESULT_FORMAT = "<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>";
	private boolean mNetworkAvailable;
	private String mSn = null;
	private String mLatitude = null;
	private String mLongitude = null;
	private String mApitype;
	private Context mContext;
	/** 当出现错误（或无网络时）数据表名 **/
	private String mTablename;
	/** 当出现错误（或无网络时）对应文件与字段 **/
	private String[] mFieldArray;
	/** 对应动作地址 **/
	private String mActionUrl;
	/** 显示图片的宽高 **/
	private int[] mImgSize;
	private DataHandlerCallBack mCallBack;
	/** 是否处理前台（有UI交互） **/
	private boolean mIsForeground;

	/**
	 * 构造AsyncHandleData类函数，初始化变量
	 * 
	 * @param ctx
	 *            上下文
	 * @param acturl
	 *            动作地址
	 */
	public AsyncHandleData(Context ctx, String acturl,
			DataHandlerCallBack cb, String tablenm, String[] fieldnm,
			int[] img, boolean isFore)
	{
		mContext = ctx;
		mActionUrl = acturl;
		mCallBack = cb;
		mTablename = tablenm;
		mFieldArray = fieldnm;
		mImgSize = img;
		mIsForeground = isFore;
		this.initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData()
	{
		// The values are read once, at construction. A network change between construction and
		// execute is not seen by this task.
		SharedPreferences pfs = this.mContext.getSharedPreferences("mcommerce",
				Context.MODE_PRIVATE);
		this.mNetworkAvailable = CustomFunction.getNetworkState(pfs);
		this.mSn = CustomFunction.getPreferencesValue(pfs, "sn");
		this.mLatitude = CustomFunction.getPreferencesValue(pfs, "latitude");
		this.mLongitude = CustomFunction.getPreferencesValue(pfs, "longitude");
		// Missing coordinates become "0", so the coordinate null checks in doInBackground always
		// pass.
		if (mLatitude == null)
		{
			mLatitude = "0";
		}
		if (mLongitude == null)
		{
			mLongitude = "0";
		}
	}

	/**
	 * 重复得到数据
	 * 
	 * @param ctx
	 *            上下文
	 * @param error
	 *            错误码
	 * @param count
	 *            重复次数（小于0则不执行）
	 * @param result
	 *            结果
	 * @param param
	 *            参数
	 * @return 得到的结果
	 */
	private String repeatGetData(Context ctx, int error, int count,
			String result, HashMap<String, String>... param)
	{
		// 仅在超时错误时重试
		if ((error == CustomFunction.SOCKET_TIMEOUT_EXCEPTION || error == CustomFunction.CONNECTION_TIMEOUT_EXCEPTION) && count >= 0)
		{
			// The count is decremented before each attempt, and the lowered value is passed to the
			// recursion. Starting from 3, attempts run with 2, 1, 0 and -1. The call with -1 fails
			// the guard and returns the last error result. A non-timeout error, or a null
			// mApitype, returns the given result without retrying.
			System.out.println(--count);
			try
			{
				if (this.mApitype != null)
				{
					return new DataAccess(ctx).handlerByHttpPostRequest(
							param[0], mApitype, mActionUrl);
				}
			} catch (Exception ex)
			{
				// The new error code decides whether the next recursion retries; only a timeout
				// keeps it going.
				error = CustomFunction.setExceptionFlag(ex);
				return this.repeatGetData(ctx, error, count,
						String.format(RESULT_FORMAT, error), param);
			}
		}
		return result;
	}

	/**
	 * 提示相应的信息
	 * 
	 * @param flag
	 *            错误码
	 * @param isShow
	 *            是否显示
	 */
	@SuppressWarnings("deprecation")
	private void showToast(int flag, boolean isShow)
	{
		if (isShow)
		{
			// Codes without a case, such as CONNECTION_TIMEOUT_EXCEPTION, produce neither a toast
			// nor a log line.
			switch (flag)
			{
			case CustomFunction.OTHER_EXCEPTION:// 代表连接出现问题
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.dataaccess_error), Toast.LENGTH_SHORT)
						.show();
				break;
			case CustomFunction.CLIENT_PROTOCOL_ERROR:// 代表连接协议不一致
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.dataaccess_clientprotocol_error),
						Toast.LENGTH_SHORT)
						.show();
				break;
			case CustomFunction.IO_EXCEPTION:// 代表IO操作错误
				CustomFunction.CustomToast(
						this.mContext,
						this.mContext.getString(R.string.dataaccess_io_err),
						Toast.LENGTH_SHORT).show();
				break;
			case CustomFunction.UNKOWN_HOST_EXCEPTION:// 服务器找不到
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.dataaccess_server_unknownHostException),
						Toast.LENGTH_SHORT)
						.show();
				break;
			case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:// 重复请求3次仍不正常
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.dataaccess_socket_timeout_exception),
						Toast.LENGTH_SHORT)
						.show();
				break;
			case CustomFunction.DISCONNECTION_FLAG:
				CustomFunction.CustomToast(mContext,
						mContext.getString(R.string.disconnection_msg),
						Toast.LENGTH_SHORT).show();
				break;
			}
		} else
		{
			switch (flag)
			{
			case CustomFunction.OTHER_EXCEPTION:// 代表连接出现问题
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.dataaccess_error));
				break;
			case CustomFunction.CLIENT_PROTOCOL_ERROR:// 代表连接协议不一致
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.dataaccess_clientprotocol_error));
				break;
			case CustomFunction.IO_EXCEPTION:// 代表IO操作错误
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.dataaccess_io_err));
				break;
			case CustomFunction.UNKOWN_HOST_EXCEPTION:// 服务器找不到
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.dataaccess_server_unknownHostException));
				break;
			case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:// 重复请求3次仍不正常
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.dataaccess_socket_timeout_exception));
				break;
			case CustomFunction.DISCONNECTION_FLAG:
				System.out
						.println("AsyncHandleData:showToast---->"
								+ mContext
										.getString(R.string.disconnection_msg));
				break;
			}
		}
	}

	/**
	 * 提示相应的信息
	 * 
	 * @param flag
	 *            错误信息
	 * @param isShow
	 *            是否显示
	 */
	@SuppressWarnings("deprecation")
	private void showToast(String flag, boolean isShow)
	{
		if (isShow)
		{
			// In the foreground, only the server_exception_msg text produces a toast. Any other
			// message is dropped silently. In the background, the remote-exception text is printed
			// whatever the message.
			if (mContext.getString(R.string.server_exception_msg).equals(
					flag))
			{
				CustomFunction.CustomToast(mContext,
						mContext.getString(R.string.server_remote_exception),
						Toast.LENGTH_SHORT).show();
			}
		} else
		{
			System.out.println("AsyncHandleData:showToast---->"
					+ mContext.getString(R.string.server_remote_exception));
		}
	}

	@Override
	protected String doInBackground(HashMap<String, String>... param)
	{
		String result = "";
		try
		{
			// When offline, the request is never posted and cached data is used instead.
			if (this.mNetworkAvailable)
			{
				String version = CustomFunction.getversionName(mContext);
				// If the serial number or app version is missing, no request is made and the empty
				// string is returned.
				if (this.mSn != null && version != null && this.mLatitude != null
						&& this.mLongitude != null)
				{
					// The API path is a fixed leading segment, then serial number, "ver1." plus
					// version, longitude, latitude and "/xml". It is kept in a field so
					// repeatGetData can reuse it.
					this.mApitype = String.format("/%s/%s/%s/%s/%s%s",
							"00000000000000", this.mSn, String.format(
									"ver1.%s", version), this.mLongitude,
							this.mLatitude, "/xml");
					result = new DataAccess(mContext)
							.handlerByHttpPostRequest(param[0], mApitype,
									this.mActionUrl);
				}
			} else
			{
				// Cache reads need both a table name and field list. Without them, the
				// disconnection flag is returned as an error document.
				if (this.mTablename != null && this.mFieldArray != null)
				{
					result = new DataAccess(mContext, this.mTablename)
							.handlerByCacheData(param[0], this.mActionUrl);
				} else
				{
					result = String.format(RESULT_FORMAT, CustomFunction.DISCONNECTION_FLAG);
				}
			}
		} catch (Exception ex)
		{
			System.out
					.println("AsyncHandleData:doInBackground-->"
							+ String.format("%s:%s", ex.getClass().getName(),
									ex.getMessage()));
			int error = CustomFunction.setExceptionFlag(ex);
			result = String.format(RESULT_FORMAT, error);
			// Retries are tried only when the network was available, since offline failures come
			// from the cache path.
			if (this.mNetworkAvailable)
			{
				result = this.repeatGetData(mContext, error, this.counter,
						result, param);
			}
		} finally
		{
			// Every parameter map is cleared after the request, even on failure, so callers cannot
			// reuse a map they passed in.
			for (HashMap<String, String> map : param)
			{
				if (map != null && !map.isEmpty())
				{
					map.clear();
				}
			}
			System.out.println(result);
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Parsing happens on the UI thread. An empty or absent list produces no callback at all,
		// which leaves the progress bar shown.
		CustomFunction.getData(this.mContext, result,
				new XmlHandlerCallBack()
				{
					@Override
					public void successHandler(String delete, int nowPage,
							int singlePage, int allCount,
							List<HashMap<String, String>> list)
					{
						if (list != null && !list.isEmpty())
						{
							// A single item may be an error wrapper from RESULT_FORMAT, so it is
							// checked for systemMessage. Larger results go straight to handleData.
							switch (allCount)
							{
							case 1:
								try
								{
									HashMap<String, String> map = list.get(0);
									if (map
											.containsKey("systemMessage"))
									{
										// A signed integer message is an error code, for example
										// "3" is parsed to 3 and mapped to a toast. Any other text
										// is compared with the no-data and server-exception
										// markers.
										if (CustomFunction.validInput(
												map.get("systemMessage"),
												"^-?\\d+$"))// 验证是数字
										{
											mCallBack.hideProgressBar();
											showToast(Integer.parseInt(map
													.get("systemMessage")),
													mIsForeground);
										} else
										{
											if (mContext
													.getString(R.string.no_data_msg)
													.equals(map
															.get("systemMessage")))// 代表查询数据为空
											{
												// handleEmptyData is called without hideProgressBar
												// here.
												mCallBack.handleEmptyData();
											} else
											{
												mCallBack.hideProgressBar();
												showToast(
														map.get("systemMessage"),
														mIsForeground);
											}
										}
									} else
									{
										// Rows are cached only when they came from the network.
										// Data read from the cache while offline is not written
										// back.
										if (mNetworkAvailable
												&& mTablename != null
												&& mFieldArray != null)
										{
											new AsyncCacheData(mContext,
													delete, list, mFieldArray,
													mImgSize)
													.execute(new String[] { mTablename });
										}
										mCallBack.handleData(delete, nowPage,
												singlePage, allCount, list);
										mCallBack.hideProgressBar();
									}
								} catch (Exception e)
								{
									System.out
											.print("AsyncHandleData:onPostExecute:successHandler---->"
													+ e.getMessage());
								}
								break;
							default:
								if (mNetworkAvailable && mTablename != null
										&& mFieldArray != null)
								{
									new AsyncCacheData(mContext, delete, list,
											mFieldArray, mImgSize)
											.execute(new String[] { mTablename });
								}
								mCallBack.handleData(delete, nowPage,
										singlePage, allCount, list);
								mCallBack.hideProgressBar();
								break;
							}
						}
					}
				});
	}

	@Override
	protected void onPreExecute()
	{
		// Runs on the UI thread before doInBackground, paired with the hideProgressBar calls in
		// onPostExecute.
		this.mCallBack.initProgressBar();
	}
}
