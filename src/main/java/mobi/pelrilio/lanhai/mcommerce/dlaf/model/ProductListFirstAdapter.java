/*
 * Builds rows for a first-level product list from string maps, each row showing an image, two text
 * lines and an optional HTML description. getView reuses or inflates a row, stripes its background
 * by position, fills texts from keys mFrom[1..3] into views mTo[1..3], and loads the image from
 * mFrom[0] through AsyncImageLoader. An image that arrives later is delivered by finding the
 * ImageView in the ListView whose tag equals its URL, so rows recycled for another URL are left
 * untouched. The from and to arrays must hold at least four entries.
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
 * 产品列表浏览器(一级)
 */
public class ProductListFirstAdapter extends BaseAdapter { 
    private Context mContext;
    private AsyncImageLoader asyncImageLoader;
    private ListView mListView;
    private List<HashMap<String, String>> mList;
    private int mResource;
    private String[] mFrom;
    /**
     * Index 0 is the image view id and 1 to 3 are the text view ids, matched to mFrom by position.
     */
    private int[] mTo;
    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it describes only the row currently being bound.
     */
    private ViewHolder mHolder;

    /** 
     * 构造函数
     */
    public ProductListFirstAdapter(Context context, ListView listView, List<HashMap<String, String>> data, int resource, String[] from, int[] to, int scrWidth, int scrHeight) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // One loader per adapter, built from the screen width and height passed in.
        asyncImageLoader = new AsyncImageLoader(mContext, scrWidth, scrHeight);
        mListView = listView;
        mList = data;
        mResource = resource;
        mFrom = from;
        mTo = to;
    }
    
    public int getCount() {        
        if (mList != null && !mList.isEmpty()) {
            return mList.size();
        } else {
            return 0;
        }
    }

    public Object getItem(int position) {
        if (mList != null && !mList.isEmpty()) {
            // Returns null when there is no data; an out-of-range position on a non-empty list
            // still throws from List.get.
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
            if (convertView != null) {
                view = convertView;
                mHolder = (ViewHolder)view.getTag();
            } else {
                mHolder = new ViewHolder();
                view = mInflater.inflate(mResource, null);
                mHolder.setImageView((ImageView)view.findViewById(mTo[0]));
                // The three TextViews are kept in the order of mTo[1], mTo[2], mTo[3]; an id
                // missing from the layout gives a null entry, and only the third slot is checked
                // for null.
                mHolder.setTextView(new TextView[] {(TextView)view.findViewById(mTo[1]), (TextView)view.findViewById(mTo[2]), (TextView)view.findViewById(mTo[3])});
                view.setTag(mHolder);
            }         
            
            HashMap<String, String> map = mList.get(position);
            if(map != null && !map.isEmpty()){                
                // Alternating stripes: positions 0, 2, 4 get the even drawable and 1, 3, 5 the odd
                // one. The background is set on every bind because a recycled row keeps its old
                // one.
                switch (position%2){
                case 0:
                	view.setBackgroundResource(R.drawable.cate_first_even);
                    break;
                case 1:
                	view.setBackgroundResource(R.drawable.cate_first_odd);
                    break;
                }
                
                mHolder.getTextView()[0].setText(map.get(mFrom[1]));
                // A value that equals the no_data_msg string after trimming is shown as blank; any
                // other value is shown untrimmed.
                mHolder.getTextView()[1].setText(!map.get(mFrom[2]).trim().equals(mContext.getString(R.string.no_data_msg)) ? map.get(mFrom[2]) : "");
                
                TextView descriptView = mHolder.getTextView()[2];
                if (descriptView != null) {
                	// A non-blank description goes through CustomFunction.replaceCustomTag and is
                	// then parsed as HTML. A blank one hides the view with GONE so it takes no
                	// space. A missing key makes trim throw, ending the bind.
                	if (!map.get(mFrom[3]).trim().equals("")) {
                		descriptView.setText(Html.fromHtml(CustomFunction.replaceCustomTag(mContext, map.get(mFrom[3]))));
                		// Visibility is changed only when it differs, and it must be restored here
                		// because a recycled row may have been hidden.
                		if (descriptView.getVisibility() != View.VISIBLE) {
                			descriptView.setVisibility(View.VISIBLE);
                		}
                    } else {
                    	if (descriptView.getVisibility() != View.GONE) {
                    		descriptView.setVisibility(View.GONE);
                    	}
                    }
                }
                
                ImageView front = mHolder.getImageView();
                final String url = map.get(mFrom[0]);
                // The trimmed URL must be non-empty and differ from the no_pic string; otherwise
                // the default image is used.
                if (!"".equals(url.trim()) && !mContext.getString(R.string.no_pic).equals(url.trim())) {
                    // The URL tag is how the callback finds this row later; a row recycled for
                    // another URL no longer matches, so the stale image is not applied.
                    front.setTag(url);
                    //利用异步载入机制，无图时使用默认图片
                    Drawable frontImg = asyncImageLoader.loadDrawable(url, new ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // The list is searched instead of capturing front, because front may
                            // belong to another row by the time the image arrives.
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
                    // A null result shows the default image; the callback may replace it later.
                    if (frontImg == null) {
                    	front.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
                    } else {              
                        front.setBackgroundDrawable(frontImg);
                    }
                } else {                	
                    front.setBackgroundResource(R.drawable.member_list_first_item_defaultimg);
                    // Clearing the tag stops an earlier load started for this recycled row from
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
        private TextView[] textView;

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
}
