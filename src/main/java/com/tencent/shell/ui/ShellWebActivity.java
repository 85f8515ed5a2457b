/*
 * Shows a single web page in a WebView, with its address taken from the "url" extra. Back steps
 * through the page history before closing, and an options menu offers exit, reload and forward.
 * Every link opens inside the same view, and logs drop query strings.
 */
package com.tencent.shell.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.shell.R;
import com.tencent.shell.tools.ShellLog;

public class ShellWebActivity extends Activity {

	@SuppressWarnings("unused")
	private static final String TAG = "ShellWebActivity";
	
	private String mUrl;
	private WebView mWebView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A window feature has to be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		
		setContentView(R.layout.shell_web_activity);
		
		ShellLog.i(TAG, "onCreate");
		
		// Order matters: loadUrl needs both mUrl and mWebView set by the two calls before it.
		getUrl();
		initWidgets();
		loadUrl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ShellLog.i(TAG, "onResum");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK: {
			// Back walks the WebView history first and closes the activity only when no page is
			// left to go back to.
			if(mWebView.canGoBack()) {
				mWebView.goBack();
			}
			else {
				finish();
			}
			
			ret = true;
		}

		break;
		}

		if (!ret) {
			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater mi = getMenuInflater();
		
		if(mi != null) {
			mi.inflate(R.menu.shell_web_menu, menu);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.shell_web_menu_exit) {
			finish();
		} else if (id == R.id.shell_web_menu_refresh) {
			mWebView.reload();
		} else if (id == R.id.shell_web_menu_go) {
			
			// Forward is ignored when there is no forward history.
			if(mWebView.canGoForward()) {
				mWebView.goForward();
			}
		}

		return true;
	}

	private void getUrl() {
		
		Bundle bundle = getIntent().getExtras();
		
		if(bundle != null) {
			// Without extras or a "url" key, mUrl stays null and loadUrl shows nothing.
			mUrl = bundle.getString("url");
		}
	}
	
	private void initWidgets() {
		
		mWebView = (WebView)findViewById(R.id.shell_web_view);
		
		//设置JS支持
		mWebView.getSettings().setJavaScriptEnabled(true);
		//开启DOM storage API 功能
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setVerticalScrollBarEnabled(false);
		// Cached content is used even when it has expired, and the network only on a cache miss.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		mWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true; // 这里返回true就表示所有的链接都在WebView中打开了，false则表示调用系统的来打开链接。
			}

			// 网页加载完成之后
			@Override
			public void onPageFinished(WebView view, String url) {
				ShellLog.d(TAG, "onPageFinished: url = " + stripQuery(url));

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Only the error code is logged, so failingUrl and any query it holds never reach
				// the log.
				ShellLog.d(TAG, "onReceivedError: error = " + errorCode);

			}
		});
	}
	
	private void loadUrl() {

		// A null or empty address leaves the WebView blank.
		if (mUrl != null && mUrl.length() > 0) {
			ShellLog.d(TAG, stripQuery(mUrl));
			mWebView.loadUrl(mUrl);
		}
	}

	// 日志中不输出查询参数，其中可能含有登录凭据
	private static String stripQuery(String url) {
		// For example, "a/b?x=1" logs as "a/b", and a URL with no '?' is returned unchanged.
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index >= 0 ? url.substring(0, index) : url;
	}
}
