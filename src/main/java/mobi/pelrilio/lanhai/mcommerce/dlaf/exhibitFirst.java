/*
 * Shows a paged, filterable list of exhibitions fetched from a remote list service, with province
 * and city pickers and two sort tabs ("link" and "ishot"). Every filter or tab change clears the
 * shared list, resets the page counter to 1 and calls getAllExhibit, which cancels the previous
 * request and starts an AsyncHandleData task. That task's callback appends rows to the list,
 * advances the page counter and updates the footer. Tapping the footer loads the next page while
 * it still shows its "more" text, and tapping a row opens exhibitDetailsFirst with that row's link
 * and title.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ExhibitFirstAdapter;

/**
 * Activity that owns every widget and all filter state; the page counter, filters and sort type
 * persist between requests and feed each new call to getAllExhibit.
 */
public class exhibitFirst extends Activity implements OnClickListener {
	private static final String TAG = "exhibitFirst";

	private Button btnleft = null;

	private TextView tvtitle = null;

	private Button btnprovince = null;

	private Button btncity = null;

	/**
	 * Popup data sources; each entry holds only a "title" key, and index 0 is always the local
	 * "all" default entry that getAllArea inserts.
	 */
	private List<HashMap<String, String>> provinces = null;

	private List<HashMap<String, String>> cities = null;

	private PopupWindow pw = null;

	private Button btnpubdate = null;

	private Button btnhot = null;

	private ListView lvexhibit = null;

	/**
	 * Backing list shared with the adapter; it is cleared in place and never replaced, so the
	 * adapter keeps seeing the same instance.
	 */
	private List<HashMap<String, String>> list = null;

	private ExhibitFirstAdapter adapter = null;

	private LinearLayout dataloading = null;

	private TextView nodata = null;

	/**
	 * Next page to request; it is set to 1 on every filter or tab change and to the loaded page
	 * plus one after each successful response.
	 */
	private int pageindex = 1;

	private LinearLayout footer = null;

	private TextView showmore = null;

	private LinearLayout itemloading = null;

	/**
	 * Set only from the "searchTitle" intent extra; when non-null it is sent with every page
	 * request.
	 */
	private String searchkey = null;

	private String province = null;

	private String city = null;

	/**
	 * Last path segment of the list request, either "link" (publish date tab) or "ishot" (hot
	 * tab).
	 */
	private String curType = "link";

	private Intent intent = null;// 接收上一个Activity传递的数据

	/**
	 * Kept so that a new request can cancel the previous one before it is replaced.
	 */
	private AsyncHandleData task = null;// 最近一次请求，切换条件时取消上一次请求

	/**
	 * Needs lvexhibit, footer and list to be assigned already, so setUpViews calls it only after
	 * creating them.
	 */
	private void bindDataToListView(final Context context) {
		if (this.list != null) {
			if (!this.list.isEmpty()) {
				this.list.clear();
			}
			// Column keys map in order to view ids; a row map must carry all four keys, which
			// handleData always puts, even as empty strings.
			this.adapter = new ExhibitFirstAdapter(context, this.list, R.layout.exhibit_first_item, new String[] {
					"title", "address", "starttime", "ccontent" }, new int[] { R.id.showtitle, R.id.showaddress,
					R.id.showpubdate, R.id.customtag });
			// The footer count guard keeps the footer from being added twice if this method runs
			// again.
			if (this.lvexhibit.getFooterViewsCount() == 0) {
				this.lvexhibit.addFooterView(this.footer);
				this.lvexhibit.setFooterDividersEnabled(false);
			}
			this.lvexhibit.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			this.lvexhibit.setAdapter(this.adapter);
			this.lvexhibit.setOnItemClickListener(new OnItemClickListener() {

				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The footer is itself a list child, so its taps arrive here too and go to the
					// paging branch instead of opening details.
					if (!view.equals(exhibitFirst.this.footer)) {
						try {
							final HashMap<String, String> map = (HashMap<String, String>) parent
									.getItemAtPosition(position);
							if ((map != null) && !map.isEmpty()) {
								final Intent i = new Intent(context,
										exhibitDetailsFirst.class);
								i.putExtra("link", map.get("link"));
								i.putExtra("title", map.get("title"));
								exhibitFirst.this.startActivity(i);
							}
						} catch (final Exception e) {
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e
									.getMessage()));
						}
					} else {
						// Empty or hidden "more" text means no further page remains, because
						// handleData blanks it once allCount equals the list size and
						// handleEmptyData hides it.
						if ((exhibitFirst.this.showmore.getVisibility() == View.VISIBLE) && !exhibitFirst.this.showmore.getText().toString().trim().equals("")) {
							exhibitFirst.this.getAllExhibit(exhibitFirst.this.getApplicationContext(),
									exhibitFirst.this.province, exhibitFirst.this.city, exhibitFirst.this.curType,
									exhibitFirst.this.pageindex, Integer.parseInt(exhibitFirst.this
											.getString(R.string.text_list_pagesize)));
						}
					}
				}

			});
		}
	}

	/**
	 * 初始化所有地区数据
	 * 
	 * @param context
	 *            :当前应用环境
	 * @param ac
	 *            :地区代码，如果为空则为初始化省份数据，否则为初始化对应该省份的城市数据
	 */
	private void getAllArea(Context context, String ac) {
		// Holds the query result; only titles are copied into new maps before the finally block
		// clears it.
		List<HashMap<String, String>> tmpList = null;
		try {
			// A non-empty area code loads the cities of that province with type "c"; an empty code
			// loads provinces with type "p", which setUpViews does once at startup.
			if ((ac != null) && !ac.equals("")) {
				tmpList = CustomFunction.getAddresslist(context, OperateMode.getSqlDataOperator(), ac, "c");
				if (this.cities != null) {
					if (!this.cities.isEmpty()) {
						this.cities.clear();
					}
					// Each result is copied into a fresh map with just its title, so later
					// clearing of tmpList does not touch the entries kept here.
					for (final HashMap<String, String> map : tmpList) {
						final HashMap<String, String> m = new HashMap<String, String>();
						m.put("title", map.get("title"));
						this.cities.add(m);
					}
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", context.getString(R.string.search_city_default));// 添加自定义的默认标题
					// Inserted at index 0 after the loop, so the default entry is always first in
					// the popup.
					this.cities.add(0, map);
				}
			} else {
				tmpList = CustomFunction.getAddresslist(context, OperateMode.getSqlDataOperator(), ac, "p");
				if (this.provinces != null) {
					if (!this.provinces.isEmpty()) {
						this.provinces.clear();
					}
					for (final HashMap<String, String> map : tmpList) {
						final HashMap<String, String> m = new HashMap<String, String>();
						m.put("title", map.get("title"));
						this.provinces.add(m);
					}
					final HashMap<String, String> map = new HashMap<String, String>();
					map.put("title", context.getString(R.string.search_province_default));// 添加自定义的默认标题
					this.provinces.add(0, map);
				}
			}
		} catch (final Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getAllArea", e.getMessage()));
		} finally {
			// Runs after the copy or after an exception; if the query throws, the target list may
			// already have been cleared and left partly filled.
			if ((tmpList != null) && !tmpList.isEmpty()) {
				tmpList.clear();
			}
		}
	}

	/**
	 * 获取最新展会，显示在列表中
	 * 
	 * @param context
	 *            :当前应用环境
	 * @param pr
	 *            :省份
	 * @param ct
	 *            :城市
	 * @param type
	 *            :列表排序类型
	 * @param pageindex
	 *            :页码数
	 * @param pageSize
	 *            :每次请求时远程服务器返回的信息记录条数
	 */
	private void getAllExhibit(final Context context, final String pr, final String ct, String type,
			final int pageindex, int pageSize) {
		// Builds the request body; page and count are always sent, and province and city only when
		// non-empty. For example, page 2 with no filters sends page=2 and the configured count
		// only.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageindex));
		params.put("count", String.valueOf(pageSize));
		if ((pr != null) && !pr.equals("")) {
			params.put("province", pr);
		}
		if ((ct != null) && !ct.equals("")) {
			params.put("city", ct);
		}
		// Checked only for null, so an empty searchTitle extra is still sent.
		if (this.searchkey != null) {
			params.put("searchTitle", searchkey);
		}
		// cancel(false) asks the running task to stop without interrupting it, so a superseded
		// response is not meant to reach handleData after a filter change.
		if (this.task != null) {
			this.task.cancel(false);
		}
		// The request path ends with the sort type, for example /itemlist/exhibit/ishot for the
		// hot tab. The field array lists the keys requested from each "itemlist" item.
		this.task = new AsyncHandleData(context, String.format("/itemlist/exhibit/%s", type),
				new DataHandlerCallBack() {

					@Override
					public void handleData(String delete, int nowPage,
							int singlePage, int allCount, List<HashMap<String, String>> list) {
						try {
							// If any step throws, the exception is caught and logged after the
							// loop stops, so earlier rows stay in the list but the adapter
							// refresh, page advance and footer update are skipped.
							for (final HashMap<String, String> obj : list) {
								final HashMap<String, String> map = new HashMap<String, String>();
								map.put("link", obj.get("link"));
								map.put("title", obj.get("title"));
								String address = obj.get("address");
								// A value equal to the no_data_msg text is shown as blank; any
								// other value is wrapped in its display format string.
								address = address.trim().equals(context.getString(
										R.string.no_data_msg)) ? "" : String
										.format(
												context
														.getString(R.string.exhibit_first_item_address_format),
												obj.get("address"));
								map.put("address", address);
								String pubtime = obj.get("starttime");
								pubtime = pubtime.trim().equals(
										context.getString(R.string.no_data_msg)) ? ""
										: String.format(
												context
														.getString(R.string.exhibit_first_item_starttime_format),
												obj.get("starttime"));
								map.put("starttime", pubtime);
								// When the response has a "ccontent" key, its value is used, or
								// blank if it equals no_data_msg; otherwise CustomFunction builds
								// the text from the whole item map.
								String content = obj.containsKey("ccontent") ? context
										.getString(R.string.no_data_msg).equals(
												obj.get("ccontent").trim()) ? "" : obj.get("ccontent")
										: CustomFunction.getAllCustomContent(context, obj);
								map.put("ccontent", content);
								exhibitFirst.this.list.add(map);
							}
							exhibitFirst.this.adapter.notifyDataSetChanged();
							// Uses the pageindex parameter captured for this request, not the
							// field, so the next page follows the one just loaded. For example, a
							// response to page 3 sets the counter to 4.
							exhibitFirst.this.pageindex = pageindex + 1;
							// The footer takes the background of the next row's parity, so it
							// keeps the row pattern. For example, after 10 rows the remainder is 0
							// and the even background is used.
							switch (exhibitFirst.this.list.size() % 2) {
								case 0:
									exhibitFirst.this.footer.setBackgroundResource(R.drawable.cate_first_even);
									break;
								case 1:
									exhibitFirst.this.footer.setBackgroundResource(R.drawable.cate_first_odd);
									break;
							}
							// allCount is the server's total; when every row is loaded, the "more"
							// text is blanked, which disables footer paging in onItemClick.
							if (allCount == exhibitFirst.this.list.size()) {
								if (exhibitFirst.this.showmore != null) {
									exhibitFirst.this.showmore.setText("");
									exhibitFirst.this.footer.setBackgroundColor(android.graphics.Color.WHITE);
								}
							} else {
								if (exhibitFirst.this.showmore != null) {
									exhibitFirst.this.showmore
											.setText(context.getString(R.string.list_more));
								}
							}
						} catch (final Exception e) {
							System.out.println(String.format("%s:%s---->%s", TAG, "getAllExhibit:handleData", e
									.getMessage()));
						}
					}

					@Override
					public void handleEmptyData() {
						// The page number captured for this request picks the case: an empty first
						// page hides the list and shows the no-data view, while an empty later
						// page removes the footer's "more" text and spinner.
						switch (pageindex) {
							case 1:
								if ((nodata != null) && (nodata.getVisibility() != View.VISIBLE)) {
									nodata.setVisibility(View.VISIBLE);
								}
								if ((lvexhibit != null) && (lvexhibit.getVisibility() != View.GONE)) {
									lvexhibit.setVisibility(View.GONE);
								}
								if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
									dataloading.setVisibility(View.GONE);
								}
								break;
							default:
								if ((showmore != null) && (showmore.getVisibility() != View.GONE)) {
									showmore.setText("");
									showmore.setVisibility(View.GONE);
								}
								if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
									itemloading.setVisibility(View.GONE);
								}
								footer.setBackgroundColor(android.graphics.Color.WHITE);
								break;
						}
					}

					@Override
					public void hideProgressBar() {
						// Mirrors initProgressBar: page 1 swaps the full-screen loader for the
						// list, and later pages swap the footer spinner back for the "more" text.
						switch (pageindex) {
							case 1:
								if ((lvexhibit != null) && (lvexhibit.getVisibility() != View.VISIBLE)) {
									lvexhibit.setVisibility(View.VISIBLE);
								}
								if ((nodata != null) && (nodata.getVisibility() != View.GONE)) {
									nodata.setVisibility(View.GONE);
								}
								if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
									dataloading.setVisibility(View.GONE);
								}
								break;
							default:
								if ((showmore != null) && (showmore.getVisibility() != View.VISIBLE)) {
									showmore.setVisibility(View.VISIBLE);
								}
								if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
									itemloading.setVisibility(View.GONE);
								}
								break;
						}
					}

					@Override
					public void initProgressBar() {
						// On page 1 the whole list is hidden behind the dataloading view; later
						// pages keep the list and show the spinner inside the footer.
						switch (pageindex) {
							case 1:
								if ((lvexhibit != null) && (lvexhibit.getVisibility() != View.GONE)) {
									lvexhibit.setVisibility(View.GONE);
								}
								if ((dataloading != null) && (dataloading.getVisibility() != View.VISIBLE)) {
									dataloading.setVisibility(View.VISIBLE);
								}
								if ((showmore != null) && (showmore.getVisibility() != View.VISIBLE)) {
									showmore.setVisibility(View.VISIBLE);
								}
								if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
									itemloading.setVisibility(View.GONE);
								}
								break;
							default:
								if ((showmore != null) && (showmore.getVisibility() != View.GONE)) {
									showmore.setVisibility(View.GONE);
								}
								if ((itemloading != null) && (itemloading.getVisibility() != View.VISIBLE)) {
									itemloading.setVisibility(View.VISIBLE);
								}
								break;
						}
					}

				}, "itemlist",
				new String[]{ "link", "author", "category", "title", 
							"visittitle", "address", "starttime", "ishot",
							"province", "city"}, 
				null,
				true);
		this.task.execute(params);
	}

	/**
	 * 初始化页面控件
	 */
	private void setUpViews() {
		// Registers this activity with ScreenManager before any view is set up.
		ScreenManager.getScreenManager().pushActivity(this);
		// 初始化顶部文字
		this.tvtitle = (TextView) findViewById(R.id.tvtitle);
		// 初始化左上角按钮
		this.btnleft = (Button) findViewById(R.id.btnleft);
		this.btnleft.setOnClickListener(this);
		this.btnleft.setVisibility(View.VISIBLE);

		// 初始化地区按钮
		this.btnprovince = (Button) this.findViewById(R.id.btnprovince);
		this.btnprovince.setText(this.getString(R.string.search_province_default));
		this.btnprovince.setOnClickListener(this);
		// Both area lists must exist before getAllArea runs, because it fills them only when they
		// are non-null.
		this.provinces = new ArrayList<HashMap<String, String>>();
		this.cities = new ArrayList<HashMap<String, String>>();
		this.getAllArea(this.getApplicationContext(), "");
		this.btncity = (Button) this.findViewById(R.id.btncity);
		this.btncity.setText(this.getString(R.string.search_city_default));
		this.btncity.setOnClickListener(this);

		// 初始化发布时间按钮和最热按钮
		this.btnpubdate = (Button) this.findViewById(R.id.btnpubdate);
		this.btnpubdate.setOnClickListener(this);
		this.btnhot = (Button) this.findViewById(R.id.btnhot);
		this.btnhot.setOnClickListener(this);
		this.btnpubdate.setTextColor(android.graphics.Color.WHITE);
		this.btnpubdate.setBackgroundResource(R.drawable.member_first_banner_s);
		// The same integer color is used for whichever tab is not selected, here and in onClick.
		this.btnhot.setTextColor(-7917815);
		this.btnhot.setBackgroundResource(R.drawable.member_first_banner_n);

		// 初始化列表及页尾显示控件
		this.lvexhibit = (ListView) this.findViewById(R.id.lvexhibit);
		this.list = new ArrayList<HashMap<String, String>>();
		this.dataloading = (LinearLayout) this.findViewById(R.id.dataloading);
		this.nodata = (TextView) this.findViewById(R.id.nodata);
		// Inflated with no parent, so it can be added later as a list footer view.
		this.footer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_footer, null);
		this.showmore = (TextView) this.footer.findViewById(R.id.showmore);
		this.showmore.getPaint().setFakeBoldText(true);
		this.showmore.setText(this.getString(R.string.list_more));
		this.showmore.setVisibility(View.VISIBLE);
		this.itemloading = (LinearLayout) this.footer.findViewById(R.id.dataloading);
		this.itemloading.setVisibility(View.GONE);

		// Binds the empty list and attaches the footer before the first request, so handleData can
		// append rows to the list already on screen.
		this.bindDataToListView(this.getApplicationContext());
		// 接收上个页面传递过来的数据，并初始化默认条件下的列表
		this.intent = this.getIntent();
		// The first page loads only when a "title" extra is present; without it the list stays
		// empty until a filter or tab is tapped.
		if ((this.intent != null) && (this.intent.getStringExtra("title") != null)) {
			this.tvtitle.setText(this.intent.getStringExtra("title"));// 设置标题
			if (this.intent.getStringExtra("searchTitle") != null) {
				this.searchkey = this.intent.getStringExtra("searchTitle");
			}
			this.getAllExhibit(this.getApplicationContext(), this.province, this.city, this.curType, this.pageindex,
					Integer.parseInt(this.getString(R.string.text_list_pagesize)));
		}
	}

	/**
	 * 显示省份或城市下拉信息窗口
	 * 
	 * @param context
	 *            :当前应用环境
	 * @param parent
	 *            :需要在文档流中显示PopupWindow的那个控件，具体到作为参数传递过来的省份或城市按钮
	 * @param list
	 *            :需要显示的省份或城市数据源，由于选中省份和选中城市代码方法相同，所以这里加上了List参数
	 */
	private void showPopupWindow(final Context context, final View parent, List<HashMap<String, String>> list) {
		try {
			final Display d = CustomFunction.getDisplay(context);
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if ((d != null) && (inflater != null)) {
				final ScrollView sv = (ScrollView) inflater.inflate(R.layout.popwindow_first, null, false);
				final LinearLayout container = (LinearLayout) sv.findViewById(R.id.container);
				// Builds one row per entry, so the province popup starts with the default "all"
				// entry added by getAllArea.
				for (final HashMap<String, String> map : list) {
					final LinearLayout item = (LinearLayout) inflater.inflate(R.layout.pop_module_list_first_item, null);
					((TextView) item.findViewById(R.id.showtitle)).setText(map.get("title"));
					// The tag keeps the full title, while the button shows at most its first two
					// characters. For example, a four-character title shows only its first two.
					item.setTag(map.get("title"));
					item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A tap changes filters only when the popup belongs to a Button,
								// but the popup is dismissed either way.
								if ((v.getTag() != null) && (parent instanceof Button)) {
									((Button) parent).setText(v.getTag().toString().substring(0, Math.min(2, v.getTag().toString().length())));
									((Button) parent).setTag(v.getTag().toString());
									// 初始化省份或城市信息
									// 刷新省份对应的城市数据
									if (exhibitFirst.this.btnprovince == ((Button) parent)) {
										// Choosing a province resets the city button to its
										// default text, so the city check just below always clears
										// the city filter.
										exhibitFirst.this.btncity.setText(exhibitFirst.this
												.getString(R.string.search_city_default));// 将选中省份下拉框后面的城市数据重置为默认
										if (!v.getTag().toString().equals(
												context.getString(R.string.search_province_default))) {
											exhibitFirst.this.province = v.getTag().toString();
										} else {
											exhibitFirst.this.province = null;
										}
										if (exhibitFirst.this.btncity.getText() != null) {
											if (exhibitFirst.this.btncity.getText().toString().equals(
													context.getString(R.string.search_city_default))) {
												exhibitFirst.this.city = null;
											}
										}
										// 级联刷新该省份下对应的城市列表数据
										exhibitFirst.this.getAllArea(context, v.getTag().toString());
									} else {
										// 初始化城市信息
										if (!v.getTag().toString().equals(
												context.getString(R.string.search_city_default))) {
											exhibitFirst.this.city = v.getTag().toString();
										} else {
											exhibitFirst.this.city = null;
										}
									}
									// 每次修改省份或城市条件后，初始化列表及其它展示空间
									if (exhibitFirst.this.list != null) {
										// The shared list is emptied before the reload, so page 1
										// replaces the old rows instead of adding to them.
										if (!exhibitFirst.this.list.isEmpty()) {
											exhibitFirst.this.list.clear();
										}
										// The assignment inside the argument resets the page
										// counter to 1 and passes that 1 as the page to load.
										exhibitFirst.this.getAllExhibit(
												exhibitFirst.this.getApplicationContext(), exhibitFirst.this.province,
												exhibitFirst.this.city, exhibitFirst.this.curType,
												exhibitFirst.this.pageindex = 1, Integer.parseInt(exhibitFirst.this
														.getString(R.string.text_list_pagesize)));
									}
								}
								exhibitFirst.this.pw.dismiss();
							} catch (final Exception e) {
								System.out.println(String.format("%s:%s---->%s", TAG, "showProvincePopupWindow:onClick",
										e.getMessage()));
							}
						}
					});
					container.addView(item);
				}
				// Width wraps the content and the height comes from
				// CustomFunction.getCalculateSize. The final true makes the popup focusable so it
				// receives taps.
				this.pw = new PopupWindow(sv, LayoutParams.WRAP_CONTENT, CustomFunction.getCalculateSize(context, 187),
						true);
				this.pw.setAnimationStyle(R.style.Animation_Popup);
				// On Android a PopupWindow needs a non-null background to close on a touch outside
				// it; an empty BitmapDrawable serves that purpose.
				this.pw.setBackgroundDrawable(new BitmapDrawable());
				this.pw.showAsDropDown(parent, 0, 0);
			}
		} catch (final Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "showProvincePopupWindow", e.getMessage()));
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btnleft:
				this.finish();
				break;
			case R.id.btnprovince:
				// Opening the province popup empties the city list, so the city button does
				// nothing until a province is picked and getAllArea refills the cities.
				if ((this.provinces != null) && !this.provinces.isEmpty()) {
					if ((this.cities != null) && !this.cities.isEmpty()) {
						this.cities.clear();
					}
					this.showPopupWindow(this, this.btnprovince, this.provinces);
				}
				break;
			case R.id.btncity:
				if ((this.cities != null) && !this.cities.isEmpty()) {
					this.showPopupWindow(this, this.btncity, this.cities);
				}
				break;
			case R.id.btnpubdate:
				// 调整选中效果
				this.btnpubdate.setTextColor(android.graphics.Color.WHITE);
				this.btnpubdate.setBackgroundResource(R.drawable.member_first_banner_s);
				this.btnhot.setTextColor(-7917815);
				this.btnhot.setBackgroundResource(R.drawable.member_first_banner_n);
				// 初始化列表及其它展示空间
				if (this.list != null) {
					if (!this.list.isEmpty()) {
						this.list.clear();
					}
					// The sort type is set before the request because getAllExhibit builds the
					// request path from it.
					this.curType = "link";
					this.getAllExhibit(this.getApplicationContext(), this.province, this.city, this.curType,
							this.pageindex = 1, Integer.parseInt(this.getString(R.string.text_list_pagesize)));
				}
				break;
			case R.id.btnhot:
				// 调整选中效果
				this.btnpubdate.setTextColor(-7917815);
				this.btnpubdate.setBackgroundResource(R.drawable.member_first_banner_n);
				this.btnhot.setTextColor(android.graphics.Color.WHITE);
				this.btnhot.setBackgroundResource(R.drawable.member_first_banner_s);

				// 初始化列表数据等展示控件信息
				if (this.list != null) {
					if (!this.list.isEmpty()) {
						this.list.clear();
					}
					this.curType = "ishot";
					this.getAllExhibit(this.getApplicationContext(), this.province, this.city, this.curType,
							this.pageindex = 1, Integer.parseInt(this.getString(R.string.text_list_pagesize)));
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exhibit_first);
		this.setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Empties the area and result lists before handing off to the superclass.
		if ((this.list != null) && !this.list.isEmpty()) {
			this.list.clear();
		}
		if ((this.provinces != null) && !this.provinces.isEmpty()) {
			this.provinces.clear();
		}
		if ((this.cities != null) && !this.cities.isEmpty()) {
			this.cities.clear();
		}
		super.onDestroy();
	}
}
