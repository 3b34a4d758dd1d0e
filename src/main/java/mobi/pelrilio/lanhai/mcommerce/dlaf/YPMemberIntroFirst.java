/*
 * Shows one member's introduction: a contact section filled from the "/memberdetail/<link>"
 * request and a web view loading the member's intro page, both keyed by the "link" extra.
 * setUpViews binds the views and labels, configures the web view, then starts the contact request
 * and the page load. Each web progress update shows a loading layout and hides the page, and a
 * Handler message reverses that once progress reaches 100. The phone, mobile and map icons act on
 * what the contact callback wrote into the value text views and the map icon's tag.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 会员介绍
 */
public class YPMemberIntroFirst extends Activity implements OnClickListener {
    private static final String TAG = "YPMemberIntroFirst";
    //定义布局的控件对象
    private LinearLayout layoutcontact = null;//联系方式栏目
    /**
     * The t-prefixed views hold labels filled once in setUpViews; the show-prefixed views hold
     * values from the contact request.
     */
    private TextView tcompany = null;
    private TextView showcompany = null;
    private TextView showlinkman = null;
    private TextView ttelphone = null;
    private TextView showtelphone = null;
    /**
     * Icons that start a call or open the map; each is wired to onClick in setUpViews.
     */
    private ImageView ivsendtelphone = null;
    private TextView tmobile = null;
    private TextView showmobile = null;
    private ImageView ivsendmobile = null;
    private TextView taddress = null;
    private TextView showaddress = null;
    private ImageView ivsendmap = null;
    private TextView tweburl = null;
    private TextView showweburl = null;
    private WebView webview = null;
    private LinearLayout dataloading = null;//数据装载

    /**
     * Message 1 is sent when page progress reaches 100; since onProgressChanged hides the page on
     * every call, the 100 call included, this handler, run afterwards, is what finally shows it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//数据加载完成
                    //关闭数据装载
                    if (dataloading != null && dataloading.getVisibility() != View.GONE) {
                        dataloading.setVisibility(View.GONE);
                    }
                    //显示Web视图
                    if (webview != null && webview.getVisibility() != View.VISIBLE) {
                        webview.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Member identifier from the "link" extra, used both in the contact path and in the intro page
     * URL.
     */
    private String link = null;//服务标识
    /**
     * Starts as the launching intent, then is replaced by each call or map intent built in
     * onClick.
     */
    private Intent intent = null;//意图

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yp_member_intro_first);
        // setUpViews starts both network loads, so the layout must be in place first.
        setUpViews();
    }

    /**
     * 设置联系方式
     */
    private void getMemberContact(final Context context, String link) {
        //服务产品的联系方式
        new AsyncHandleData(context, String.format("/memberdetail/%s", link), new DataHandlerCallBack() {
            @Override
            public void initProgressBar() {
                // Each value view shows the single-item loading string until handleData replaces
                // it.
                if (showcompany != null) {
                    showcompany.setText(context.getString(R.string.single_item_loading));
                }
                if (showlinkman != null) {
                    showlinkman.setText(context.getString(R.string.single_item_loading));
                }
                if (showtelphone != null) {
                    showtelphone.setText(context.getString(R.string.single_item_loading));
                }
                if (showmobile != null) {
                    showmobile.setText(context.getString(R.string.single_item_loading));
                }
                if (showaddress != null) {
                    showaddress.setText(context.getString(R.string.single_item_loading));
                }
                if (showweburl != null) {
                    showweburl.setText(context.getString(R.string.single_item_loading));
                }
            }

            @Override
            public void hideProgressBar() {

            }

            @Override
            public void handleData(String delete, int nowPage, int singlePage, int allCount, List<HashMap<String, String>> listmap) {
                try {
                    // Only the first row is used; an empty list makes get(0) throw, which the
                    // catch logs, and the views keep the loading text.
                    HashMap<String, String> hashobj = listmap.get(0);
                    if (hashobj != null && !hashobj.isEmpty()) {//得到当前的对象
                        //公司
                        if (showcompany != null) {
                            // The company name is shown as received, without the no-data
                            // substitution the other fields get.
                            showcompany.setText(hashobj.get("companyname"));
                        }

                        //联系人
                        if (showlinkman != null) {
                            // A value equal to the no-data message is replaced with the default
                            // text; onClick compares against that same default text to decide
                            // whether a number can be dialed.
                            showlinkman.setText(hashobj.get("title").equals(context.getString(R.string.no_data_msg)) ? context.getString(R.string.member_intro_first_default_txt) : hashobj.get("title"));
                        }

                        //电话
                        if (showtelphone != null) {
                            showtelphone.setText(hashobj.get("companytelephone").equals(context.getString(R.string.no_data_msg)) ? context.getString(R.string.member_intro_first_default_txt) : hashobj.get("companytelephone"));
                        }

                        //手机
                        if (showmobile != null) {
                            showmobile.setText(hashobj.get("telephone").equals(context.getString(R.string.no_data_msg)) ? context.getString(R.string.member_intro_first_default_txt) : hashobj.get("telephone"));
                        }

                        //地址
                        if (showaddress != null) {
                            showaddress.setText(hashobj.get("companyaddress").equals(context.getString(R.string.no_data_msg)) ? context.getString(R.string.member_intro_first_default_txt) : hashobj.get("companyaddress"));
                        }

                        //对于查看地图图标设置Tag
                        if (ivsendmap != null) {
                            // Stored as "latitude#longitude", e.g. "12.5#30.1", for onClick to
                            // split on '#'.
                            ivsendmap.setTag(String.format("%s#%s", hashobj.get("latitude"), hashobj.get("longitude")));
                        }

                        //网址
                        if (showweburl != null) {
                            showweburl.setText(hashobj.get("hyperlink").equals("http://") ? context.getString(R.string.member_intro_first_default_txt) : hashobj.get("hyperlink"));
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "getMemberContact:handleData", ex.getMessage()));
                }
            }

            @Override
            public void handleEmptyData() {
                // With no contact data the whole contact section is hidden; the web page still
                // loads independently.
                if (layoutcontact != null && layoutcontact.getVisibility() != View.GONE) {
                    layoutcontact.setVisibility(View.GONE);
                }
            }
        }, "memberdetail", new String[]{"link", "companyname", "title", "companytelephone", "telephone", "companyaddress", "latitude", "longitude", "hyperlink"}, null, true).execute(new HashMap<String, String>());
    }

    /**
     * 启用界面元素
     */
    private void setUpViews() {
        // Registers this activity with ScreenManager before any view work.
        ScreenManager.getScreenManager().pushActivity(this);
        //联系方式栏目
        layoutcontact = (LinearLayout) findViewById(R.id.layoutcontact);

        //对于公司进行处理
        tcompany = (TextView) findViewById(R.id.tcompany);
        // The label format receives three HTML non-breaking-space entities, which Html.fromHtml
        // turns into fixed spacing inside the label text.
        tcompany.setText(Html.fromHtml(String.format(getString(R.string.member_intro_first_company), "&nbsp;&nbsp;&nbsp;")));//公司标签
        showcompany = (TextView) findViewById(R.id.showcompany);//公司

        //对于联系人进行处理
        showlinkman = (TextView) findViewById(R.id.showlinkman);//联系人

        //对于电话进行处理
        ttelphone = (TextView) findViewById(R.id.ttelphone);
        ttelphone.setText(Html.fromHtml(String.format(getString(R.string.member_intro_first_telphone), "&nbsp;&nbsp;&nbsp;")));//电话标签
        showtelphone = (TextView) findViewById(R.id.showtelphone);
        ivsendtelphone = (ImageView) findViewById(R.id.ivsendtelphone);
        // The phone, mobile and map icons all route to this activity's onClick.
        ivsendtelphone.setOnClickListener(YPMemberIntroFirst.this);

        //对于手机进行处理
        tmobile = (TextView) findViewById(R.id.tmobile);
        tmobile.setText(Html.fromHtml(String.format(getString(R.string.member_intro_first_mobile), "&nbsp;&nbsp;&nbsp;")));//手机标签
        showmobile = (TextView) findViewById(R.id.showmobile);
        ivsendmobile = (ImageView) findViewById(R.id.ivsendmobile);
        ivsendmobile.setOnClickListener(YPMemberIntroFirst.this);

        //对于地址进行处理
        taddress = (TextView) findViewById(R.id.taddress);
        taddress.setText(Html.fromHtml(String.format(getString(R.string.member_intro_first_address), "&nbsp;&nbsp;&nbsp;")));//地址标签
        showaddress = (TextView) findViewById(R.id.showaddress);
        ivsendmap = (ImageView) findViewById(R.id.ivsendmap);
        ivsendmap.setOnClickListener(YPMemberIntroFirst.this);

        //对于网址进行处理
        tweburl = (TextView) findViewById(R.id.tweburl);
        tweburl.setText(Html.fromHtml(String.format(getString(R.string.member_intro_first_weburl), "&nbsp;&nbsp;&nbsp;")));//网址标签
        showweburl = (TextView) findViewById(R.id.showweburl);

        //数据加载
        dataloading = (LinearLayout) findViewById(R.id.dataloading);

        //对于会员介绍进行处理
        webview = (WebView) findViewById(R.id.webview);
        //对于启用缓存的情况进行设置
        webview.getSettings().setAppCacheEnabled(true);
        //优先读取缓存中的资源，没有缓存时从网络下载数据
        webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Every link followed inside the page loads in this same web view; returning true tells
        // WebView the URL was handled here.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                //开启数据装载
                if (dataloading != null && dataloading.getVisibility() != View.VISIBLE) {
                    dataloading.setVisibility(View.VISIBLE);
                }
                //隐藏Web视图
                if (webview != null && webview.getVisibility() != View.GONE) {
                    webview.setVisibility(View.GONE);
                }

                //判断页面加载状态
                if (progress == 100) {
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }
        });

        //得到上一个Activity传递的值
        intent = getIntent();
        // Without a "link" extra nothing is requested and the web view stays empty.
        if (intent != null && intent.getStringExtra("link") != null) {
            link = intent.getStringExtra("link");

            // The page URL joins two parts with no separator: server_address formatted with
            // company_code, then member_intro_weburl formatted with the link; e.g. parts A and B
            // give "AB".
            if (link != null) {//如果获取了服务标识，则加载服务产品的联系方式和服务介绍
                //获取服务产品的联系方式
                getMemberContact(getApplicationContext(), link);

                //默认载入服务介绍
                webview.loadUrl(String.format("%s%s", String.format(getString(R.string.server_address), getString(R.string.company_code)), String.format(getString(R.string.member_intro_weburl), link)));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivsendtelphone: {//呼叫电话
                try {
                    if (showtelphone != null && !showtelphone.getText().toString().trim().equals(getString(R.string.member_intro_first_default_txt))) {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);//指定执行的动作
                        intent.setData(Uri.parse(String.format("tel://%s", showtelphone.getText().toString())));
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
                }
                break;
            }
            case R.id.ivsendmobile: {//呼叫手机
                try {
                    // Same rule as the office phone, applied to the mobile number.
                    if (showmobile != null && !showmobile.getText().toString().trim().equals(getString(R.string.member_intro_first_default_txt))) {
                        intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);//指定执行的动作
                        intent.setData(Uri.parse(String.format("tel://%s", showmobile.getText().toString())));
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
                }
                break;
            }
            case R.id.ivsendmap: {//查看地图
                try {
                    // The tag is null until contact data arrives, so the icon does nothing before
                    // then.
                    if (v.getTag() != null) {
                        String[] latitudelongitude = v.getTag().toString().split("#");
                        // Both parts must exist and neither may be exactly "0"; e.g. "12.5#0" and
                        // "0#30.1" are both refused, as is a tag without '#'.
                        if (latitudelongitude != null && latitudelongitude.length > 1 && !latitudelongitude[0].equals("0") && !latitudelongitude[1].equals("0")) {//不同时为0
                            //启动Activity：在地图上标记出自己所选择的位置
                            intent = new Intent(getApplicationContext(), MapFirst.class);
                            intent.putExtra("latitude", latitudelongitude[0]);//纬度
                            intent.putExtra("longitude", latitudelongitude[1]);//经度
                            startActivity(intent);
                        }
                    }
                } catch (Exception ex) {
                    // Any failure to start the map only goes to standard output.
                    System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
                }
                break;
            }
        }
    }
}
