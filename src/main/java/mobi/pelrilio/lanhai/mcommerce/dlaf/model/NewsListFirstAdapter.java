/*
 * Binds string maps to recycled list rows showing a title, a second text and an HTML body, taken
 * from mFrom[0] to mFrom[2] into the views mTo[0] to mTo[2]. Row backgrounds alternate by position
 * parity. The body is passed through CustomFunction.replaceCustomTag and Html.fromHtml, or hidden
 * when blank.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;

public class NewsListFirstAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound; it is overwritten on every getView call.
	 */
	private ViewHolder mHolder;

	private List<HashMap<String, String>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public NewsListFirstAdapter(Context context,
			List<HashMap<String, String>> list, int resource, String[] from, int[] to) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);

		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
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
		try {
			View view = convertView;

			try {
				if (view != null) {
					// A recycled row already carries its holder, so the three lookups run once per
					// inflated row.
					mHolder = (ViewHolder) view.getTag();
				} else {
					mHolder = new ViewHolder();

					view = mInflater.inflate(mResource, null);
					mHolder.setTextView(new TextView[] { (TextView) view.findViewById(mTo[0]),
														(TextView) view.findViewById(mTo[1]),
														(TextView) view.findViewById(mTo[2]) });

					view.setTag(mHolder);
				}
			} catch (Exception e) {
				// If inflating or finding views fails, the row is returned as is, which may be
				// null.
				return view;
			}

			try {
				HashMap<String, String> map = mList.get(position);
				if (map == null || map.isEmpty()) {
					// A null or empty entry leaves a recycled row showing its previous content.
					return view;
				}

				// Example: position 0 gets the even drawable, position 1 the odd one.
				switch (position % 2) {
				case 0:
					view.setBackgroundResource(R.drawable.cate_first_even);
					break;
				case 1:
					view.setBackgroundResource(R.drawable.cate_first_odd);
					break;
				}

				// 新聞標題
				mHolder.getTextView()[0].setText(map.get(mFrom[0]));

				// 第二欄文字
				mHolder.getTextView()[1].setText(map.get(mFrom[1]));

				// 新聞內容（HTML），空白時隱藏
				TextView newsContentTextView = mHolder.getTextView()[2];
				// A layout without the mTo[2] view yields null here, and the body is skipped.
				if (newsContentTextView != null) {
					if (!map.get(mFrom[2]).trim().equals("")) {
						newsContentTextView.setText(Html.fromHtml(CustomFunction.replaceCustomTag(mContext, map.get(mFrom[2]))));

						// Visibility is set in both directions because a recycled row may arrive
						// hidden or shown from another entry; the checks skip calls that would
						// change nothing.
						if (newsContentTextView.getVisibility() != View.VISIBLE) {
							newsContentTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (newsContentTextView.getVisibility() != View.GONE) {
							newsContentTextView.setVisibility(View.GONE);
						}
					}
				}
			} catch (Exception e) {
			}

			return view;
		} finally {
		}
	}

	private class ViewHolder {
		// TEXTVIEW
		private TextView[] textView;

		public TextView[] getTextView() {
			return textView;
		}

		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}
}
