/*
 * Shows a paged list of company entries loaded from the "/memberlist/isnew" request. setUpViews
 * finds the views, builds the footer, binds an adapter to the shared list and requests page 1.
 * Each getCompany callback uses the page it requested to choose between the full-screen loader
 * (page 1) and the footer loader (later pages). handleData appends formatted rows to the list the
 * adapter holds and advances the page field. Tapping the footer requests the next page only while
 * its "more" text is visible and non-empty, and an empty text marks the end of the data.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.MemberListFirstAdapter;

/**
 * 推荐列表 1
 */
public class RecommendFirst extends Activity {
	private final static String TAG = "RecommendFirst";
	// 标题
	private TextView tvtitle = null;
	// 显示数据的ListView
	private ListView lvcompany = null;
	// 数据源
	private List<HashMap<String, String>> list = null;
	// 适配器
	private MemberListFirstAdapter adapter = null;
	// 加载提示
	private LinearLayout dataloading = null;
	// 加载失败提示
	private TextView nodata = null;
	// 页数
	private int pageindex = 1;
	// 页脚
	private LinearLayout footer = null;
	// 页脚显示提示
	private TextView showmore = null;
	// 分页等待提示
	private LinearLayout itemloading = null;

	/**
	 * 绑定数据到ListView
	 */
	private void bindDataToListView(final Context context) {
		// The list is created in setUpViews just before this call, so a null list leaves the
		// ListView without an adapter or click handling.
		if (list != null) {
			if (!list.isEmpty()) {
				list.clear();
			}
			// 实例化列表适配器
			adapter = new MemberListFirstAdapter(context, lvcompany, list,
					R.layout.member_list_first_item, new String[] { "imgname",
							"companyname", "address", "companyindustry",
							"ccontent" }, new int[] { R.id.companylogo,
							R.id.companyname, R.id.address, R.id.business,
							R.id.customtag }, 75, 56);
			// 向ListView添加页脚
			if (lvcompany.getFooterViewsCount() == 0) {
				lvcompany.addFooterView(footer);
				lvcompany.setFooterDividersEnabled(false);
			}
			lvcompany.setSelector(new ColorDrawable(Color.TRANSPARENT));//去背景
			lvcompany.setAdapter(adapter);
			// 跳转到企业页面，点击页脚时加载下一页
			lvcompany.setOnItemClickListener(new OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer is a row of the ListView too, so clicks on it arrive here and are
					// told apart from company rows by view identity.
					if (!view.equals(footer)) {
						try {
							HashMap<String, String> spitem = (HashMap<String, String>) parent
									.getItemAtPosition(position);
							// Only a row with data opens YPContainer, passing that row's link and
							// company name as extras.
							if (spitem != null && !spitem.isEmpty()) {
								Intent i = new Intent();
								i.setClass(context, YPContainer.class);
								i.putExtra("link", spitem.get("link"));
								i.putExtra("companyname",
										spitem.get("companyname"));
								startActivity(i);
							}
						} catch (Exception e) {
							System.out.println(String.format(
									"%s:%s---->%s", TAG, "bindDataToListView:onItemClick",
									e.getMessage()));
						}
					} else {
						// An empty footer text is the end-of-data marker set by handleData and
						// handleEmptyData. A hidden footer text means initProgressBar has hidden
						// it for a later page, so the tap is ignored.
						if (showmore.getVisibility() == View.VISIBLE && !showmore.getText().toString().trim().equals("")) {
							// This uses the pageindex field, which handleData advances after each
							// successful page, not a captured value.
							getCompany(context, "isnew", pageindex, Integer
									.parseInt(getString(R.string.image_list_pagesize)));
						}
					}
				}
			});
		}
	}

	/**
	 * 获取企业数据
	 */
	private void getCompany(final Context context, final String type,
			final int pageindex, int pagesize) {
		// Request parameters are the page number and the page size. For example, the second page
		// with a size of 10 sends page "2" and count "10".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageindex));
		params.put("count", String.valueOf(pagesize));
		// The request path embeds type, so "isnew" becomes "/memberlist/isnew". The field names
		// and the 75 by 56 size passed after the callback match the keys and sizes handed to the
		// adapter.
		new AsyncHandleData(context, String.format("/memberlist/%s", type),
				new DataHandlerCallBack() {

					@Override
					public void initProgressBar() {
						// This switch reads the pageindex parameter, which shadows the field. Page
						// 1 swaps the whole list for the full-screen loader, while later pages
						// only swap the footer text for the footer spinner.
						switch (pageindex) {
						case 1:
							if (lvcompany != null
									&& lvcompany.getVisibility() != View.GONE) {
								lvcompany.setVisibility(View.GONE);
							}
							if (dataloading != null
									&& dataloading.getVisibility() != View.VISIBLE) {
								dataloading.setVisibility(View.VISIBLE);
							}
							break;
						default:
							if (showmore != null
									&& showmore.getVisibility() != View.GONE) {
								showmore.setVisibility(View.GONE);
							}
							if (itemloading != null
									&& itemloading.getVisibility() != View.VISIBLE) {
								itemloading.setVisibility(View.VISIBLE);
							}
							break;
						}
					}

					@Override
					public void hideProgressBar() {
						// This reverses initProgressBar for the same page: page 1 shows the list
						// again, later pages restore the footer text.
						switch (pageindex) {
						case 1:
							if (lvcompany != null
									&& lvcompany.getVisibility() != View.VISIBLE) {
								lvcompany.setVisibility(View.VISIBLE);
							}
							if (dataloading != null
									&& dataloading.getVisibility() != View.GONE) {
								dataloading.setVisibility(View.GONE);
							}
							break;
						default:
							if (showmore != null
									&& showmore.getVisibility() != View.VISIBLE) {
								showmore.setVisibility(View.VISIBLE);
							}
							if (itemloading != null
									&& itemloading.getVisibility() != View.GONE) {
								itemloading.setVisibility(View.GONE);
							}
							break;
						}
					}

					@Override
					public void handleEmptyData() {
						// An empty first page shows the "no data" message instead of the list. An
						// empty later page means there are no more rows: clearing the footer text
						// makes later footer taps do nothing.
						switch (pageindex) {
						case 1:
							if (nodata != null
									&& nodata.getVisibility() != View.VISIBLE) {
								nodata.setVisibility(View.VISIBLE);
							}
							if (lvcompany != null && lvcompany.getVisibility() != View.GONE) {
								lvcompany.setVisibility(View.GONE);
							}
							if (dataloading != null
									&& dataloading.getVisibility() != View.GONE) {
								dataloading.setVisibility(View.GONE);
							}
							break;
						default:
							if (showmore != null
									&& showmore.getVisibility() != View.GONE) {
								showmore.setText("");
								showmore.setVisibility(View.GONE);
							}
							if (itemloading != null && itemloading.getVisibility() != View.GONE) {
								itemloading.setVisibility(View.GONE);
							}
							footer.setBackgroundColor(Color.WHITE);
							break;
						}
					}

					@Override
					public void handleData(String delete, int nowPage,
							int singlePage, int allCount, List<HashMap<String, String>> data) {
						try {
							for (int i = 0; i < data.size(); i++) {
								HashMap<String, String> item = data.get(i);
								HashMap<String, String> items = new HashMap<String, String>();
								items.put("link", item.get("link"));
								items.put("imgname", item.get("imgname"));
								items.put("companyname", item.get("companyname"));
								// A value equal to the no-data placeholder is kept as is; any
								// other address is wrapped in the address format string. The
								// industry on the next line follows the same rule.
								items.put("address", (item.get("address").trim().equals(context.getString(R.string.no_data_msg)) ? item.get("address") : String.format(context.getString(R.string.member_list_first_item_address_format), item.get("address"))));
								items.put("companyindustry", (item.get("companyindustry").trim().equals(context.getString(R.string.no_data_msg)) ? item.get("companyindustry") : String.format(context.getString(R.string.member_list_first_item_business_format), item.get("companyindustry"))));
								items.put("ccontent", CustomFunction.getAllCustomContent(context, item));
								// Each row is copied into a new map and added to the list the
								// adapter holds, so notifyDataSetChanged below shows it.
								RecommendFirst.this.list.add(items);
							}
							RecommendFirst.this.adapter.notifyDataSetChanged();
							// The next page is the requested page plus one, so after page 1 loads
							// a footer tap asks for page 2.
							RecommendFirst.this.pageindex = pageindex + 1;
							// The footer background follows the parity of the row count: 15 rows
							// give the odd drawable, 16 the even one.
							switch (list.size() % 2) {
							case 0:// 双
								footer.setBackgroundResource(R.drawable.cate_first_even);
								break;
							case 1:// 单
								footer.setBackgroundResource(R.drawable.cate_first_odd);
								break;
							}
							// Once the server's total equals the rows held, the text is cleared to
							// end paging. For example, a total of 20 after two pages of 10 clears
							// it.
							if (allCount == list.size()) {
								if (showmore != null) {
									showmore.setText("");
									footer.setBackgroundColor(Color.WHITE);
								}
							} else {
								if (showmore != null) {
									showmore.setText(context.getString(R.string.list_more));
								}
							}
						} catch (Exception e) {
							System.out.println(String.format(
									"%s:%s---->%s", TAG, "getCompany:handleData", e.getMessage()));
						} finally {
							// The rows have already been copied into new maps, so the callback's
							// list is emptied whatever the outcome.
							if (data != null && !data.isEmpty()) {
								data.clear();
							}
						}
					}
				}, "memberlist", new String[] { "link", "category",
						"imgpath", "imgname", "companyname", "address",
						"companyindustry", "isnew", "ishot", "ishome" },
				new int[] { 75, 56 }, true).execute(params);
	}

	/**
	 * 实例化视图
	 */
	private void setUpViews() {
		// 将当前Activity压入栈
		ScreenManager.getScreenManager().pushActivity(RecommendFirst.this);
		// 标题
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.recommend_first_title));
		// ListView
		lvcompany = (ListView) findViewById(R.id.lvcompany);
		// 数据源列表
		list = new ArrayList<HashMap<String, String>>();
		// 加载提示
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		// 加载失败提示
		nodata = (TextView) findViewById(R.id.nodata);
		// 页脚
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		// 页脚显示提示
		showmore = (TextView) footer.findViewById(R.id.showmore);
		// The footer text starts visible and non-empty so the first footer tap can request a page.
		// The footer spinner starts hidden until a later page is loading.
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		// 分页等待提示
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		// 绑定数据到ListView
		bindDataToListView(this);
		// 获取企业数据
		getCompany(this, "isnew", pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be set before setUpViews, because its findViewById calls need this
		// layout.
		setContentView(R.layout.recommend_first);
		// 初始视图
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// The shared list is emptied when the activity is destroyed.
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
		super.onDestroy();
	}

}
