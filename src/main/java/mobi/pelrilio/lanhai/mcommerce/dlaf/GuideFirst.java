/*
 * Shows a four-page introduction in a ViewPager, each page inflated from its own layout, and opens
 * the main container once the user taps on the last page. A page-change listener keeps the current
 * index. The touch listener reads that index to decide whether a release should leave the guide.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.ViewPagerAdapter;

/**
 * 引导页面
 * 
 */
public class GuideFirst extends Activity {

	// activity名
	private final static String TAG = "GuideFirst";

	// 视图控件
	private ViewPager viewPager = null;
	private List<LinearLayout> list = null;
	private ViewPagerAdapter adapter = null;

	/**
	 * Page order in the pager follows this array, and its length decides which index counts as the
	 * last page.
	 */
	private static final int[] viewResIds = { R.layout.guide_first_item_first, R.layout.guide_first_item_second,
			R.layout.guide_first_item_third, R.layout.guide_first_item_fourth };

	// 当前视图索引值
	private int curIndex;

	/**
	 * 显示图片控件
	 * 
	 * @param context
	 * @param resIds
	 */
	private void bindDataToViewPager(final Context context, int[] resIds) {
		try {
			if (list != null) {
				if (!list.isEmpty())
					list.clear();
				// Captured by the touch listener; with four layouts the last page is index 3.
				final int length = resIds.length;
				LinearLayout linearLayout = null;
				for (int i = 0; i < length; i++) {
					linearLayout = (LinearLayout) getLayoutInflater().inflate(resIds[i], null);
					// 加入数组列表
					list.add(linearLayout);
				}
				// 绑定列表
				adapter = new ViewPagerAdapter(list);
				viewPager.setAdapter(adapter);
				// 设置切换监听事件
				viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 当前视图索引值
						curIndex = position;
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
				// 触摸监听事件
				viewPager.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 仅在最后一页响应
						if (curIndex == length - 1) {
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								event.getRawX();
								break;
							case MotionEvent.ACTION_UP:
								// Raw x is measured from the screen's left edge, so nearly any
								// release on the last page opens MainFirst. This activity is then
								// finished so Back does not return to the guide.
								if (event.getRawX() > 0.0F) {
									// 跳转至MainFirst类
									startActivity(new Intent(context, MainFirst.class));
									GuideFirst.this.finish();
								}
								break;
							default:
								break;
							}
						}
						// Returning false leaves the event unconsumed, so the pager still scrolls
						// on swipes.
						return false;
					}
				});
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToViewPager", e.getMessage()));
		}
	}

	private void setUpViews() {
		// 压入当前Activity
		ScreenManager.getScreenManager().pushActivity(this);

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The list must exist before binding, since binding does nothing while it is null.
		list = new ArrayList<LinearLayout>();

		// 显示图片控件
		bindDataToViewPager(getApplicationContext(), viewResIds);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_first);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Drops the inflated page views held by the list.
		if (list != null) {
			if (!list.isEmpty())
				list.clear();
		}
		super.onDestroy();
	}
}
