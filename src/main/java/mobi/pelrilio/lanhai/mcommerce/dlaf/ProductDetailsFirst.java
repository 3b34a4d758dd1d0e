/*
 * Shows one item's details. setUpViews finds the views, wires the gallery and reads link and cate
 * from the launching intent; getDetails then asks AsyncHandleData for
 * /itemcontent/{module}/{cate}/{link}, passing the itemcontent cache settings. The request's
 * callback switches between the progress bar, the no-data text and the details area, and fills
 * images, title, company, custom attributes and content from the first returned record. The four
 * protected hooks let a subclass change the layout, title, module and browse button while this
 * flow stays the same. The gallery's list and adapter are made once and refilled in place by each
 * response, so bindDataToGallery must run before any data arrives.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ProductImgAdapter;

/**
 * 功 能:产品详情(求购详情buyDetailsFirst继承本类,只改写布局、标题、模块与浏览按钮)
 * 类 名: ProductDetailsFirst
 * 启动参数: link(信息标识)、cate(信息分类)
 */
public class ProductDetailsFirst extends Activity implements View.OnClickListener {
	private final static String TAG = "ProductDetailsFirst"; // 用于调试
	/* 缓存表及字段:第一个字段link为缓存记录的主键 */
	private final static String CACHE_TABLE = "itemcontent";
	/**
	 * Passed unchanged to AsyncHandleData together with CACHE_TABLE and IMG_SIZE in getDetails.
	 */
	private final static String[] CACHE_FIELDS = new String[] { "link", "author", "companyname", "title", "imgpath", "imgname", "content" };
	/* 图片显示尺寸(与SplashFirst清除itemcontent图片的尺寸一致) */
	private final static int[] IMG_SIZE = new int[] { 176, 122 };
	/* 顶部菜单 */
	private Button btnleft = null; // 返回
	private TextView tvtitle = null;// 标题
	private Button btnright = null; // 返回首页按钮
	/* 主对象 */
	private LinearLayout dataloading = null; // 进度条
	private TextView nodata = null; // 暂无数据提示
	private ScrollView layoutdetails = null; // 详情区域
	private Gallery galleryFlow = null; // 图片浏览
	private LinearLayout pointContainer = null; // 图片指示点
	/**
	 * Created in bindDataToGallery and shared with the adapter; showImages clears and refills this
	 * same list rather than replacing it, so the adapter keeps seeing the current images.
	 */
	private List<HashMap<String, String>> imglist = null; // 图片数据
	private ProductImgAdapter adapter = null; // 图片适配器
	private TextView showtitle = null; // 名称
	private TextView showcompany = null; // 公司名称
	private Button btnbrowse = null; // 浏览公司
	private LinearLayout datacontainer = null; // 自定义属性容器
	private LinearLayout layoutcontent = null; // 详细介绍区域
	private TextView showcontent = null; // 详细介绍
	/**
	 * Set only when the intent carries a link; it becomes the last segment of the request path.
	 */
	private String link = null; // 信息标识
	/**
	 * Filled through getValue, so once data arrives it is blank rather than null; onClick opens
	 * the company only when it is non-blank.
	 */
	private String author = null; // 发布公司(会员)标识
	/**
	 * Passed with author to YPContainer as the shop's name.
	 */
	private String companyname = null; // 发布公司名称

	/**
	 * 布局资源,子类可改写
	 */
	protected int getLayoutResId() {
		return R.layout.product_details_first;
	}

	/**
	 * 标题资源,子类可改写
	 */
	protected int getTitleResId() {
		return R.string.product_details_first_title;
	}

	/**
	 * 请求的模块名(/itemcontent/{模块}/{分类}/{标识}),子类可改写
	 */
	protected String getModuleName() {
		return "Product";
	}

	/**
	 * 是否显示浏览公司按钮,子类可根据启动参数改写
	 */
	protected boolean isBrowseVisible(Intent intent) {
		return true;
	}

	/**
	 * 取记录的字段值,无值或为"暂无信息"时返回空串
	 */
	private String getValue(HashMap<String, String> item, String key) {
		// Returns "" both for a missing key and for a value whose trimmed text equals no_data_msg,
		// so callers can test with "".equals(x.trim()) and need no null check; any other value
		// comes back untrimmed.
		String value = item.get(key);
		return value == null || getString(R.string.no_data_msg).equals(value.trim()) ? "" : value;
	}

	/**
	 * 将图片绑定到图片浏览控件中
	 */
	private void bindDataToGallery(final Context context) {
		// The adapter binds each map's imgname entry into R.id.productimg of the item layout, and
		// it also gets the gallery and the two IMG_SIZE numbers.
		imglist = new ArrayList<HashMap<String, String>>();
		adapter = new ProductImgAdapter(context, galleryFlow, imglist, R.layout.product_details_first_item, new String[] { "imgname" }, new int[] { R.id.productimg }, IMG_SIZE[0], IMG_SIZE[1]);
		galleryFlow.setAdapter(adapter);
		galleryFlow.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The guard skips highlighting while the list is empty; otherwise the lit point
				// follows the selected position so the dots track the gallery.
				if (imglist != null && !imglist.isEmpty()) {
					// 设置当前点的状态
					CustomFunction.showCurrenItem(context, pointContainer, R.drawable.product_details_first_pointer_s, R.drawable.product_details_first_pointer_n, position);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 显示图片(imgname中多张图片以#分隔)
	 */
	private void showImages(Context context, String imgname) {
		// The list is cleared first so a repeated response replaces the images instead of
		// appending. For example, "a.jpg# b.jpg##" yields two entries, "a.jpg" and "b.jpg",
		// because names are trimmed and blank pieces are skipped.
		imglist.clear();
		if (imgname != null) {
			for (String name : imgname.split("#")) {
				if (!"".equals(name.trim())) {
					HashMap<String, String> item = new HashMap<String, String>();
					item.put("imgname", name.trim());
					imglist.add(item);
				}
			}
		}
		// 无图片时显示默认图片
		if (imglist.isEmpty()) {
			// With no usable name, a single no_pic entry is added, so the list always holds at
			// least one item and at least one point is drawn.
			HashMap<String, String> item = new HashMap<String, String>();
			item.put("imgname", context.getString(R.string.no_pic));
			imglist.add(item);
		}
		// 设置共有多少点,并点亮第一个点
		CustomFunction.setCurrentItemPoint(context, pointContainer, R.drawable.product_details_first_pointer_n, imglist.size());
		// Points are laid out for the list's size and the first one is lit to match the gallery's
		// start at position 0; notifyDataSetChanged comes last so the gallery redraws from the
		// refilled list.
		CustomFunction.showCurrenItem(context, pointContainer, R.drawable.product_details_first_pointer_s, R.drawable.product_details_first_pointer_n, 0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示自定义属性,每个属性一行(名称#值)
	 */
	private void showCustomContent(Context context, HashMap<String, String> item) {
		// Old rows are removed so that a second response does not duplicate them.
		if (datacontainer.getChildCount() > 0) {
			datacontainer.removeAllViews();
		}
		ArrayList<String> tags = CustomFunction.getCustomContent(context, item);
		if (tags != null) {
			for (String tag : tags) {
				// Blank tags and tags equal to no_data_msg get no row.
				if (tag == null || "".equals(tag.trim()) || context.getString(R.string.no_data_msg).equals(tag.trim())) {
					continue;
				}
				// The limit of 2 splits only at the first separator. Without a separator the array
				// has one element, so the key stays empty and the whole tag is shown as the value;
				// with several separators, everything after the first stays in the value. Both
				// parts go through replaceCustomTag, and the value is also rendered as HTML.
				String[] keyvalue = tag.split(context.getString(R.string.custom_tag_sep), 2);
				try {
					View row = getLayoutInflater().inflate(R.layout.product_details_first_data_item, null);
					TextView showkey = (TextView) row.findViewById(R.id.showkey);
					TextView showvalue = (TextView) row.findViewById(R.id.showvalue);
					showkey.setText(keyvalue.length > 1 ? CustomFunction.replaceCustomTag(context, keyvalue[0]) : "");
					showvalue.setText(Html.fromHtml(CustomFunction.replaceCustomTag(context, keyvalue[keyvalue.length - 1])));
					datacontainer.addView(row);
				} catch (Exception e) {
					// A row that fails to build is printed and skipped, and the remaining rows are
					// still added.
					System.out.println(String.format("%s:%s---->%s", TAG, "showCustomContent", e.getMessage()));
				}
			}
		}
		// The container is hidden when no row was added, for example when getCustomContent returns
		// null.
		datacontainer.setVisibility(datacontainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 获取信息详情
	 */
	private void getDetails(final Context context, String cate) {
		try {
			// The path is built from the module hook, the category and the link. With "Product",
			// cate "12" and link "2022" it is /itemcontent/Product/12/2022; the "" category that
			// setUpViews passes for a missing cate gives /itemcontent/Product//2022.
			AsyncHandleData asyncInstance = new AsyncHandleData(context, String.format("/itemcontent/%s/%s/%s", getModuleName(), cate, link), new DataHandlerCallBack() {
				@Override
				public void initProgressBar() {
					// Hides the details and shows the loading view; each view is changed only if
					// it exists and is not already in that state.
					if (layoutdetails != null && layoutdetails.getVisibility() != View.GONE) {
						layoutdetails.setVisibility(View.GONE);
					}
					if (dataloading != null && dataloading.getVisibility() != View.VISIBLE) {
						dataloading.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void hideProgressBar() {
					if (dataloading != null && dataloading.getVisibility() != View.GONE) {
						dataloading.setVisibility(View.GONE);
					}
				}

				@Override
				public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> list) {
					try {
						// Only the first record is used. An empty map goes to handleEmptyData,
						// while an empty list makes get(0) throw, and the catch below prints it.
						HashMap<String, String> item = list.get(0);
						if (item == null || item.isEmpty()) {
							handleEmptyData();
							return;
						}
						// Kept in fields because onClick reads them later to open the company.
						author = getValue(item, "author");
						companyname = getValue(item, "companyname");
						// 图片
						showImages(context, getValue(item, "imgname"));
						// 名称
						showtitle.setText(String.format(getString(R.string.product_details_first_product_name_text), getValue(item, "title")));
						// 公司名称
						showcompany.setText(companyname);
						// The browse button is only ever hidden here, never shown; its starting
						// visibility comes from isBrowseVisible in setUpViews.
						if ("".equals(author.trim())) {
							btnbrowse.setVisibility(View.GONE);
						}
						// 自定义属性
						showCustomContent(context, item);
						// 详细介绍
						String content = getValue(item, "content");
						// Blank content hides the whole introduction area instead of showing an
						// empty text.
						if (!"".equals(content.trim())) {
							showcontent.setText(Html.fromHtml(CustomFunction.replaceCustomTag(context, content)));
						} else {
							layoutcontent.setVisibility(View.GONE);
						}
						// The details area is shown only after every part has been filled.
						if (layoutdetails.getVisibility() != View.VISIBLE) {
							layoutdetails.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						System.out.println(String.format("%s:%s---->%s", TAG, "getDetails:handleData", e.getMessage()));
					}
				}

				@Override
				public void handleEmptyData() {
					// Shows the no-data text and hides the details and the loading view;
					// handleData also calls it for an empty first record.
					if (nodata != null && nodata.getVisibility() != View.VISIBLE) {
						nodata.setVisibility(View.VISIBLE);
					}
					if (layoutdetails != null && layoutdetails.getVisibility() != View.GONE) {
						layoutdetails.setVisibility(View.GONE);
					}
					if (dataloading != null && dataloading.getVisibility() != View.GONE) {
						dataloading.setVisibility(View.GONE);
					}
				}
			}, CACHE_TABLE, CACHE_FIELDS, IMG_SIZE, true);
			// 执行异步方法
			asyncInstance.execute(new HashMap<String, String>());
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getDetails", e.getMessage()));
		}
	}

	private void setUpViews() {
		// Registering here lets ScreenManager.popAllActivity finish this screen along with the
		// others.
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例、设置默认属性 */
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(getTitleResId()));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		/* 初始化进度条与暂无数据 */
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		nodata = (TextView) findViewById(R.id.nodata);
		/* 详情控件 */
		layoutdetails = (ScrollView) findViewById(R.id.layoutdetails);
		galleryFlow = (Gallery) findViewById(R.id.galleryFlow);
		pointContainer = (LinearLayout) findViewById(R.id.pointContainer);
		showtitle = (TextView) findViewById(R.id.showtitle);
		showcompany = (TextView) findViewById(R.id.showcompany);
		btnbrowse = (Button) findViewById(R.id.btnbrowse);
		btnbrowse.setOnClickListener(this);
		datacontainer = (LinearLayout) findViewById(R.id.datacontainer);
		layoutcontent = (LinearLayout) findViewById(R.id.layoutcontent);
		showcontent = (TextView) findViewById(R.id.showcontent);
		// This call must come before getDetails, because showImages writes into the list and
		// adapter created here.
		bindDataToGallery(this);
		/* 接收启动窗体参数 */
		Intent intent = getIntent();
		// Without a link no request is made and only the no-data text is shown; a missing cate
		// becomes "".
		if (intent != null && intent.getStringExtra("link") != null) {
			link = intent.getStringExtra("link");
			// Visibility is decided from the intent before data arrives; handleData can still hide
			// the button when the author is blank.
			btnbrowse.setVisibility(isBrowseVisible(intent) ? View.VISIBLE : View.GONE);
			String cate = intent.getStringExtra("cate");
			getDetails(this, cate != null ? cate : "");
		} else {
			nodata.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		// MainFirst is started with FLAG_ACTIVITY_CLEAR_TOP, so screens above an existing
		// MainFirst in the task are closed, and this screen finishes as well.
		case R.id.btnright:
			try {
				intent = new Intent(getApplicationContext(), MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
			}
			break;
		case R.id.btnbrowse:// 浏览发布公司
			try {
				// Nothing happens until a response has set a non-blank author.
				if (author != null && !"".equals(author.trim())) {
					intent = new Intent(this, YPContainer.class);
					intent.putExtra("link", author);
					intent.putExtra("companyname", companyname);
					startActivity(intent);
				}
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout comes from the hook so that a subclass's layout is in place before setUpViews
		// looks up the shared view ids; that layout must contain every id used there.
		setContentView(getLayoutResId());
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Clears the image list shared with the adapter before the activity goes away.
		if (imglist != null && !imglist.isEmpty()) {
			imglist.clear();
		}
		super.onDestroy();
	}
}
