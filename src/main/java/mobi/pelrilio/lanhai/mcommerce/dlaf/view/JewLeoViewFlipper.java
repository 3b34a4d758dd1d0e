/*
 * A ViewFlipper with no behaviour of its own; the two-argument constructor is the one XML layout
 * inflation uses.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 首页文字广告轮换控件
 * 
 */
public class JewLeoViewFlipper extends ViewFlipper {

	public JewLeoViewFlipper(Context context) {
		super(context);
	}

	public JewLeoViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
