/*
 * Binds a list of string maps to text-only list rows with four fields, where mFrom[i] is the key
 * for the view whose id is mTo[i]. New rows are inflated once and their views kept in a ViewHolder
 * set as the view tag, and reused rows take that holder back from the tag. Rows alternate between
 * two backgrounds by position. The fourth field is rendered as HTML after
 * CustomFunction.replaceCustomTag, or hidden when blank.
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

/**
 * 
 * 在展览主页面适配到第一个列表适配器
 * 
 */
public class ExhibitFirstAdapter extends BaseAdapter {
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	private List<HashMap<String, String>> mList = null;

	private int mResource = -1;

	private String[] mFrom = null;

	private int[] mTo = null;

	/**
	 * Holder of the row being bound; it is overwritten at the start of each getView call.
	 */
	private ViewHolder mHolder = null;

	private class ViewHolder {
		private TextView[] textView = null;

		public TextView[] getTextView() {
			return textView;
		}

		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}

	/**
	 * from and to each need at least four entries, paired by index.
	 */
	public ExhibitFirstAdapter(Context context,
			List<HashMap<String, String>> list, int resource, String[] from,
			int[] to) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mList = list;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	@Override
	public int getCount() {
		if (mList != null && !mList.isEmpty()) {
			return mList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mList != null && !mList.isEmpty()) {
			return mList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			View view = convertView;

			try {
				if (view != null) {
					mHolder = (ViewHolder) view.getTag();
				} else {
					mHolder = new ViewHolder();

					view = mInflater.inflate(mResource, null);

					// Indexes here match mTo directly: textView[i] is the view with id mTo[i].
					TextView[] textView = { null, null, null, null };

					textView[0] = (TextView) view.findViewById(mTo[0]);
					textView[1] = (TextView) view.findViewById(mTo[1]);
					textView[2] = (TextView) view.findViewById(mTo[2]);
					textView[3] = (TextView) view.findViewById(mTo[3]);

					mHolder.setTextView(textView);

					view.setTag(mHolder);
				}

				HashMap<String, String> map = mList.get(position);

				if (map != null && !map.isEmpty()) {
					// Position 4 gives 4 % 2 = 0, so it gets the even background.
					switch (position % 2) {
					case 0:
						view.setBackgroundResource(R.drawable.cate_first_even);
						break;
					case 1:
						view.setBackgroundResource(R.drawable.cate_first_odd);
						break;
					}

					mHolder.getTextView()[0].setText(map.get(mFrom[0]));

					mHolder.getTextView()[1].setText(map.get(mFrom[1]));

					mHolder.getTextView()[2].setText(map.get(mFrom[2]));
					
					// The fourth view may not exist in the layout; it then stays null and is
					// skipped.
					if (mHolder.getTextView()[3] != null) {
						if (!map.get(mFrom[3]).trim().equals("")) {
							mHolder.getTextView()[3].setText(Html
									.fromHtml(CustomFunction.replaceCustomTag(mContext, 
											map.get(mFrom[3]))));
							if (mHolder.getTextView()[3].getVisibility() != View.VISIBLE) {
								mHolder.getTextView()[3]
										.setVisibility(View.VISIBLE);
							}
						} else {
							// GONE, unlike INVISIBLE, lets the row collapse the space of a blank
							// field.
							if (mHolder.getTextView()[3].getVisibility() != View.GONE) {
								mHolder.getTextView()[3]
										.setVisibility(View.GONE);
							}
						}
					}
				}
			} catch (Exception ex) {
				// Nothing
			}

			// Exceptions above are swallowed, and the view is returned as far as it was bound, or
			// null if inflation failed.
			return view;
		} finally {
			// Nothing
		}
	}

}
