/*
 * Shows a paged list of purchase entries under a horizontal row of type buttons, both loaded
 * through AsyncHandleData requests. setUpViews wires the views, requests the type list, binds an
 * initially empty list to the ListView and, when the launching intent carries a title, requests
 * page one using the intent's link or searchTitle as the key. Tapping a type button stores its
 * link in sid, empties the shared list and reloads from page one; tapping the footer requests the
 * page held in pageindex. The adapter and every item-request callback share the single list
 * instance, which handleData appends to and which is cleared in place rather than replaced.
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
import android.widget.HorizontalScrollView;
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
 * 采购单列表
 * **/
public class buyListFirst extends Activity implements View.OnClickListener {

	/**
	 * Prefixes every message printed from the catch blocks, followed by the method name and the
	 * exception message.
	 */
	private static final String TAG="buyListFirst"; //设置调试标记

	private Button btnleft=null; //返回按钮

	private TextView tvtitle=null; //标题

	private Button btnright=null; //转至首页

	private HorizontalScrollView scrollView=null; //上面的快捷方式Scrollview

	private LinearLayout barcontainer=null; //上面的快捷方式容器

	private LinearLayout bannerloading=null; //上面的快捷方式正在加载

	private ListView lvbuylist=null; //list列表

	private List<HashMap<String,String>> list=null; //数据存放

	private BuyListFirstAdapter adapter=null; //适配器

	private LinearLayout dataloading=null; //正在加载代码

	private TextView nodata=null; //暂无数据提示

	/**
	 * Holds the next page to request: handleData sets it to the loaded page plus one, and a type
	 * tap resets it to 1.
	 */
	private int pageindex=1; //页数

	private LinearLayout footer=null; //脚部

	private TextView showmore=null; //显示更多

	private LinearLayout itemloading=null; //正在加载

	/**
	 * Stays empty until a type button is tapped; it is appended after "s" in the request path, so
	 * the first load asks for a path ending in "/s".
	 */
	private String sid=""; //id

	/**
	 * Being non-null, not its content, switches getAllBuy to the search path and the searchTitle
	 * parameter.
	 */
	private String searchkey=null; //搜索关键字

	private Intent intent=null; //意图

	/**
	 * Only item-list requests are kept here; the type-list request made in getAllType is not
	 * stored.
	 */
	private AsyncHandleData task=null; //最近一次请求，切换类型时取消上一次请求

	/**
	 * 动态创建按钮
	 * **/
	private void addModuleToContainer(final Context context,final LinearLayout parent,final List<HashMap<String,String>> list,final int total) {
		// Builds one Button per type entry, with the entry's title as text and its link as tag;
		// the tag is what a tap later uses as sid, and a button whose tag is null ignores taps.
		try {
			if (parent!=null) {
				// Clearing first keeps a repeated type response from doubling the row.
				if (parent.getChildCount()>0) parent.removeAllViews();
				for (int i=0;i<list.size();i++) {
					Button button=(Button)getLayoutInflater().inflate(R.layout.member_first_banner_item,null);
					button.setText(list.get(i).get("title"));
					button.setTag(list.get(i).get("link"));
					button.setTextColor(0xff994e24);
					button.setBackgroundResource(R.drawable.member_first_banner_n);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							try {
								if (view.getTag()!=null) {
									// Every button in the row is reset to the unselected colour
									// and background before the tapped one is highlighted, so only
									// one appears selected.
									int index=0;
									while (index<parent.getChildCount()) {
										View child=parent.getChildAt(index);
										if (child instanceof Button) {
											((Button)child).setTextColor(0xff994e24);
											((Button)child).setBackgroundResource(R.drawable.member_first_banner_n);
										}
										index++;
									}
									if (view instanceof Button) {
										((Button)view).setTextColor(Color.WHITE);
										((Button)view).setBackgroundResource(R.drawable.member_first_banner_s);
									}
									sid=view.getTag().toString();
									if (buyListFirst.this.list!=null) {
										// The list is emptied in place because the adapter holds
										// this same instance; reassigning the field would leave
										// the ListView bound to the old rows.
										if (!buyListFirst.this.list.isEmpty()) buyListFirst.this.list.clear();
										// The assignment pageindex=1 resets the field and passes 1
										// in one step, so the request takes the page-one path in
										// the progress callbacks and shows the full-screen loader;
										// page size comes from the image_list_pagesize string
										// resource parsed as an int.
										if (tvtitle!=null&&tvtitle.getTag()!=null) getAllBuy(context,tvtitle.getTag().toString(),sid,pageindex=1,Integer.parseInt(getString(R.string.image_list_pagesize)));
									}
								}
							}
							catch (Exception e) {
								System.out.println(String.format("%s:%s---->%s",TAG,"addModuleToContainer:onClick",e.getMessage()));
							}
						}
					});
					parent.addView(button);
				}
			}
		}
		catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s",TAG,"addModuleToContainer",e.getMessage()));
		}
	}

	/**
	 * 绑定数据到listview上
	 * **/
	private void bindDataToListView(final Context context) {
		// The adapter is bound once to the empty list; rows appear later as handleData appends and
		// notifies.
		if (list!=null) {
			if (!list.isEmpty()) list.clear();
			// The key array and view-id array pair by position, so "imgname" fills R.id.showimg,
			// "typetitle" fills R.id.datatype and so on down to "ccontent" into R.id.customtag.
			adapter=new BuyListFirstAdapter(context,lvbuylist,list,R.layout.buy_list_first_item,new String[]{"imgname","typetitle","title","price","address","ccontent"},new int[]{R.id.showimg,R.id.datatype,R.id.showtitle,R.id.price,R.id.address,R.id.customtag},75,56);
			// The count check keeps a single footer if this method runs again.
			if (lvbuylist.getFooterViewsCount()==0) {
				lvbuylist.addFooterView(footer);
				lvbuylist.setFooterDividersEnabled(false);
			}
			lvbuylist.setSelector(new ColorDrawable(Color.TRANSPARENT));
			lvbuylist.setAdapter(adapter);
			lvbuylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
					// The footer is itself a list row, so taps on it are told apart from item taps
					// here.
					if (!view.equals(footer)) {
						try {
							// Item taps open buyDetailsFirst with the row's link and category plus
							// a "from" marker naming this screen.
							HashMap<String,String> item=(HashMap<String,String>)parent.getItemAtPosition(position);
							if (item!=null&&!item.isEmpty()) {
								Intent intent=new Intent(context,buyDetailsFirst.class);
								intent.putExtra("link",item.get("link"));
								intent.putExtra("cate",item.get("category"));
								intent.putExtra("from","buylistfirst");
								startActivity(intent);
							}
						}
						catch (Exception e) {
							System.out.println(String.format("%s:%s---->%s",TAG,"bindDataToListView:onItemClick",e.getMessage()));
						}
					}
					else {
						// A footer tap loads more only while showmore is visible and has text:
						// initProgressBar hides it during a later-page load and handleData blanks
						// it once all rows are in, so neither a pending load nor a finished list
						// triggers another request.
						if (showmore.getVisibility()==View.VISIBLE&&!showmore.getText().toString().trim().equals("")&&tvtitle.getTag()!=null) getAllBuy(context,tvtitle.getTag().toString(),sid,pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
					}
				}
			});
		}
	}

	/**
	 * 获取所有的采购信息
	 * **/
	private void getAllBuy(final Context context,final String title,final String sid,final int pageindex,final int pagesize) {
		try {
			// Page and count are sent as strings; for example page 2 with size 10 sends page="2"
			// and count="10".
			HashMap<String,String> params=new HashMap<String,String>();
			params.put("page",String.valueOf(pageindex));
			params.put("count",String.valueOf(pagesize));
			String weburl=null;
			// In search mode the title argument carries the search key and goes as a parameter,
			// leaving the path as "/itemlist/buy/s" plus sid; otherwise the title is embedded in
			// the path, e.g. title "abc" and empty sid give "/itemlist/buy/abc/s".
			if (searchkey!=null) {
				params.put("searchTitle",title);
				weburl=String.format("/itemlist/buy/s%s",sid);
			}
			else {
				weburl=String.format("/itemlist/buy/%s/s%s",title,sid);
			}
			// Cancellation is requested on the previous item request before the new one is stored
			// in task.
			if (task!=null) task.cancel(false);
			if (weburl!=null) (task=new AsyncHandleData(context,weburl,new DataHandlerCallBack() {
				@Override
				public void hideProgressBar() {
					// The captured page argument, not the field, picks which loader to toggle:
					// page one swaps the whole list for the full-screen loader, later pages only
					// swap the footer text for its small loader.
					switch (pageindex) {
					case 1:
						if (lvbuylist!=null) if (lvbuylist.getVisibility()!=View.VISIBLE) lvbuylist.setVisibility(View.VISIBLE);
						if (nodata!=null) if (nodata.getVisibility()!=View.GONE) nodata.setVisibility(View.GONE);
						if (dataloading!=null) if (dataloading.getVisibility()!=View.GONE) dataloading.setVisibility(View.GONE);
						break;
					default:
						if (showmore!=null) if (showmore.getVisibility()!=View.VISIBLE) showmore.setVisibility(View.VISIBLE);
						if (itemloading!=null) if (itemloading.getVisibility()!=View.GONE) itemloading.setVisibility(View.GONE);
						break;
					}
				}
				@Override
				public void initProgressBar() {
					switch (pageindex) {
					case 1:
						if (lvbuylist!=null) if (lvbuylist.getVisibility()!=View.GONE) lvbuylist.setVisibility(View.GONE);
						if (dataloading!=null) if (dataloading.getVisibility()!=View.VISIBLE) dataloading.setVisibility(View.VISIBLE);
						if (showmore!=null) if (showmore.getVisibility()!=View.VISIBLE) showmore.setVisibility(View.VISIBLE);
						if (itemloading!=null) if (itemloading.getVisibility()!=View.GONE) itemloading.setVisibility(View.GONE);
						break;
					default:
						if (showmore!=null) if (showmore.getVisibility()!=View.GONE) showmore.setVisibility(View.GONE);
						if (itemloading!=null) if (itemloading.getVisibility()!=View.VISIBLE) itemloading.setVisibility(View.VISIBLE);
						break;
					}
				}
				@Override
				public void handleData(final String delete,final int nowPage,final int singlePage,final int allCount,final List<HashMap<String,String>> items) {
					try {
						// Each server row is copied into a map holding only the adapter's keys
						// plus link and category; values equal to the no_data_msg string become
						// empty, and typetitle is cut to its first character.
						for (HashMap<String,String> item : items) {
							HashMap<String,String> sitem=new HashMap<String,String>();
							sitem.put("link",item.get("link"));
							sitem.put("category",item.get("category"));
							sitem.put("imgname",item.get("imgname"));
							sitem.put("typetitle",item.get("typetitle").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("typetitle").substring(0,1));
							sitem.put("title",item.get("title"));
							sitem.put("price",item.get("price").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("price"));
							sitem.put("address",item.get("address").trim().equals(context.getString(R.string.no_data_msg))?"":item.get("address"));
							// When the row has no ccontent key, the text is built by
							// CustomFunction.getAllCustomContent from the whole row instead.
							sitem.put("ccontent",item.containsKey("ccontent")?context.getString(R.string.no_data_msg).equals(item.get("ccontent").trim())?"":item.get("ccontent"):CustomFunction.getAllCustomContent(context,item));
							list.add(sitem);
						}
						adapter.notifyDataSetChanged();
						// Uses the captured argument, so a loaded page 1 sets the field to 2; it
						// is set only after the rows are appended, and an empty page leaves it
						// unchanged.
						buyListFirst.this.pageindex=pageindex+1;
						// The footer's background follows the row count's parity, e.g. 10 rows
						// give the even drawable and 11 the odd one.
						switch (list.size()%2) {
						case 0:
							footer.setBackgroundResource(R.drawable.cate_first_even);
							break;
						case 1:
							footer.setBackgroundResource(R.drawable.cate_first_odd);
							break;
						}
						// Once the appended count equals the server's allCount, e.g. 25 rows after
						// pages of 10, 10 and 5, showmore's text is blanked, which the footer tap
						// check treats as no more pages.
						if (allCount==list.size()) {
							if (showmore!=null) {
								showmore.setText("");
								footer.setBackgroundColor(Color.WHITE);
							}
						}
						else {
							if (showmore!=null) showmore.setText(context.getString(R.string.list_more));
						}
					}
					catch (Exception e) {
						System.out.println(String.format("%s:%s---->%s",TAG,"getAllBuy:handleData",e.getMessage()));
					}
				}
				@Override
				public void handleEmptyData() {
					// An empty first page shows the no-data message in place of the list; an empty
					// later page hides the footer text and keeps the rows already loaded.
					switch (pageindex) {
					case 1:
						if (nodata!=null) if (nodata.getVisibility()!=View.VISIBLE) nodata.setVisibility(View.VISIBLE);
						if (lvbuylist!=null) if (lvbuylist.getVisibility()!=View.GONE) lvbuylist.setVisibility(View.GONE);
						if (dataloading!=null) if (dataloading.getVisibility()!=View.GONE) dataloading.setVisibility(View.GONE);
						break;
					default:
						if (showmore!=null) {
							if (showmore.getVisibility()!=View.GONE) {
								showmore.setText("");
								showmore.setVisibility(View.GONE);
							}
						}
						if (itemloading!=null) if (itemloading.getVisibility()!=View.GONE) itemloading.setVisibility(View.GONE);
						footer.setBackgroundColor(Color.WHITE);
						break;
					}
				}
			},"itemlist",new String[]{"link","author","category","type","typetitle","title","price","visittitle","address","imgpath","imgname"},new int[]{75,56},true)).execute(new HashMap[]{params});
		}
		catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s",TAG,"getAllBuy",e.getMessage()));
		}
	}

	/**
	 * 获取所有的类型
	 * **/
	private void getAllType(final Context context) {
		// The type row is fetched with an empty parameter map; its loader replaces the scroll row
		// while loading, and both are hidden when the server returns no types.
		new AsyncHandleData(context,"/typelist/buy",new DataHandlerCallBack() {
			@Override
			public void hideProgressBar() {
				if (scrollView!=null) if (scrollView.getVisibility()!=View.VISIBLE) scrollView.setVisibility(View.VISIBLE);
				if (bannerloading!=null) if (bannerloading.getVisibility()!=View.GONE) bannerloading.setVisibility(View.GONE);
			}
			@Override
			public void initProgressBar() {
				if (scrollView!=null) if (scrollView.getVisibility()!=View.GONE) scrollView.setVisibility(View.GONE);
				if (bannerloading!=null) if (bannerloading.getVisibility()!=View.VISIBLE) bannerloading.setVisibility(View.VISIBLE);
			}
			@Override
			public void handleData(final String delete,final int nowPage,final int singlePage,final int allCount,final List<HashMap<String,String>> items) {
				try {
					addModuleToContainer(context,barcontainer,items,allCount);
				}
				catch (Exception e) {
					System.out.println(String.format("%s:%s---->%s",TAG,"getAllType:handleData",e.getMessage()));
				}
			}
			@Override
			public void handleEmptyData() {
				if (scrollView!=null) if (scrollView.getVisibility()!=View.GONE) scrollView.setVisibility(View.GONE);
				if (bannerloading!=null) if (bannerloading.getVisibility()!=View.GONE) bannerloading.setVisibility(View.GONE);
			}
		},"buytype",new String[]{"link","title"},null,false).execute(new HashMap[]{new HashMap<String,String>()});
	}

	@Override
	public void onClick(View v) {
		// The home button starts MainFirst with FLAG_ACTIVITY_CLEAR_TOP, which removes activities
		// above an existing MainFirst, and then finishes this screen.
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnright:
			try {
				Intent intent=new Intent(getApplicationContext(),MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s",TAG,"onClick",e.getMessage()));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_list_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		if (list!=null&&!list.isEmpty()) list.clear();
		super.onDestroy();
	}

	/**
	 * 设置视图
	 * **/
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		btnright=(Button)findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		scrollView=(HorizontalScrollView)findViewById(R.id.scrollView);
		barcontainer=(LinearLayout)findViewById(R.id.barcontainer);
		bannerloading=(LinearLayout)findViewById(R.id.bannerloading);
		getAllType(this);
		lvbuylist=(ListView)findViewById(R.id.lvbuylist);
		list=new ArrayList<HashMap<String,String>>();
		dataloading=(LinearLayout)findViewById(R.id.dataloading);
		nodata=(TextView)findViewById(R.id.nodata);
		// The footer is inflated with no parent so it can be attached as a footer row; itemloading
		// is looked up inside it, so it is a different view from the page-level dataloading
		// despite the same id.
		footer=(LinearLayout)getLayoutInflater().inflate(R.layout.list_footer,null);
		showmore=(TextView)footer.findViewById(R.id.showmore);
		showmore.getPaint().setFakeBoldText(true);
		showmore.setText(getString(R.string.list_more));
		showmore.setVisibility(View.VISIBLE);
		itemloading=(LinearLayout)footer.findViewById(R.id.dataloading);
		itemloading.setVisibility(View.GONE);
		// Must come after list, footer and lvbuylist are set, since binding uses all three.
		bindDataToListView(this);
		intent=getIntent();
		// Nothing loads without a title extra; a searchTitle extra overrides link as the title tag
		// and turns on search mode, and the tag is what getAllBuy receives as its title.
		if (intent!=null&&intent.getStringExtra("title")!=null) {
			tvtitle.setText(intent.getStringExtra("title"));
			if (intent.getStringExtra("link")!=null) tvtitle.setTag(intent.getStringExtra("link"));
			if (intent.getStringExtra("searchTitle")!=null) {
				searchkey=intent.getStringExtra("searchTitle");
				tvtitle.setTag(searchkey);
			}
			if (tvtitle.getTag()!=null) getAllBuy(this,tvtitle.getTag().toString(),sid,pageindex,Integer.parseInt(getString(R.string.image_list_pagesize)));
		}
	}
}
