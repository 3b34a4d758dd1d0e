/*
 * Shows a paged list of buy items for the member or company whose link arrives in the launching
 * Intent's "link" extra. onCreate sets the layout and calls setUpViews, which builds the footer,
 * binds the adapter over an empty shared list through bindDataToListView, and then asks getAllBuy
 * for page 1. getAllBuy sends page and count to /itemlist/buy/member/<link> through
 * AsyncHandleData. Its callbacks switch the loading views, append converted rows to the shared
 * list and advance the pageindex field. Tapping a row opens buyDetailsFirst with that row's link
 * and category, and tapping the footer requests the next page while its text is not blank.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.BuyListFirstAdapter;

/**
 * Description：供应信息列表页类
 * YPBuyFirst
 */
public class YPbuyFirst extends Activity {
	/*标记*/
	private static final String TAG="YPbuyFirst";
	
	/*定义供应列表框*/
	private ListView lvbuylist=null;
	/*定义列表数据集合*/
	private List<HashMap<String, String>> list=null;
	/*定义适配器*/
	private BuyListFirstAdapter adapter=null;
	/*定义正在加载*/
	private LinearLayout dataloading=null;
	/*定义暂无数据*/
	private TextView nodata=null;
	/*定义页索引*/
	private int pageindex=1;
	/*定义列表底部框*/
	private LinearLayout footer=null;
	/*定义查看更多*/
	private TextView showmore=null;
	/*定义加载子项*/
	private LinearLayout itemloading=null;
	/*定义企业或会员名称*/
	private String link=null;
	/*定义意图*/
	private Intent intent=null;
	
	/**
	 * 描述：绑定数据到列表框
	 * bindDataToListView
	 * @param context 上下文环境
	 * void
	 */
	private void bindDataToListView(final Context context){
		//数据集合是否不为空
		if(list!=null){
			//是否不为空
			if(!list.isEmpty()){
				//清空列表的数据
				list.clear();
			}
			//创建适配器对象
			adapter=new BuyListFirstAdapter(context, this.lvbuylist, list, 
					R.layout.buy_list_first_item, new String[]{"imgname", "typetitle", "title", "price", "address", "ccontent",}, 
					new int[]{R.id.showimg, R.id.datatype, R.id.showtitle, R.id.price, R.id.address, R.id.customtag}, 75, 56);
			//监测是否已经添加过了
			if(this.lvbuylist.getFooterViewsCount()==0){
				//添加列表底部框
				this.lvbuylist.addFooterView(this.footer);
				//设置底部框不显示分隔符
				this.lvbuylist.setFooterDividersEnabled(false);
			}
			//设置列表项选择器
			this.lvbuylist.setSelector(new ColorDrawable(Color.TRANSPARENT));
			//给列表框设置数据适配器
			this.lvbuylist.setAdapter(this.adapter);
			//给列表框设置监听器
			this.lvbuylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// One listener serves every row, including the footer added just above. The footer
				// is told apart by comparing the clicked view with the footer field, so the same
				// tap either opens details or loads more.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
					//监测列表位置是否是底部框
					if(!view.equals(footer)){
						// The adapter was built over list, whose entries are the maps filled in
						// handleData, so "link" and "category" here are the keys written there;
						// the cast relies on every row being such a map.
						try{
							//获取点击项的数据
							HashMap<String, String> data=(HashMap<String, String>)parent.getItemAtPosition(position);
							//监测是否有数据
							if(data!=null&&!data.isEmpty()){
								//创建意图对象
								Intent intent=new Intent(context, buyDetailsFirst.class);
								//传递当前项的供应link
								intent.putExtra("link", data.get("link"));
								//传递当前项的供应类型
								intent.putExtra("cate", data.get("category"));
								//传递来自供应专辑第一层
								intent.putExtra("from", "ypbuyfirst");
								//打开自定义供应信息明细页
								YPbuyFirst.this.startActivity(intent);
							}
						}catch(Exception e){
							// Any exception while reading the row or starting the activity is only
							// printed to standard output with TAG, and the tap then has no effect.
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
						}
					}else{
						// More is loaded only while showmore is visible, its text is not blank and
						// link is set. initProgressBar hides showmore during a load and handleData
						// blanks the text once every row is in, so a tap at those times requests
						// nothing. The page asked for is the pageindex field, which the last
						// successful handleData already advanced.
						String more_value=showmore.getText().toString();
						//监测是否需要进行查看更多
						if(showmore.getVisibility()==TextView.VISIBLE&&!more_value.trim().equals("")&&link!=null){
							//获取更多信息
							getAllBuy(context, link, pageindex, 
									Integer.parseInt(YPbuyFirst.this.getString(R.string.image_list_pagesize)));
						}
					}
				}
				
			});//end new OnItemClickListener()
		}//end if(this.list!=null){
	}//end private void bindDataToListView(final Context context){
	
	/**
	 * 描述：获取全部供应
	 * getAllBuy
	 * @param context 上下文环境
	 * @param link 供应企业或会员
	 * @param pageindex 页索引
	 * @param count 每页数量
	 * void
	 */
	private void getAllBuy(final Context context, String link, final int pageindex, int count){
		//创建请求参数哈希表
		HashMap<String, String> params=new HashMap<String, String>();
		//添加页索引请求参数值到请求参数哈希表中
		params.put("page", String.valueOf(pageindex));
		//添加页面数量请求参数值到请求参数哈希表中
		params.put("count", String.valueOf(count));
		//创建异步处理数据对象
		AsyncHandleData ahandledata=new AsyncHandleData(context, 
				String.format("/itemlist/buy/member/%s", link), 
				new DataHandlerCallBack() {
					// The callbacks test the final pageindex argument of this request, not the
					// field. Page 1 toggles the full-screen loading panel and the list, while any
					// later page toggles only the footer's showmore and itemloading.
					@Override
					public void hideProgressBar() {
						//监测页索引
						switch (pageindex) {
						case 1: //第一页
							//监测用户列表控件是否为空
							if(lvbuylist!=null&&lvbuylist.getVisibility()!=LinearLayout.VISIBLE){
								//控制用户列表控件可见
								lvbuylist.setVisibility(LinearLayout.VISIBLE);
							}
							//监测数据加载控件是否为空
							if(dataloading!=null&&dataloading.getVisibility()!=LinearLayout.GONE){
								//隐藏数据加载控件
								dataloading.setVisibility(LinearLayout.GONE);
							}
							break;
						// Pages 2 and up bring back the "more" text and hide the small footer
						// spinner; the wording of that text is set in handleData.
						default://后续页
							//监测查看更多控件是否为空
							if(showmore!=null&&showmore.getVisibility()!=TextView.VISIBLE){
								showmore.setVisibility(TextView.VISIBLE);
							}
							//监测子项加载控件是否为空
							if(itemloading!=null&&itemloading.getVisibility()!=LinearLayout.GONE){
								//隐藏子项加载控件
								itemloading.setVisibility(LinearLayout.GONE);
							}
							break;
						}
					}
					// Appends converted rows after the existing ones, so earlier pages stay on
					// screen, then sets the pageindex field to the requested page plus one (page 1
					// gives 2). When allCount equals the row count, the footer text is blanked and
					// the footer turns white, which stops further loads; for example, with
					// allCount 23, the page that brings the list to 23 rows ends paging.
					@Override
					public void handleData(String delete, int nowPage, int singlePage, 
							int allCount, List<HashMap<String, String>> datalist) {
						try{
							// Any field that, after trimming, equals no_data_msg becomes an empty
							// string so the row shows nothing instead of the placeholder;
							// otherwise typetitle keeps only its first character.
							for(HashMap<String, String> item:datalist){
								  //创建哈希表
								  HashMap<String, String> hashmap=new HashMap<String, String>();
								  //填充哈希表链接属性
								  hashmap.put("link", item.get("link"));
								  //填充哈希表分类属性
								  hashmap.put("category", item.get("category"));
								  //填充哈希表图片名称属性
								  hashmap.put("imgname", item.get("imgname"));
								  //填充哈希表供应类型属性
								  hashmap.put("typetitle", item.get("typetitle").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("typetitle").substring(0, 1));
								  //填充哈希表供应标题属性
								  hashmap.put("title", item.get("title"));
								  //填充哈希表价格属性
								  hashmap.put("price", item.get("price").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("price"));
								  //填充哈希表地址属性
								  hashmap.put("address", item.get("address").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("address"));
								  //添加自定义标签属性到哈希表
								  if(item.containsKey("ccontent")){
									  // When the server item already carries ccontent, that value
									  // is used, with the placeholder mapped to empty like the
									  // other fields.
									  hashmap.put("ccontent", 
											  context.getString(R.string.no_data_msg).equals(item.get("ccontent").trim())
											  ?"":item.get("ccontent"));
								  }else{
									  // Without a ccontent key, the tag text is built from the
									  // whole item by CustomFunction.getAllCustomContent.
									  hashmap.put("ccontent",	CustomFunction.getAllCustomContent(context, item));
								  }
								  //将哈希表加载到列表集合
								  list.add(hashmap);
							}//end for(HashMap<String, String> item:datalist){
							//通知数据适配器数据源进行更新操作
							adapter.notifyDataSetChanged();
							//更新页索引
							YPbuyFirst.this.pageindex=pageindex+1;
							//获取列表集合的奇偶标识
							int evenflag=list.size()%2;
							// The footer background is picked from the parity of the row count: 15
							// rows gives 1 and the odd drawable, and 16 rows gives 0 and the even
							// one. A white background set just after can replace it when all rows
							// are loaded.
							switch(evenflag){
							case 0:
								//设置列表底部框的背景为偶数背景
								footer.setBackgroundResource(R.drawable.cate_first_even);
								break;
							case 1://设置列表底部框的背景为奇数背景
								footer.setBackgroundResource(R.drawable.cate_first_odd);
								break;
							}//end	switch(evenflag){
							//监测是否存在更多企业信息
							if(allCount==list.size()){
								//监测查看更多控件是否为空
								if(showmore!=null){
									//控制查看更多控件不显示任何信息
									showmore.setText("");
									//设置列表底部框的背景为白色
									footer.setBackgroundColor(Color.WHITE);
								}
							}else{
								//监测查看更多控件是否为空
								if(showmore!=null){
									//设置查看更多控件提示文本
									showmore.setText(context.getString(R.string.list_more));
								}
							}
						}catch(Exception e){
							// An exception while converting items is printed here. Rows added
							// before it stay in the list, but the pageindex field is not advanced,
							// so the next footer tap asks for the same page again.
							System.out.println(String.format("%s:%s---->%s", TAG, "getAllProduct:handleData", e.getMessage()));
						}
					}
					// This mirrors hideProgressBar. Page 1 hides the list behind the full-screen
					// loading panel, while later pages hide showmore, which also makes footer taps
					// do nothing, and show itemloading.
					@Override
					public void initProgressBar() {
						//监测页索引
						switch (pageindex) {
						case 1://第一页
							//监测用户列表控件是否为空
							if(lvbuylist!=null&&lvbuylist.getVisibility()!=LinearLayout.GONE){
								//控制用户列表控件不可见
								lvbuylist.setVisibility(LinearLayout.GONE);
							}
							//监测数据加载控件是否为空
							if(dataloading!=null&&dataloading.getVisibility()!=LinearLayout.VISIBLE){
								//显示数据加载控件
								dataloading.setVisibility(LinearLayout.VISIBLE);
							}
							break;
						default://后续页
							//监测查看更多控件是否为空
							if(showmore!=null&&showmore.getVisibility()!=TextView.GONE){
								showmore.setVisibility(TextView.GONE);
							}
							//监测子项加载控件是否为空
							if(itemloading!=null&&itemloading.getVisibility()!=LinearLayout.VISIBLE){
								//显示子项加载控件
								itemloading.setVisibility(LinearLayout.VISIBLE);
							}
							break;
						}
					}
					// On page 1 the "no data" text replaces both the list and the loading panel.
					// On later pages the footer text is blanked and hidden and the footer turns
					// white, so the footer tap test stays false; the pageindex field is left
					// unchanged.
					@Override
					public void handleEmptyData() {
						//监测页索引
						switch (pageindex) {
						case 1://第一页
							//监测暂无数据控件是否为空
							if(nodata!=null&&nodata.getVisibility()!=TextView.VISIBLE){
								//显示暂无数据控件
								nodata.setVisibility(TextView.VISIBLE);
							}
							//监测用户列表控件是否为空
							if(lvbuylist!=null&&lvbuylist.getVisibility()!=LinearLayout.GONE){
								//控制用户列表控件不可见
								lvbuylist.setVisibility(LinearLayout.GONE);
							}
							//监测数据加载控件是否为空
							if(dataloading!=null&&dataloading.getVisibility()!=LinearLayout.GONE){
								//隐藏数据加载控件
								dataloading.setVisibility(LinearLayout.GONE);
							}
							break;
						default://后续页
							//监测查看更多控件是否为空
							if(showmore!=null&&showmore.getVisibility()!=TextView.GONE){
								//控制查看更多控件不显示任何信息
								showmore.setText("");
								//控制查看更多控件不可见
								showmore.setVisibility(TextView.GONE);
							}
							//监测子项加载控件是否为空
							if(itemloading!=null&&itemloading.getVisibility()!=LinearLayout.GONE){
								//隐藏子项加载控件
								itemloading.setVisibility(LinearLayout.GONE);
							}
							//设置列表底部框的背景为白色
							footer.setBackgroundColor(Color.WHITE);
							break;
						}
					}
		}, "itemlist", 
		new String[]{"link", "author", "category", "type", "typetitle", "title", 
				"price", "visittitle", "address", "imgpath", "imgname"}, 
		new int[]{75, 56}, true);
		//执行异步请求处理
		ahandledata.execute(params);
	}//end private void getAllBuy(final Context context, String link, final int pageindex, int count){
	
	/**
	 * 描述：自定义界面元素
	 * setUpViews
	 * void
	 */
	private void setUpViews(){
		//将当前的活动页添加到屏幕管理器中
		ScreenManager.getScreenManager().pushActivity(this);
		//获取供应显示列表框控件ID
		this.lvbuylist=(ListView)this.findViewById(R.id.lvbuylist);
		//实例化列表数据集合
		this.list=new ArrayList<HashMap<String,String>>();
		//获取正在加载框ID
		this.dataloading=(LinearLayout)this.findViewById(R.id.dataloading);
		//获取暂无数据框ID
		this.nodata=(TextView)this.findViewById(R.id.nodata);
		//从指定的资源文件中创建列表底部框
		this.footer=(LinearLayout)this.getLayoutInflater().inflate(R.layout.list_footer, null);
		//获取列表底部框的查看更多控件ID
		this.showmore=(TextView)footer.findViewById(R.id.showmore);
		//直接设置文本字体粗体
		this.showmore.getPaint().setFakeBoldText(true);
		//设置查看更多控件的文本信息
		this.showmore.setText(this.getString(R.string.list_more));
		//控制查看更多控件可见
		this.showmore.setVisibility(TextView.VISIBLE);
		//获取列表底部框的加载控件ID
		this.itemloading=(LinearLayout)this.footer.findViewById(R.id.dataloading);
		//控制加载控件不可见
		this.itemloading.setVisibility(LinearLayout.GONE);
		//绑定数据到列表框
		this.bindDataToListView(this);
		//实例化意图对象
		this.intent=this.getIntent();
		//判断意图是否带有链接参数
		if(this.intent!=null&&this.intent.getStringExtra("link")!=null){
			//获取链接参数
			this.link=this.intent.getStringExtra("link");
			//判断企业或会员链接
			if(this.link!=null){
				//获取全部供应
				getAllBuy(this, this.link, this.pageindex, Integer.parseInt(this.getString(R.string.image_list_pagesize)));
			}
		}//end if(this.intent!=null&&this.intent.getStringExtra("link")!=null){
	}
	
	
	/**
	 * 复写方法：onCreate
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//调用父类的onCreate方法
		super.onCreate(savedInstanceState);
		//设置当前界面的布局资源
		this.setContentView(R.layout.yp_buy_first);
		//自定义界面元素
		this.setUpViews();
	}
}
