/*
 * Shows one news article in a WebView. The launching intent's "link" extra is inserted into the
 * details path template and appended to the server address built from the company code. With no
 * intent or no extra, no page loads. During loading, the progress layout covers the page until
 * progress reaches 100 and the handler swaps them back. Header buttons close the screen or return
 * to the main screen.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.pelrilio.lanhai.mcommerce.dlaf.common.ScreenManager;

/**
 * 功 能:资讯详情
 * 类 名: NewsDetailsFirst
 */
public class NewsDetailsFirst extends Activity implements View.OnClickListener {
	private final static String TAG = "NewsDetailsFirst"; // 用于调试
	/* 顶部菜单 */
	private Button btnleft = null; // 返回
	private TextView tvtitle = null;// 标题
	private Button btnright = null; // 返回首页按钮
	private Intent intent = null;// 意图对象
	/* 主对象 */
	private WebView webview = null;// 网络视图对象
	private LinearLayout dataloading = null; // 进度条
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例、设置默认属性 */
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.news_details_first_title));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		/* 初始化进度条 */
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		/* 网络视图对象设置 */
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setAppCacheEnabled(true);
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// Followed links load in this same view, and cached copies are preferred over the network,
		// as configured above.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Each progress event hides the page and shows the loader. Only progress 100
				// queues message 1, which makes the handler show the page again.
				if (dataloading != null) {
					if (dataloading.getVisibility() != View.VISIBLE) {
						dataloading.setVisibility(View.VISIBLE);
					}
				}
				if (webview != null) {
					if (webview.getVisibility() != View.GONE) {
						webview.setVisibility(View.GONE);
					}
				}
				if (newProgress == 100) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
			}
		});
		/* 接收启动窗体参数 */
		intent = getIntent();
		if (intent != null) {
			if (intent.getStringExtra("link") != null) {
				// The link is kept as the title view's tag rather than a field, and the page
				// address is read back from that tag.
				tvtitle.setTag(intent.getStringExtra("link"));
				/* 加载网址 */
				if (tvtitle.getTag() != null) {
					// The server part comes first and the details part follows it directly, with
					// no separator added.
					webview.loadUrl(String.format("%s%s", String.format(getString(R.string.server_address), getString(R.string.company_code)), String.format(getString(R.string.news_details_weburl), tvtitle.getTag().toString())));
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		// CLEAR_TOP reuses a main screen already in the task and closes those above it, and then
		// this screen finishes.
		case R.id.btnright:
			try {
				intent = new Intent(getApplicationContext(), MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "onClick", e.getMessage()));
			}
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_first);
		setUpViews();
	}
	/* 用于接收执行结果 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dataloading != null) {
					if (dataloading.getVisibility() != View.GONE) {
						dataloading.setVisibility(View.GONE);
					}
				}
				if (webview != null) {
					if (webview.getVisibility() != View.VISIBLE) {
						webview.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
