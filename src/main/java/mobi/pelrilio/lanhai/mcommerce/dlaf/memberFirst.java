/*
 * Shows one level of a category tree as a list loaded from the server and lets the user drill
 * down. onCreate sets the layout and calls setUpViews, which creates the shared list, binds it to
 * the adapter and only then starts getAllCategory, so the async callbacks append rows into the
 * list the adapter already holds. The category to load comes from the "link" extra, which is kept
 * as the title view's tag. Tapping a row opens another memberFirst when its channelcount is above
 * zero and memberListFirst otherwise, passing that row's link and title. Tapping the
 * current-category bar opens memberListFirst for the category being shown.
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
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlaf.model.MemberFirstAdapter;

/**
 * 企业分类界面
 */
public class memberFirst extends Activity implements View.OnClickListener {
    private static final String TAG = "memberFirst";

    private Button btnleft = null;
    private TextView tvtitle = null;

    private LinearLayout layoutcurcate = null;
    private TextView showcurcate = null;
    private ListView lvcategory = null;
    /**
     * Rows shown by the list; the same instance is held by the adapter and filled by the load
     * callback, so it is cleared in place rather than replaced.
     */
    private List<HashMap<String, String>> list = null;
    private MemberFirstAdapter adapter = null;
    private LinearLayout dataloading = null;
    private TextView nodata = null;
    /**
     * Intent that started this screen, read once in setUpViews.
     */
    private Intent intent = null;

    /**
     * 绑定数据到列表
     */
    private void bindDataToListView(Context context) {

        // Does nothing until setUpViews has created the list; the adapter must be built over that
        // exact list object because handleData later adds to it and only calls
        // notifyDataSetChanged.
        if (this.list != null) {
            if (!this.list.isEmpty())
                this.list.clear();

            // Each key in the string array fills the view at the same position in the id array,
            // e.g. "title" goes to R.id.catename; the trailing 59 and 44 are the same pair passed
            // to AsyncHandleData in getAllCategory.
            this.adapter = new MemberFirstAdapter(context,
                    this.lvcategory,
                    this.list,
                    R.layout.member_first_item,
                    new String[]{"imgname", "title", "description"},
                    new int[]{R.id.cateimg, R.id.catename, R.id.catedes}, 59, 44);
            // A transparent selector removes the default press highlight on rows.
            this.lvcategory.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.lvcategory.setAdapter(this.adapter);
            this.lvcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, String> model = (HashMap<String, String>) parent
                                .getItemAtPosition(position);

                        // Null or empty rows are skipped, so a tap on them opens nothing.
                        if ((model != null) && (!model.isEmpty())) {
                            Intent intent = null;
                            // 有子分类则继续进入分类界面，否则进入企业列表
                            if (Integer.parseInt(model.get("channelcount")) > 0) {
                                intent = new Intent(context, memberFirst.class);
                            } else {
                                intent = new Intent(context, memberListFirst.class);
                            }

                            // Passes the same "link" and "title" extras that setUpViews reads, so
                            // a child memberFirst loads its own subcategories.
                            intent.putExtra("link", model.get("link"));
                            intent.putExtra("title", model.get("title"));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A missing or non-numeric channelcount makes parseInt throw; the tap is
                        // then only logged and no screen opens.
                        System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * 加载所有二级分类数据
     */
    private void getAllCategory(Context context, String link) {

        // Sends a fixed top=100 parameter; this screen makes no further requests, so there is no
        // paging.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("top", "100");

        // The link is appended to the path as is: "abc" gives /channelList/Product/abc, and the
        // root screen's empty link gives /channelList/Product/.
        new AsyncHandleData(context, String.format("/channelList/Product/%s", link), new DataHandlerCallBack() {

            @Override
            public void handleEmptyData() {
                // Empty result: show the no-data text and hide both the list and the loading
                // panel.
                if ((nodata != null) && (nodata.getVisibility() != View.VISIBLE)) {
                    nodata.setVisibility(View.VISIBLE);
                }

                if ((lvcategory != null) && (lvcategory.getVisibility() != View.GONE)) {
                    lvcategory.setVisibility(View.GONE);
                }

                if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
                    dataloading.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> data) {
                // Rows are appended without clearing, so each call adds to what is already shown;
                // a null data list throws and is only logged.
                try {
                    for (HashMap<String, String> item : data) {
                        // Copies only the five keys that the adapter and the click handler read;
                        // the other requested fields are dropped.
                        HashMap<String, String> model = new HashMap<String, String>();

                        model.put("link", item.get("link"));
                        model.put("imgname", item.get("imgname"));
                        model.put("title", item.get("title"));
                        model.put("description", item.get("description"));
                        model.put("channelcount", item.get("channelcount"));

                        list.add(model);
                    }

                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "getAllCategory:handleData", e.getMessage()));
                }
            }

            @Override
            public void hideProgressBar() {
                // Load finished: reveal the list and remove the loading panel; initProgressBar
                // does the reverse when the request starts.
                if ((lvcategory != null) && (lvcategory.getVisibility() != View.VISIBLE)) {
                    lvcategory.setVisibility(View.VISIBLE);
                }

                if ((dataloading != null) && (dataloading.getVisibility() != View.GONE)) {
                    dataloading.setVisibility(View.GONE);
                }
            }

            @Override
            public void initProgressBar() {
                if ((lvcategory != null) && (lvcategory.getVisibility() != View.GONE)) {
                    lvcategory.setVisibility(View.GONE);
                }

                if ((dataloading != null) && (dataloading.getVisibility() != View.VISIBLE)) {
                    dataloading.setVisibility(View.VISIBLE);
                }
            }
        }, "channellist",
                new String[]{"link", "category", "title", "channelcount", "module", "description", "imgpath", "imgname"},
                new int[]{59, 44}, true).execute(params);
    }

    /**
     * 设置视图
     */
    private void setUpViews() {

        // Add activity to screen manager
        ScreenManager.getScreenManager().pushActivity(this);

        // Views must be looked up before bindDataToListView and getAllCategory run, since both use
        // these fields.
        this.tvtitle = (TextView) this.findViewById(R.id.tvtitle);

        this.btnleft = (Button) this.findViewById(R.id.btnleft);
        this.btnleft.setOnClickListener(this);
        this.btnleft.setVisibility(View.VISIBLE);

        this.layoutcurcate = (LinearLayout) this.findViewById(R.id.layoutcurcate);
        this.layoutcurcate.setOnClickListener(this);

        this.showcurcate = (TextView) this.findViewById(R.id.showcurcate);
        this.lvcategory = (ListView) this.findViewById(R.id.lvcategory);
        // Created before bindDataToListView, whose null check would otherwise skip binding.
        this.list = new ArrayList<HashMap<String, String>>();
        this.dataloading = (LinearLayout) this.findViewById(R.id.dataloading);
        this.nodata = (TextView) this.findViewById(R.id.nodata);

        this.bindDataToListView(this);

        this.intent = this.getIntent();
        if (this.intent != null) {
            // Both extras are needed to treat this as a child category; otherwise the screen shows
            // the root with the default title and an empty link.
            if ((this.intent.getStringExtra("link") != null) && (this.intent.getStringExtra("title") != null)) {
                this.tvtitle.setText(this.intent.getStringExtra("title"));
                this.tvtitle.setTag(this.intent.getStringExtra("link"));
                if (this.tvtitle.getText() != null) {
                    // The current-category bar repeats the title through a format string resource.
                    this.showcurcate.setText(String.format(this.getString(R.string.member_first_showcurcate_text), this.tvtitle.getText()));
                }
            } else {
                this.tvtitle.setText(this.getString(R.string.member_first_title));
                this.tvtitle.setTag("");
                this.showcurcate.setText(String.format(this.getString(R.string.member_first_showcurcate_text), ""));
            }

            // Both branches above set a non-null tag, so the load starts whenever an intent is
            // present.
            if (this.tvtitle.getTag() != null) {
                this.getAllCategory(this, this.tvtitle.getTag().toString());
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
            case R.id.layoutcurcate:
                try {
                    if (this.tvtitle != null) {
                        if ((this.tvtitle.getTag() != null) &&
                                (this.tvtitle.getText() != null)) {
                            String link = this.tvtitle.getTag().toString();
                            // At the root the title is the default member_first_title, which is
                            // swapped for member_list_first_title; e.g. on the root screen this
                            // opens memberListFirst with link "" and that title.
                            String title = this.tvtitle.getText().toString().trim().equals(this.getString(R.string.member_first_title)) ? this.getString(R.string.member_list_first_title) : this.tvtitle.getText().toString();

                            intent = new Intent(getApplicationContext(), memberListFirst.class);
                            intent.putExtra("link", link);
                            intent.putExtra("title", title);
                            this.startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
                }

                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.member_first);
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
