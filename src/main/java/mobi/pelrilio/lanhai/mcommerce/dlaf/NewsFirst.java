/*
 * Shows one level of the news category tree as a paged list, and sends each tap either one level
 * deeper or to the news list for that category. onCreate sets the layout, and setUpViews builds
 * the views and footer, binds an empty list to the adapter, then reads the link and title extras
 * and asks getAllNewsCate for page 1. The AsyncHandleData callbacks append rows to the shared list
 * field, advance pageindex and set the footer's state. A footer tap asks for the next page while
 * more remain. The list, adapter, footer views and pageindex are fields that all these methods
 * share, so setUpViews must create them before any fetch starts.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.NewsFirstAdapter;

/**
 * 网站第一层，新闻分类列表页面
 */
public class NewsFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "NewsFirst";
	
	// 页面上的按钮
	private Button btnleft = null;
	// 页面上的标题
	private TextView tvtitle = null;
	// 页面上当前新闻分类
	private LinearLayout layoutcurcate = null;
	private TextView showcurcate = null;
	// 当前分类下面的所有子分类
	private ListView lvnewscategory = null;
	// 集合
	private List<HashMap<String, String>> list = null;
	// 适配器
	private NewsFirstAdapter adapter = null;
	// 正在加载
	private LinearLayout dataloading = null;
	private TextView nodata = null;
	/**
	 * Next page to request. Only handleData moves it, so it always equals one plus the last page
	 * that returned rows.
	 */
	private int pageindex = 1;
	// 列表底部
	private LinearLayout footer = null;
	/**
	 * The footer row is inflated once in setUpViews. showmore holds the "more" text and
	 * itemloading holds the inline spinner, and their visibility and text decide whether a footer
	 * tap fetches.
	 */
	private TextView showmore = null;
	private LinearLayout itemloading = null;
	
	private Intent intent = null;
	/**
	 * Category path segment for requests. It starts as an empty string rather than null, so the
	 * null checks that guard fetching pass even when no link extra arrived.
	 */
	private String link = "";
	
	// 绑定数据
	private void bindDataToListView(final Context context) {
		// Attaches the adapter to the shared list. It runs only once setUpViews has created list,
		// and it empties the list so the adapter starts with no rows.
		if (this.list != null) {
			if (!this.list.isEmpty()) {
				this.list.clear();
			}
			
			// Only the title key is mapped to a view, R.id.showcate. link and channelcount stay in
			// each row map for the click handler.
			String[] from = new String[] {
					"title"
			};
			int[] to = new int[] {
					R.id.showcate
			};
			
			this.adapter = new NewsFirstAdapter(context, list, R.layout.news_first_item, from, to);
			// The footer is added only once, so binding again does not stack footers. It is added
			// before setAdapter, which older Android versions require for footer views.
			if (this.lvnewscategory.getFooterViewsCount() == 0) {
				this.lvnewscategory.addFooterView(this.footer);
				this.lvnewscategory.setFooterDividersEnabled(false);
			}
			// A transparent selector suppresses the default pressed highlight on rows.
			this.lvnewscategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
			this.lvnewscategory.setAdapter(this.adapter);
			
			this.lvnewscategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The footer is also a list row, so its taps arrive here too; they are told
					// apart by view identity.
					if (!view.equals(NewsFirst.this.footer)) {
						try {
							HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
							if ((item != null) && !item.isEmpty()) {
								// 有子分类时进入下一层分类，否则进入新闻列表
								final int channelcount = Integer.parseInt(item.get("channelcount"));
								if (channelcount > 0) {
									Intent intent = new Intent(context, NewsFirst.class);
									intent.putExtra("link", item.get("link"));
									intent.putExtra("title", item.get("title"));
									startActivity(intent);
								} else {
									Intent intent = new Intent(context, NewsListFirst.class);
									intent.putExtra("link", item.get("link"));
									intent.putExtra("title", item.get("title"));
									NewsFirst.this.startActivity(intent);
								}
							}
						} catch (Exception ex) {
							System.out.println(String.format("%s:%s---->%s", NewsFirst.TAG, "bindDataToListView:onItemClick", ex.getMessage()));
						}
					} else {
						// Asks for the next page only while the "more" text is visible and
						// non-empty. initProgressBar hides it during a later-page load, and it is
						// blanked once every row is loaded or a later page comes back empty, so
						// repeated taps do not start extra requests.
						if ((NewsFirst.this.showmore.getVisibility() == View.VISIBLE) && !NewsFirst.this.showmore.getText().toString().trim().equals("")) {
							if (NewsFirst.this.link != null) {
								NewsFirst.this.getAllNewsCate(NewsFirst.this.getApplicationContext(), NewsFirst.this.link, NewsFirst.this.pageindex, Integer.parseInt(NewsFirst.this.getString(R.string.text_list_pagesize)));
							}
						}
					}
				}
				
			});
		}
	}
	
	/* 获取所有的新闻分类 */
	private void getAllNewsCate(final Context context, final String link, final int pageIndex, final int count) {
		// Page and count travel as request parameters, while the category link goes into the
		// request path after /channelList/News/.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(pageIndex));
		params.put("count", String.valueOf(count));
		
		new AsyncHandleData(context, String.format("/channelList/News/%s", link), new DataHandlerCallBack() {
			
			@Override
			public void initProgressBar() {
				// Page 1 replaces the whole list with the full-page loader. Later pages keep the
				// list and swap the footer's "more" text for the inline spinner.
				switch (pageIndex) {
				case 1:
					if ((NewsFirst.this.lvnewscategory != null) && (NewsFirst.this.lvnewscategory.getVisibility() != View.GONE)) {
						NewsFirst.this.lvnewscategory.setVisibility(View.GONE);
					}
					if ((NewsFirst.this.dataloading != null) && (NewsFirst.this.dataloading.getVisibility() != View.VISIBLE)) {
						NewsFirst.this.dataloading.setVisibility(View.VISIBLE);
					}
					break;
					
				default:
					if ((NewsFirst.this.showmore != null) && (NewsFirst.this.showmore.getVisibility() != View.GONE)) {
						NewsFirst.this.showmore.setVisibility(View.GONE);
					}
					if ((NewsFirst.this.itemloading != null) && (NewsFirst.this.itemloading.getVisibility() != View.VISIBLE)) {
						NewsFirst.this.itemloading.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
			
			@Override
			public void hideProgressBar() {
				// Undoes initProgressBar for the same page case, bringing back either the list or
				// the "more" text.
				switch (pageIndex) {
				case 1:
					if ((NewsFirst.this.lvnewscategory != null) && (NewsFirst.this.lvnewscategory.getVisibility() != View.VISIBLE)) {
						NewsFirst.this.lvnewscategory.setVisibility(View.VISIBLE);
					}
					if ((NewsFirst.this.dataloading != null) && (NewsFirst.this.dataloading.getVisibility() != View.GONE)) {
						NewsFirst.this.dataloading.setVisibility(View.GONE);
					}
					break;
					
				default:
					if ((NewsFirst.this.showmore != null) && (NewsFirst.this.showmore.getVisibility() != View.VISIBLE)) {
						NewsFirst.this.showmore.setVisibility(View.VISIBLE);
					}
					if ((NewsFirst.this.itemloading != null) && (NewsFirst.this.itemloading.getVisibility() != View.GONE)) {
						NewsFirst.this.itemloading.setVisibility(View.GONE);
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
                    // Copies only link, title and channelcount from each returned item and appends
                    // them, so rows from earlier pages stay in place.
                    for (HashMap<String, String> item : items) {
                        map = new HashMap<String, String>();
                        map.put("link", item.get("link"));
                        map.put("title", item.get("title"));
                        map.put("channelcount",item.get("channelcount"));
                        NewsFirst.this.list.add(map);
                    }
					
					NewsFirst.this.adapter.notifyDataSetChanged();
					// The next page is worked out from the page just loaded, not from the field.
					// For example, after page 2 loads, the next footer tap asks for page 3.
					NewsFirst.this.pageindex = pageIndex + 1;
					
					// The footer background follows the parity of the row count: 7 rows picks the
					// odd drawable and 10 picks the even one.
					switch (NewsFirst.this.list.size() % 2) {
					case 0:
						NewsFirst.this.footer.setBackgroundResource(R.drawable.cate_first_even);
						break;
						
					case 1:
						NewsFirst.this.footer.setBackgroundResource(R.drawable.cate_first_odd);
						break;

					default:
						break;
					}
					
					// 全部加载完毕后不再显示“更多”
					if (allCount == NewsFirst.this.list.size()) {
						if (NewsFirst.this.showmore != null) {
							NewsFirst.this.showmore.setText("");
							NewsFirst.this.footer.setBackgroundColor(Color.WHITE);
						}
					} else {
						if (NewsFirst.this.showmore != null) {
							NewsFirst.this.showmore.setText(context.getString(R.string.list_more));
						}
					}
				} catch (Exception ex) {
				    System.out.println(String.format("%s:%s---->%s", NewsFirst.TAG, "getAllNewsCate:handleData", ex.getMessage()));
				}
			}
			
			@Override
			public void handleEmptyData() {
				// On page 1, an empty result shows the no-data text in place of the list. On a
				// later page, it blanks and hides the "more" text, which also turns off further
				// footer taps, hides the spinner and whitens the footer.
				switch (pageIndex) {
				case 1:
					if ((NewsFirst.this.nodata != null) && (NewsFirst.this.nodata.getVisibility() != View.VISIBLE)) {
						NewsFirst.this.nodata.setVisibility(View.VISIBLE);
					}
					if ((NewsFirst.this.lvnewscategory != null) && (NewsFirst.this.lvnewscategory.getVisibility() != View.GONE)) {
						NewsFirst.this.lvnewscategory.setVisibility(View.GONE);
					}
					if ((NewsFirst.this.dataloading != null) && (NewsFirst.this.dataloading.getVisibility() != View.GONE)) {
						NewsFirst.this.dataloading.setVisibility(View.GONE);
					}
					break;
					
				default:
					if ((NewsFirst.this.showmore != null) && (NewsFirst.this.showmore.getVisibility() != View.GONE)) {
						NewsFirst.this.showmore.setText("");
						NewsFirst.this.showmore.setVisibility(View.GONE);
					}
					if ((NewsFirst.this.itemloading != null) && (NewsFirst.this.itemloading.getVisibility() != View.GONE)) {
						NewsFirst.this.itemloading.setVisibility(View.GONE);
					}
					NewsFirst.this.footer.setBackgroundColor(Color.WHITE);
					break;
				}
			}
		}, "channellist", new String[] {
				"link", "category", "title","channelcount","module"
		}, null, true).execute(params);
	}
	
	// 设置控件
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 页面标题 */
		this.tvtitle = (TextView)findViewById(R.id.tvtitle);
		/* 左侧按钮 */
		this.btnleft = (Button)findViewById(R.id.btnleft);
		this.btnleft.setOnClickListener(this);
		this.btnleft.setVisibility(View.VISIBLE);
		
		/* 当前新闻分类 */
		this.layoutcurcate = (LinearLayout)findViewById(R.id.layoutcurcate);
		this.layoutcurcate.setOnClickListener(this);
		this.showcurcate = (TextView)findViewById(R.id.showcurcate);
		
		/* 当前新闻分类下的子分类列表 */
		this.lvnewscategory = (ListView)findViewById(R.id.lvnewscategory);
		// The list must exist before bindDataToListView runs, because that method does nothing
		// while the list is null.
		this.list = new ArrayList<HashMap<String, String>>();
		/* 加载数据提示 */
		this.dataloading = (LinearLayout)findViewById(R.id.dataloading);
		this.nodata = (TextView)findViewById(R.id.nodata);
		
		/* 列表底部 */
		this.footer = (LinearLayout)NewsFirst.this.getLayoutInflater().inflate(R.layout.list_footer, null);
		this.showmore = (TextView)NewsFirst.this.footer.findViewById(R.id.showmore);
		this.showmore.getPaint().setFakeBoldText(true);
		this.showmore.setText(this.getString(R.string.list_more));
		this.showmore.setVisibility(View.VISIBLE);
		
		// The inline spinner stays hidden until a later-page load starts.
		this.itemloading = (LinearLayout)NewsFirst.this.footer.findViewById(R.id.dataloading);
		this.itemloading.setVisibility(View.GONE);
		
		// Binds the empty list before reading the intent, so the rows from the first fetch land in
		// an adapter that is already attached to the list.
		this.bindDataToListView(NewsFirst.this.getApplicationContext());
		
		this.intent = this.getIntent();
		if (this.intent != null) {
			if (this.intent.getStringExtra("title") != null) {
				this.tvtitle.setText(this.intent.getStringExtra("title"));
				if (this.tvtitle.getText() != null) {
					// The current-category label is built by formatting the title into the
					// news_first_showcurcate_text resource.
					this.showcurcate.setText(String.format(this.getString(R.string.news_first_showcurcate_text), this.tvtitle.getText()));
				}
			}
			if (this.intent.getStringExtra("link") != null) {
				NewsFirst.this.link = this.intent.getStringExtra("link");
			}
			if (NewsFirst.this.link != null) {
				// The first request always uses pageindex 1, with the page size parsed as an
				// integer from a string resource.
				NewsFirst.this.getAllNewsCate(NewsFirst.this.getApplicationContext(), NewsFirst.this.link, NewsFirst.this.pageindex, Integer.parseInt(NewsFirst.this.getString(R.string.text_list_pagesize)));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			this.finish();
			break;
			
		/* 查看当前分类下所有的新闻 */
		case R.id.layoutcurcate:
			try {
				// Opens the news list for this same category, reusing the link and the shown
				// title. The intent field is cleared in finally, so afterwards it no longer holds
				// the launched intent.
				if ((this.link != null) && (this.tvtitle.getText() != null)) {
					this.intent = new Intent(this.getApplicationContext(), NewsListFirst.class);
					this.intent.putExtra("link", this.link);
					this.intent.putExtra("title", this.tvtitle.getText().toString());
					this.startActivity(this.intent);
				}
			} catch (Exception ex) {
				System.out.println(String.format("%s:%s---->%s", NewsFirst.TAG, "onClick", ex.getMessage()));
			} finally {
				this.intent = null;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.news_first);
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
