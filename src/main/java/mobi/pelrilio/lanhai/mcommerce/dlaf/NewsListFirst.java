/*
 * Shows a paged list of news items, either for one category link or for a title search, and opens
 * a detail screen when an item is tapped. setUpViews builds the views and footer, binds an empty
 * list, then stores the link or the search text in the title view's tag and asks getAllNews for
 * page 1. The AsyncHandleData callbacks append rows to the shared list, advance pageindex and set
 * the footer, and a footer tap asks for the next page with the same tag value. The searchkey field
 * chooses search mode once, and search mode changes the request path and parameters. The
 * right-hand button returns to MainFirst.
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
import android.widget.Button;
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.NewsListFirstAdapter;

/**
 * 网站第二层，新闻列表页面
 */
public class NewsListFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "NewsListFirst";
	
	// 页面上的按钮
	private Button btnleft = null;
	// 页面上的标题
	private TextView tvtitle = null;
	// 页面右侧按钮，返回首页
	private Button btnright = null;
	// 新闻列表
	private ListView lvnews = null;
	// 集合
	private List<HashMap<String, String>> list = null;
	// 适配器
	private NewsListFirstAdapter adapter = null;
	// 正在加载
	private LinearLayout dataloading = null;
	private TextView nodata = null;
	/**
	 * Next page to request. Only handleData moves it, setting it to one past the page just loaded.
	 */
	private int pageindex = 1;
	// 列表底部
	private LinearLayout footer = null;
	private TextView showmore = null;
	/**
	 * showmore's visibility and text, together with this spinner, decide whether a footer tap may
	 * fetch another page.
	 */
	private LinearLayout itemloading = null;
	// 标题搜索
	private String searchkey = null;
	
	private Intent intent = null;
	
	// 绑定数据
	private void bindDataToListView(final Context context) {
		// Attaches the adapter to the shared list. It runs only once setUpViews has created list,
		// and it empties the list so the adapter starts with no rows.
		if (this.list != null) {
			if (!this.list.isEmpty()) {
				this.list.clear();
			}
			
			// Each row shows the title, the publish date and the custom content. link stays in the
			// row map for the click handler.
			String[] from = new String[] {
					"title", "pubdate", "ccontent"
			};
			int[] to = new int[] {
					R.id.showtitle, R.id.showuptime, R.id.customtag
			};
			
			this.adapter = new NewsListFirstAdapter(context, list, R.layout.news_list_first_item, from, to);
			// The footer is added once, and before setAdapter, which older Android versions
			// require, so binding again does not stack footers.
			if (this.lvnews.getFooterViewsCount() == 0) {
				this.lvnews.addFooterView(this.footer);
				this.lvnews.setFooterDividersEnabled(false);
			}
			this.lvnews.setSelector(new ColorDrawable(Color.TRANSPARENT));
			this.lvnews.setAdapter(this.adapter);
			
			this.lvnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Footer taps also arrive here and are recognised by view identity.
					if (!view.equals(NewsListFirst.this.footer)) {
						try {
							HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
							if ((item != null) && !item.isEmpty()) {
								// The detail screen receives only the item's link.
								Intent intent = new Intent(context, NewsDetailsFirst.class);
								intent.putExtra("link", item.get("link"));
								NewsListFirst.this.startActivity(intent);
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s", NewsListFirst.TAG, "bindDataToListView:onItemClick", ex.getMessage()));
						}
					} else {
						// Fetches the next page only while the "more" text is visible and
						// non-empty. It is hidden during a load and blanked once all rows are in
						// or a later page comes back empty.
						if ((NewsListFirst.this.showmore.getVisibility() == View.VISIBLE) && !NewsListFirst.this.showmore.getText().toString().trim().equals("")) {
							// The tag holds the category link or, in search mode, the search text,
							// so every page repeats the first page's query.
							if (NewsListFirst.this.tvtitle.getTag() != null) {
								NewsListFirst.this.getAllNews(NewsListFirst.this.getApplicationContext(), NewsListFirst.this.tvtitle.getTag().toString(), NewsListFirst.this.pageindex, Integer.parseInt(NewsListFirst.this.getString(R.string.text_list_pagesize)));
							}
						}
					}
				}
				
			});
		}
	}
	
	/* 列出所有的新闻 */
	private void getAllNews(final Context context, final String link, final int pageIndex, final int count) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("page", String.valueOf(pageIndex));
			params.put("count", String.valueOf(count));
			
			String url = null;
			// 搜索时 link 为搜索关键字
			if (this.searchkey != null) {
				params.put("searchTitle", link);
				url = "/itemlist/News/";
			} else {
				url = String.format("/itemlist/News/%s", link);
			}
			
			if (url != null) {
				new AsyncHandleData(context, url, new DataHandlerCallBack() {
					
					@Override
					public void initProgressBar() {
						// Page 1 swaps the list for the full-page loader. Later pages swap the
						// footer's "more" text for the inline spinner.
						switch (pageIndex) {
						case 1:
							if ((NewsListFirst.this.lvnews != null) && (NewsListFirst.this.lvnews.getVisibility() != View.GONE)) {
								NewsListFirst.this.lvnews.setVisibility(View.GONE);
							}
							if ((NewsListFirst.this.dataloading != null) && (NewsListFirst.this.dataloading.getVisibility() != View.VISIBLE)) {
								NewsListFirst.this.dataloading.setVisibility(View.VISIBLE);
							}
							break;
							
						default:
							if ((NewsListFirst.this.showmore != null) && (NewsListFirst.this.showmore.getVisibility() != View.GONE)) {
								NewsListFirst.this.showmore.setVisibility(View.GONE);
							}
							if ((NewsListFirst.this.itemloading != null) && (NewsListFirst.this.itemloading.getVisibility() != View.VISIBLE)) {
								NewsListFirst.this.itemloading.setVisibility(View.VISIBLE);
							}
							break;
						}
					}

					@Override
					public void hideProgressBar() {
						// Undoes initProgressBar for the same page case.
						switch (pageIndex) {
						case 1:
							if ((NewsListFirst.this.lvnews != null) && (NewsListFirst.this.lvnews.getVisibility() != View.VISIBLE)) {
								NewsListFirst.this.lvnews.setVisibility(View.VISIBLE);
							}
							if ((NewsListFirst.this.dataloading != null) && (NewsListFirst.this.dataloading.getVisibility() != View.GONE)) {
								NewsListFirst.this.dataloading.setVisibility(View.GONE);
							}
							break;
							
						default:
							if ((NewsListFirst.this.showmore != null) && (NewsListFirst.this.showmore.getVisibility() != View.VISIBLE)) {
								NewsListFirst.this.showmore.setVisibility(View.VISIBLE);
							}
							if ((NewsListFirst.this.itemloading != null) && (NewsListFirst.this.itemloading.getVisibility() != View.GONE)) {
								NewsListFirst.this.itemloading.setVisibility(View.GONE);
							}
							break;
						}
					}

					@Override
					public void handleData(final String delete, final int nowPage,
							final int singlePage, final int allCount,
							final List<HashMap<String, String>> items) {
						try {
							HashMap<String, String> map = null;
                            // Builds a fresh row map for each item and appends it, keeping rows
                            // from earlier pages.
                            for (HashMap<String, String> item : items) {
                                map = new HashMap<String, String>();
                                map.put("link", item.get("link"));
                                map.put("title", item.get("title"));
                                map.put("pubdate",item.get("pubdate"));
                                // If the item has a ccontent key, its value is kept, unless its
                                // trimmed value equals the no_data_msg string, in which case it
                                // becomes empty. If the key is absent, the text is built by
                                // CustomFunction.getAllCustomContent from the whole item.
                                map.put("ccontent", item.containsKey("ccontent") ? (!context.getString(R.string.no_data_msg).equals(item.get("ccontent").trim()) ? item.get("ccontent") : "") : CustomFunction.getAllCustomContent(context, item));
                                NewsListFirst.this.list.add(map);
                            }
							
							NewsListFirst.this.adapter.notifyDataSetChanged();
							// Moves to one past the page just loaded; for example, loading page 1
							// sets it to 2.
							NewsListFirst.this.pageindex = pageIndex + 1;
							
							// The footer background follows the parity of the row count: 9 rows
							// picks the odd drawable and 12 picks the even one.
							switch (NewsListFirst.this.list.size() % 2) {
							case 0:
								NewsListFirst.this.footer.setBackgroundResource(R.drawable.cate_first_even);
								break;
								
							case 1:
								NewsListFirst.this.footer.setBackgroundResource(R.drawable.cate_first_odd);
								break;

							default:
								break;
							}
							
							// 全部加载完毕后不再显示“更多”
							if (allCount == NewsListFirst.this.list.size()) {
								if (NewsListFirst.this.showmore != null) {
									NewsListFirst.this.showmore.setText("");
									NewsListFirst.this.footer.setBackgroundColor(Color.WHITE);
								}
							} else {
								if (NewsListFirst.this.showmore != null) {
									NewsListFirst.this.showmore.setText(context.getString(R.string.list_more));
								}
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s", NewsListFirst.TAG, "getAllNews:handleData", ex.getMessage()));
						}
					}
					
					@Override
					public void handleEmptyData() {
						// On page 1, an empty result shows the no-data text instead of the list.
						// On later pages it blanks and hides the "more" text, hides the spinner
						// and whitens the footer, which stops further footer fetches.
						switch (pageIndex) {
						case 1:
							if ((NewsListFirst.this.nodata != null) && (NewsListFirst.this.nodata.getVisibility() != View.VISIBLE)) {
								NewsListFirst.this.nodata.setVisibility(View.VISIBLE);
							}
							if ((NewsListFirst.this.lvnews != null) && (NewsListFirst.this.lvnews.getVisibility() != View.GONE)) {
								NewsListFirst.this.lvnews.setVisibility(View.GONE);
							}
							if ((NewsListFirst.this.dataloading != null) && (NewsListFirst.this.dataloading.getVisibility() != View.GONE)) {
								NewsListFirst.this.dataloading.setVisibility(View.GONE);
							}
							break;
							
						default:
							if ((NewsListFirst.this.showmore != null) && (NewsListFirst.this.showmore.getVisibility() != View.GONE)) {
								NewsListFirst.this.showmore.setText("");
								NewsListFirst.this.showmore.setVisibility(View.GONE);
							}
							if ((NewsListFirst.this.itemloading != null) && (NewsListFirst.this.itemloading.getVisibility() != View.GONE)) {
								NewsListFirst.this.itemloading.setVisibility(View.GONE);
							}
							NewsListFirst.this.footer.setBackgroundColor(Color.WHITE);
							break;
						}
					}
				}, "itemlist", new String[] {
						"link", "author", "category", "title", "visittitle", "pubdate"
				}, null, true).execute(params);
			}
		} catch (Exception ex) {
			System.out.println(String.format("%s:%s---->%s", NewsListFirst.TAG, "getAllNews", ex.getMessage()));
		}
	}
	
	// 设置控件
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 左侧按钮与页面标题 */
		this.btnleft = (Button)this.findViewById(R.id.btnleft);
		this.btnleft.setOnClickListener(this);
		this.btnleft.setVisibility(View.VISIBLE);
		this.tvtitle = (TextView)this.findViewById(R.id.tvtitle);
		
		this.btnright = (Button)this.findViewById(R.id.btnright);
		this.btnright.setOnClickListener(this);
		this.btnright.setVisibility(View.VISIBLE);
		
		/* 某一分类下的全部新闻列表 */
		this.lvnews = (ListView)this.findViewById(R.id.lvnews);
		// Must exist before bindDataToListView, which skips all binding while the list is null.
		this.list = new ArrayList<HashMap<String, String>>();
		/* 加载数据提示 */
		this.dataloading = (LinearLayout)this.findViewById(R.id.dataloading);
		this.nodata = (TextView)this.findViewById(R.id.nodata);
		
		/* 列表底部 */
		this.footer = (LinearLayout)NewsListFirst.this.getLayoutInflater().inflate(R.layout.list_footer, null);
		this.showmore = (TextView)NewsListFirst.this.footer.findViewById(R.id.showmore);
		this.showmore.getPaint().setFakeBoldText(true);
		this.showmore.setText(this.getString(R.string.list_more));
		this.showmore.setVisibility(View.VISIBLE);
		
		this.itemloading = (LinearLayout)NewsListFirst.this.footer.findViewById(R.id.dataloading);
		this.itemloading.setVisibility(View.GONE);
		
		// Binds the empty list before any request, so the first page's rows go into an adapter
		// that is already on screen.
		this.bindDataToListView(NewsListFirst.this.getApplicationContext());
		
		this.intent = this.getIntent();
		if (this.intent != null) {
			// All fetching depends on the title extra: without it, no tag is set and no request is
			// made.
			if (this.intent.getStringExtra("title") != null) {
				this.tvtitle.setText(this.intent.getStringExtra("title"));
				if (this.intent.getStringExtra("link") != null) {
					this.tvtitle.setTag(this.intent.getStringExtra("link"));
				}
				// A searchTitle extra replaces the link in the tag, so search wins when both
				// extras are present.
				if (this.intent.getStringExtra("searchTitle") != null) {
					this.searchkey = this.intent.getStringExtra("searchTitle");
					this.tvtitle.setTag(this.searchkey);
				}
				if (this.tvtitle.getTag() != null) {
					// The first request uses pageindex 1 and the page size parsed from a string
					// resource.
					NewsListFirst.this.getAllNews(NewsListFirst.this.getApplicationContext(), this.tvtitle.getTag().toString(), NewsListFirst.this.pageindex, Integer.parseInt(NewsListFirst.this.getString(R.string.text_list_pagesize)));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			this.finish();
			break;
			
		case R.id.btnright:
			try {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainFirst in
				// the task. This screen then closes itself as well.
				Intent intent = new Intent(this.getApplicationContext(), MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
				this.finish();
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", NewsListFirst.TAG, "onClick", ex.getMessage()));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_list_first);
		this.setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Drops the loaded rows when the screen is destroyed.
		if ((this.list != null) && !this.list.isEmpty()) {
			this.list.clear();
		}
		super.onDestroy();
	}
	
}
