/*
 * Binds a list of string maps to recycled list rows that show an image and two text fields,
 * loading the image asynchronously. getView reuses a row's ViewHolder from its tag, alternates the
 * row background by position parity, and fills the texts from mFrom[1] and mFrom[2]. It then tags
 * the ImageView with the image URL from mFrom[0]. The AsyncImageLoader callback later finds the
 * view in mListView by that URL tag, so a row recycled for a different image no longer matches and
 * ignores the late result.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ImageCallback;

public class MemberFirstAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holder of the row being bound; it is overwritten on every getView call and only used within
	 * that call.
	 */
	private ViewHolder mHolder;

	private AsyncImageLoader asyncImageLoader;

	private ListView mListView;

	private List<HashMap<String, String>> mList;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;

	public MemberFirstAdapter(Context context, ListView listView,
			List<HashMap<String, String>> list, int resource, String[] from, int[] to, int width, int height) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext, width, height);

		mListView = listView;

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
					// A recycled row already carries its holder, so findViewById runs only once
					// per inflated row.
					mHolder = (ViewHolder) view.getTag();
				} else {
					mHolder = new ViewHolder();

					view = mInflater.inflate(mResource, null);
					mHolder.setImageView((ImageView) view.findViewById(mTo[0]));
					mHolder.setTextView(new TextView[] {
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
					// A null or empty entry returns the row without rebinding, so a recycled row
					// keeps what it showed before.
					return view;
				}

				// Example: position 4 gives 4 % 2 = 0 and the even drawable, position 5 gives the
				// odd one.
				switch (position % 2) {
				case 0:
					view.setBackgroundResource(R.drawable.cate_first_even);
					break;
				case 1:
					view.setBackgroundResource(R.drawable.cate_first_odd);
					break;
				}

				// 文字描述
				mHolder.getTextView()[0].setText(map.get(mFrom[1]));

				// 檢查後套字串
				mHolder.getTextView()[1].setText(map.get(mFrom[2]).trim().equals(mContext.getString(R.string.no_data_msg)) ? "" : map.get(mFrom[2]));

				// 取得圖片
				ImageView imageView = mHolder.getImageView();

				// 取得圖片路徑與錯誤圖片
				String imageUrl = map.get(mFrom[0]);
				// A blank URL or the no_pic marker string shows the default image without starting
				// a load.
				if ("".equals(imageUrl.trim()) || mContext.getString(R.string.no_pic).equals(imageUrl.trim())) {
					imageView.setBackgroundResource(R.drawable.member_first_item_defaultimg);
					// Clearing the tag stops a pending download for this row's previous URL from
					// finding this view and overwriting it.
					imageView.setTag(null);
					return view;
				}

				// This tag is how the download callback finds this view again.
				imageView.setTag(imageUrl);

				// 下載圖片
				Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl, new ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								// Runs after the download; a view is found only if some row in
								// mListView still carries this URL tag, and a null drawable falls
								// back to the default image.
								ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag.setBackgroundDrawable(imageDrawable);
									} else {
										imageViewByTag.setBackgroundResource(R.drawable.member_first_item_defaultimg);
									}
								}
							}
						});

				// 設置圖片
				if (cachedImage == null) {
					// Nothing cached yet, so the default image shows until the callback replaces
					// it.
					imageView.setBackgroundResource(R.drawable.member_first_item_defaultimg);
				} else {
					imageView.setBackgroundDrawable(cachedImage);
				}
			} catch (Exception e) {
			}

			return view;
		} finally {}
	}

	private class ViewHolder {
		// IMAGE
		private ImageView imageView;
		// TEXTVIEW
		private TextView[] textView;

		public ImageView getImageView() {
			return imageView;
		}

		public TextView[] getTextView() {
			return textView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}

		public void setTextView(TextView[] textView) {
			this.textView = textView;
		}
	}
}
