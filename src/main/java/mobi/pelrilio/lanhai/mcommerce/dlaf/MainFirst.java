/*
 * Hosts five child activities inside one container view, switching between them from a grid menu,
 * and asks for confirmation before the Back key exits the whole app. setUpViews fills three
 * parallel arrays of labels, normal icons and selected icons, whose order must match the activity
 * classes. The grid adapter is built from these arrays and the first page is shown at once.
 * setUpViews also starts an update check with the company code.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AppCheckUpdate;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.MainFirstMenuAdapter;

/**
 * 外层容器页面，接待型
 * 
 */
public class MainFirst extends ActivityGroup {

	// activity名
	private final static String TAG = "MainFirst";
	// 视图控件
	private GridView gvMenuBar = null;
	private List<HashMap<String, String>> list = null;
	private MainFirstMenuAdapter adapter = null;
	private LinearLayout contents = null;

	// 内容
	private String[] itemtexts = null;
	private int[] itemimages = null;
	private int[] itemselimages = null;

	// 活动列表
	private final Class<?>[] classArray = new Class<?>[] { IndexFirst.class, SearchFirst.class, HotFirst.class,
			RecommendFirst.class, MoreFirst.class };

	// 当前活动索引值
	private int itemindex;

	/**
	 * 显示主菜单数据
	 * 
	 * @param context
	 */
	private void addDataToGridView(Context context) {
		// Labels and icons are stored under the keys the adapter reads, with the icons as decimal
		// strings of their drawable resource ids.
		try {
			if (list != null) {
				if (!list.isEmpty())
					list.clear();

				HashMap<String, String> map = null;

				// 通过for循环生成主菜单项
				final int rowindex = itemtexts.length;
				// All three arrays are indexed up to the text count, so each must have at least as
				// many entries as itemtexts.
				for (int i = 0; i < rowindex; i++) {
					map = new HashMap<String, String>();
					// 文本
					map.put("itemtext", itemtexts[i]);
					// 普通图片
					map.put("itemimage", String.valueOf(itemimages[i]));
					// 选择图片
					map.put("itemselimage", String.valueOf(itemselimages[i]));

					// 加入数据列表
					list.add(map);
				}

				// 绑定菜单数据
				adapter = new MainFirstMenuAdapter(context, R.layout.main_first_item, list, new String[] {
						"itemtext", "itemimage", "itemselimage" }, new int[] { R.id.textView, R.id.imageView });
				// 屏蔽选择背景色
				gvMenuBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
				// The adapter must be assigned before the first switch, since switchActivity does
				// nothing while it is null. itemindex is never assigned, so it stays 0 and
				// IndexFirst opens first.
				gvMenuBar.setAdapter(adapter);
				// 默认显示界面
				switchActivity(itemindex);

				// 监听各项事件
				gvMenuBar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Grid position maps straight to the class array index, e.g. the third
						// item opens HotFirst.
						switchActivity(position);
					}
				});
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "addDataToGridView", e.getMessage()));
		}
	}

	private void setUpViews() {
		// 压入当前Activity
		ScreenManager.getScreenManager().pushActivity(this);

		gvMenuBar = (GridView) findViewById(R.id.gvMenuBar);
		list = new ArrayList<HashMap<String, String>>();
		contents = (LinearLayout) findViewById(R.id.contents);
		// The order here sets the grid order and must follow the class array.
		itemtexts = new String[] { getString(R.string.main_first_firsttext),
				getString(R.string.main_first_secondtext), getString(R.string.main_first_thirdtext),
				getString(R.string.main_first_fourthtext), getString(R.string.main_first_fifthtext) };
		itemimages = new int[] { R.drawable.main_first_firstico_n, R.drawable.main_first_secondico_n,
				R.drawable.main_first_thirdico_n, R.drawable.main_first_fourthico_n,
				R.drawable.main_first_fifthico_n };
		itemselimages = new int[] { R.drawable.main_first_firstico_s, R.drawable.main_first_secondico_s,
				R.drawable.main_first_thirdico_s, R.drawable.main_first_fourthico_s,
				R.drawable.main_first_fifthico_s };

		// 显示主菜单数据
		addDataToGridView(getApplicationContext());

		// 自动更新类
		new AppCheckUpdate(this, getString(R.string.company_code)).launchUpdate(false);
	}

	/**
	 * 设置Activity显示
	 * 
	 * @param index
	 */
	private void switchActivity(int index) {
		try {
			// Each switch highlights the chosen item, empties the container and embeds the child's
			// window. The local activity manager keys children by lower-case simple name, e.g.
			// "hotfirst", so returning to a tab addresses the same child.
			if (adapter != null && contents != null) {
				adapter.setFocus(index);
				contents.removeAllViews();
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), classArray[index]);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Window window = getLocalActivityManager().startActivity(
						classArray[index].getSimpleName().toLowerCase(), intent);
				// The child's decor view fills the container in both directions.
				contents.addView(window.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "switchActivity", e.getMessage()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		if (list != null) {
			if (!list.isEmpty())
				list.clear();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed, even if building the dialog fails, so it never finishes
			// this group directly.
			try {
				// 确认退出事件
				AlertDialog.Builder builder = CustomFunction.setAlertDialog(this, R.string.operate_tip,
						R.string.exit_msg);
				// 确定事件
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

					// Confirming hands the exit to ScreenManager, which holds the activities each
					// screen pushes in its setUpViews.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 退出程序
						ScreenManager.getScreenManager().popAllActivity();
					}
				});
				// 取消事件
				if (builder != null) {
					builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 退出对话框
							dialog.dismiss();
						}
					});
					// 显示提示框
					builder.show();
				}
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onKeyDown", e.getMessage()));
			}
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
