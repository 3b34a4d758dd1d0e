/*
 * Does the same job as the downloading image loader but reads only from the SD card file, never
 * the network. doInBackground checks the shared soft-reference cache first, then getImageBySdcard.
 * onPostExecute sets the drawable or the default resource as the view's background on the UI
 * thread.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import mobi.pelrilio.lanhai.mcommerce.dlaf.R;

public class AsyncGetImgFromSdcard extends
		AsyncTask<String, Integer, Drawable>
{
	private int mWidth;
	private int mHeight;
	private Context mContext = null;
	private ImageView mImageView = null;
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
	public AsyncGetImgFromSdcard(Context context, ImageView imgView,
			HashMap<String, SoftReference<Drawable>> imgCache, int width,
			int height, int defaultRes)
	{
		this.mContext = context;
		this.mImageView = imgView;
		this.mImageCache = imgCache;
		this.mDefaultResId = defaultRes;
		// Unlike the downloading loader, this constructor takes width and height before the
		// default resource, so callers must pass arguments in this order.
		mWidth = CustomFunction.getCalculateSize(mContext, width);
		mHeight = CustomFunction.getCalculateSize(mContext, height);
		this.mImageView.setBackgroundResource(this.mDefaultResId);
	}

	/**
	 * 从Sdcard中去图片
	 * 
	 * @param ctx
	 *            上下文
	 * @param name
	 *            图片路径
	 * @return 图片
	 */
	private Drawable getImageBySdcard(Context ctx, String name)
	{
		Drawable drawable = null;
		File dir = null, file = null;
		try
		{
			// The extension check lives here rather than in doInBackground. A name without jpg,
			// png or gif yields null.
			if (name.toLowerCase().contains(".jpg")
					|| name.toLowerCase().contains(".png")
					|| name.toLowerCase().contains(".gif"))
			{
				if (CustomFunction.sdcardIsAvailable())
				{
					dir = CustomFunction.createDirectory(ctx,
							ctx.getString(R.string.company_code));
					if (dir != null && dir.isDirectory() && dir.exists())
					{
						file = new File(dir, String.format(
								ctx.getString(R.string.image_name_format),
								mWidth, mHeight, name));
						if (file != null && file.isFile() && file.exists())
						{
							drawable = Drawable.createFromPath(file
									.getAbsolutePath());
						}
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

	@Override
	protected void onPostExecute(Drawable drawable)
	{
		if (drawable != null)
		{
			mImageView.setBackgroundDrawable(drawable);
		} else
		{
			mImageView.setBackgroundResource(mDefaultResId);
		}
	}

	@Override
	protected Drawable doInBackground(String... param)
	{
		Drawable d = null;
		try
		{
			// The empty check trims the name, but the comparison with the no_pic marker uses the
			// untrimmed name.
			if (!"".equals(param[0].trim())
					&& !mContext.getString(R.string.no_pic).equals(param[0]))
			{
				if (mImageCache.containsKey(param[0])
						&& mImageCache.get(param[0]).get() != null)
				{
					SoftReference<Drawable> softdrawable = mImageCache
							.get(param[0]);
					if (softdrawable.get() != null)
					{
						d = softdrawable.get();
					}
				} else
				{
					d = getImageBySdcard(mContext, param[0]);
					// A miss is cached as a reference to null, whose get() returns null, so later
					// calls read the card again.
					mImageCache.put(param[0],
							new SoftReference<Drawable>(d));
				}
			}
		} catch (Exception ex)
		{
			d = null;
		}
		return d;
	}
}
