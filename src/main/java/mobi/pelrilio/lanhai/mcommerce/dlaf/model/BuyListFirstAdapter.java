/*
 * Binds a list of string maps to list rows, each holding one image and up to five text fields.
 * mFrom names the map keys and mTo the view ids, with index 0 for the image and 1 to 5 for the
 * texts. Rows are reused through a ViewHolder kept as the view tag. Images come from
 * AsyncImageLoader, and when one loads later it is placed on whichever ImageView in mListView
 * currently carries that URL as its tag. Rows alternate between two backgrounds by position.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ImageCallback;

/**
 * 
 * 在类目页面适配到第一个列表适配器
 * 
 */
public class BuyListFirstAdapter extends BaseAdapter{
	private Context mContext = null;
	
	private AsyncImageLoader asyncImageLoader = null;
	
	private LayoutInflater mInflater = null;
	
	private List<HashMap<String, String>> mList = null;
	
	/**
	 * Layout inflated for each new row; it stays -1 until the constructor sets it.
	 */
	private int mResource = -1;
	
	private String[] mFrom = null;
	
	private int[] mTo = null;
	
	/**
	 * Holder of the row currently being bound; getView reassigns it at the start of every call.
	 */
	private ViewHolder mHolder = null;
	
	/**
	 * Used only to find a row's ImageView by its URL tag when an image arrives asynchronously.
	 */
	private ListView mListView = null;
	
	private class ViewHolder {
		private ImageView imageView = null;

		private TextView[] textView = null;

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
	
	/**
	 * from and to each need at least six entries, paired by index. Width and height go to the
	 * AsyncImageLoader.
	 */
	public BuyListFirstAdapter(Context context, ListView listView, List<HashMap<String, String>> list, int resource, String[] from, 
			int[] to, int width, int height) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext, width, height);
		mListView = listView;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			View view = convertView;

			try {
				if (view != null) {
					mHolder = (ViewHolder) view.getTag();
				} else {
					mHolder = new ViewHolder();

					view = mInflater.inflate(mResource, null);

					// mTo[0] is the image view, while mTo[1] to mTo[5] fill textView[0] to
					// textView[4], so text indexes are one behind mTo.
					mHolder.setImageView((ImageView) view.findViewById(mTo[0]));

					TextView[] textView = { null, null, null, null, null };

					textView[0] = (TextView) view.findViewById(mTo[1]);
					textView[1] = (TextView) view.findViewById(mTo[2]);
					textView[2] = (TextView) view.findViewById(mTo[3]);
					textView[3] = (TextView) view.findViewById(mTo[4]);
					textView[4] = (TextView) view.findViewById(mTo[5]);

					mHolder.setTextView(textView);

					view.setTag(mHolder);
				}

				HashMap<String, String> map = mList.get(position);

				if (map != null && !map.isEmpty()) {
					// Even positions get cate_first_even and odd ones cate_first_odd; for example,
					// position 3 gives 3 % 2 = 1, the odd background.
					switch (position % 2) {
					case 0:
						view.setBackgroundResource(R.drawable.cate_first_even);
						break;
					case 1:
						view.setBackgroundResource(R.drawable.cate_first_odd);
						break;
					}
					
					// A blank first text makes its view INVISIBLE, so it keeps its space, unlike
					// the fifth text below, which becomes GONE.
					if(!map.get(mFrom[1]).trim().equals("")){
						mHolder.getTextView()[0].setText(map.get(mFrom[1]));
						if(mHolder.getTextView()[0].getVisibility()!=View.VISIBLE){
							mHolder.getTextView()[0].setVisibility(View.VISIBLE);
						}
					}else{
						if(mHolder.getTextView()[0].getVisibility()!=View.INVISIBLE){
							mHolder.getTextView()[0].setVisibility(View.INVISIBLE);
						}
					}
					
					mHolder.getTextView()[1].setText(map.get(mFrom[2]));

					mHolder.getTextView()[2].setText(map.get(mFrom[3]));

					mHolder.getTextView()[3].setText(map.get(mFrom[4]));
					
					// The fifth view may be absent from the layout, in which case findViewById
					// gave null and this field is skipped.
					if(mHolder.getTextView()[4]!=null){
						if(!map.get(mFrom[5]).trim().equals("")){
							// The text is passed through CustomFunction.replaceCustomTag and then
							// rendered as HTML.
							mHolder.getTextView()[4].setText(Html.fromHtml(CustomFunction.replaceCustomTag(mContext, map.get(mFrom[5]))));
							if(mHolder.getTextView()[4].getVisibility()!=View.VISIBLE){
								mHolder.getTextView()[4].setVisibility(View.VISIBLE);
							}
						}else{
							if(mHolder.getTextView()[4].getVisibility()!=View.GONE){
								mHolder.getTextView()[4].setVisibility(View.GONE);
							}
						}
					}

					Drawable drawble = null;

					ImageView imageView = mHolder.getImageView();

					String url = map.get(mFrom[0]);

					// An empty URL, or one equal to the no_pic string, shows the default image and
					// clears the tag so a late callback cannot match this view.
					if ("".equals(url.trim())||mContext.getString(R.string.no_pic).equals(url.trim())) {
						imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
						imageView.setTag(null);
					} else {
						// The tag is set before loading so the callback's findViewWithTag can
						// locate this view; if the row has since been reused for another URL, the
						// old result finds no match.
						imageView.setTag(url);

						drawble = asyncImageLoader.loadDrawable(url,
								new ImageCallback() {
									@Override
									public void imageLoaded(
											Drawable imageDrawable,
											String imageUrl) {
										ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);

										if (imageViewByTag != null) {
											if (imageDrawable != null) {
												imageViewByTag.setBackgroundDrawable(imageDrawable);
											} else {
												imageViewByTag.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
											}
										}
									}
								});

						// A null result means the image is still loading or missing, so the
						// default image shows until the callback replaces it.
						if (drawble == null) {
							imageView.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
						} else {
							imageView.setBackgroundDrawable(drawble);
						}
					}
				}
			} catch (Exception ex) {
				// Nothing
			}

			// Any exception while binding is swallowed, and the view is returned as far as it was
			// bound, or null if inflation failed.
			return view;
		} finally {
			// Nothing
		}
	}

}
