package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.graphics.drawable.Drawable;

/**
 * 
 * 图片加载回调
 * 
 */
public interface ImageCallback {
	/**
	 * 加载图片
	 * 
	 * @param drawable
	 *            BitmapDrawable
	 * @param url
	 *            图片地址
	 */
	public void imageLoaded(Drawable drawable, String url);
}
