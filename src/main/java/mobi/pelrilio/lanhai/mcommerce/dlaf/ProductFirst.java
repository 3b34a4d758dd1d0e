/*
 * Shows one level of a product category tree as a paged list, and lets the user move down the
 * tree. setUpViews wires the views and builds the adapter over the shared list field through
 * bindDataToListView. It then reads the "link" and "title" extras and asks getAllProductCate for
 * page 1. The callbacks given to AsyncHandleData add each received row to that same list, advance
 * pageindex and update the list footer, which also works as a "load more" button. Tapping a row
 * opens either another instance of this screen or ProductListFirst, depending on whether the row
 * reports child channels.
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

public class ProductFirst extends Activity implements View.OnClickListener{
	private static final String TAG="ProductFirst";
	private Button btnleft=null;
	private TextView tvtitle=null;
	private LinearLayout layoutcurcate=null;
	private TextView showcurcate=null;
	private ListView lvprocategory=null;
	private List<HashMap<String, String>> list=null;
	private NewsFirstAdapter adapter=null;
	private LinearLayout dataloading=null;
	private TextView nodata=null;	
	/**
	 * Next page to request. It starts at 1, and handleData sets it to the page just loaded plus
	 * one, so page 1 loads first and a footer tap then asks for page 2.
	 */
	private int pageindex=1;
	private LinearLayout footer=null;
	private TextView showmore=null;
	private LinearLayout itemloading=null;
	private Intent intent=null;
	/**
	 * Channel id taken from the "link" extra. It is both the suffix of the request path and the
	 * value that the current-category bar passes on to ProductListFirst.
	 */
	private String link="";
	
	/**
	 * 将数据绑定到页面中
	 * @param context
	 */
	private void bindDataToListView(final Context context)
	{
		if(list!=null)
		{
			if(!list.isEmpty()){list.clear();}
			
			// The adapter gets the same list object that handleData adds to, so
			// notifyDataSetChanged is enough to show new rows; putting a new list in the field
			// would cut it off from the adapter.
			adapter=new NewsFirstAdapter(context, list, R.layout.news_first_item, new String[]{"title"}, new int[]{R.id.showcate});
			
			// The footer-count check stops a second call from adding the footer twice.
			if(lvprocategory.getFooterViewsCount()==0)
			{
			    lvprocategory.addFooterView(footer);
			    lvprocategory.setFooterDividersEnabled(false);//去掉分隔线
			}
			
			// A ColorDrawable with value 0 is fully transparent, so pressed rows show no
			// highlight.
			lvprocategory.setSelector(new ColorDrawable(0));
			lvprocategory.setAdapter(adapter);
			
			lvprocategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try
					{
						// The footer is also a list row, so taps on it arrive here and go to
						// paging instead of navigation.
						if(!view.equals(footer))
						{
							try
							{ 
								//--因为listview存在看不见的footerview，所以需要验证
								Object obj=parent.getItemAtPosition(position);
								if(obj!=null)
								{
									@SuppressWarnings("unchecked")
									HashMap<String, String> map=(HashMap<String, String>)obj;
									if(map!=null&&!map.isEmpty())
									{ 
										Intent intent;
										// A row whose channelcount is above zero has sub-channels
										// and reopens this screen one level down: "3" opens
										// ProductFirst and "0" opens ProductListFirst. A missing
										// or non-numeric value throws, the exception is only
										// printed, and nothing opens.
										if(Integer.parseInt(map.get("channelcount")) >0)
										{ 
											intent=new Intent(context,ProductFirst.class);
										}else
										{ 
											intent=new Intent(context,ProductListFirst.class);
										}									
										
										intent.putExtra("link", map.get("link"));	
										intent.putExtra("title", map.get("title"));	
										startActivity(intent);		
									}
								}
							}catch (Exception e) {
								System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",e.getMessage()));
							}finally
							{ }
						}else
						{ 
							// Paging runs only while the footer text is visible and not blank.
							// Once every item is loaded, handleData blanks that text, so later
							// footer taps do nothing.
							if(showmore.getVisibility()==View.VISIBLE&&!showmore.getText().toString().trim().equals("")&&link!=null)
							{
								getAllProductCate(getApplicationContext(),link,pageindex,Integer.parseInt(getString(R.string.text_list_pagesize)));
							}
						}					
					}finally
					{ }
				}
			});
		}
	}
	/**
	 * 获取产品栏目集合
	 * @param context
	 * @param id
	 * @param pageindex
	 * @param pagesize
	 */
	private void getAllProductCate(Context context,String id,final int pageindex,int pagesize)
	{
		// The request sends the page number and page size as strings under "page" and "count".
		HashMap<String,String> inputParams=new HashMap<String,String>();
		inputParams.put("page", String.valueOf(pageindex));
		inputParams.put("count", String.valueOf(pagesize));
		
		//实例化异步类
		AsyncHandleData asyncInstance=new AsyncHandleData(context, String.format("/channelList/Product/%s",id),new DataHandlerCallBack() {

			@Override
			public void initProgressBar() {
				// On page 1 the whole list is hidden behind the full-screen loader. On later pages
				// the list stays visible and only the footer's "more" text is swapped for its
				// small loader.
				switch (pageindex) {
				case 1:
					if(lvprocategory!=null&&lvprocategory.getVisibility()!=View.GONE)
					{
						lvprocategory.setVisibility(View.GONE);
					}			
					if(dataloading!=null&&dataloading.getVisibility()!=View.VISIBLE)
					{
						dataloading.setVisibility(View.VISIBLE);
					}					
					break;
				default:
					if(showmore!=null&&showmore.getVisibility()!=View.GONE)
					{
						showmore.setVisibility(View.GONE);
					}
					if(itemloading!=null&&itemloading.getVisibility()!=View.VISIBLE)
					{
						itemloading.setVisibility(View.VISIBLE);
					}
					break;
				}
			}

			@Override
			public void hideProgressBar() {
				// Uses the same page number as initProgressBar, so each loader shown there is
				// hidden again and the matching view comes back.
				switch (pageindex) {
				case 1:
					if(lvprocategory!=null&&lvprocategory.getVisibility()!=View.VISIBLE)
					{
						lvprocategory.setVisibility(View.VISIBLE);
					}				
					if(dataloading!=null&&dataloading.getVisibility()!=View.GONE)
					{
						dataloading.setVisibility(View.GONE);
					}
					break;
				default:
					if(showmore!=null&&showmore.getVisibility()!=View.VISIBLE)
					{
						showmore.setVisibility(View.VISIBLE);
					}
					if(itemloading!=null&&itemloading.getVisibility()!=View.GONE)
					{
						itemloading.setVisibility(View.GONE);
					}
					break;
				}
			}

			@Override
			public void handleData(String delete, int nowPage,int singlePage,int allCount,List<HashMap<String, String>> list) {
				try
				{
					try
					 {
					      // Only link, title and channelcount are copied into new maps, since
					      // those are the keys the adapter and the row click read.
					      for(HashMap<String, String>item:list)
					      {
					    	  HashMap<String, String> map = new HashMap<String, String>();
					    	  map.put("link", item.get("link"));
					    	  map.put("title", item.get("title"));
					    	  map.put("channelcount", item.get("channelcount"));
					    	  ProductFirst.this.list.add(map);
					      }
					    
					      ProductFirst.this.adapter.notifyDataSetChanged();
					      
					      //更新当前的加载页索引
					      ProductFirst.this.pageindex=pageindex+1;
					      
					      // The footer background follows the row count so it continues the stripe
					      // pattern: for example, 7 rows give the odd drawable and 8 give the even
					      // one.
					      switch (ProductFirst.this.list.size()%2) {
							case 0://偶数
								footer.setBackgroundResource(R.drawable.cate_first_even);
								break;
							case 1://奇数
								footer.setBackgroundResource(R.drawable.cate_first_odd);
								break;
						}			
					      
					      //判断待加载的数据是否已经显示完毕
					      if(allCount==ProductFirst.this.list.size())
					      { 
					    	    // When allCount equals the rows held (for example 12 of 12), the
					    	    // text is blanked and the footer turned white, which stops further
					    	    // paging. Otherwise the "more" text is set again.
					    	    if(showmore!=null)
					    	    {
					    	    	showmore.setText("");
					    	    	footer.setBackgroundColor(Color.WHITE);
					    	    }
					      }else
					      { 
					    	   if(showmore!=null)
					    	   {
					    		   showmore.setText(context.getString(R.string.list_more));
					    	   }
					      }
					}catch (Exception e) {
						System.out.println(String.format("%s:%s---->%s", TAG,"getAllProductCate:handleData",e.getMessage()));
					}	
				}finally
				{ 
				}
			}

			@Override
			public void handleEmptyData() {
				// On page 1, an empty result replaces the list with the no-data text. On later
				// pages it only closes the footer, and blanking the text stops it from starting
				// more loads.
				switch (pageindex) {
				case 1://第一次加载数据，出现无数据显示文本提示
					if(nodata!=null&&nodata.getVisibility()!=View.VISIBLE)
					{
						nodata.setVisibility(View.VISIBLE);
					}				
					if(lvprocategory!=null&&lvprocategory.getVisibility()!=View.GONE)
					{
						lvprocategory.setVisibility(View.GONE);
					}					
					if(dataloading!=null&&dataloading.getVisibility()!=View.GONE)
					{
						dataloading.setVisibility(View.GONE);
					}															
					break;

				default:
					if(showmore!=null&&showmore.getVisibility()!=View.GONE)
					{
						showmore.setText("");
						showmore.setVisibility(View.GONE);
					}
					if(itemloading!=null&&itemloading.getVisibility()!=View.GONE)
					{
						itemloading.setVisibility(View.GONE);
					}
					footer.setBackgroundColor(Color.WHITE);
					break;
				}
			}
			
		}, "channellist", new String[]{"link","category","title","channelcount","module"},null,true);
		
		//执行异步方法
		asyncInstance.execute(new HashMap[]{inputParams});
	}	
	
	/**
	 * 页面基本控件元素及方法的初始化
	 */
	private void setUpViews() 
	{
		//--将当前页面放入管理堆栈中
		ScreenManager.getScreenManager().pushActivity(this);
		
		//--获得页面的标题
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);//返回按钮的可见性
		
		//获得当前栏目显示区域
		layoutcurcate=(LinearLayout)findViewById(R.id.layoutcurcate);
		layoutcurcate.setOnClickListener(this);
		showcurcate=(TextView)findViewById(R.id.showcurcate);
		
		lvprocategory=(ListView)findViewById(R.id.lvprocategory);
		// The list must exist before bindDataToListView runs, because that method does nothing
		// while the list is null.
		list=new ArrayList<HashMap<String,String>>();
		
		dataloading=(LinearLayout)findViewById(R.id.dataloading);
		
		//无数据提示文本控件
		nodata=(TextView)findViewById(R.id.nodata);
		
		//定义listview footer的元素
		footer=(LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		// The footer is inflated before binding, because bindDataToListView attaches it and
		// compares tapped rows against it.
		showmore=(TextView)footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		
		itemloading=(LinearLayout)footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		
		//-绑定数据到listview
		bindDataToListView(getApplicationContext());
		
		//--获得Intent实例对象
		intent=getIntent();
		// Binding is done before the first request, so the adapter already exists when handleData
		// calls notifyDataSetChanged.
		if(intent!=null)
		{
			if(intent.getStringExtra("title")!=null)
			{
				tvtitle.setText(intent.getStringExtra("title"));
				if(tvtitle.getText()!=null)
				{
					// The current-category text is built from a format resource and the title that
					// was just set.
					showcurcate.setText(String.format(getString(R.string.product_first_showcurcate_text), tvtitle.getText()));
				}
			}
			if(intent.getStringExtra("link")!=null)
			{
				link=intent.getStringExtra("link");
			}
			//--获得栏目的内容
			if(link!=null)
			{
				getAllProductCate(getApplicationContext(),link,pageindex,Integer.parseInt(getString(R.string.text_list_pagesize)));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft://返回
			finish();
			break;
		case R.id.layoutcurcate://当前栏目：转到产品列表
			try
			{
				// Opens the product list for this same channel, passing the current link and
				// title.
				if(link!=null&&tvtitle.getText()!=null)
				{
					intent=new Intent(getApplicationContext(),ProductListFirst.class);
					intent.putExtra("link", link);
					intent.putExtra("title", tvtitle.getText().toString());
					startActivity(intent);
				}
			}catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG,"onClick",e.getMessage()));
			}finally
			{
				// The intent field is cleared after each attempt, whether or not the activity
				// started.
				intent=null;
			}
			break;
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_first);
		
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Empties the shared row list before the activity is torn down.
		if(list!=null&&!list.isEmpty())
		{
			list.clear();
		}
		super.onDestroy();
	}
}
