/*
 * Contract for loading a drawable by name, reporting results through ImageCallback.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.common;

import android.graphics.drawable.Drawable;

public interface AsyncImageLoaderCallback {
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback);
}
