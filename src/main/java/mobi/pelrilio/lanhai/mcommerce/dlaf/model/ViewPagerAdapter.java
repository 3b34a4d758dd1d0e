/*
 * Pages a fixed list of LinearLayouts through a ViewPager, adding a page's layout to the pager
 * when it is instantiated and removing it when destroyed. Each page's key object is the layout
 * itself, so isViewFromObject is an identity check.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 视图转换器
 */
public class ViewPagerAdapter extends PagerAdapter {
    private List<LinearLayout> mViews;

    public ViewPagerAdapter(List<LinearLayout> views) {
        mViews = views;
    }

    public void destroyItem(View container, int position, Object object) {
        if (container == null)
            return;
        // Only ViewPager containers are handled; the layout to remove is looked up by position in
        // the list.
        if (container instanceof ViewPager) {
            ((ViewPager) container).removeView(mViews.get(position));
        }
    }

    public void finishUpdate(View container) {
    }

    public int getCount() {
        if (mViews != null && !mViews.isEmpty()) {
            return mViews.size();
        } else {
            return 0;
        }
    }

    public Object instantiateItem(View container, int position) {
        // Returns null and adds nothing when there are no pages or no container.
        if (mViews == null || mViews.isEmpty() || container == null) {
            return null;
        }
        ((ViewPager) container).addView(mViews.get(position), 0);
        return mViews.get(position);
    }

    public boolean isViewFromObject(View view, Object object) {
        return view == (object);
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public Parcelable saveState() {
        // Nothing is saved, and restoreState ignores its input.
        return null;
    }

    public void startUpdate(View container) {
    }
}
