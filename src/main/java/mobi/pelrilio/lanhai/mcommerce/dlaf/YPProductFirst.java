/*
 * Shows a paged list of products with images for one member link from the launching intent.
 * setUpViews builds the footer, binds a ProductListFirstAdapter through bindDataToListView and,
 * when "link" is present, calls getAllProducts for page 1. Each request's callbacks switch loading
 * views by the requested page, add rows with link, category, image name, title, address and custom
 * content to the shared list, and advance pageindex. A row tap opens ProductDetailsFirst with the
 * row's link and category, and a footer tap loads the next page while the "more" text is showing.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ProductListFirstAdapter;

/**
 * 商品栏目（样式一：图像列表模式）
 *
 */
public class YPProductFirst extends Activity {
	/*
	 * 定义常量
	 */
	private static final String TAG = "YPProductFirst";
	
	/*
	 * 定义全局变量
	 */
    /**
     * ListView容器
     */
	private ListView lvproducts=null;
	
	/**
	 * 数据源
	 */
	private List<HashMap<String,String>>list=null;
	
	/**
	 * 自定义适配器
	 */
	private ProductListFirstAdapter adapter=null;
	
	/**
	 * 数据正在加载时显示的进度条样式
	 */
	private LinearLayout dataloading=null;
	
	/**
	 * 当对应的栏目中数据为空时，执行此处的数据显示项
	 */
	private TextView nodata=null;
	
	/**
	 * 页码
	 */
	private int pageindex=1;
	
	/**
	 * 列表的footview项
	 */
	private LinearLayout footer=null;
	
	/**
	 * footview中数据的TextView
	 */
	private TextView showmore=null;
	
	/**
	 * footview中数据的进度条
	 */
	private LinearLayout itemloading=null;
	
	/**
	 * 用于存储从页面间传递的关键参数
	 */
	private String link=null;
	
	/**
	 * Launching intent kept by setUpViews; its "link" extra selects which product list is fetched.
	 */
	private Intent intent =null;
	
	/**
	 * 实例化，并给ListView绑定数据
	 * @param context 上下文环境
	 */
	private void bindDataToListView(final Context context){
		//首先判断list是否已初始化
		if(list!=null){
			//如果有数据，先将list的数据清空
			if(!list.isEmpty()){
				// Only reached with a just-created list from setUpViews, so the clear matters only
				// on a repeated bind; the adapter below gets the ListView and the same 75 and 56
				// sizes that getAllProducts passes to AsyncHandleData.
				list.clear();
			}
			//实例化自定义适配器
			adapter=new ProductListFirstAdapter(
					context,
					lvproducts,
					list,
					R.layout.product_list_first_item,
					new String[]{"imgname","title","address","ccontent"},
					new int[]{R.id.productimg,R.id.productname,R.id.address,R.id.customtag},
					//图像的预设尺寸（宽、高）
					75,
					56);
			//判断footview的个数是否为0的时候
			if(lvproducts.getFooterViewsCount()==0){
				//添加footview
				lvproducts.addFooterView(footer);
				//设置是否允许显示footview分割线
				lvproducts.setFooterDividersEnabled(false);
			}
			//ListView设置无背景颜色选择器
			lvproducts.setSelector(new ColorDrawable(0));
			//给ListView绑定适配器（adapter）
			lvproducts.setAdapter(adapter);
			//给ListView中的每个item绑定事件监听器
			lvproducts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				// The footer is part of the list, so its taps arrive here too and go to the paging
				// branch.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//判断是否点的的是footer项
					if(!view.equals(footer)){
						try{
							//获取选定项（属性集合的封装）
							HashMap<String,String> opt=(HashMap<String,String>)parent.getItemAtPosition(position);
							//判断选定项（属性集合）中是否有值
							if(opt!=null && !opt.isEmpty()){
								//实例化新的意图类(从当前YPProductFirst类跳转到ProductDetailsFirst类，活的ProductDetailsFirst类对象（即：新的窗口，俗称为屏）)
								Intent intent=new Intent(context,ProductDetailsFirst.class);
								//设置将要跳转的窗口所需要的参数（或者理解为将要传递给跳转的窗口参数）
								intent.putExtra("link", opt.get("link"));
								// The category stored by handleData goes out as the "cate" extra
								// next to "link"; a row without one sends null.
								intent.putExtra("cate", opt.get("category"));
								//将意图封装的数据显示到新窗口
								startActivity(intent);
							}
						}catch(Exception e){
							// Errors from the cast or the start are only printed, so the tap
							// simply has no effect.
							System.out.println(String.format("%s:%s---->%s", TAG,"bindDataToListView:onItemClick",e.getMessage()));
						}
					}else{
						//为了避免在没有数据列表中，继续向下滚动列表出现footer项中的进度，这边加上判断
						if(showmore.getVisibility()==View.VISIBLE && !showmore.getText().toString().trim().equals("") && link!=null){
							//自定义函数
							getAllProducts(
									context,
									link,
									pageindex,
									//商品的每页显示的记录数
									Integer.parseInt(getString(R.string.image_list_pagesize))
							);
						}
					}
				}
			});
		}
	}
    /**
     * 
     * 自定义函数（用于获取商品）
     * @param context 上下文环境
     * @param link　链接
     * @param pageindex 页数
     * @param pagesize 单页容量
     */
	private void getAllProducts(final Context context,String link,final int pageindex,int pagesize){
		//定义参数对象
		HashMap<String, String> params = new HashMap<String, String>();
		//往参数对象中放置值
		params.put("page", String.valueOf(pageindex));
		// count is the caller's page size parsed from image_list_pagesize; page is the requested
		// page, e.g. 2 for the first footer load after page 1 completes.
		params.put("count", String.valueOf(pagesize));
		//定义网络链接自定义处理类
		AsyncHandleData async = new AsyncHandleData(
				//上下文环境
				context,
				//请求链接及参数
				String.format("/itemlist/Product/member/%s",link),
				//回调函数
				new DataHandlerCallBack() {
					
					// The switch uses the page captured for this request, so page 1 affects the
					// whole screen and any later page only the footer.
					@Override
					public void initProgressBar() {
						//判断页码
						switch (pageindex) {
						// Page 1 hides the list behind the full-screen loader.
						case 1:
							//数据列表展示容器不可见
							if(lvproducts!=null && lvproducts.getVisibility()!=View.GONE){
								lvproducts.setVisibility(View.GONE);
							}
							//数据等待加载的动画可显示
							if(dataloading!=null && dataloading.getVisibility()!=View.VISIBLE){
								dataloading.setVisibility(View.VISIBLE);
							}
							break;
						// Later pages hide only the footer text and show the footer's own loader,
						// keeping loaded rows in view.
						default:
							//数据显示部分不可见
							if(showmore!=null && showmore.getVisibility()!=View.GONE){
								showmore.setVisibility(View.GONE);
							}
							//数据等待加载的动画可见
							if(itemloading!=null && itemloading.getVisibility()!=View.VISIBLE){
								itemloading.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
					
					// Undoes initProgressBar for the same page number.
					@Override
					public void hideProgressBar() {
						//判断页码
						switch (pageindex) {
						case 1:
							//数据列表展示容器可显示
							if(lvproducts!=null && lvproducts.getVisibility()!=View.VISIBLE){
								lvproducts.setVisibility(View.VISIBLE);
							}
							//数据等待加载的动画不可见
							if(dataloading!=null && dataloading.getVisibility()!=View.GONE){
								dataloading.setVisibility(View.GONE);
							}
							break;
						default:
							//数据显示部分可见
							if(showmore!=null && showmore.getVisibility()!=View.VISIBLE){
								showmore.setVisibility(View.VISIBLE);
							}
							//数据等待加载的动画不可见
							if(itemloading!=null && itemloading.getVisibility()!=View.GONE){
								itemloading.setVisibility(View.GONE);
							}
							break;
						}
					}
					
					@Override
					public void handleEmptyData() {
						//判断页码
						switch (pageindex) {
						// No products on page 1: nodata replaces both the list and the loader.
						case 1:
							//没有数据显示容器可显示
							if(nodata!=null && nodata.getVisibility()!=View.VISIBLE){
								nodata.setVisibility(View.VISIBLE);
							}
							//数据列表展示容器不可见
							if(lvproducts!=null && lvproducts.getVisibility()!=View.GONE){
								lvproducts.setVisibility(View.GONE);
							}
							//数据等待加载的动画不可见
							if(dataloading!=null && dataloading.getVisibility()!=View.GONE){
								dataloading.setVisibility(View.GONE);
							}
							break;
						// No rows on a later page: clearing the text makes the footer tap check
						// fail, so paging stops here.
						default:
							//数据显示部分不可见
							if(showmore!=null && showmore.getVisibility()!=View.GONE){
								showmore.setText("");
								showmore.setVisibility(View.GONE);
							}
							//数据等待加载的动画不可见
							if(itemloading!=null && itemloading.getVisibility()!=View.GONE){
								itemloading.setVisibility(View.GONE);
							}
							//footer背景置为白色
							footer.setBackgroundColor(Color.WHITE);
							break;
						}
					}
					
					// Builds a new row map for each item so the list holds only the keys the
					// adapter and the click handler read.
					@Override
					public void handleData(String delete, int nowPage,
							int singlePage, int allCount, List<HashMap<String, String>> items) {
						// An exception aborts the rest of the page: rows added so far stay, but
						// notifyDataSetChanged and the page increment do not run.
						try{
							//遍历数据
							for(HashMap<String,String> item:items){
								//定义属性集合变量
								HashMap<String,String> opt=new HashMap<String,String>();
								opt.put("link", item.get("link"));
								// category is kept only to be passed on as the "cate" extra when
								// the row is tapped.
								opt.put("category", item.get("category"));
								// imgname, title, address and ccontent match the adapter's
								// from-array, which binds them to productimg, productname, address
								// and customtag.
								opt.put("imgname", item.get("imgname"));
								opt.put("title", item.get("title"));
								opt.put("address", item.get("address"));
								//把已经获取表对应的自定义内容直接存入ccontent
								opt.put("ccontent",item.containsKey("ccontent")?(context.getString(R.string.no_data_msg).equals(item.get("ccontent").trim())?"":item.get("ccontent")):CustomFunction.getAllCustomContent(context, item));
								// ccontent above keeps the item's own value unless its trimmed
								// text equals no_data_msg, which gives ""; with no such key,
								// CustomFunction builds it from the whole item, and a null value
								// under the key throws at trim.
								list.add(opt);
							}
							//通知自定义适配器更新数据
							adapter.notifyDataSetChanged();
							//页数加1
							YPProductFirst.this.pageindex=pageindex+1;
							//至少执行一次后，重新判断数据集合当前偶数个还是奇数个
							switch(list.size()%2){
							// After 8 rows, size%2 is 0 and the even drawable is set; after 9
							// rows, the odd one is set.
							case 0:
								footer.setBackgroundResource(R.drawable.cate_first_even);
								break;
							case 1:
								footer.setBackgroundResource(R.drawable.cate_first_odd);
								break;
							}
							//对footer内显示值内容更改
							if(allCount==list.size()){
								//如果全部数据加载完，footer的文字内容设置为空
								if(showmore!=null){
									// If allCount were 12 and two pages brought 12 rows, the
									// footer text is emptied and the footer turned white, so
									// further footer taps do nothing.
									showmore.setText("");
									footer.setBackgroundColor(Color.WHITE);
								}
							}else{
								//如果全部数据没有加载完，footer显示“更多”提示文字
								if(showmore!=null){
									// While rows remain, the "more" text is shown again,
									// re-enabling the footer tap.
									showmore.setText(context.getString(R.string.list_more));
								}
							}
						}catch(Exception ex){
							System.out.println(String.format("%s:%s---->%s", TAG,"getAllProduct:handleData",ex.getMessage()));
						}
					}
				},
				//默认模式标识
				"itemlist",
				//所需要的数据
				new String[]{
					"link","author","category","title","visittitle","pubdate","address","imgpath","imgname"
				},
				//对图像设置预设尺寸
				new int[]{
					75,
					56
				},
				//是否需要对数据进行解码
				true
		);
		//异步执行
		async.execute(params);
	}
	
	/**
	 * 初始化布局上各个对象以及全局变量
	 */
	private void setUpViews(){
		//与进程管理类关联（压栈）
		ScreenManager.getScreenManager().pushActivity(this);
		//获取ListView视图
		lvproducts=(ListView)findViewById(R.id.lvproducts);
		//初始化变量
		list = new ArrayList<HashMap<String, String>>();
		//获取LinearLayout的实例对象
		dataloading=(LinearLayout)findViewById(R.id.dataloading);
		//获取没有数据显示项的TextView的实例对象
		nodata=(TextView)findViewById(R.id.nodata);
		//实例化footer
		footer=(LinearLayout)getLayoutInflater().inflate(R.layout.list_footer, null);
		//获取footer中的第一个TextView对象
		showmore=(TextView)footer.findViewById(R.id.showmore);
		//将footer中的第一个TextView的字体类型设置为粗体的
		showmore.getPaint().setFakeBoldText(true);
		//设置footer中第一个TextView要显示的文字
		showmore.setText(getString(R.string.list_more));
		//footer中第一个TextView可见
		showmore.setVisibility(View.VISIBLE);
		//获取footer中的第二个进度条对象
		itemloading=(LinearLayout)footer.findViewById(R.id.dataloading);
		//设置进度条为不可见项
		itemloading.setVisibility(View.GONE);
		//开始给ListView绑定数据
		bindDataToListView(this);
		//从意图中获取关键参数
		intent=getIntent();
		// Without a "link" extra getAllProducts is never called and the list stays empty.
		if(intent!=null && intent.getStringExtra("link")!=null){
			//给关键参数赋值
			link=intent.getStringExtra("link");
			//判断变量中是否有数据
			if(link!=null){
				//自定义函数
				getAllProducts(
						this,
						link,
						pageindex,
						//商品的每页显示的记录数
						Integer.parseInt(getString(R.string.image_list_pagesize))
				);
			}
		}
	}
	
	/* （非 Javadoc）
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must precede setUpViews so that its findViewById lookups find the views.
		super.onCreate(savedInstanceState);
		//给屏（Activity）绑定展示内容（布局）
		setContentView(R.layout.yp_product_first);
		//初始化布局中各个视图以及对应全局变量做初始化处理
		setUpViews();
	}
	
	/* （非 Javadoc）
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		//对屏上使用各对象的实例做资源回收处理
		//判断list是否有数据，若有数据，则清空
		if(list!=null && !list.isEmpty()){
			//清空list
			list.clear();
		}
		// The rows are cleared before the base class completes destruction.
		super.onDestroy();
	}
}
