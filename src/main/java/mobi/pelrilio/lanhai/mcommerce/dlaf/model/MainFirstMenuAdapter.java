/*
 * Builds one row layout per list entry up front and keeps them in mLayouts, so getView returns the
 * same prebuilt view for a position instead of recycling convertView. Each entry map holds a label
 * under mFrom[0], a normal icon resource id under mFrom[1] and a selected icon id under mFrom[2],
 * shown in the views mTo[0] (text) and mTo[1] (image). setFocus restyles the rows so the chosen
 * position gets the selected look while the other filled rows go back to the normal one.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

public class MainFirstMenuAdapter extends BaseAdapter {
	private static final String TAG = "MainFirstMenuAdapter";

	private LayoutInflater mInflater;
	private int mResid;
	private List<HashMap<String, String>> mList;
	private String[] mFrom;
	private int[] mTo;

	/**
	 * Prebuilt rows indexed by list position; an entry stays null if the constructor throws before
	 * reaching it.
	 */
	private LinearLayout[] mLayouts;

	@SuppressWarnings("deprecation")
	public MainFirstMenuAdapter(Context context, int resid,
			List<HashMap<String, String>> list, String[] from, int[] to) {
		try {
			mInflater = LayoutInflater.from(context);
			mResid = resid;
			mList = list;
			mFrom = from;
			mTo = to;
			// The array length is fixed here from the list size, so entries added to mList later
			// have no layout.
			mLayouts = new LinearLayout[mList.size()];

			for (int i = 0; i < mList.size(); i++) {
				mLayouts[i] = (LinearLayout) mInflater.inflate(mResid, null);
				mLayouts[i].setBackgroundResource(R.drawable.main_first_menu_item_bg_n);

				HashMap<String, String> map = mList.get(i);
				// A null or empty entry keeps only the unselected background, with no icon or
				// label.
				if (map == null || map.isEmpty()) {
					continue;
				}

				((ImageView) mLayouts[i].findViewById(mTo[1])).setBackgroundResource(Integer.parseInt(map.get(mFrom[1])));
				((TextView) mLayouts[i].findViewById(mTo[0])).setText(map.get(mFrom[0]));
				((TextView) mLayouts[i].findViewById(mTo[0])).setTextColor(Color.parseColor("#939393"));
			}
		} catch (Exception e) {
			// Any failure, such as an icon id that is not numeric, is printed and swallowed, and
			// the rows after it are never inflated.
			System.out.println(String.format("%s:%s---->%s", TAG, "MainFirstMenuAdapter", e.getMessage()));
		}
	}

	// 資料數量
	public int getCount() {
		return (mList != null && !mList.isEmpty()) ? mList.size() : 0;
	}

	// 指定的索引
	public Object getItem(int position) {
		return (mList != null && !mList.isEmpty()) ? mList.get(position) : null;
	}

	// 取得ItemId
	public long getItemId(int position) {
		return position;
	}

	// 取得View
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		try {
			// A position outside mLayouts throws, is logged, and null is returned.
			layout = mLayouts[position];
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "getView", e.getMessage()));
		}

		return layout;
	}

	/**
	 * 設置目前選取的項目
	 * 
	 * @param position
	 */
	@SuppressWarnings("deprecation")
	public void setFocus(int position) {
		try {
			for (int i = 0; i < mList.size(); i++) {
				if (position != i && mList.get(i) != null && !mList.get(i).isEmpty()) {
					mLayouts[i].setBackgroundResource(R.drawable.main_first_menu_item_bg_n);
					((ImageView) mLayouts[i].findViewById(mTo[1])).setBackgroundResource(Integer.parseInt(mList.get(i).get(mFrom[1])));
					((TextView) mLayouts[i].findViewById(mTo[0])).setTextColor(Color.parseColor("#939393"));
				}
			}

			if (mList != null && mList.size() > 0) {
				// Example: with three rows, setFocus(1) first resets rows 0 and 2 to the normal
				// look, then gives row 1 the selected background, the mFrom[2] icon and white
				// text.
				mLayouts[position].setBackgroundResource(R.drawable.main_first_menu_item_bg_s);
				((ImageView) mLayouts[position].findViewById(mTo[1])).setBackgroundResource(Integer.parseInt(mList.get(position).get(mFrom[2])));
				((TextView) mLayouts[position].findViewById(mTo[0])).setTextColor(Color.WHITE);
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "setFocus", e.getMessage()));
		}
	}
}
