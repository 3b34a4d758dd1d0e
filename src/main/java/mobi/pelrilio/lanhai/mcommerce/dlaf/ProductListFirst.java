/*
 * Shows a paged list of products, either for a channel or for a search keyword, and opens a
 * product's details when a row is tapped. setUpViews builds the adapter over the shared list field
 * and stores the channel link or the search key as the title view's tag. It then asks
 * getAllProducts for page 1. The callbacks add normalised rows to the list, advance pageindex and
 * drive the footer, which loads the next page when tapped. Once a search key is set, every request
 * uses the search form of the query, including later pages.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ProductListFirstAdapter;

public class ProductListFirst extends Activity implements View.OnClickListener 
{
	private static final String TAG = "ProductListFirst";
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private ListView lvproducts = null;
	private List<HashMap<String, String>> list = null;
	private ProductListFirstAdapter adapter = null;
	private LinearLayout dataloading = null;
	private TextView nodata = null;
	/**
	 * Next page to request; handleData sets it to the page just loaded plus one.
	 */
	private int pageindex = 1;
	private LinearLayout footer = null;
	private TextView showmore = null;
	private LinearLayout itemloading = null;
	private Intent intent = null;
	/**
	 * Non-null only when the screen was opened with a "searchTitle" extra. getAllProducts then
	 * treats its id argument as search text instead of a channel id.
	 */
	private String searchkey=null;

	/**
	 * 将数据绑定到页面中
	 * 
	 * @param context
	 */
	private void bindDataToListView(final Context context) 
	{
		if (list != null) 
		{
			if (!list.isEmpty()) 
			{
				list.clear();
			}

			// The adapter is built over the same list that handleData fills. The four keys map in
			// order to the image, name, address and custom-tag views. The same two trailing
			// numbers are also passed to AsyncHandleData.
			adapter = new ProductListFirstAdapter(context, lvproducts, list,
					R.layout.product_list_first_item, new String[] { "imgname","title",
							"address", "ccontent" }, new int[] {
							R.id.productimg, R.id.productname, R.id.address,R.id.customtag }, 75, 56);

			if (lvproducts.getFooterViewsCount() == 0) 
			{
				lvproducts.addFooterView(footer);
				lvproducts.setFooterDividersEnabled(false);// 去掉分隔线
			}

			lvproducts.setSelector(new ColorDrawable(0));
			lvproducts.setAdapter(adapter);

			lvproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// The footer is also a list row, so taps on it go to paging instead of opening
					// details.
					if (!view.equals(footer)) 
					{
						try
						{
							// --因为listview存在看不见的footerview，所以需要验证
							Object obj = parent.getItemAtPosition(position);
							if (obj != null) 
							{
								@SuppressWarnings("unchecked")
								HashMap<String, String> map = (HashMap<String, String>) obj;
								if (map != null && !map.isEmpty()) 
								{
									// Opens the details screen with the row's link, and its
									// category under the "cate" key.
									Intent intent = new Intent(context,ProductDetailsFirst.class);
									intent.putExtra("link",map.get("link"));
									intent.putExtra("cate", map.get("category"));
									startActivity(intent);
								}
							}
						} catch (Exception e) 
						{
							System.out.println(String.format("%s:%s---->%s",TAG, "bindDataToListView:onItemClick",
									e.getMessage()));
						} finally 
						{
						}
					} else 
					{
						// The next page is requested only while the footer shows non-blank "more"
						// text and the title tag is set. The tag supplies the same id or search
						// key that was used for page 1.
						if (showmore.getVisibility() == View.VISIBLE && !showmore.getText().toString().trim().equals("") && tvtitle.getTag()!=null) 
						{
							getAllProducts(context, tvtitle.getTag().toString(),pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
						}
					}
				}
			});
		}
	}

	
	/**
	 * 获取产品列表
	 * 
	 * @param context
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllProducts(final Context context, String id,
			final int pageindex, int pagesize) 
	{
		try
		{
			HashMap<String, String> inputParams = new HashMap<String, String>();
			inputParams.put("page", String.valueOf(pageindex));
			inputParams.put("count", String.valueOf(pagesize));
			String url="";
			
			// In search mode the keyword goes in "searchTitle" and the path has no id: the key
			// "tea" asks /itemlist/Product/ with searchTitle=tea. Otherwise an id of 12 gives
			// /itemlist/Product/12.
			if(this.searchkey!=null)//表示根据搜索关键字获取数据
			{
				inputParams.put("searchTitle", id);
				url="/itemlist/Product/";
			}else
			{
				url=String.format("/itemlist/Product/%s", id);
			}		
			
			if(url!=null)
			{
				// 实例化异步类
				AsyncHandleData asyncInstance = new AsyncHandleData(context,
						url, new DataHandlerCallBack() 
						{
							@Override
							public void initProgressBar() 
							{
								// On page 1 the list is hidden behind the full-screen loader. On
								// later pages only the footer's "more" text is swapped for its
								// small loader.
								switch (pageindex) 
								{
								case 1:
									if (lvproducts != null
											&& lvproducts.getVisibility() != View.GONE) 
									{
										lvproducts.setVisibility(View.GONE);
									}
									if (dataloading != null
											&& dataloading.getVisibility() != View.VISIBLE) 
									{
										dataloading.setVisibility(View.VISIBLE);
									}
									break;
								default:
									if (showmore != null
											&& showmore.getVisibility() != View.GONE) 
									{
										showmore.setVisibility(View.GONE);
									}
									if (itemloading != null
											&& itemloading.getVisibility() != View.VISIBLE) 
									{
										itemloading.setVisibility(View.VISIBLE);
									}
									break;
								}
							}
		
							@Override
							public void hideProgressBar() 
							{
								// Uses the same page number as initProgressBar, so each loader
								// shown there is hidden again.
								switch (pageindex) 
								{
								case 1:
									if (lvproducts != null
											&& lvproducts.getVisibility() != View.VISIBLE) 
									{
										lvproducts.setVisibility(View.VISIBLE);
									}
									if (dataloading != null
											&& dataloading.getVisibility() != View.GONE) 
									{
										dataloading.setVisibility(View.GONE);
									}
									break;
								default:
									if (showmore != null
											&& showmore.getVisibility() != View.VISIBLE) 
									{
										showmore.setVisibility(View.VISIBLE);
									}
									if (itemloading != null
											&& itemloading.getVisibility() != View.GONE) 
									{
										itemloading.setVisibility(View.GONE);
									}
									break;
								}
							}
		
							@Override
							public void handleData(String delete, int nowPage,int singlePage,int allCount, List<HashMap<String, String>> list) 
							{
								try 
								{
									// Each row is copied into a new map that holds only the keys
									// the adapter and the row click read.
									for (HashMap<String, String> item : list) 
									{
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("link", item.get("link"));
										map.put("category", item.get("category"));
										map.put("imgname", item.get("imgname"));
										map.put("title", item.get("title"));
										map.put("address", item.get("address"));
										
										//处理ccontent字段值
										if(item.containsKey("ccontent"))
										{
											// A ccontent equal to the no-data message, after
											// trimming, is stored as an empty string, so the tag
											// view shows nothing for that row.
											String strcontent=context.getString(R.string.no_data_msg).equals(item.get("ccontent").trim())?"":item.get("ccontent");
											map.put("ccontent",strcontent);
										}else
										{ 
											//将多个自定义字段组装到ccontent字段
											map.put("ccontent", CustomFunction.getAllCustomContent(context,item));
										}									
		
										ProductListFirst.this.list.add(map);
									}
		
									// Because the adapter shares this list, this call is enough to
									// show the rows just added.
									ProductListFirst.this.adapter.notifyDataSetChanged();
		
									// 更新当前的加载页索引
									ProductListFirst.this.pageindex = pageindex + 1;
		
									// The footer background continues the stripe pattern: 5 rows
									// give the odd drawable and 6 give the even one.
									switch (ProductListFirst.this.list.size() % 2) {
									case 0:// 偶数
										footer.setBackgroundResource(R.drawable.cate_first_even);
										break;
									case 1:// 奇数
										footer.setBackgroundResource(R.drawable.cate_first_odd);
										break;
									}
		
									// 判断待加载的数据是否已经显示完毕
									if (allCount == ProductListFirst.this.list
											.size()) 
									{
										// When every item is held (for example 20 of 20), the text
										// is blanked and the footer turned white, which stops
										// later taps from paging.
										if (showmore != null) 
										{
											showmore.setText("");
											footer.setBackgroundColor(Color.WHITE);
										}
									} else 
									{
										if (showmore != null) 
										{
											showmore.setText(context.getString(R.string.list_more));
										}
									}
								} catch (Exception e) 
								{
									System.out.println(String.format("%s:%s---->%s",TAG,"getAllProduct:handleData",
													e.getMessage()));
								} 
							}
		
							@Override
							public void handleEmptyData() 
							{
								// On page 1, an empty result replaces the list with the no-data
								// text. On later pages it only closes the footer and blanks its
								// text.
								switch (pageindex) 
								{
								case 1:// 第一次加载数据，出现无数据显示文本提示
									if (nodata != null
											&& nodata.getVisibility() != View.VISIBLE) 
									{
										nodata.setVisibility(View.VISIBLE);
									}
									if (lvproducts != null
											&& lvproducts.getVisibility() != View.GONE) 
									{
										lvproducts.setVisibility(View.GONE);
									}
									if (dataloading != null
											&& dataloading.getVisibility() != View.GONE) 
									{
										dataloading.setVisibility(View.GONE);
									}
									break;
		
								default:
									if (showmore != null
											&& showmore.getVisibility() != View.GONE) 
									{
										showmore.setText("");
										showmore.setVisibility(View.GONE);
									}
									if (itemloading != null
											&& itemloading.getVisibility() != View.GONE) 
									{
										itemloading.setVisibility(View.GONE);
									}
									footer.setBackgroundColor(Color.WHITE);
									break;
								}
							}
				}, 
				"itemlist", new String[] { "link", "author", "category", "title","visittitle", "pubdate", "address", "imgpath","imgname" },new int[]{75,56},true);
				
		
				// 执行异步方法
				asyncInstance.execute(new HashMap[] { inputParams });
			}
		}catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG,"getAllProduct",e.getMessage()));
		}finally
		{
		}	
	}

	/**
	 * 页面基本控件元素及方法的初始化
	 */
	private void setUpViews() {
		// --将当前页面放入管理堆栈中
		ScreenManager.getScreenManager().pushActivity(this);

		//-获得返回按钮
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);// 返回按钮的可见性

		// --获得页面的标题
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		
		//--浏览首页
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);

		lvproducts = (ListView) findViewById(R.id.lvproducts);
		// The list must exist before bindDataToListView runs, because that method does nothing
		// while the list is null.
		list = new ArrayList<HashMap<String, String>>();

		dataloading = (LinearLayout) findViewById(R.id.dataloading);

		// 无数据提示文本控件
		nodata = (TextView) findViewById(R.id.nodata);

		// 定义listview footer的元素
		footer = (LinearLayout) getLayoutInflater().inflate(R.layout.list_footer, null);
		// The footer is inflated before binding, because bindDataToListView attaches it and
		// compares tapped rows against it.
		showmore = (TextView) footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);

		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);

		itemloading = (LinearLayout) footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);

		// -绑定数据到listview
		bindDataToListView(this);

		// --获得Intent实例对象
		intent = getIntent();
		if (intent != null) 
		{
			// Products are fetched only when a "title" extra is present.
			if (intent.getStringExtra("title") != null) 
			{
				tvtitle.setText(intent.getStringExtra("title"));
				if (intent.getStringExtra("link") != null) 
				{
					// The title view's tag holds the id that getAllProducts will use, read again
					// by footer taps for later pages.
					tvtitle.setTag(intent.getStringExtra("link"));
				}
				
				//--判断是否是根据搜索关键字进行操作
				if (intent.getStringExtra("searchTitle") != null) 
				{
					// A search key replaces any link in the tag and also switches getAllProducts
					// to search requests.
					this.searchkey = intent.getStringExtra("searchTitle");
					tvtitle.setTag(this.searchkey);
				}
				
				// --获得栏目的内容
				if (tvtitle.getTag() != null) 
				{
					getAllProducts(this,tvtitle.getTag().toString() , pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
			case R.id.btnright://浏览首页
				try
				{ 
					// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainFirst forward and closes the
					// activities above it; finish then also closes this screen.
					Intent intent=new Intent(getApplicationContext(),MainFirst.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					finish();
				}catch (Exception e) {
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick",e.getMessage()));
				}finally
				{ }
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_list_first);

		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Empties the shared row list before the activity is torn down.
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
		super.onDestroy();
	}
}
