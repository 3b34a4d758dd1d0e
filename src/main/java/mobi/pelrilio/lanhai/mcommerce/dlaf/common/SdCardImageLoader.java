/*
 * Loads image drawables from files on external storage, keyed by URL, and caches them through soft
 * references so memory pressure can reclaim them. loadDrawable returns a cached drawable at once
 * while it is still alive. Otherwise it starts a background task that reads the file, returns null
 * right away, and later hands the result, possibly null, to the ImageCallback on the UI thread.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 
 * SdCard图片加载
 * 
 */
public class SdCardImageLoader implements AsyncImageLoaderCallback {
	/**
	 * A ConcurrentHashMap is used because the background task writes entries while the UI thread
	 * reads them.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = null;

	private Context mContext = null;

	private int mWidth = 0;

	private int mHeight = 0;

	public SdCardImageLoader() {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
	}

	public SdCardImageLoader(Context context, int width, int height) {
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

		mContext = context;

		// Both sizes go through CustomFunction.getCalculateSize and are then fed, together with
		// the name, into the image_name_format string that builds the file name.
		mWidth = CustomFunction.getCalculateSize(mContext, width);

		mHeight = CustomFunction.getCalculateSize(mContext, height);
	}

	/**
	 * Sdcard中获取图片
	 * 
	 * @param name
	 *            图片文件名
	 * 
	 * @return Drawable
	 */
	private Drawable getImageBySdcard(String name) {
		Drawable drawable = null;

		try {
			// Only names containing ".jpg", ".png" or ".gif", in any letter case, are looked up;
			// any other name yields null.
			if (name.toLowerCase().contains(".jpg")
					|| name.toLowerCase().contains(".png")
					|| name.toLowerCase().contains(".gif")) {
				if (CustomFunction.sdcardIsAvailable()) {
					File dir = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));

					if (dir != null && dir.isDirectory() && dir.exists()) {
						File file = new File(
								dir,
								String.format(
										mContext.getString(R.string.image_name_format)
												, mWidth, mHeight, name));
						if (file != null && file.isFile() && file.exists()) {
							drawable = Drawable.createFromPath(file.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception ex) {
			
		} finally {
			// Nothing
		}

		return drawable;
	}

	@Override
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		// When the soft reference has been cleared, control falls through and the image is
		// reloaded.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawble = softReference.get();
			if (drawble != null) {
				return drawble;
			}
		}

		new AsyncTask<String, Integer, Drawable>() {

			@Override
			protected Drawable doInBackground(String... params) {
				try {
					Drawable drawable = null;

					try {
						drawable = getImageBySdcard(params[0]);
						// A null drawable is cached too, wrapped in a SoftReference, so the next
						// call sees get() return null and loads again.
						imageCache.put(imageUrl,
								new SoftReference<Drawable>(drawable));
						drawable = imageCache.get(imageUrl).get();
					} catch (Exception ex) {
						System.out.println("SdCardImageLoader:loadDrawable:AsyncTask:doInBackground---->"+ ex.getMessage());
						drawable = null;
					}

					return drawable;
				} finally {
					// Nothing
				}
			}

			@Override
			protected void onPostExecute(Drawable drawable) {
				imageCallback.imageLoaded(drawable, imageUrl);
			}

		}.execute(imageUrl);

		// A null return tells the caller that the image, if any, will arrive through the callback.
		return null;
	}
}
