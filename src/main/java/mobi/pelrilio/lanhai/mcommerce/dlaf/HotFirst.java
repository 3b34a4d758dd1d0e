/*
 * Shows a paged list of hot companies fetched from the "/memberlist/ishot" endpoint. Tapping the
 * footer row loads the next page, and tapping a company opens it in YPContainer. The adapter wraps
 * the shared list; each fetch appends mapped rows to that list and notifies the adapter. The
 * pageindex field is the next page to request: it starts at 1, and each successful fetch sets it
 * to the requested page plus one. Page 1 uses the full-screen loading and empty views, while later
 * pages use the spinner and text inside the footer.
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
 * 热门公司发布页面
 * 
 */
public class HotFirst extends Activity {

	// activity名
	private final static String TAG = "HotFirst";

	// 视图控件
	private TextView tvtitle = null;
	private ListView lvcompany = null;
	private List<HashMap<String, String>> list = null;
	private MemberListFirstAdapter adapter = null;
	private LinearLayout dataloading = null;
	private TextView nodata = null;

	// 翻页参数
	private int pageindex = 1;

	// 列表尾部
	private LinearLayout footer = null;
	private TextView showmore = null;
	private LinearLayout itemloading = null;

	/**
	 * 显示公司列表
	 * 
	 * @param context
	 */
	private void bindDataToListView(final Context context) {
		// Binding does nothing until setUpViews has created the list.
		if (list != null) {
			if (!list.isEmpty())
				list.clear();
			// 绑定公司列表
			adapter = new MemberListFirstAdapter(
					context,
					lvcompany,
					list,
					R.layout.member_list_first_item,
					new String[] { "imgname", "companyname", "address", "companyindustry", "ccontent" },
					new int[] { R.id.companylogo, R.id.companyname, R.id.address, R.id.business, R.id.customtag }, 75,
					56);

			// 添加列表尾部，不包括Divider
			if (lvcompany.getFooterViewsCount() == 0) {
				// The footer count guard means rebinding never adds a second footer; disabling
				// footer dividers keeps a line from appearing above it.
				lvcompany.addFooterView(footer);
				lvcompany.setFooterDividersEnabled(false);
			}
			// 屏蔽选择背景效果
			lvcompany.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvcompany.setAdapter(adapter);
			// 获取列表各行事件
			lvcompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				// A tap on the footer loads the next page only while its more text is visible and
				// non-blank; once that text is cleared, the footer stops loading anything.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 排除尾部视图
					if (!view.equals(footer)) {
						// The cast relies on the adapter returning the row maps built in
						// handleData; a missing link or name is passed on as a null extra.
						try {
							HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
							if (map != null) {
								if (!map.isEmpty()) {
									// 页面跳转
									Intent intent = new Intent(context, YPContainer.class);
									intent.putExtra("link", map.get("link"));
									intent.putExtra("companyname", map.get("companyname"));
									startActivity(intent);
								}
							}
						} catch (Exception e) {
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick",
									e.getMessage()));
						}
					}
					// 显示更多
					else {
						// 加载数据
						if ((showmore.getVisibility() == View.VISIBLE) && !showmore.getText().toString().trim().equals(""))
							getCompany(context, "ishot", pageindex,
									Integer.parseInt(getString(R.string.image_list_pagesize)));
					}
				}
			});
		}
	}

	/**
	 * 发布公司信息
	 * 
	 * @param context
	 * @param type
	 * @param pageindex
	 * @param pageSize
	 */
	private void getCompany(final Context context, String type, final int pageindex, int pageSize) {
		// The page number and page size both go to the server as strings, e.g. page "2" with the
		// size taken from the image_list_pagesize resource.
		HashMap<String, String> postMap = new HashMap<String, String>();
		postMap.put("page", String.valueOf(pageindex));
		postMap.put("count", String.valueOf(pageSize));
		DataHandlerCallBack dataHandlerCallBack = new DataHandlerCallBack() {

			// The callbacks read the captured pageindex parameter, not the field. Page 1 swaps the
			// whole list for the full-screen loader, while later pages only swap the footer text
			// for its spinner.
			@Override
			public void initProgressBar() {
				// 初始化进度条
				switch (pageindex) {
				case 1:
					if (lvcompany != null) {
						if (lvcompany.getVisibility() != View.GONE)
							lvcompany.setVisibility(View.GONE);
					}
					if (dataloading != null) {
						if (dataloading.getVisibility() != View.VISIBLE)
							dataloading.setVisibility(View.VISIBLE);
					}
					break;
				default:
					if (showmore != null) {
						if (showmore.getVisibility() != View.GONE)
							showmore.setVisibility(View.GONE);
					}
					if (itemloading != null) {
						if (itemloading.getVisibility() != View.VISIBLE)
							itemloading.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void hideProgressBar() {
				// 隐藏进度条
				switch (pageindex) {
				case 1:
					if (lvcompany != null) {
						if (lvcompany.getVisibility() != View.VISIBLE)
							lvcompany.setVisibility(View.VISIBLE);
					}
					if (dataloading != null) {
						if (dataloading.getVisibility() != View.GONE)
							dataloading.setVisibility(View.GONE);
					}
					break;
				default:
					if (showmore != null) {
						if (showmore.getVisibility() != View.VISIBLE)
							showmore.setVisibility(View.VISIBLE);
					}
					if (itemloading != null) {
						if (itemloading.getVisibility() != View.GONE)
							itemloading.setVisibility(View.GONE);
					}
					break;
				}
			}

			// An empty first page shows the no-data view in place of the list. An empty later page
			// hides the footer spinner, blanks and hides the more text if it is still shown, and
			// paints the footer white.
			@Override
			public void handleEmptyData() {
				// 处理页面空数据
				switch (pageindex) {
				case 1:
					if (nodata != null) {
						if (nodata.getVisibility() != View.VISIBLE)
							nodata.setVisibility(View.VISIBLE);
					}
					if (lvcompany != null) {
						if (lvcompany.getVisibility() != View.GONE)
							lvcompany.setVisibility(View.GONE);
					}
					if (dataloading != null) {
						if (dataloading.getVisibility() != View.GONE)
							dataloading.setVisibility(View.GONE);
					}
					break;
				default:
					if (showmore != null) {
						if (showmore.getVisibility() != View.GONE) {
							showmore.setText("");
							showmore.setVisibility(View.GONE);
						}
					}
					if (itemloading != null) {
						if (itemloading.getVisibility() != View.GONE)
							itemloading.setVisibility(View.GONE);
					}
					// 设置行间颜色
					footer.setBackgroundColor(Color.WHITE);
					break;
				}
			}

			@Override
			public void handleData(String delete, int nowPage, int singlePage, int allCount,
					List<HashMap<String, String>> data) {
				// Each row is copied into a new map holding only the keys the adapter and click
				// handler use. A row without address or companyindustry throws on trim, and the
				// catch then skips the rest of this page, including the page update.
				try {
					HashMap<String, String> companyMap = null;
					// Address and industry are wrapped in their label format strings unless they
					// equal the no-data message, which is shown unchanged so the placeholder gets
					// no label.
					for (HashMap<String, String> temp : data) {
						companyMap = new HashMap<String, String>();
						// 公司链接
						companyMap.put("link", temp.get("link"));
						// 图片名称
						companyMap.put("imgname", temp.get("imgname"));
						// 公司名称
						companyMap.put("companyname", temp.get("companyname"));
						// 地址
						companyMap
								.put("address",
										temp.get("address")
												.trim()
												.equals(context.getString(R.string.no_data_msg)) ? temp
												.get("address") : String.format(
												context.getString(R.string.member_list_first_item_address_format),
												temp.get("address")));
						// 经营行业
						companyMap.put(
								"companyindustry",
								temp.get("companyindustry")
										.trim()
										.equals(context.getString(R.string.no_data_msg)) ? temp
										.get("companyindustry") : String.format(
										context.getString(R.string.member_list_first_item_business_format),
										temp.get("companyindustry")));
						// 公告内容
						if (temp.containsKey("ccontent")) {
							// A row that carries its own ccontent shows it, blanked when it is the
							// no-data message; otherwise the text is built by
							// CustomFunction.getAllCustomContent from the whole row.
							companyMap.put(
									"ccontent",
									context.getString(R.string.no_data_msg).equals(temp.get("ccontent").trim()) ? ""
											: temp.get("ccontent"));
						} else
							companyMap.put("ccontent", CustomFunction.getAllCustomContent(context, temp));
						// 加入数据列表
						list.add(companyMap);
					}
					// 更新列表
					adapter.notifyDataSetChanged();
					// 设置翻页参数
					HotFirst.this.pageindex = pageindex + 1;
					// 改变行颜色
					switch (list.size() % 2) {
					// 双
					case 0:
						// The footer background continues the alternating row colours after the
						// last row: 10 rows gives the even drawable, 11 the odd one.
						footer.setBackgroundResource(R.drawable.cate_first_even);
						break;
					// 单
					case 1:
						footer.setBackgroundResource(R.drawable.cate_first_odd);
						break;
					}
					// 是否更多数据
					if (allCount == list.size()) {
						// When the server's total equals the rows held, e.g. 23 of 23, the more
						// text is blanked so footer taps stop loading.
						if (showmore != null) {
							showmore.setText("");
							footer.setBackgroundColor(Color.WHITE);
						}
					} else {
						if (showmore != null)
							showmore.setText(context.getString(R.string.list_more));
					}
				} catch (Exception e) {
					System.out.println(String.format("%s:%s---->%s", TAG, "getCompany:handleData", e.getMessage()));
				}
			}
		};
		// The type "ishot" makes the path "/memberlist/ishot"; the same 75 and 56 passed to the
		// adapter are given here, and postMap reaches the task through execute.
		AsyncHandleData hotTask = new AsyncHandleData(context, String.format("/memberlist/%s", type),
				dataHandlerCallBack, "memberlist", new String[] { "link", "category", "imgpath", "imgname",
						"companyname", "address", "companyindustry", "isnew", "ishot", "ishome" },
				new int[] { 75, 56 }, true);
		hotTask.execute(postMap);
	}

	private void setUpViews() {
		// 压入当前Activity
		ScreenManager.getScreenManager().pushActivity(this);

		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.hot_first_title));
		lvcompany = (ListView) findViewById(R.id.lvcompany);
		list = new ArrayList<HashMap<String, String>>();
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);

		// The footer is inflated once and reused; its loading view shares the dataloading id with
		// the page loader but is looked up inside the footer.
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		// The footer spinner starts hidden. Binding runs before the first fetch so the adapter
		// exists when handleData appends rows and notifies it.
		itemloading.setVisibility(View.GONE);

		// 绑定公司列表
		bindDataToListView(this);
		// 发布公司信息
		getCompany(this, "ishot", pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		if (list != null) {
			if (!list.isEmpty())
				list.clear();
		}
		super.onDestroy();
	}
}
