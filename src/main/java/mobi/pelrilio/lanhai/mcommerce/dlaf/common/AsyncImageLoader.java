/*
 * Loads image drawables by name, trying in turn a soft-reference memory cache, a file on the SD
 * card named for the scaled size, and an HTTP download whose URL comes from string resources. A
 * downloaded image is written to the card and then read back from there, so later loads at the
 * same size find the file. loadDrawable returns a drawable directly only on a cache hit; otherwise
 * the result reaches the caller later through ImageCallback. The cache map is read on the calling
 * thread and written from background tasks.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

public class AsyncImageLoader implements AsyncImageLoaderCallback {

	/**
	 * Width and height after CustomFunction.getCalculateSize; both form part of the cached file
	 * name.
	 */
	private int mWidth;
	private int mHeight;
	private Context mContext;
	/**
	 * Keyed by image name; the collector may clear a value, leaving the key with a null referent.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader(Context context, int width, int height) {
		this.mContext = context;
		mWidth = CustomFunction.getCalculateSize(mContext, width);
		mHeight = CustomFunction.getCalculateSize(mContext, height);
	}

	/**
	 * Yields null if the card is unavailable, the directory or file is missing, or anything
	 * throws.
	 */
	private Drawable getImageBySdcard(String imageName) {
		Drawable drawable = null;
		File dirFile = null;
		File imageFile = null;
		try {
			if (CustomFunction.sdcardIsAvailable()) {
				dirFile = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));
				if (dirFile != null && dirFile.isDirectory() && dirFile.exists()) {
					imageFile = new File(dirFile, String.format(mContext.getString(R.string.image_name_format), mWidth, mHeight, imageName));
					if (imageFile != null && imageFile.isFile() && imageFile.exists()) {
						drawable = Drawable.createFromPath(imageFile.getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {

		}
		return drawable;
	}

	private Drawable loadImageFromUrl(String imageName, int width, int height) {
		Drawable drawable = null;
		File dirFile = null;
		File imageFile = null;
		HttpURLConnection httpURLConnection = null;
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		int hasRead = -1;
		byte[] buffer = null;
		String httpUrl = null;
		try {
			// Case-insensitive substring test: "Banner.PNG" passes, while "banner.webp" returns
			// null without touching disk or network.
			if (imageName.toLowerCase().contains(".jpg") || imageName.toLowerCase().contains(".png") || imageName.toLowerCase().contains(".gif")) {
				drawable = getImageBySdcard(imageName);
				if (drawable == null) {
					httpUrl = String.format(mContext.getString(R.string.image_server_address), mContext.getString(R.string.company_code), width, height, String.format("/%s", imageName));
					httpURLConnection = (HttpURLConnection) new URL(httpUrl).openConnection();
					// Both limits are 5000 ms; a timeout lands in the IOException branch and
					// leaves the result null.
					httpURLConnection.setConnectTimeout(5 * 1000);
					httpURLConnection.setReadTimeout(5 * 1000);
					httpURLConnection.setRequestMethod("GET");
					// Any status other than 200 leaves the drawable null.
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						inputStream = httpURLConnection.getInputStream();
						// Save the downloaded image on the SD card, then load it from there (without the card's folder, decode it from the stream)
						dirFile = CustomFunction.createDirectory(mContext, mContext.getString(R.string.company_code));
						if (dirFile != null && dirFile.isDirectory()) {
							imageFile = new File(dirFile, String.format(mContext.getString(R.string.image_name_format), mWidth, mHeight, imageName));
							// An existing file is kept as it is, and the drawable is read back
							// from that file.
							if (imageFile != null && !imageFile.exists()) {
								buffer = new byte[1024];
								fileOutputStream = new FileOutputStream(imageFile);
								while ((hasRead = inputStream.read(buffer)) != -1) {
									fileOutputStream.write(buffer, 0, hasRead);
								}
							}
						}
						// The stream is decoded only when no directory exists, in which case
						// nothing has consumed it yet.
						drawable = dirFile != null && dirFile.isDirectory() ? getImageBySdcard(imageName) : Drawable.createFromStream(inputStream, imageName);
					}
				}
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			// 删除未写完整的图片文件
			if (fileOutputStream != null) {
				imageFile.delete();
			}
		} finally {
			// Close failures are only printed, and the connection is still disconnected
			// afterwards.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e1) {
				System.out.println("AsyncImageLoader:loadImageFromUrl---->" + e1.getMessage());
			}
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return drawable;
	}

	@Override
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		// A key whose reference has been cleared falls through and loads the image again.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference.get() != null) {
				return softReference.get();
			}
		}
		// Each cache miss starts its own task, so two requests for one name can each download it.
		new AsyncTask<String, Integer, Drawable>() {
			@Override
			protected Drawable doInBackground(String... imageUrl) {
				Drawable imageDrawable = null;
				try {
					imageDrawable = loadImageFromUrl(imageUrl[0], mWidth, mHeight);
					// A null result is also stored, and its empty reference is treated as a miss
					// later.
					imageCache.put(imageUrl[0], new SoftReference<Drawable>(imageDrawable));
					imageDrawable = imageCache.get(imageUrl[0]).get();
				} catch (Exception e) {
					System.out.println("AsyncImageLoader:loadDrawable:AsyncTask:doInBackground---->" + e.getMessage());
					imageDrawable = null;
				}
				return imageDrawable;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// Runs on the UI thread and passes back the name the caller requested.
				imageCallback.imageLoaded(result, imageUrl);
			}
		}.execute(imageUrl);
		// Null tells the caller that the image will come through the callback.
		return null;
	}
}
