/*
 * Shows a paged list of purchase-decision channels under one parent channel, named by the
 * launching intent's "link" and "title" extras. setUpViews wires the widgets and a footer, binds
 * the shared list through bindDataToListView, then asks getAllBuyCate for page 1. Its callback
 * appends rows to the shared list and advances the pageindex field. Tapping a row opens either
 * another instance of this screen or the list screen, depending on channelcount. Tapping the
 * footer loads the next page, and tapping the current-category bar opens the list screen for this
 * channel.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
 * 购物决策首界面
 */
public class buyFirst extends Activity implements OnClickListener {
	/**
	 * Tag prefixed to messages printed to standard output in catch blocks.
	 */
	private static final String TAG = "buyFirst";
	private Button btnleft = null;//返回按钮
	private TextView tvtitle = null;//标题控件
	private LinearLayout layoutcurcate = null;//当前分类元素
	private TextView showcurcate = null;//当前分类
	private ListView lvbuy = null;//列表容器
	private List<HashMap<String, String>> list = null;//列表项数据
	private NewsFirstAdapter adapter = null;//适配器
	private LinearLayout dataloading = null;//第一次加载
	private TextView nodata = null;//无数据显示
	/**
	 * Next page to request; starts at 1 and goes up by one after each page whose data arrives,
	 * while the callbacks switch on the page they requested.
	 */
	private int pageindex = 1;//页码
	private LinearLayout footer = null;//列表脚
	private TextView showmore = null;//显示更多
	private LinearLayout itemloading = null;//列表项加载显示
	private Intent intent = null;//意图
	/**
	 * Channel identifier from the "link" extra, inserted into the request path; stays empty when
	 * no extra is given.
	 */
	private String link = "";//数据频道
	/**
	 * 列表绑定数据
	 * @param context
	 */
	private void bindDataToListView(final Context context){
		// Rebuilds the adapter over the shared list, so the list must already exist, as setUpViews
		// ensures before calling this.
		if (list != null){
			if (!list.isEmpty()){
				list.clear();
			}
			adapter= new NewsFirstAdapter(
					context, 
					list, 
					R.layout.news_first_item, 
					new String[] { "title" },
					new int[] { R.id.showcate });
			// Adds the footer only once, so a repeated call does not stack footers.
			if (lvbuy.getFooterViewsCount() == 0){
				lvbuy.addFooterView(footer);
				lvbuy.setFooterDividersEnabled(false);
			}
			lvbuy.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvbuy.setAdapter(adapter);
			lvbuy.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						// The footer is part of the list, so clicks on it arrive here too and are
						// told apart by view identity.
						if (!view.equals(footer)){
							try{
								@SuppressWarnings("unchecked")
								HashMap<String,String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
								if (map != null && !map.isEmpty()){
									Intent intent = null;
									// A row with child channels (channelcount above 0) opens
									// another instance of this screen one level deeper; otherwise
									// the article list opens. A missing or non-numeric count
									// throws NumberFormatException, caught below, so nothing
									// opens.
									if (Integer.parseInt(map.get("channelcount")) > 0){
										//购物决策首界面
										intent = new Intent(context,buyFirst.class);
									}
									else{
										//购物决策列表界面
										intent = new Intent(context,buyListFirst.class);
									}
									intent.putExtra("link", map.get("link"));
									intent.putExtra("title", map.get("title"));
									startActivity(intent);
								}
								
							}catch(Exception ex){
								System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",ex.getMessage()));
							}
						}
						else{
							// Blank "more" text means all items are loaded, because it is cleared
							// when the list size reaches the total or an empty page returns, so
							// clicks then do nothing. Uses the field pageindex, already advanced
							// to the next page.
							if (showmore.getVisibility() == View.VISIBLE && !showmore.getText().toString().trim().equals("")){
								if (link != null){
									getAllBuyCate(getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
								}
							}
						}
					}finally{
						
					}
				}
			});
		}
	}
	
	/**
	 * 获取所有分类
	 * @param context
	 * @param link
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllBuyCate(final Context context,String link,final int pageindex,int pagesize){
		// Paging arguments sent with the request as strings.
		final HashMap<String, String> map=new HashMap<String, String>();   
		map.put("page", String.valueOf(pageindex));
		map.put("count", String.valueOf(pagesize));
		AsyncHandleData handle = new AsyncHandleData(
				context,
				String.format("/channelList/buy/%s",link),
				new DataHandlerCallBack(){
					@Override
					public void handleData(String delete,int nowPage,int singlePage,int allCount,
							java.util.List<HashMap<String, String>> data) {
						try{
							// Copies only the three keys that the rows and the click handler use
							// into the shared list.
							for(HashMap<String, String> item : data) {
								HashMap<String, String> currentItem = new HashMap<String, String>();
								currentItem.put("link", item.get("link"));
								currentItem.put("title", item.get("title"));
								currentItem.put("channelcount", item.get("channelcount"));
								list.add(currentItem);
							}
							adapter.notifyDataSetChanged();
							// pageindex here is the final parameter, which shadows the field; a
							// request for page 2 sets the field to 3.
							buyFirst.this.pageindex = pageindex + 1;
							// The footer background alternates with row parity so it matches the
							// last row; for example, 3 rows gives the odd drawable.
							switch(list.size() % 2){
								case 0:
									footer.setBackgroundResource(R.drawable.cate_first_even);
									break;
								case 1:
									footer.setBackgroundResource(R.drawable.cate_first_odd);
									break;
									default:
										break;
							}
							// With a total of 25 and a page size of 10, the third page brings the
							// list to 25, so the "more" text is cleared and the footer turns plain
							// white; any other count keeps the prompt.
							if (allCount == list.size()){
                                if (showmore != null){
                                    showmore.setText("");
                                    footer.setBackgroundColor(Color.WHITE);
                                }
                            }
                            else{
                                if (showmore != null){
                                    showmore.setText(context.getString(R.string.list_more));
                                }
                            }
						}catch(Exception ex){
							System.out.println(String.format("%s:%s---->%s", TAG,"getAllBuyCate:handleData",ex.getMessage()));
						}finally{
							
						}						
					};
					@Override
					public void handleEmptyData() {
						// On the first page, an empty result shows the no-data text in place of
						// the list; on later pages it only hides the footer prompt and spinner,
						// which ends paging.
						switch(pageindex){
						case 1:
							if (nodata != null){
								if (nodata.getVisibility() != View.VISIBLE){
									nodata.setVisibility(View.VISIBLE);
								}
							}
							if (lvbuy != null){
								if (lvbuy.getVisibility() != View.GONE){
									lvbuy.setVisibility(View.GONE);
								}
							}
							if (dataloading != null){
								if (dataloading.getVisibility() != View.GONE){
									dataloading.setVisibility(View.GONE);
								}
							}
							break;
							default:
								if (showmore != null){
									if (showmore.getVisibility() != View.GONE){
										showmore.setText("");
										showmore.setVisibility(View.GONE);
									}									
								}
								if (itemloading != null){
									if (itemloading.getVisibility() != View.GONE){
										itemloading.setVisibility(View.GONE);
									}
								}
								footer.setBackgroundColor(Color.WHITE);
								break;
						}
					};
					@Override
					public void hideProgressBar() {
						// The first page swaps the full-screen loader for the list; later pages
						// put the footer prompt back in place of its spinner.
						switch(pageindex){
						case 1:
							if (lvbuy != null){
								if (lvbuy.getVisibility() != View.VISIBLE){
									lvbuy.setVisibility(View.VISIBLE);
								}
							}
							if (dataloading != null){
								if (dataloading.getVisibility() != View.GONE){
									dataloading.setVisibility(View.GONE);
								}
							}
							break;
							default:
								if (showmore != null){
									if (showmore.getVisibility() != View.VISIBLE){
										showmore.setVisibility(View.VISIBLE);
									}
								}
								if (itemloading != null){
									if (itemloading.getVisibility() != View.GONE){
										itemloading.setVisibility(View.GONE);
									}
								}
								break;
						}
					};
					@Override
					public void initProgressBar() {
						// Mirrors hideProgressBar: the first page hides the list behind the
						// full-screen loader, while later pages show only the small footer
						// spinner.
						switch(pageindex){
						case 1:
							if (lvbuy != null){
								if (lvbuy.getVisibility() != View.GONE){
									lvbuy.setVisibility(View.GONE);
								}
							}
							if (dataloading != null){
								if (dataloading.getVisibility() != View.VISIBLE){
									dataloading.setVisibility(View.VISIBLE);
								}
							}
							break;
							default:
								if (showmore != null){
									if (showmore.getVisibility() != View.GONE){
										showmore.setVisibility(View.GONE);
									}
								}
								if (itemloading != null){
									if (itemloading.getVisibility() != View.VISIBLE){
										itemloading.setVisibility(View.VISIBLE);
									}
								}
								break;
						}
					};
				},
				"channellist",
				new String[]{"link", "category", "title", "channelcount", "module"},
				null,
				true);
		// Starts the request with the page and count map as its single argument.
		handle.execute(new HashMap[] { map });
	}
	
	
	/**
	 * 组件事件绑定
	 */
	private void setUpViews(){
		// Registers this screen on the shared screen manager's activity stack.
		ScreenManager.getScreenManager().pushActivity(this);
		tvtitle = (TextView)findViewById(R.id.tvtitle);
		btnleft = (Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		layoutcurcate = (LinearLayout)findViewById(R.id.layoutcurcate);
		layoutcurcate.setOnClickListener(this);
		showcurcate = (TextView)findViewById(R.id.showcurcate);
		lvbuy = (ListView)findViewById(R.id.lvbuy);
		list = new ArrayList<HashMap<String,String>>();
		dataloading = (LinearLayout)findViewById(R.id.dataloading);
		nodata = (TextView)findViewById(R.id.nodata);
		// The footer is inflated without a parent so it can be added to the list as a footer view;
		// its spinner shares the page loader's id but is looked up inside the footer.
		footer = (LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		showmore = (TextView)footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading = (LinearLayout)footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		// Binding happens before the intent is read, so the adapter and footer exist when the
		// first page's callback appends rows.
		bindDataToListView(getApplicationContext());	
		intent = getIntent();
		if (intent != null){
			if (intent.getStringExtra("title") != null){
				tvtitle.setText(intent.getStringExtra("title"));
				if (tvtitle.getText() != null){
					// Fills the category bar by passing the title through a format string
					// resource.
					showcurcate.setText(String.format(getString(R.string.buy_first_showcurcate_text),tvtitle.getText()));
				}
			}
			if (intent.getStringExtra("link") != null){
				link = intent.getStringExtra("link");
			}
			// link starts as an empty string and is only replaced by a non-null extra, so this
			// request runs whenever an intent exists.
			if (link != null){
				getAllBuyCate(getApplicationContext(), link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));	
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnleft:
			finish();
			break;
			case R.id.layoutcurcate:
				// Opens the article list for the current channel itself rather than for its
				// sub-channels.
				try {
					//频道文章
					if (link != null){
						if (tvtitle.getText() != null){
							intent = new Intent(getApplicationContext(),buyListFirst.class);
							intent.putExtra("link", link);
							intent.putExtra("title", tvtitle.getText().toString());
							startActivity(intent);
						}
					}
				}catch(Exception ex){
					System.out.println(String.format("%s:%s---->%s", TAG,"onClick",ex.getMessage()));
				}finally{
					// Clears the intent field after every attempt, so it no longer holds the
					// launching intent.
					intent = null;
				}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_first);
		setUpViews();
	}
	
	@Override
	protected void onDestroy() {
		// Empties the shared row list when the screen is destroyed.
		if (list != null){
			if (!list.isEmpty()){
				list.clear();
			}
		}
		super.onDestroy();
	}
}
