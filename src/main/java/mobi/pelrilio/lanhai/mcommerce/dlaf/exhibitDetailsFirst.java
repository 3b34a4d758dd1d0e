/*
 * Shows one exhibit detail page in a WebView, with the header title fixed from a string resource
 * and the item title taken from the launching intent. The page address joins the server_address
 * pattern filled with company_code and the news_details_weburl pattern filled with the intent's
 * link. The WebChromeClient keeps the loader shown while progress is below 100 and then posts
 * message 1 to the handler, which swaps the loader for the page.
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

public class exhibitDetailsFirst extends Activity implements View.OnClickListener {

	private static final String TAG="exhibitDetailsFirst"; //设置调试标记

	private Button btnleft=null; //返回按钮

	private TextView tvtitle=null; //标题

	private Button btnright=null; //转至首页

	private TextView showtitle=null; //显示标题

	private Intent intent=null; //意图
	
	private WebView webview=null; //内容

	//------VIEW正在加载代码-----begin
	private LinearLayout dataloading=null; //正在加载代码
	//------VIEW正在加载代码-----end

	private final Handler handler=new Handler() {
		// Message 1 is the only case handled; it undoes what onProgressChanged does by hiding the
		// loader and showing the WebView.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (dataloading!=null) if (dataloading.getVisibility()!=View.GONE) dataloading.setVisibility(View.GONE);
				if (webview!=null) if (webview.getVisibility()!=View.VISIBLE) webview.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	private void setUpViews() {
		ScreenManager.getScreenManager().pushActivity(this);
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.exhibit_details_first_title));
		btnright=(Button)findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		showtitle=(TextView)findViewById(R.id.showtitle);
		dataloading=(LinearLayout)findViewById(R.id.dataloading);
		webview=(WebView)findViewById(R.id.webview);
		webview.getSettings().setAppCacheEnabled(true);
		// LOAD_CACHE_ELSE_NETWORK serves a cached copy whenever one exists, even an expired one,
		// and goes to the network only otherwise.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,final String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view,final int newProgress) {
				// Every progress update hides the page again, so it reappears only after the
				// update reporting 100 sends message 1.
				if (dataloading!=null) if (dataloading.getVisibility()!=View.VISIBLE) dataloading.setVisibility(View.VISIBLE);
				if (webview!=null) if (webview.getVisibility()!=View.GONE) webview.setVisibility(View.GONE);
				if (newProgress==100) {
					Message message=new Message();
					message.what=1;
					handler.sendMessage(message);
				}
			}
		});
		intent=getIntent();
		if (intent!=null) {
			// Both link and title extras are required; without either the WebView stays empty.
			if (intent.getStringExtra("link")!=null&&intent.getStringExtra("title")!=null) {
				showtitle.setText(intent.getStringExtra("title"));
				showtitle.setTag(intent.getStringExtra("link"));
				// The host part and the detail path are joined directly with no separator added
				// between them.
				if (showtitle.getTag()!=null) webview.loadUrl(String.format("%s%s",String.format(getString(R.string.server_address),getString(R.string.company_code)),String.format(getString(R.string.news_details_weburl),showtitle.getTag().toString())));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnright:
			try {
				// The home button returns to MainFirst with FLAG_ACTIVITY_CLEAR_TOP and closes
				// this page.
				Intent intent=new Intent(getApplicationContext(),MainFirst.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s",TAG,"onClick",e.getMessage()));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibit_details_first);
		setUpViews();
	}
}
