/*
 * Shows a paged list of exhibitions for the member or company named by the launching Intent's
 * "link" extra, fetched from /itemlist/exhibit/member/<link>. onCreate sets the layout and calls
 * setUpViews, which builds the footer, binds the adapter over an empty shared list and asks
 * getAllExhibit for page 1 using the application context. Callbacks handed to AsyncHandleData
 * switch loading views, format and append rows, and advance the pageindex field, which the footer
 * tap uses to request the next page. Tapping a row opens exhibitDetailsFirst with that row's link
 * and title, and onDestroy empties the list.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ExhibitFirstAdapter;

/**
 * Description：展会信息列表页类
 * YPexhibitFirst
 */
public class YPexhibitFirst extends Activity {
	/*标记*/
	private static final String TAG="YPexhibitFirst";
	
	/*定义展览信息列表框*/
	private ListView lvexhibit=null;
	/*定义列表数据集合*/
	private List<HashMap<String, String>> list=null;
	/*定义适配器*/
	private ExhibitFirstAdapter adapter=null;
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
			adapter=new ExhibitFirstAdapter(context, list, R.layout.exhibit_first_item, 
					new String[]{"title", "address", "starttime", "ccontent"}, 
					new int[]{R.id.showtitle, R.id.showaddress, R.id.showpubdate, R.id.customtag});
			//监测是否已经添加过了
			if(lvexhibit.getFooterViewsCount()==0){
				//添加列表底部框
				lvexhibit.addFooterView(footer);
				//设置底部框不显示分隔符
				lvexhibit.setFooterDividersEnabled(false);
			}
			//设置列表项选择器
			lvexhibit.setSelector(new ColorDrawable(Color.TRANSPARENT));
			//给列表框设置数据适配器
			lvexhibit.setAdapter(adapter);
			//给列表框设置监听器
			lvexhibit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				// The footer added above also reaches this listener. Comparing the clicked view
				// with the footer field decides whether the tap opens details or loads more.
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					//监测列表位置是否是底部框
					if(!view.equals(footer)){
						// Rows are the maps built in handleData, so "link" and "title" are the
						// keys written there; the cast relies on that.
						try{
							//获取点击项的数据
							HashMap<String, String> data=(HashMap<String, String>)parent.getItemAtPosition(position);
							//监测是否有数据
							if(data!=null&&!data.isEmpty()){
								//创建意图对象
								Intent intent=new Intent(context, exhibitDetailsFirst.class);
								//传递当前项的招展link
								intent.putExtra("link", data.get("link"));
								//传递当前项的招展title
								intent.putExtra("title", data.get("title"));
								//打开展会信息明细页
								YPexhibitFirst.this.startActivity(intent);
							}//end if(data!=null&&!data.isEmpty()){
						}catch(Exception e){
							// Failures while reading the row or starting the activity are only
							// printed with TAG, so the tap silently does nothing.
							System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
						}
					}else{
						// A further page is requested only while showmore is visible, its text is
						// not blank and link is set. A load in progress hides showmore, and a
						// complete list blanks its text, so neither state triggers a request. The
						// requested page is the pageindex field, already advanced by the last
						// successful handleData, and the page size comes from text_list_pagesize.
						String more_value=showmore.getText().toString();
						//监测是否需要进行查看更多
						if(showmore.getVisibility()==TextView.VISIBLE&&!more_value.trim().equals("")&&link!=null){
							//获取更多信息
							getAllExhibit(YPexhibitFirst.this.getApplicationContext(), link, pageindex, 
									Integer.parseInt(YPexhibitFirst.this.getString(R.string.text_list_pagesize)));
						}
					}
				}
				
			});//end new OnItemClickListener()
		}//end if(this.list!=null){
	}//end private void bindDataToListView(final Context context){
	
	/**
	 * 描述：获取全部展览
	 * getAllExhibit
	 * @param context 上下文环境
	 * @param link 企业或会员
	 * @param pageindex 页索引
	 * @param count 页数量
	 * void
	 */
	private void getAllExhibit(final Context context, String link, final int pageindex, int count){
		//创建请求参数哈希表
		HashMap<String, String> params=new HashMap<String, String>();
		//添加页索引请求参数值到请求参数哈希表中
		params.put("page", String.valueOf(pageindex));
		//添加页面数量请求参数值到请求参数哈希表中
		params.put("count", String.valueOf(count));
		//创建异步处理数据对象
		AsyncHandleData ahandledata=new AsyncHandleData(context, 
				String.format("/itemlist/exhibit/member/%s", link), 
				new DataHandlerCallBack() {
					// Each callback tests the final pageindex argument of this request rather than
					// the field. Page 1 switches the full-screen loading panel and the list, and
					// every later page switches only the footer's showmore and itemloading.
					@Override
					public void hideProgressBar() {
						//监测页索引
						switch (pageindex) {
						case 1: //第一页
							//监测用户列表控件是否为空
							if(lvexhibit!=null&&lvexhibit.getVisibility()!=LinearLayout.VISIBLE){
								//控制用户列表控件可见
								lvexhibit.setVisibility(LinearLayout.VISIBLE);
							}
							//监测数据加载控件是否为空
							if(dataloading!=null&&dataloading.getVisibility()!=LinearLayout.GONE){
								//隐藏数据加载控件
								dataloading.setVisibility(LinearLayout.GONE);
							}
							break;
						// For pages 2 and up, the footer text is shown again and the footer
						// spinner hidden; handleData decides the wording.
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
					// Converted rows are appended to the shared list so earlier pages remain, and
					// the pageindex field then becomes the requested page plus one (page 2 gives
					// 3). If allCount equals the row count, the footer text is blanked and the
					// footer turned white, ending paging; otherwise the "more" text is restored.
					@Override
					public void handleData(String delete, int nowPage, int singlePage, 
							int allCount, List<HashMap<String, String>> datalist) {
						try{
							// Address and start time that trim to no_data_msg become empty
							// strings. Other values are wrapped by the
							// exhibit_first_item_address_format and
							// exhibit_first_item_starttime_format strings, and the tag text is
							// always built by CustomFunction.getAllCustomContent.
							for(HashMap<String, String> item:datalist){
								  //创建哈希表
								  HashMap<String, String> hashmap=new HashMap<String, String>();
								  //填充哈希表链接属性
								  hashmap.put("link", item.get("link"));
								  //填充哈希表标题属性
								  hashmap.put("title", item.get("title"));
								  //填充哈希表地址属性
								  hashmap.put("address", item.get("address").trim().equals(context.getString(R.string.no_data_msg))?"":String.format(context.getString(R.string.exhibit_first_item_address_format), item.get("address")));
								  //填充哈希表开始时间属性
								  hashmap.put("starttime", item.get("starttime").trim().equals(context.getString(R.string.no_data_msg))?"":String.format(context.getString(R.string.exhibit_first_item_starttime_format), item.get("starttime")));
								  //添加自定义标签属性到哈希表
								  hashmap.put("ccontent", CustomFunction.getAllCustomContent(context, item));
								  //将哈希表加载到列表集合
								  list.add(hashmap);
							}//end for(HashMap<String, String> item:datalist){
							//通知数据适配器数据源进行更新操作
							adapter.notifyDataSetChanged();
							//更新页索引
							YPexhibitFirst.this.pageindex=pageindex+1;
							//获取列表集合的奇偶标识
							int evenflag=list.size()%2;
							// The footer background follows the row-count parity, for example 8
							// rows gives 0 and the even drawable and 9 gives 1 and the odd one,
							// unless the white background below replaces it.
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
							// An exception while converting items is printed here. Rows already
							// added stay, and the pageindex field is not advanced, so the next
							// footer tap requests the same page.
							System.out.println(String.format("%s:%s---->%s", TAG, "getAllExhibit:handleData", e.getMessage()));
						}
					}
					// Page 1 hides the list behind the full-screen loading panel. Later pages hide
					// showmore, which blocks footer taps until hideProgressBar shows it again, and
					// show itemloading.
					@Override
					public void initProgressBar() {
						//监测页索引
						switch (pageindex) {
						case 1://第一页
							//监测用户列表控件是否为空
							if(lvexhibit!=null&&lvexhibit.getVisibility()!=LinearLayout.GONE){
								//控制用户列表控件不可见
								lvexhibit.setVisibility(LinearLayout.GONE);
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
					// On page 1 the "no data" text replaces the list and the loading panel. On
					// later pages the footer text is cleared and hidden and the footer turns
					// white, so footer taps stop requesting pages; the pageindex field stays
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
							if(lvexhibit!=null&&lvexhibit.getVisibility()!=LinearLayout.GONE){
								//控制用户列表控件不可见
								lvexhibit.setVisibility(LinearLayout.GONE);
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
		}, "itemlist", new String[]{"link", "author", "category", "title", "visittitle", 
				"address", "starttime", "ishot", "province", "city"}, 
				null, true);
		//执行异步请求处理
		ahandledata.execute(params);
	}//end private void getAllExhibit(final Context context, String link, final int pageindex, int count){
	
	/**
	 * 描述：自定义界面元素
	 * setUpViews
	 * void
	 */
	private void setUpViews(){
		//将当前的活动页添加到屏幕管理器中
		ScreenManager.getScreenManager().pushActivity(this);
		//获取展会显示列表框控件ID
		lvexhibit=(ListView)this.findViewById(R.id.lvexhibit);
		//实例化列表数据集合
		list=new ArrayList<HashMap<String,String>>();
		//获取正在加载框ID
		dataloading=(LinearLayout)this.findViewById(R.id.dataloading);
		//获取暂无数据框ID
		nodata=(TextView)this.findViewById(R.id.nodata);
		//从指定的资源文件中创建列表底部框
		footer=(LinearLayout)this.getLayoutInflater().inflate(R.layout.list_footer, null);
		//获取列表底部框的查看更多控件ID
		showmore=(TextView)footer.findViewById(R.id.showmore);
		//直接设置文本字体粗体
		showmore.getPaint().setFakeBoldText(true);
		//设置查看更多控件的文本信息
		showmore.setText(this.getString(R.string.list_more));
		//控制查看更多控件可见
		showmore.setVisibility(TextView.VISIBLE);
		//获取列表底部框的加载控件ID
		itemloading=(LinearLayout)footer.findViewById(R.id.dataloading);
		//控制加载控件不可见
		itemloading.setVisibility(LinearLayout.GONE);
		//绑定数据到列表框
		bindDataToListView(this.getApplicationContext());
		//实例化意图对象
		intent=this.getIntent();
		//判断意图是否带有链接参数
		if(intent!=null&&intent.getStringExtra("link")!=null){
			//获取链接参数
			link=intent.getStringExtra("link");
			//判断企业或会员链接
			if(link!=null){
				//获取全部展览
				this.getAllExhibit(this.getApplicationContext(), link, pageindex, Integer.parseInt(this.getString(R.string.text_list_pagesize)));
			}
		}//end if(intent!=null&&intent.getStringExtra("link")!=null){
	}//end private void setUpViews(){
	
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
		setContentView(R.layout.yp_exhibit_first);
		//自定义界面元素
		setUpViews();
	}
	
	/**
	 * 复写方法：onDestroy
	 * 在销毁时对文档列表进行清空操作
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		//是否不为空
		if(list!=null&&!list.isEmpty()){
			//清空列表的数据
			list.clear();
		}
		//调用父类onDestroy()方法
		super.onDestroy();
	}
}
