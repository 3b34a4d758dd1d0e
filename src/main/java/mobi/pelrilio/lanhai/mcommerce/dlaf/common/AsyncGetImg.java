/*
 * Loads a picture for an ImageView from three places in turn: an in-memory soft-reference cache,
 * then a file on the SD card, then an HTTP download. doInBackground checks the shared cache and
 * otherwise calls getImageByUrl. getImageByUrl first tries getImageBySdcard. On a miss it
 * downloads the image, writes it to a file named by width, height and image name, and reloads it
 * from that file. onPostExecute runs on the UI thread and sets either the loaded drawable or the
 * default resource as the view's background. The cache map is owned by the caller and shared
 * across tasks.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

/**
 * 异步得到图片
 */
public class AsyncGetImg extends AsyncTask<String, Integer, Drawable>
{
	private static final String TAG = "AsyncGetImg";
	private int mWidth;
	private int mHeight;
	private Context mContext = null;
	private ImageView mImageView = null;
	/**
	 * Keyed by the raw image name passed to execute. Soft references let the runtime reclaim
	 * drawables when memory is low, so a present key can still yield no drawable.
	 */
	private HashMap<String, SoftReference<Drawable>> mImageCache = null;
	/** 默认图片 **/
	private int mDefaultResId = 0;

	/**
	 * 构造函数传递参数
	 * 
	 * @param context
	 *            上下文
	 * @param imgView
	 *            图片控件
	 * @param imgCache
	 *            缓存图片对象
	 * @param defaultRes
	 *            默认图片资源
	 */
	public AsyncGetImg(Context context, ImageView imgView,
			HashMap<String, SoftReference<Drawable>> imgCache, int defaultRes,
			int width, int height)
	{
		this.mContext = context;
		this.mImageView = imgView;
		this.mImageCache = imgCache;
		this.mDefaultResId = defaultRes;
		// Shows the placeholder immediately, so the view is never blank while the load runs.
		this.mImageView.setBackgroundResource(this.mDefaultResId);
		// The requested sizes are converted once here and reused for the SD file name, the
		// download URL and the cache lookup.
		mWidth = CustomFunction.getCalculateSize(context, width);
		mHeight = CustomFunction.getCalculateSize(context, height);
	}

	/**
	 * 从Sdcard中去图片
	 * 
	 * @param name
	 *            图片路径
	 * @return 图片
	 */
	private Drawable getImageBySdcard(String name)
	{
		Drawable drawable = null;
		File dir = null, file = null;
		try
		{
			if (CustomFunction.sdcardIsAvailable())
			{
				dir = CustomFunction.createDirectory(mContext,
						mContext.getString(R.string.company_code));
				if (dir != null && dir.isDirectory() && dir.exists())
				{
					// The file name combines the converted width, height and image name, so the
					// same image at another size is stored as a separate file.
					file = new File(dir, String.format(
							mContext.getString(R.string.image_name_format),
							mWidth, mHeight, name));
					if (file != null && file.isFile() && file.exists())
					{
						drawable = Drawable.createFromPath(file
								.getAbsolutePath());
					}
				}
			}
		} catch (Exception ex)
		{
			drawable = null;
		} finally
		{
			dir = null;
			file = null;
		}
		return drawable;
	}

	/**
	 * 通过URL得到图片
	 * 
	 * @param param
	 *            URL(在SD卡)地址
	 * @return 图片对象
	 */
	private Drawable getImageByUrl(String param, int width, int height)
	{
		InputStream is = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		Drawable drawable = null;
		File dir = null;
		File file = null;
		try
		{
			// Only names containing a jpg, png or gif extension are looked up. Anything else
			// returns null, and the default picture is shown.
			if (param.toLowerCase().contains(".jpg")
					|| param.toLowerCase().contains(".png")
					|| param.toLowerCase().contains(".gif"))
			{
				drawable = getImageBySdcard(param);
				if (drawable != null)
				{
					return drawable;
				}
				// The server URL is filled with the company code, the size and the name prefixed
				// with a slash. Timeouts come from a string resource parsed as milliseconds.
				String url = String.format(
						mContext.getString(R.string.image_server_address),
						mContext.getString(R.string.company_code), width,
						height, String.format("/%s", param));
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(Integer.parseInt(mContext
						.getString(R.string.server_timeout)));
				conn.setReadTimeout(Integer.parseInt(mContext
						.getString(R.string.server_timeout)));
				conn.setRequestMethod("GET");
				// Any status other than 200 leaves the drawable null.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
				{
					is = conn.getInputStream();
					dir = CustomFunction.createDirectory(mContext,
							mContext.getString(R.string.company_code));
					if (dir != null && dir.isDirectory())
					{
						file = new File(dir, String.format(
								mContext.getString(R.string.image_name_format),
								mWidth, mHeight, param));
						// An existing file is never overwritten. The stream is copied in 1024-byte
						// chunks.
						if (file != null && !file.exists())
						{
							byte[] buffer = new byte[1024];
							fos = new FileOutputStream(file);
							int length = 0;
							while ((length = is.read(buffer)) != -1)
							{
								fos.write(buffer, 0, length);
							}
						}
					}
					// With a usable directory, the drawable is reread from the file just written.
					// Without one, it is decoded straight from the still-unread network stream.
					drawable = dir != null && dir.isDirectory() ? getImageBySdcard(param)
							: Drawable.createFromStream(is, param);
				}
			}
		} catch (Exception e)
		{
			drawable = null;
			// 删除未写完整的图片文件
			if (fos != null)
			{
				// fos is set only once the file has been opened, so a non-null fos means a
				// possibly partial file exists and must not be left behind.
				file.delete();
			}
		} finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				} catch (IOException ex)
				{
					System.out.println(String.format("%s:%s---->%s", TAG,
							"getImageByUrl", ex.getMessage()));
				}
			}
			if (fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException ex)
				{
					System.out.println(String.format("%s:%s---->%s", TAG,
							"getImageByUrl", ex.getMessage()));
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
			is = null;
			fos = null;
			conn = null;
			file = null;
			dir = null;
		}
		return drawable;
	}

	@Override
	protected Drawable doInBackground(String... param)
	{
		Drawable drawable = null;
		try
		{
			// An empty name or the no_pic marker skips loading, and onPostExecute then shows the
			// default picture.
			if (!"".equals(param[0].trim())
					&& !mContext.getString(R.string.no_pic).equals(
							param[0].trim()))
			{
				if (mImageCache.containsKey(param[0])
						&& mImageCache.get(param[0]).get() != null)
				{
					SoftReference<Drawable> softdrawable = mImageCache
							.get(param[0]);
					if (softdrawable.get() != null)
					{
						drawable = softdrawable.get();
					}
				} else
				{
					drawable = getImageByUrl(param[0], mWidth, mHeight);
					// A failed load is cached as a SoftReference holding null. Its get() returns
					// null, so the next request for that name falls into this branch again and
					// retries.
					mImageCache.put(param[0],
							new SoftReference<Drawable>(drawable));
				}
			}
		} catch (Exception ex)
		{
			drawable = null;
		}
		return drawable;
	}

	@Override
	protected void onPostExecute(Drawable drawable)
	{
		// A null result restores the default picture.
		if (drawable != null)
		{
			mImageView.setBackgroundDrawable(drawable);
		} else
		{
			mImageView.setBackgroundResource(mDefaultResId);
		}
	}
}
