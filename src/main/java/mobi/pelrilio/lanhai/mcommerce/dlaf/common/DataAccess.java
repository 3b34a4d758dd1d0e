/*
 * Builds XML result strings for list and detail screens, either from a local SQLite cache or from
 * an HTTP POST to a server. handlerByCacheData picks a table-specific query from mTablename and
 * the '/'-split segments of uri. It counts the matching rows with one query, then runs a paged
 * query and writes each row as an item element inside a channel element whose attributes carry the
 * count, page size and page number. handlerByHttpPostRequest turns the form map into XML through
 * parseXMLStr, posts it asking for gzip, and returns the body, which GzipDecompressingEntity
 * unwraps when needed. When handlerByHttpPostRequest finishes it sets mContext to null, so any
 * call that reads the context has to come before it.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Both public handlers return a channel document; when there is no data or no network they return
 * a single systemMessage item instead of rows.
 */
public class DataAccess {
	/**
	 * Takes four arguments in order: allcount, singlepage, nowpage and the inner item markup;
	 * runtime is a fixed literal. It is only used for the default no-data result in
	 * handlerByCacheData.
	 */
	private final static String RESULT_FORMAT = "<channel runtime=\"00.1718750\" allcount=\"%s\" singlepage=\"%s\" nowpage=\"%s\" titlekey=\"\" limit=\"\">%s</channel>";
	/**
	 * Used for string resources and for opening the database; handlerByHttpPostRequest sets it to
	 * null in its finally block.
	 */
	private Context mContext = null;
	/**
	 * Stays null with the one-argument constructor, and handlerByCacheData dereferences it without
	 * a check, so cache reads need the two-argument constructor.
	 */
	private SqlDataOperator mOperator = null;
	/**
	 * Selects the query branch in handlerByCacheData and is placed unquoted into every SQL string;
	 * a name that matches no branch leaves the query null and yields the no-data result.
	 */
	private String mTablename = null;

	/**
	 * Leaves mOperator and mTablename null, which only suits handlerByHttpPostRequest.
	 */
	public DataAccess(Context context) {
		mContext = context;
	}

	/**
	 * The operator comes from OperateMode at construction time, and the table name fixes which
	 * cache branch every later call takes.
	 */
	public DataAccess(Context context, String tablename) {
		mContext = context;
		mOperator = OperateMode.getSqlDataOperator();
		mTablename = tablename;
	}

	/**
	 * 解析HashMap表单数据为XML字符串
	 * 
	 * @param map
	 * @return XML类型字符串
	 */
	private String parseXMLStr(HashMap<String, String> map) {
		// Declared outside the try block so the finally block can still print it.
		StringBuilder xmlBuilder = null;
		try {
			// 定义初始XML
			xmlBuilder = new StringBuilder("");
			// A null or empty map yields an empty string rather than an empty form element.
			if (map != null && !map.isEmpty()) {
				xmlBuilder.append("<form>");
				for (Map.Entry<String, String> entry : map.entrySet()) {
					// Keys become element names as they are, and only values are HTML-escaped;
					// String.valueOf turns a null value into the text null. Example: {page=2}
					// gives <form><page>2</page></form>, in HashMap iteration order.
					xmlBuilder.append(String.format("<%s>%s</%s>",
							entry.getKey(), TextUtils.htmlEncode(String.valueOf(entry.getValue())), entry.getKey()));
				}
				xmlBuilder.append("</form>");
			}
			return xmlBuilder.toString();
		} catch (Exception e) {
			// A null return here reaches the StringEntity constructor in handlerByHttpPostRequest.
			return null;
		} finally {
			// Runs after the return value is computed and prints the request XML to standard
			// output on every call.
			System.out.println(xmlBuilder.toString());
		}
	}

	/**
	 * 转义SQL字符串中的单引号
	 * 
	 * @param value
	 * @return 转义后的字符串，传入null时返回null
	 */
	private static String escapeSql(String value) {
		// Doubling the quote lets a value sit inside a single-quoted SQL literal; for example
		// O'Neil becomes O''Neil.
		return value != null ? value.replace("'", "''") : null;
	}

	/**
	 * 将值转换为SQL字面量，整数原样返回，其余作为字符串字面量返回
	 * 
	 * @param value
	 * @return SQL字面量
	 */
	private static String sqlValue(String value) {
		// Integers pass through unquoted; for example 42 stays 42 and -5 stays -5. 12a, or a
		// number outside the long range, fails the parse and becomes a quoted literal. A null
		// value also throws NumberFormatException and comes out as the literal 'null'.
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return "'" + escapeSql(value) + "'";
		}
	}

	/**
	 * 将名称转换为带双引号的SQL标识符
	 * 
	 * @param name
	 * @return SQL标识符
	 */
	private static String sqlIdentifier(String name) {
		// Wraps the name in double quotes and doubles any embedded double quote; for example price
		// becomes "price", and null becomes an empty quoted identifier.
		return "\"" + (name != null ? name.replace("\"", "\"\"") : "") + "\"";
	}

	/**
	 * 缓存数据处理方法，使用本地数据缓存库的数据进行数据展示
	 * 
	 * @param map
	 *            查询参数集合对象
	 * @param uri
	 *            查询的路径对象
	 * @return 解析成功后的XML字符串，或者无数据提示的XML字符串
	 * @throws Exception
	 */
	public String handlerByCacheData(HashMap<String, String> map, String uri)
			throws Exception {
		// 声明Cursor对象
		Cursor cursor = null;
		// Stays 1 when the counting query finds no rows or when a branch runs no counting query
		// (memberdetail, itemcontent), so allcount then reports 1.
		int count = 1;
		// 获取相关参数
		int page = 1, pageSize = 10;
		// These three are escaped once when read from the map and later placed inside
		// single-quoted literals without escaping them again.
		String searchTitle = null;
		String province = null;
		String city = null;
		// 初始化形式字符串
		String format = RESULT_FORMAT;
		// 声明无数据的返回的XML数据
		String xml = String.format(format, 1, 10, 1,
				String.format("<item><systemMessage>%s</systemMessage></item>",
						mContext.getString(R.string.no_data_msg)));
		// 声明一个SQLiteDatabase对象
		SQLiteDatabase database = null;
		// 声明SQL语句对象
		String query = null;
		// There is no catch block, so parse errors and SQL errors reach the caller after the
		// finally block closes the database and cursor.
		try {
			// 打开或创建数据库
			database = mOperator.openOrCreateDatabase(mContext,
					mContext.getString(R.string.system_database));
			// 采空判断数据库对象,判断是否已经打开
			if (database != null && database.isOpen()) {
				// 采空判断HashMap对象
				if (map != null && !map.isEmpty()) {
					// A non-numeric page, count or top value throws NumberFormatException from
					// here.
					if (map.containsKey("page")) {
						page = Integer.parseInt(map.get("page"));
					}
					if (map.containsKey("count")) {
						pageSize = Integer.parseInt(map.get("count"));
					}
					// Checked after count, so top wins when both are present; for example count=20
					// and top=5 gives pageSize 5. Offsets below are (page - 1) * pageSize, so page
					// 3 with pageSize 10 reads from row 20.
					if (map.containsKey("top")) {
						pageSize = Integer.parseInt(map.get("top"));
					}
					if (map.containsKey("searchTitle")) {
						// Later wrapped as '%value%' for a LIKE substring match on companyname or
						// title.
						searchTitle = escapeSql(map.get("searchTitle"));
					}
					if (map.containsKey("province")) {
						province = escapeSql(map.get("province"));
					}
					if (map.containsKey("city")) {
						city = escapeSql(map.get("city"));
					}
				}
				// 采空判断请求的路径对象
				if (uri != null) {
					// 判断数据库表
					// 判断数据表为memberlist
					if ("memberlist".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null) {
							// 根据分割字符串数组的长度进行判断
							switch (temp.length) {
							// 如果分割后的字符串数组的长度等于4
							case 4:
								// 构建查询SQL语句
								query = String
										.format(
												"SELECT * FROM %s WHERE%s ORDER BY %s DESC",
												mTablename,
												String
														.format(
																" category LIKE %s",
																"'%"
																		+ escapeSql(temp[2])
																		+ "%'"),
												sqlIdentifier(temp[3]));
								// 执行查询
								cursor = database.rawQuery(query, null);
								// 采空判断数据指针对象
								if (cursor != null && cursor.getCount() > 0) {
									// 获取总记录数
									count = cursor.getCount();
								}
								// 关闭查询光标对象
								if (cursor != null && !cursor.isClosed()) {
									// In the four-segment form, for example
									// /memberlist/shoe/pubdate, temp[2] is matched as a category
									// substring and temp[3] is the descending sort column quoted
									// by sqlIdentifier. The count cursor is closed here because
									// the same variable is reused for the paged query.
									cursor.close();
								}
								// 构建带分页查询的查询SQL语句
								query = String
										.format(
												"SELECT * FROM %s WHERE%s ORDER BY %s DESC LIMIT %s,%s",
												mTablename,
												String
														.format(
																" category LIKE %s",
																"'%"
																		+ escapeSql(temp[2])
																		+ "%'"),
												sqlIdentifier(temp[3]), (page - 1) * pageSize,
												pageSize);
								// The paged query repeats the same WHERE and ORDER BY, adding
								// LIMIT offset,size so that page and count stay consistent.
								break;
							// Three segments, for example /memberlist/isnew: isnew or ishot sorts
							// by that column, with an optional companyname filter, and any other
							// value is treated as a category substring.
							case 3:
								// 采空判断分割后的字符串数组的第三个参数是否等于空
								if ("".equals(temp[2])) {
									// 构建查询SQL语句
									query = String.format("SELECT * FROM %s",
											mTablename);
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null
											&& cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// An empty third segment lists the whole table, paged.
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s LIMIT %s,%s",
													mTablename, (page - 1)
															* pageSize,
													pageSize);
								} else {
									{
										// 判断第三个参数是否为ishot或isnew
										if ("ishot".equals(temp[2])
												|| "isnew".equals(temp[2])) {
											// 构建查询SQL语句
											query = String
													.format(
															"SELECT * FROM %s%s ORDER BY %s DESC",
															mTablename,
															searchTitle != null ? String
																	.format(
																			" WHERE companyname LIKE %s",
																			"'%"
																					+ searchTitle
																					+ "%'")
																	: "",
															temp[2]);
											// 执行查询
											cursor = database
													.rawQuery(query, null);
											// 采空判断数据指针对象
											if (cursor != null
													&& cursor.getCount() > 0) {
												// 获取总记录数
												count = cursor.getCount();
											}
											// 关闭查询光标对象
											if (cursor != null
													&& !cursor.isClosed()) {
												// temp[2] goes unquoted into ORDER BY here, but only
												// after it has matched one of the two fixed words.
												cursor.close();
											}
											// 构建带分页查询的查询SQL语句
											query = String
													.format(
															"SELECT * FROM %s%s ORDER BY %s DESC LIMIT %s,%s",
															mTablename,
															searchTitle != null ? String
																	.format(
																			" WHERE companyname LIKE %s",
																			"'%"
																					+ searchTitle
																					+ "%'")
																	: "",
															temp[2],
															(page - 1)
																	* pageSize,
															pageSize);
										} else {
											// 按第三个参数进行分类查询
											// 构建查询SQL语句
											query = String
													.format(
															"SELECT * FROM %s WHERE%s",
															mTablename,
															String
																	.format(
																			" category LIKE %s",
																			"'%"
																					+ escapeSql(temp[2])
																					+ "%'"));
											// 执行查询
											cursor = database
													.rawQuery(query, null);
											// 采空判断数据指针对象
											if (cursor != null
													&& cursor.getCount() > 0) {
												// 获取总记录数
												count = cursor.getCount();
											}
											// 关闭查询光标对象
											if (cursor != null
													&& !cursor.isClosed()) {
												// The category branch has no ORDER BY, so row order
												// is whatever SQLite returns.
												cursor.close();
											}
											// 构建带分页查询的查询SQL语句
											query = String
													.format(
															"SELECT * FROM %s WHERE%s LIMIT %s,%s",
															mTablename,
															String
																	.format(
																			" category LIKE %s",
																			"'%"
																					+ escapeSql(temp[2])
																					+ "%'"),
															(page - 1)
																	* pageSize,
															pageSize);
										}
									}
								}
								// Leaving the switch with query set lets the common code below run
								// it.
								break;
							// 如果分割后的字符串数组的长度等于2
							case 2:
								// 声明where子查询语句
								String where = null;
								// 构建条件子查询
								if (searchTitle != null) {
									where = String
											.format(
													" WHERE companyname LIKE %s",
													"'%" + searchTitle + "%'");
								} else {
									where = "";
								}
								// 构建查询SQL语句
								query = String
										.format("SELECT * FROM %s%s", mTablename, where);
								// 执行查询
								cursor = database.rawQuery(query, null);
								// 采空判断数据指针对象
								if (cursor != null && cursor.getCount() > 0) {
									// 获取总记录数
									count = cursor.getCount();
								}
								// 关闭查询光标对象
								if (cursor != null && !cursor.isClosed()) {
									// Two segments, for example /memberlist, list the table with
									// only the optional companyname filter applied.
									cursor.close();
								}
								// 构建带分页查询的查询SQL语句
								query = String.format(
										"SELECT * FROM %s%s LIMIT %s,%s",
										mTablename, where, (page - 1)
												* pageSize, pageSize);
								// Any other segment count leaves query null, which returns the
								// no-data XML.
								break;
							}
						}
					} else if ("memberdetail".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null && temp.length == 3) {
							// 构建查询SQL语句
							query = String.format(
									"SELECT * FROM %s WHERE link=%s",
									mTablename, sqlValue(temp[2]));
						}
					} else if ("channellist".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null && temp.length >= 3) {
							// 判断模块是否为News、Product或buy
							if ("News".equals(temp[2])
									|| "Product".equals(temp[2])
									|| "buy".equals(temp[2])) {
								// 声明网址ID值
								String id = null;
								// 判断长度等于4
								if (temp.length == 4) {
									// 获取主键子目录ID值
									id = sqlValue(temp[3]);
								} else {
									// 主键子目录ID值设置为0
									id = "0";
								}
								// 构建查询SQL语句
								query = String
										.format(
												"SELECT * FROM %s WHERE module='%s' AND category=%s",
												mTablename, temp[2], id);
								// 执行查询
								cursor = database.rawQuery(query, null);
								// 采空判断数据指针对象
								if (cursor != null && cursor.getCount() > 0) {
									// 获取总记录数
									count = cursor.getCount();
								}
								// 关闭查询光标对象
								if (cursor != null && !cursor.isClosed()) {
									// For /channellist/News/7 the category is 7; with only three
									// segments the category is 0. module is compared as temp[2]
									// placed directly in quotes, which only happens after it has
									// matched News, Product or buy. The paged query returns just
									// six columns.
									cursor.close();
								}
								// 构建带分页查询的查询SQL语句
								query = String
										.format(
												"SELECT link,title,channelcount,description,imgpath,imgname FROM %s WHERE module='%s' AND category=%s LIMIT %s,%s",
												mTablename, temp[2], id,
												(page - 1) * pageSize, pageSize);
							}
						}
						// 在线购买类型查询
					} else if ("buytype".equals(mTablename)) {
						// 构建查询SQL语句
						query = String.format("SELECT * FROM %s",
								mTablename);
						// 执行查询
						cursor = database
								.rawQuery(query, null);
						// 采空判断数据指针对象
						if (cursor != null
								&& cursor.getCount() > 0) {
							// 获取总记录数
							count = cursor.getCount();
						}
						// 关闭查询光标对象
						if (cursor != null && !cursor.isClosed()) {
							// buytype only needs uri to be non-null; it ignores the path and pages
							// through the whole table.
							cursor.close();
						}
						// 构建带分页查询的查询SQL语句
						query = String.format(
								"SELECT * FROM %s LIMIT %s,%s",
								mTablename, (page - 1)
										* pageSize, pageSize);						
					} else if ("itemcontent".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null
								&& temp.length == 5
								&& ("Product".equals(temp[2]) || "buy"
										.equals(temp[2]))) {
							// 构建查询SQL语句
							query = String
									.format(
											"SELECT author,companyname,title,imgpath,imgname,content,ccontent FROM %s WHERE link=%s",
											mTablename, sqlValue(temp[4]));
						}
					} else if ("membermodule".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null && temp.length == 4) {
							// 构建查询SQL语句
							query = String
									.format(
											"SELECT * FROM %s WHERE author=%s",
											mTablename, sqlValue(temp[3]));
							// 执行查询
							cursor = database.rawQuery(query, null);
							// 采空判断数据指针对象
							if (cursor != null && cursor.getCount() > 0) {
								// 获取总记录数
								count = cursor.getCount();
							}
							// 关闭查询光标对象
							if (cursor != null && !cursor.isClosed()) {
								cursor.close();
							}
							// 构建查询SQL语句
							query = String
									.format(
											"SELECT link,title,visittitle FROM %s WHERE author=%s",
											mTablename, sqlValue(temp[3]));
						}
					} else if ("itemlist".equals(mTablename)) {
						// 将路径对象以"/"为分隔字符进行拆分
						String[] temp = uri.split("/");
						// 采空判断分割后的字符串数组对象
						if (temp != null) {
							// The number of path segments decides the filter shape; unmatched
							// module names leave query null.
							switch (temp.length) {
							// 当分割字符串组的长度等于5时
							case 5:
								// For buy, a fifth segment containing s switches to category and
								// type filters. For example /itemlist/buy/3/s2 adds AND category=3
								// AND type=2; an empty temp[3] drops the category filter, and a
								// bare s drops the type filter. Because replace removes every s,
								// s1s2 becomes type 12. A buy path without s falls through to the
								// author branch below.
								if ("buy".equals(temp[2])
										&& temp[4].contains("s")) {
									// 构建SQL条件查询语句
									String condition = String
											.format(
													"%s%s",
													"".equals(temp[3]) ? ""
															: String
																	.format(
																			" AND category=%s",
																			sqlValue(temp[3])),
													"s".equals(temp[4]) ? ""
															: String
																	.format(
																			" AND type=%s",
																			sqlValue(temp[4]
																					.replace(
																							"s",
																							""))));
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s'%s",
													mTablename, temp[2],
													condition);
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// The count cursor is closed before the paged query, which
										// selects the list columns only.
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT link,category,imgpath,imgname,typetitle,title,price,address,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename, temp[2],
													condition,
													(page - 1) * pageSize,
													pageSize);
								} else if ("News".equals(temp[2])
										|| "Product".equals(temp[2])
										|| "buy".equals(temp[2])
										|| "exhibit".equals(temp[2])) {
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s' AND author=%s",
													mTablename, temp[2],
													sqlValue(temp[4]));
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// The author branch also returns starttime and pubdate,
										// with temp[4] used as the author value through sqlValue.
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String.format(
													"SELECT link,category,imgpath,imgname,typetitle,title,price,address,starttime,pubdate,ccontent FROM %s WHERE visittitle='%s' AND author=%s LIMIT %s,%s",
													mTablename, temp[2],
													sqlValue(temp[4]), (page - 1)
															* pageSize,
													pageSize);
								}
								// Five-segment paths for any other module leave query null.
								break;
							// 当分割字符串组的长度等于4时
							case 4:
								// Four segments for News or Product filter by the category in
								// temp[3].
								if ("News".equals(temp[2])
										|| "Product".equals(temp[2])) {
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s' AND category=%s",
													mTablename, temp[2],
													sqlValue(temp[3]));
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// The paged query keeps the same category filter and adds
										// LIMIT.
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT link,category,title,pubdate,address,imgpath,imgname,ccontent FROM %s WHERE visittitle='%s' AND category=%s LIMIT %s,%s",
													mTablename, temp[2],
													sqlValue(temp[3]), (page - 1)
															* pageSize,
													pageSize);
								} else if ("exhibit".equals(temp[2])) {
									// 构建SQL条件查询语句
									String condition = String
											.format(
													"%s%s%s%s",
													searchTitle != null ? String
																	.format(
																			" AND title LIKE %s",
																			"'%"
																					+ searchTitle
																					+ "%'")
															: "",
													province != null ? String
																	.format(
																			" AND province='%s'",
																			province)
															: "",
													city != null ? String
																	.format(
																			" AND city='%s'",
																			city)
															: "",
													String
															.format(
																	" ORDER BY %s DESC",
																	sqlIdentifier(temp[3])));
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s'%s",
													mTablename, temp[2],
													condition);
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// For exhibit, temp[3] is the descending sort column.
										// Title, province and city filters are added as AND
										// clauses only when present, and ORDER BY sits at the end
										// of condition so that LIMIT can follow it. For example,
										// province A and sort column starttime give WHERE
										// visittitle='exhibit' AND province='A' ORDER BY
										// "starttime" DESC.
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT link,title,address,starttime,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename, temp[2],
													condition,
													(page - 1) * pageSize,
													pageSize);
								} else if ("buy".equals(temp[2])) {
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s'%s",
													mTablename,
													temp[2],
													searchTitle != null ? String
															.format(
																	" AND title LIKE %s",
																	"'%"
																			+ searchTitle
																			+ "%'")
															: "");
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										// The buy listing applies only the optional title filter
										// and ignores temp[3].
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT link,category,imgpath,imgname,typetitle,title,price,address,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename,
													temp[2],
													searchTitle != null ? String
															.format(
																	" AND title LIKE %s",
																	"'%"
																			+ searchTitle
																			+ "%'")
															: "",
													(page - 1) * pageSize,
													pageSize);
								}
								// News and Product four-segment paths never reach the exhibit or
								// buy branches, because the first condition catches them.
								break;
							// 当分割字符串组的长度等于3时
							case 3:
								// Three segments, for example /itemlist/News, list a module with
								// only the optional title filter.
								if ("News".equals(temp[2])
										|| "Product".equals(temp[2])) {
									// 构建查询SQL语句
									query = String
											.format(
													"SELECT * FROM %s WHERE visittitle='%s'%s",
													mTablename,
													temp[2],
													searchTitle != null ? String
															.format(
																	" AND title LIKE %s",
																	"'%"
																			+ searchTitle
																			+ "%'")
															: "");
									// 执行查询
									cursor = database
											.rawQuery(query, null);
									// 采空判断数据指针对象
									if (cursor != null && cursor.getCount() > 0) {
										// 获取总记录数
										count = cursor.getCount();
									}
									// 关闭查询光标对象
									if (cursor != null && !cursor.isClosed()) {
										cursor.close();
									}
									// 构建带分页查询的查询SQL语句
									query = String
											.format(
													"SELECT link,category,title,pubdate,address,imgpath,imgname,ccontent FROM %s WHERE visittitle='%s'%s LIMIT %s,%s",
													mTablename,
													temp[2],
													searchTitle != null ? String
															.format(
																	" AND title LIKE %s",
																	"'%"
																			+ searchTitle
																			+ "%'")
															: "",
													(page - 1) * pageSize,
													pageSize);
								}
								// buy and exhibit with three segments leave query null.
								break;
							}
						}
					}
				}
				// 未能构建查询语句时返回无数据提示
				if (query == null) {
					// Returning here still runs the finally block, so the database is closed.
					return xml;
				}
				// 执行查询
				cursor = database.rawQuery(query, null);
				// 初始化XML对象
				StringBuilder xmlBuilder = new StringBuilder(String.format(
						"<channel runtime=\"00.1718750\" allcount=\"%s\" "
								+ "singlepage=\"%s\" nowpage=\"%s\" "
								+ "titlekey=\"\" limit=\"\">", count, pageSize,
						page));
				// 判断数据指针结果对象
				if (cursor != null && cursor.getCount() > 0) {
					// 循环遍历数据指针对象
					while (cursor.moveToNext()) {
						// 每行数据的字段采用动态增加的方式进行加载
						xmlBuilder.append("<item>");
						// 获取当前数据指针包含的字段数量
						for (int i = 0; i < cursor.getColumnCount(); i++) {
							// 判断字段名称是否为"originalimgpath"或者是"originalimgname"
							if ("originalimgpath".equals(cursor.getColumnName(i))
									|| "originalimgname".equals(cursor.getColumnName(i))) {
								// 只传输缩略图，不传输原图片，因此"originalimgpath"与"originalimgname"字段的数据可以忽略
								continue;
							} else {
								// The channel header takes count, pageSize and page, the same
								// attributes as RESULT_FORMAT. Each remaining column becomes an
								// element named after the column, and its value is URL-encoded
								// with the configured charset, so markup characters are
								// percent-encoded and a b becomes a+b. Null or blank values are
								// replaced by the no-data message.
								xmlBuilder
								.append(String
										.format(
												"<%s>%s</%s>",
												cursor.getColumnName(i),
												!cursor.isNull(i)
														&& !"".equals(cursor
																.getString(i)
																.trim()) ? URLEncoder
														.encode(cursor
																.getString(i),
																mContext.getString(R.string.dataaccess_encoding))
														: mContext
																.getString(R.string.no_data_msg),
												cursor.getColumnName(i)));
							}
						}
						// One item element per row, containing every column the query selected
						// except the two original-image columns.
						xmlBuilder.append("</item>");
					}
				} else {
					// An empty page, for example a page past the end, still reports allcount from
					// the counting query while holding only the system message.
					xmlBuilder
							.append(String
									.format(
											"<item><systemMessage>%s</systemMessage></item>",
											mContext
													.getString(R.string.no_data_msg)));
				}
				// 封闭XML文档
				xmlBuilder.append("</channel>");
				// 将XmlBuilder对象转化为XML字符串
				xml = xmlBuilder.toString();
			}
		} finally {
			// 判断数据库对象是否为null以及完成打开的状态
			if (database != null && database.isOpen()) {
				// 关闭数据库
				database.close();
			}
			// 判断查询光标对象是否为null以及完成打开的状态
			if (cursor != null && !cursor.isClosed()) {
				// 关闭查询光标
				cursor.close();
			}
		}

		// When the database is null or not open, the default no-data XML built at the start is
		// returned.
		return xml;
	}

	/**
	 * 通过互联网方式获取服务器返回的数据
	 * 
	 * @param map
	 *            查询参数集合对象
	 * @param uri
	 *            请求的路径对象
	 * @param suffix
	 *            特殊标示参数
	 * @return 解析成功后的XML字符串
	 * @throws Exception
	 */
	public String handlerByHttpPostRequest(HashMap<String, String> map,
			String uri, String suffix) throws Exception {
		// 构建HttpPost对象
		HttpPost post = null;
		// 声明并初始化接口调用对象，父类引用指向子类对象
		DefaultHttpClient client = null;
		// 声明返回结果
		String result = "";
		// The network check comes first. Offline, the result is a one-item channel carrying
		// CustomFunction.DISCONNECTION_FLAG, and a non-200 status gives an empty string. The
		// address is server_address plus uri, used as a format string with company_code as its
		// argument, and then suffix is appended. A %s in uri therefore receives the company code,
		// and without one the code is silently dropped.
		try {
			// 判断互联网连接是否可用
			if (CustomFunction.networkIsAvaiable(mContext)) {
			// 构建字符串对象
			String address = String.format("%s%s", String.format(String
					.format("%s%s", mContext
							.getString(R.string.server_address), uri),
					mContext.getString(R.string.company_code)), suffix);
			// 构建HttpClient对象，预先定义好所有的Http请求与响应方法对象
			post = new HttpPost(address);
			// 设置XML字符串数据
			post
					.setEntity(new StringEntity(parseXMLStr(map),
							mContext.getString(R.string.dataaccess_encoding)));
			// Both timeouts are read from the same server_timeout resource, which must parse as an
			// integer in milliseconds, or NumberFormatException is thrown.
			BasicHttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = Integer.parseInt(mContext
					.getString(R.string.server_timeout));
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = Integer.parseInt(mContext
					.getString(R.string.server_timeout));
			// 设置读取数据的超时时间
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// The client is created per call and its connection manager is shut down in the
			// finally block.
			client = new DefaultHttpClient(httpParameters);
			// 使用HttpClient定义好的回调方法进行设置request以及response进行压缩与解压缩的功能
			client.addRequestInterceptor(new HttpRequestInterceptor() {
				// Adds a header only when the request does not already carry it, so a header set
				// explicitly on the request takes precedence.
				public void process(final HttpRequest request,
						final HttpContext context) throws HttpException,
						IOException {
					// 判断请求对象中是否包含标识Content-Type的标头
					if (!request.containsHeader("Content-Type")) {
						// Marks the posted body as XML, matching the form string built by
						// parseXMLStr.
						request.addHeader("Content-Type", "text/xml");
					}
					// 判断请求对象中是否包含标识Accept-Encoding的标头
					if (!request.containsHeader("Accept-Encoding")) {
						// Asks the server to compress the body; the response interceptor below
						// undoes that compression.
						request.addHeader("Accept-Encoding", "gzip");
					}
				}
			});
			// Runs before the caller sees the response, so EntityUtils.toString reads plain text
			// whether or not the server compressed the body.
			client.addResponseInterceptor(new HttpResponseInterceptor() {
				public void process(final HttpResponse response,
						final HttpContext context) throws HttpException,
						IOException {
					HttpEntity entity = response.getEntity();
					Header ceheader = entity.getContentEncoding();
					// Without a Content-Encoding header the entity is left unchanged.
					if (ceheader != null) {
						HeaderElement[] codecs = ceheader.getElements();
						for (int i = 0; i < codecs.length; i++) {
							// The match is case-insensitive; any element named gzip is enough, and
							// the loop stops after the first one.
							if (codecs[i].getName().equalsIgnoreCase("gzip")) {
								// The wrapped entity decompresses lazily, only as its content
								// stream is read.
								response.setEntity(new GzipDecompressingEntity(
										entity));
								return;
							}
						}
					}
				}
			});
			// 执行HttpPost请求
			HttpResponse response = client.execute(post);
			// 获取返回的代码
			int statusCode = response.getStatusLine().getStatusCode();
			// 判断返回的代码
			if (statusCode == HttpStatus.SC_OK) {
				// 得到响应流中的字符串数据
				result = EntityUtils.toString(response.getEntity(), mContext
						.getString(R.string.dataaccess_encoding));
			} else {
				// 请求失败
				result = "";
			}
			} else {
				// 网络不可用
				result = String
				.format(
						"<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>",
						CustomFunction.DISCONNECTION_FLAG);
			}
		} finally {
			// 释放引用
			mContext = null;
			// 判断HttpPost对象不为空并且并没有彻底终止资源
			if (post != null && !post.isAborted()) {
				// 关闭请求流
				post.abort();
			}
			// 判断HttpClient对象不为空
			if (client != null) {
				// 关闭连接管理器
				client.getConnectionManager().shutdown();
			}
		}
		// 返回结果
		return result;
	}

	/**
	 * 此类是通过使用HttpEntityWrapper类处理使用gzip方式压缩的响应
	 */
	private static class GzipDecompressingEntity extends HttpEntityWrapper {
		/**
		 * Keeps the original entity as wrappedEntity, to which every method not overridden here is
		 * delegated.
		 */
		public GzipDecompressingEntity(final HttpEntity entity) {
			super(entity);
		}

		@Override
		public InputStream getContent() throws IOException,
				IllegalStateException {
			// the wrapped entity's getContent() decides about repeatability
			InputStream wrappedin = wrappedEntity.getContent();
			// Each call wraps a new stream from the underlying entity, so repeat reads work only
			// if that entity can supply its content again.
			return new GZIPInputStream(wrappedin);
		}

		/**
		 * -1 tells readers such as EntityUtils to read until the end of the stream, since the
		 * compressed length does not match the decompressed size.
		 */
		@Override
		public long getContentLength() {
			// length of ungzipped content is not known
			return -1;
		}
	}
}
