/*
 * Shows an about page in a WebView. Its address joins two resource templates: the server address
 * filled with the company code, then the intro path filled with "0". While a page loads, the
 * progress layout shows and the web view is hidden. At progress 100 the chrome client posts
 * message 1 to the handler, which reverses the two. Links open inside the same view.
 */
package mobi.pelrilio.lanhai.mcommerce.dlaf;

import android.app.Activity;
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
 * 功 能:关于我们
 * 类 名: MoreAboutUsFirst
 */
public class MoreAboutUsFirst extends Activity implements View.OnClickListener {
	/* 顶部菜单 */
	private Button btnleft = null; // 返回设置
	private TextView tvtitle = null;// 标题
	/* 主对象 */
	private WebView webview = null;// 网络视图对象
	private LinearLayout dataloading = null; // 进度条
	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		/* 获取控件实例、设置默认属性 */
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.more_first_aboutus));
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		/* 初始化进度条 */
		dataloading = (LinearLayout) findViewById(R.id.dataloading);
		/* 网络视图对象设置 */
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setAppCacheEnabled(true);
		// Cached content is used whenever present, even if expired, and the network is used only
		// when nothing is cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this view
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Every progress callback, including the last, first hides the page and shows the
				// loader. Only the last also queues message 1, so the page reappears only after
				// the handler has run.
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
		/* 加载网址 */
		webview.loadUrl(String.format("%s%s", String.format(getString(R.string.server_address), getString(R.string.company_code)), String.format(getString(R.string.member_intro_weburl), "0")));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_aboutus_first);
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
