/*
 * Shows a paged list of companies for one category or search keyword, with three filter buttons
 * and a footer row that loads the next page. setUpViews inflates the footer, binds the shared list
 * to the adapter, then calls getCompany for page 1. Each getCompany call cancels the request held
 * in task, starts a new one and captures its page number, so the callbacks choose full-screen
 * loading and empty states for page 1 and footer-only states for later pages. A successful page
 * sets the pageindex field to the next page, and the footer click requests that page with the
 * current filter in tag. Filter buttons clear the list, reset pageindex to 1 and reload.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.MemberListFirstAdapter;

/**
 * 企业列表界面
 */
public class memberListFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "memberListFirst";

    private Button btnleft = null;
    private TextView tvtitle = null;
    private Button btnright = null;
    private Intent intent = null;

    private ListView lvcompany = null;
    private List<HashMap<String, String>> list = null;
    private MemberListFirstAdapter adapter = null;

    private LinearLayout dataloading = null;
    private TextView nodata = null;

    private Button btndefault = null;
    private Button btnhot = null;
    private Button btnrecommend = null;

    /**
     * Next page to request; set to 1 by the filter buttons and advanced by handleData after each
     * successful page.
     */
    private int pageindex = 1;

    /**
     * Footer row added to the list; it holds showmore and itemloading, which are separate from the
     * activity-level dataloading and nodata views.
     */
    private LinearLayout footer = null;
    private TextView showmore = null;
    private LinearLayout itemloading = null;
    /**
     * Current filter sent as the last URL segment: "" for default, "ishot" or "isnew"; the footer
     * click reuses it.
     */
    private String tag = "";

    /**
     * Non-null only when the screen was opened with a searchTitle extra; it switches getCompany to
     * the search URL form.
     */
    private String searchkey = null;

    private AsyncHandleData task = null; // 最近一次请求，切换条件时取消上一次请求

    /**
     * 绑定数据到列表
     */
    private void bindDataToListView(Context context) {

        // Skipped until setUpViews has created the list; the footer must already be inflated too,
        // since it is added here.
        if (this.list != null) {
            if (!this.list.isEmpty())
                this.list.clear();

            // Keys map by position to view ids, e.g. "ccontent" fills R.id.customtag; 75 and 56
            // are the same pair passed to AsyncHandleData in getCompany.
            this.adapter = new MemberListFirstAdapter(context,
                    this.lvcompany,
                    this.list,
                    R.layout.member_list_first_item,
                    new String[]{"imgname", "companyname", "address", "companyindustry", "ccontent"},
                    new int[]{R.id.companylogo, R.id.companyname, R.id.address, R.id.business, R.id.customtag}, 75, 56);
            // The footer count check keeps the footer from being added twice if binding runs
            // again; it is added before setAdapter, which older ListView versions require.
            if (this.lvcompany.getFooterViewsCount() == 0) {
                this.lvcompany.addFooterView(this.footer);
                this.lvcompany.setFooterDividersEnabled(false);
            }
            this.lvcompany.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.lvcompany.setAdapter(this.adapter);
            this.lvcompany.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The footer is itself a list item, so clicks on it arrive here and are told
                    // apart by comparing the clicked view.
                    if (view.equals(footer)) {
                        // 点击【更多】
                        if ((showmore.getVisibility() == View.VISIBLE) && !showmore.getText().toString().trim().equals("")) {
                            // The check above blocks loads while the footer spinner shows
                            // (showmore hidden) or after the last page (text cleared to ""); the
                            // request uses the pageindex field, which already points at the next
                            // page.
                            if ((tvtitle.getTag() != null) &&
                                    (tag != null)) {
                                getCompany(context, tvtitle.getTag().toString(), tag, pageindex, Integer.parseInt(getString(R.string.image_list_pagesize)));
                            }
                        }
                    } else {
                        try {
                            @SuppressWarnings("unchecked")
                            HashMap<String, String> model = (HashMap<String, String>) parent
                                    .getItemAtPosition(position);

                            // A company row opens YPContainer with its link and name; null or
                            // empty rows do nothing.
                            if ((model != null) && (!model.isEmpty())) {
                                Intent intent = new Intent(context, YPContainer.class);
                                intent.putExtra("link", model.get("link"));
                                intent.putExtra("companyname", model.get("companyname"));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取企业信息
     */
    private void getCompany(Context context, String link, final String channel, final int pageindex, int pagesize) {
        try {
            // page and count go as request parameters; count comes from the image_list_pagesize
            // string resource, parsed by the callers.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", String.valueOf(pageindex));
            params.put("count", String.valueOf(pagesize));

            // Examples: search key "tea" with channel "ishot" gives /memberlist/ishot plus
            // searchTitle=tea, while normal mode with link "abc" gives /memberlist/abc/ishot, or
            // /memberlist/abc/ with the default empty filter.
            String url = null;
            // 搜索模式下 link 为搜索关键字
            if (searchkey != null) {
                params.put("searchTitle", link);
                url = String.format("/memberlist/%s", channel);
            } else {
                url = String.format("/memberlist/%s/%s", link, channel);
            }
            if (url != null) {
                // The previous request is cancelled without interrupting it before the new one
                // replaces it, so only the most recent request is held in task.
                if (this.task != null) {
                    this.task.cancel(false);
                }
                this.task = new AsyncHandleData(context, url, new DataHandlerCallBack() {

                    @Override
                    public void handleEmptyData() {
                        // pageindex here is the captured parameter, not the field, so each
                        // callback reacts to the page its own request asked for.
                        switch (pageindex) {
                            case 1:
                                // First page empty: there is nothing to list, so show the no-data
                                // text and hide the list and the loading panel.
                                if ((nodata != null) && (nodata.getVisibility() != View.VISIBLE)) {
                                    nodata.setVisibility(View.VISIBLE);
                                }

                                if ((lvcompany != null) && (lvcompany.getVisibility() != View.GONE)) {
                                    lvcompany.setVisibility(View.GONE);
                                }

                                if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
                                    dataloading.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                // Later page empty: clearing the text hides "more" for good, since
                                // the footer click requires non-empty text.
                                if ((showmore != null) && (showmore.getVisibility() != View.GONE)) {
                                    showmore.setText("");
                                    showmore.setVisibility(View.GONE);
                                }

                                if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
                                    itemloading.setVisibility(View.GONE);
                                }

                                footer.setBackgroundColor(Color.WHITE);

                                break;
                        }
                    }

                    @Override
                    public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> data) {
                        try {
                            // A null address or companyindustry throws on trim; the exception is
                            // logged and rows added before it stay in the list.
                            for (HashMap<String, String> item : data) {
                                HashMap<String, String> model = new HashMap<String, String>();

                                model.put("link", item.get("link"));
                                model.put("imgname", item.get("imgname"));
                                model.put("companyname", item.get("companyname"));
                                // Values equal to the no_data_msg text are shown as is; any other
                                // value is wrapped in its format string resource.
                                model.put("address", item.get("address").trim().equals(context.getString(R.string.no_data_msg)) ?
                                        item.get("address") : String.format(context.getString(R.string.member_list_first_item_address_format), item.get("address")));
                                model.put("companyindustry", item.get("companyindustry").trim().equals(context.getString(R.string.no_data_msg)) ?
                                        item.get("companyindustry") : String.format(context.getString(R.string.member_list_first_item_business_format), item.get("companyindustry")));
                                model.put("ccontent", CustomFunction.getAllCustomContent(context, item));

                                list.add(model);
                            }

                            adapter.notifyDataSetChanged();

                            // Advances the field from the captured page, e.g. a successful page 2
                            // makes the next footer click ask for page 3.
                            memberListFirst.this.pageindex = pageindex + 1;

                            // Footer background follows row-count parity, e.g. 20 rows use the
                            // even drawable and 21 the odd one.
                            switch (list.size() % 2) {
                                case 0:// 偶数
                                    footer.setBackgroundResource(R.drawable.cate_first_even);

                                    break;
                                case 1:
                                    footer.setBackgroundResource(R.drawable.cate_first_odd);

                                    break;
                            }

                            // When allCount equals the rows held, e.g. 45 of 45 after three pages
                            // of 20, the text is cleared and the footer turned white so no further
                            // page is requested; otherwise "more" is shown again.
                            if (allCount == list.size()) {
                                if (showmore != null) {
                                    showmore.setText("");
                                    footer.setBackgroundColor(Color.WHITE);
                                }
                            } else {
                                if (showmore != null) {
                                    showmore.setText(context.getString(R.string.list_more));
                                }
                            }
                        } catch (Exception e) {
                            System.out.println(String.format("%s:%s---->%s", TAG, "getCompany:handleData", e.getMessage()));
                        }
                    }

                    @Override
                    public void hideProgressBar() {
                        // Page 1 finished: show the list and hide the no-data text and the
                        // full-screen loading panel; later pages only restore the "more" text in
                        // place of the footer spinner.
                        switch (pageindex) {
                            case 1:
                                if ((lvcompany != null) && (lvcompany.getVisibility() != View.VISIBLE)) {
                                    lvcompany.setVisibility(View.VISIBLE);
                                }

                                if ((nodata != null) && (nodata.getVisibility() != View.GONE)) {
                                    nodata.setVisibility(View.GONE);
                                }

                                if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
                                    dataloading.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                if ((showmore != null) && (showmore.getVisibility() != View.VISIBLE)) {
                                    showmore.setVisibility(View.VISIBLE);
                                }

                                if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
                                    itemloading.setVisibility(View.GONE);
                                }

                                break;
                        }
                    }

                    @Override
                    public void initProgressBar() {
                        // Page 1 starts: hide the list behind the full-screen loading panel and
                        // reset the footer to its "more" state; later pages swap "more" for the
                        // footer spinner, which also blocks repeat footer clicks.
                        switch (pageindex) {
                            case 1:
                                if ((lvcompany != null) && (lvcompany.getVisibility() != View.GONE)) {
                                    lvcompany.setVisibility(View.GONE);
                                }

                                if ((dataloading != null) && (dataloading.getVisibility() != View.VISIBLE)) {
                                    dataloading.setVisibility(View.VISIBLE);
                                }

                                if ((showmore != null) && (showmore.getVisibility() != View.VISIBLE)) {
                                    showmore.setVisibility(View.VISIBLE);
                                }

                                if ((itemloading != null) && (itemloading.getVisibility() != View.GONE)) {
                                    itemloading.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                if ((showmore != null) && (showmore.getVisibility() != View.GONE)) {
                                    showmore.setVisibility(View.GONE);
                                }

                                if ((itemloading != null) && (itemloading.getVisibility() != View.VISIBLE)) {
                                    itemloading.setVisibility(View.VISIBLE);
                                }

                                break;
                        }
                    }
                }, "memberlist",
                        new String[]{"link", "category", "imgpath", "imgname", "companyname", "address", "companyindustry", "isnew", "ishot", "ishome"},
                        new int[]{75, 56}, true);
                // Parameters are passed to execute only after the new task is stored in the task
                // field.
                this.task.execute(params);
            }
        } catch (Exception e) {
            System.out.println(String.format("%s:%s---->%s", TAG, "getCompany", e.getMessage()));
        }
    }

    /**
     * 设置视图
     */
    private void setUpViews() {
        // Registers this activity with the shared screen manager before any views are set up.
        ScreenManager.getScreenManager().pushActivity(this);

        this.btnleft = (Button) this.findViewById(R.id.btnleft);
        this.btnleft.setOnClickListener(this);
        this.btnleft.setVisibility(View.VISIBLE);

        this.tvtitle = (TextView) this.findViewById(R.id.tvtitle);

        this.btnright = (Button) this.findViewById(R.id.btnright);
        this.btnright.setOnClickListener(this);
        this.btnright.setVisibility(View.VISIBLE);

        // The default filter starts highlighted to match the initial empty tag; the other two
        // start unselected.
        this.btndefault = (Button) this.findViewById(R.id.btndefault);
        this.btndefault.setTextColor(Color.WHITE);
        this.btndefault.setBackgroundResource(R.drawable.member_list_type_bg_s);
        this.btndefault.setOnClickListener(this);

        this.btnhot = (Button) this.findViewById(R.id.btnhot);
        this.btnhot.setTextColor(0xFF994E24);
        this.btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
        this.btnhot.setOnClickListener(this);

        this.btnrecommend = (Button) this.findViewById(R.id.btnrecommend);
        this.btnrecommend.setTextColor(0xFF994E24);
        this.btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);
        this.btnrecommend.setOnClickListener(this);

        this.lvcompany = (ListView) this.findViewById(R.id.lvcompany);
        this.list = new ArrayList<HashMap<String, String>>();
        this.dataloading = (LinearLayout) this.findViewById(R.id.dataloading);
        this.nodata = (TextView) this.findViewById(R.id.nodata);

        // Inflated before bindDataToListView, which adds it as the list footer.
        this.footer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_footer, null);
        this.showmore = (TextView) this.footer.findViewById(R.id.showmore);
        this.showmore.getPaint().setFakeBoldText(true);
        this.showmore.setText(this.getString(R.string.list_more));
        this.showmore.setVisibility(View.VISIBLE);
        // The footer's own loading view, looked up inside the footer, so it is not the activity's
        // dataloading panel.
        this.itemloading = (LinearLayout) this.footer.findViewById(R.id.dataloading);
        this.itemloading.setVisibility(View.GONE);

        this.bindDataToListView(this);

        this.intent = this.getIntent();
        if (this.intent != null) {
            // Nothing loads without a title extra; a searchTitle extra overrides the link tag and
            // turns on search mode.
            if (this.intent.getStringExtra("title") != null) {
                this.tvtitle.setText(this.intent.getStringExtra("title"));
                if (this.intent.getStringExtra("link") != null) {
                    this.tvtitle.setTag(this.intent.getStringExtra("link"));
                }

                if (this.intent.getStringExtra("searchTitle") != null) {
                    this.searchkey = this.intent.getStringExtra("searchTitle");
                    this.tvtitle.setTag(searchkey);
                }

                // The first load uses tag "" and pageindex 1, so page 1 of the default filter is
                // requested.
                if ((this.tvtitle != null) && (this.tvtitle.getTag() != null)) {
                    this.getCompany(this, this.tvtitle.getTag().toString(), tag, pageindex, Integer.parseInt(this.getString(R.string.image_list_pagesize)));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {
            case R.id.btnleft:
                this.finish();
                break;
            case R.id.btnright:
                try {
                    // Returns to MainFirst, clearing the activities above it if it is already in
                    // the stack, then closes this screen.
                    intent = new Intent(getApplicationContext(), MainFirst.class);
                    // 清除指定类
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    this.finish();
                } catch (Exception e) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
                }
                break;
            case R.id.btnhot:
                this.btndefault.setTextColor(0xFF994E24);
                this.btndefault.setBackgroundResource(R.drawable.member_list_type_bg_n);
                this.btnhot.setTextColor(Color.WHITE);
                this.btnhot.setBackgroundResource(R.drawable.member_list_type_bg_s);
                this.btnrecommend.setTextColor(0xFF994E24);
                this.btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);

                // Switching filter clears the rows, sets the new tag and resets pageindex to 1 so
                // the callbacks use first-page states; the new request cancels any earlier one.
                if (this.list != null) {
                    if (!this.list.isEmpty())
                        this.list.clear();

                    if ((this.tvtitle != null) && (this.tvtitle.getTag() != null)) {
                        String link = this.tvtitle.getTag().toString();
                        this.tag = "ishot";
                        this.pageindex = 1;
                        this.getCompany(this, link, this.tag, this.pageindex, Integer.parseInt(this.getString(R.string.image_list_pagesize)));
                    }
                }

                break;
            case R.id.btndefault:
                this.btndefault.setTextColor(Color.WHITE);
                this.btndefault.setBackgroundResource(R.drawable.member_list_type_bg_s);
                this.btnhot.setTextColor(0xFF994E24);
                this.btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
                this.btnrecommend.setTextColor(0xFF994E24);
                this.btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_n);

                // Same reset for the default filter, which sends an empty tag.
                if (this.list != null) {
                    if (!this.list.isEmpty())
                        this.list.clear();

                    if ((this.tvtitle != null) && (this.tvtitle.getTag() != null)) {
                        String link = this.tvtitle.getTag().toString();
                        this.tag = "";
                        this.pageindex = 1;
                        this.getCompany(this, link, this.tag, this.pageindex, Integer.parseInt(this.getString(R.string.image_list_pagesize)));
                    }
                }

                break;
            case R.id.btnrecommend:
                this.btndefault.setTextColor(0xFF994E24);
                this.btndefault.setBackgroundResource(R.drawable.member_list_type_bg_n);
                this.btnhot.setTextColor(0xFF994E24);
                this.btnhot.setBackgroundResource(R.drawable.member_list_type_bg_n);
                this.btnrecommend.setTextColor(Color.WHITE);
                this.btnrecommend.setBackgroundResource(R.drawable.member_list_type_bg_s);

                // Same reset with the "isnew" filter.
                if (this.list != null) {
                    if (!this.list.isEmpty())
                        this.list.clear();

                    if ((this.tvtitle != null) && (this.tvtitle.getTag() != null)) {
                        String link = this.tvtitle.getTag().toString();
                        this.tag = "isnew";
                        this.pageindex = 1;
                        this.getCompany(this, link, this.tag, this.pageindex, Integer.parseInt(this.getString(R.string.image_list_pagesize)));
                    }
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.member_list_first);
        this.setUpViews();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared list as the activity goes away.
        if ((this.list != null) && (!this.list.isEmpty()))
            this.list.clear();

        super.onDestroy();
    }
}
