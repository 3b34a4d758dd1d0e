/*
 * Supplies image-only items for a Gallery of rotating adverts from a list of string maps, using
 * mFrom[0] as the URL key and mTo[0] as the ImageView id. The image loader is passed in rather
 * than created here, so the caller chooses where images come from. A loaded image is applied to
 * whichever view in mGallery now carries that URL as its tag. The default advert image shows while
 * loading, on failure, and for an empty or no_pic URL.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncImageLoaderCallback;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ImageCallback;

/**
 * 
 * 在主页面适配到第一个轮转广告适配器
 * 
 */
public class IndexFirstAdvAdapter extends BaseAdapter {
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	/**
	 * Any AsyncImageLoaderCallback works here, such as SdCardImageLoader, which reads from
	 * external storage.
	 */
	private AsyncImageLoaderCallback mAsyncImageLoader = null;

	private List<HashMap<String, String>> mList = null;

	private int mResource = -1;

	private String[] mFrom = null;

	private int[] mTo = null;

	/**
	 * Holder for the item being bound; it is reset at the start of each getView.
	 */
	private ViewHolder mHolder = null;

	/**
	 * Searched by URL tag when an image arrives later, so only item views currently attached to
	 * the gallery can receive it.
	 */
	private Gallery mGallery = null;

	private class ViewHolder {
		private ImageView imageView = null;

		public ImageView getImageView() {
			return imageView;
		}

		public void setImageView(ImageView imageView) {
			this.imageView = imageView;
		}
	}

	public IndexFirstAdvAdapter(Context context,
			AsyncImageLoaderCallback asyncImageLoader, Gallery gallery,
			List<HashMap<String, String>> list, int resource, String[] from,
			int[] to) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mAsyncImageLoader = asyncImageLoader;
		mGallery = gallery;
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

					mHolder.setImageView((ImageView) view.findViewById(mTo[0]));

					// Keeping the holder as the tag lets reused views skip findViewById.
					view.setTag(mHolder);
				}

				HashMap<String, String> map = mList.get(position);

				if (map != null && !map.isEmpty()) {
					Drawable drawble = null;

					ImageView imageView = mHolder.getImageView();

					String url = map.get(mFrom[0]);

					// The URL is compared after trimming; for example, "  " trims to "" and gets
					// the default image.
					if ("".equals(url.trim())
							|| mContext.getString(R.string.no_pic).equals(url.trim())) {
						imageView.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
						// Clearing the tag stops a late callback for an earlier URL from landing
						// on this reused view.
						imageView.setTag(null);
					} else {
						// Set before loading so the callback can find this view by its URL.
						imageView.setTag(url);
						
						drawble = mAsyncImageLoader
								.loadDrawable(url,
										new ImageCallback() {
											@Override
											public void imageLoaded(
													Drawable imageDrawable,
													String imageUrl) {
												ImageView imageViewByTag = (ImageView) mGallery
														.findViewWithTag(imageUrl);

												if (imageViewByTag != null) {
													if (imageDrawable != null) {
														imageViewByTag
																.setBackgroundDrawable(imageDrawable);
													} else {
														imageViewByTag
																.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
													}
												}
											}
										});

						// A null result means the image is pending or missing, and the default
						// stays until the callback replaces it.
						if (drawble == null) {
							imageView
									.setBackgroundResource(R.drawable.index_first_adv_defaultimg);
						} else {
							imageView.setBackgroundDrawable(drawble);
						}
					}
				}
			} catch (Exception ex) {
				// Nothing
			}

			// Exceptions during binding are swallowed, and the view is returned as far as it was
			// bound.
			return view;
		} finally {
			// Nothing
		}
	}

}
