/*
 * Shows a row of module tabs for one member, fetched from the server, and hosts the chosen
 * module's activity inside the lower content area. onCreate inflates the layout, and setUpViews
 * reads the "link" and "companyname" extras, putting the name in the title and the link in the
 * title's tag. That tag is what both the module request and every later switchActivity call depend
 * on. getAllModule requests the module list asynchronously, its callbacks swap the loading layout
 * and the tab strip, and addModuleToContainer turns the rows into tab buttons. A tab click
 * restyles the strip and calls switchActivity, which starts the module through the local activity
 * manager and embeds its window.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 服务产品的容器
 */
public class YPContainer extends ActivityGroup implements OnClickListener {
    private static final String TAG = "YPContainer";
    //定义布局控件对象
    private Button btnleft = null;//左侧按钮
    private TextView tvtitle = null;//标题
    private Button btnright = null;//右侧按钮
    private HorizontalScrollView scrollView = null;//滚动条
    private LinearLayout barcontainer = null;//滚动条内容
    private LinearLayout bannerloading = null;//滚动条加载
    private LinearLayout contents = null;//内容层
    /**
     * Holds the intent this container was started with; switchActivity and onClick build their own
     * local intents and leave this field alone.
     */
    private Intent intent = null;//意图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_container);
        // All view lookups, listener wiring and the module request happen inside setUpViews, so
        // the layout must be set before it runs.
        setUpViews();
    }

    /**
     * 对回调函数的处理：将查询所有模块结果集生成页面上的栏目
     */
    private void addModuleToContainer(final Context context, final LinearLayout layoutcontainer, List<HashMap<String, String>> listmap, int size) {
        // Rebuilds the tab strip from scratch: a fixed member-introduction button first, then one
        // button per row of listmap, each tagged with the row's visittitle; any exception here is
        // logged and the strip stays as far as it was built.
        if (layoutcontainer != null) {
            try {
                // Clearing first keeps a repeated callback from appending a second set of tabs
                // behind the first.
                if (layoutcontainer.getChildCount() > 0) {
                    layoutcontainer.removeAllViews();//清空当前容器内部所有View对象
                }
                //创建会员介绍栏目的按钮
                Button btnintro = (Button) getLayoutInflater().inflate(R.layout.member_first_banner_item, null);
                btnintro.setText(context.getString(R.string.member_intro_title));
                // The tag carries the module's visit title; the click handler feeds it into the
                // class-name formats, so it must match part of an existing module class name.
                btnintro.setTag(context.getString(R.string.modulelist_memberintro));
                btnintro.setTextColor(Color.WHITE);//白字
                btnintro.setBackgroundResource(R.drawable.member_first_banner_s);//选中背景
                btnintro.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The visit title is inserted into first_yellow_page_theme_named_format,
                        // and that result into component_classname_format, giving a fully
                        // qualified class name; Class.forName throws if no such class exists, and
                        // the catch only logs it.
                        try {
                            if (v.getTag() != null) {
                                // Every button in the strip is reset to the unselected look, the
                                // clicked one included, which is restored just after, so exactly
                                // one tab looks selected after a click.
                                for (int i = 0; i < layoutcontainer.getChildCount(); i++) {
                                    View view = layoutcontainer.getChildAt(i);//获取当前容器下面的视图对象
                                    if (view instanceof Button) {//按钮
                                        ((Button) view).setTextColor(-6730204);//灰字
                                        ((Button) view).setBackgroundResource(R.drawable.member_first_banner_n);//未选中背景
                                    }
                                }

                                if (v instanceof Button) {
                                    ((Button) v).setTextColor(Color.WHITE);//白字
                                    ((Button) v).setBackgroundResource(R.drawable.member_first_banner_s);//选中背景
                                }

                                //切换到v.getTag().toString()所指定的模块
                                switchActivity(Class.forName(String.format(context.getString(R.string.component_classname_format), String.format(context.getString(R.string.first_yellow_page_theme_named_format), v.getTag().toString()))));
                            }
                        } catch (Exception ex) {
                            // The styling above is already applied, so a tab can look selected
                            // even when its class lookup or switch failed.
                            System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer:onClick", ex.getMessage()));
                        }
                    }
                });
                layoutcontainer.addView(btnintro);//添加到容器里

                //将其余栏目的按钮添加到容器
                String strvisittitle = "";//装载访问标题的对象（用于存放modulelist表的visittitle字段所获取的数据）
                for (int i = 0; i < listmap.size(); i++) {
                    Button buttonbanner = (Button) getLayoutInflater().inflate(R.layout.member_first_banner_item, null);
                    buttonbanner.setText(listmap.get(i).get("title"));
                    strvisittitle = listmap.get(i).get("visittitle");
                    buttonbanner.setTag(strvisittitle);

                    // A row whose visit title equals the member-introduction title starts
                    // selected, matching the module opened by default; the fixed first button is
                    // selected too, so both look selected until the first click.
                    if (listmap.get(i).get("visittitle").equals(context.getString(R.string.modulelist_memberintro))) {//如果等于会员介绍的访问标题
                        buttonbanner.setTextColor(Color.WHITE);//白字
                        buttonbanner.setBackgroundResource(R.drawable.member_first_banner_s);//选中背景
                    } else {
                        buttonbanner.setTextColor(-6730204);//灰字
                        buttonbanner.setBackgroundResource(R.drawable.member_first_banner_n);//未选中背景
                    }

                    // Same reset, select and switch logic as the fixed first button's listener,
                    // driven by this row's tag.
                    buttonbanner.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (v.getTag() != null) {
                                    for (int i = 0; i < layoutcontainer.getChildCount(); i++) {
                                        View view = layoutcontainer.getChildAt(i);//获取当前容器下面的视图对象
                                        if (view instanceof Button) {//按钮
                                            ((Button) view).setTextColor(-6730204);//灰字
                                            ((Button) view).setBackgroundResource(R.drawable.member_first_banner_n);//未选中背景
                                        }
                                    }

                                    if (v instanceof Button) {
                                        ((Button) v).setTextColor(Color.WHITE);//白字
                                        ((Button) v).setBackgroundResource(R.drawable.member_first_banner_s);//选中背景
                                    }

                                    //切换到v.getTag().toString()所指定的模块
                                    switchActivity(Class.forName(String.format(context.getString(R.string.component_classname_format), String.format(context.getString(R.string.first_yellow_page_theme_named_format), v.getTag().toString()))));
                                }
                            } catch (Exception ex) {
                                System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer:onClick", ex.getMessage()));
                            }
                        }
                    });

                    // After the loop the member-introduction module is opened by default, so the
                    // content area is filled once the strip is built.
                    layoutcontainer.addView(buttonbanner);//添加到容器里
                }

                //默认切换到会员介绍模块
                switchActivity(Class.forName(String.format(context.getString(R.string.component_classname_format), String.format(context.getString(R.string.first_yellow_page_theme_named_format), context.getString(R.string.modulelist_memberintro)))));
            } catch (Exception ex) {
                System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer", ex.getMessage()));
            }
        }
    }

    /**
     * 获取服务产品的所有模块
     */
    private void getAllModule(final Context context, String linkcode) {
        // Query parameters handed to the task's execute call; "top" caps the requested module rows
        // at 100.
        HashMap<String, String> hashmap = new HashMap<String, String>();
        hashmap.put("top", "100");//模块名称最多100个
        // The path embeds the member link, e.g. link "abc" gives "/modulelist/member/abc"; the
        // column array names link, author, title and visittitle, and addModuleToContainer reads
        // title and visittitle from each row.
        new AsyncHandleData(context, String.format("/modulelist/member/%s", linkcode), new DataHandlerCallBack() {
            @Override
            public void initProgressBar() {
                //隐藏滚动条，显示加载层
                if (scrollView != null && scrollView.getVisibility() != View.GONE) {
                    // While loading, the tab strip is hidden and the loading layout shown; the
                    // visibility checks skip calls that would change nothing.
                    scrollView.setVisibility(View.GONE);
                }
                if (bannerloading != null && bannerloading.getVisibility() != View.VISIBLE) {
                    bannerloading.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideProgressBar() {
                //显示滚动条，隐藏加载层
                if (scrollView != null && scrollView.getVisibility() != View.VISIBLE) {
                    // Once loading ends the strip returns and the loading layout goes away,
                    // whether or not rows were found.
                    scrollView.setVisibility(View.VISIBLE);
                }
                if (bannerloading != null && bannerloading.getVisibility() != View.GONE) {
                    bannerloading.setVisibility(View.GONE);
                }
            }

            @Override
            public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> listmap) {
                try {
                    // Rows arrive here and become tab buttons; addModuleToContainer catches its
                    // own exceptions, so this catch sees only failures outside it.
                    addModuleToContainer(context, barcontainer, listmap, allCount);//将查询所有模块结果集生成页面上的栏目
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "getAllModule:handleData", ex.getMessage()));
                }
            }

            @Override
            public void handleEmptyData() {
                //隐藏滚动条和加载层
                if (scrollView != null && scrollView.getVisibility() != View.GONE) {
                    // With no modules both the strip and the loading layout are hidden and no
                    // default module is opened, leaving the content area empty.
                    scrollView.setVisibility(View.GONE);
                }
                if (bannerloading != null && bannerloading.getVisibility() != View.GONE) {
                    bannerloading.setVisibility(View.GONE);
                }
            }
        }, "membermodule", new String[]{"link", "author", "title", "visittitle"}, null, false).execute(hashmap);
    }

    /**
     * 启用界面元素
     */
    private void setUpViews() {
        // Registers this activity with ScreenManager before any view work.
        ScreenManager.getScreenManager().pushActivity(this);

        //对于左侧按钮进行处理
        btnleft = (Button) findViewById(R.id.btnleft);
        // Both header buttons route to this activity's onClick, which branches on the view id.
        btnleft.setOnClickListener(YPContainer.this);
        btnleft.setVisibility(View.VISIBLE);

        //对于标题进行处理
        tvtitle = (TextView) findViewById(R.id.tvtitle);

        //对于右侧按钮进行处理
        btnright = (Button) findViewById(R.id.btnright);
        btnright.setOnClickListener(YPContainer.this);
        btnright.setVisibility(View.VISIBLE);

        //对于滚动条进行处理
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);

        //对于滚动条内容层进行处理
        barcontainer = (LinearLayout) findViewById(R.id.barcontainer);

        //对于滚动条加载进行处理
        bannerloading = (LinearLayout) findViewById(R.id.bannerloading);

        //对于内容层进行处理
        contents = (LinearLayout) findViewById(R.id.contents);

        //得到上一个Activity传递的值
        intent = getIntent();
        // Both extras are required; without either the title stays unset, no modules are
        // requested, and switchActivity would do nothing because the title's tag stays null.
        if (intent != null && intent.getStringExtra("link") != null && intent.getStringExtra("companyname") != null) {
            tvtitle.setText(intent.getStringExtra("companyname"));
            tvtitle.setTag(intent.getStringExtra("link"));

            //获取所有模块
            if (tvtitle.getTag() != null) {
                // The application context is used for the request and for every string lookup in
                // the callbacks.
                getAllModule(getApplicationContext(), tvtitle.getTag().toString());
            }
        }
    }

    /**
     * 根据模块类名，切换到相应的模块
     */
    private void switchActivity(Class<?> clazz) {
        try {
            // Depends on the link held in the title's tag; with a null tag the call silently does
            // nothing.
            if (contents != null && tvtitle.getTag() != null && tvtitle.getText() != null) {
                if (contents.getChildCount() > 0) {
                    // Only one embedded module window is shown at a time, so the previous decor
                    // view is removed first.
                    contents.removeAllViews();
                }
                Intent intent = new Intent();
                // The hosted module receives the same link and company name this container was
                // opened with.
                intent.putExtra("link", tvtitle.getTag().toString());
                intent.putExtra("companyname", tvtitle.getText().toString());
                intent.setClass(getApplicationContext(), clazz);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The id is the lowercased simple class name, e.g. class YPMemberIntroFirst gets
                // "ypmemberintrofirst", so each module class has one slot; with
                // FLAG_ACTIVITY_CLEAR_TOP the local activity manager recreates that slot's
                // activity instead of resuming it.
                Window window = getLocalActivityManager().startActivity(clazz.getSimpleName().toLowerCase(), intent);
                // The started activity's decor view fills the content layout in both directions.
                contents.addView(window.getDecorView(), LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            }
        } catch (Exception ex) {
            System.out.println(String.format("%s:%s---->%s", TAG, "switchActivity", ex.getMessage()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnleft: {//左侧按钮
                // The left button simply closes this container.
                finish();
                break;
            }
            case R.id.btnright: {//右侧按钮（回到首页）
                try {
                    // The right button returns to MainFirst with CLEAR_TOP and then closes this
                    // container as well, so it does not stay behind the home screen.
                    Intent intent = new Intent(getApplicationContext(), MainFirst.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    //跳转后直接关闭当前页面
                    finish();
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
                }
                break;
            }
        }
    }
}
