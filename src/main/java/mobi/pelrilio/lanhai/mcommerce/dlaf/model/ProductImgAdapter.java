/*
 * Supplies gallery item views that each show one product image, built from a list of string maps.
 * getView inflates or reuses an item view, reads the image URL from the map under mFrom[0], and
 * asks AsyncImageLoader for the drawable. An image that arrives later is routed back by searching
 * the Gallery for the ImageView whose tag equals that URL. Views whose URL is blank or equals the
 * no_pic string get the default product image and a null tag, so no pending load can reach them.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncImageLoader;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ImageCallback;

/**
 * 产品图片浏览器
 */
public class ProductImgAdapter extends BaseAdapter { 
    private Context mContext;
    private Gallery mGallery;
    private List<HashMap<String, String>> mList;
    private int mResource;
    /**
     * Only the first key here and the first id in mTo are read; both arrays need at least one
     * entry.
     */
    private String[] mFrom;
    private int[] mTo;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it describes only the view currently being bound.
     */
    private ViewHolder mHolder;
    private AsyncImageLoader asyncImageLoader;

    /** 
     * 构造函数
     */
    public ProductImgAdapter(Context context, Gallery gallery, List<HashMap<String, String>> data, int resource, String[] from, int[] to, int scrWidth, int scrHeight) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // One loader per adapter, built from the screen width and height passed in.
        asyncImageLoader = new AsyncImageLoader(mContext, scrWidth, scrHeight);
        mGallery = gallery;
        mList = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
    }
    
    public int getCount() {
        // A null list and an empty list both report zero items.
        if (mList != null && !mList.isEmpty()) {
            return mList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        // Returns null when there is no data; an out-of-range position on a non-empty list still
        // throws from List.get.
        if (mList != null && !mList.isEmpty()) {
            return mList.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	View view = null;
        try {
            // A recycled view carries its holder in its tag, so the findViewById lookup runs only
            // once per inflated view.
            if (convertView != null) {
                view = convertView;
                mHolder = (ViewHolder)view.getTag();
            } else {
                mHolder = new ViewHolder();
                view = mInflater.inflate(mResource, null);
                mHolder.setImageView((ImageView)view.findViewById(mTo[0]));
                view.setTag(mHolder);
            }

            HashMap<String, String> map = mList.get(position);
            if (map != null && !map.isEmpty()) {
                ImageView front = mHolder.getImageView();
                final String url = map.get(mFrom[0]);
                // The trimmed URL must be non-empty and differ from the no_pic string, so a value
                // of "  " takes the default branch. A missing key gives null, and trim then
                // throws, which the catch below swallows.
                if (!"".equals(url.trim()) && !mContext.getString(R.string.no_pic).equals(url.trim())) {
                    // Tagging with the URL lets the callback find this view later; if the view is
                    // recycled for another URL its tag changes, and the old result is not applied
                    // to it.
                    front.setTag(url);
                    //利用异步载入机制，无图时使用默认图片
                    Drawable frontImg = asyncImageLoader.loadDrawable(url, new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // The gallery is searched instead of capturing front, because by the
                            // time the image arrives front may be showing another item.
                            ImageView imageViewByTag = (ImageView) mGallery.findViewWithTag(imageUrl);
                            if (imageViewByTag != null) {
                                if (imageDrawable != null) {
                                    imageViewByTag.setBackgroundDrawable(imageDrawable);
                                } else {
                                	imageViewByTag.setBackgroundResource(R.drawable.product_details_first_defaultimg);
                                }
                            }
                        }
                    });
                    // A null result shows the default image; the callback may replace it later.
                    if (frontImg == null) {
                    	front.setBackgroundResource(R.drawable.product_details_first_defaultimg);
                    } else {
                        front.setBackgroundDrawable(frontImg);
                    }
                } else {                	
                    front.setBackgroundResource(R.drawable.product_details_first_defaultimg);
                    // Clearing the tag stops an earlier load started for this recycled view from
                    // landing on it.
                    front.setTag(null);
                }
            }
        } catch (Exception e) {
            // 出错时返回当前已有的视图
        }
        // After an exception this is whatever view had been assigned, which may be null or only
        // partly bound.
        return view;
    }

    private class ViewHolder {
        private ImageView imageView;

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }
    }
}
