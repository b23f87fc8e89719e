package com.obvivia.maidongwia.activity;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentenix.Str;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.MyApp;

import org.apache.http.cookie.Cookie;

import java.util.List;

/**
 * In-app web page: the title and web_url come from the intent. A web_url that does not start
 * with http is a path on the page server.
 */
public class Web extends BaseActivity {

	private WebView webview;

	@Override
	public void create() {
		layout(R.layout.web);

		set_text(R.id.title, intent.str("title"));

		webview = (WebView) find(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// 链接在本页内打开
		webview.setWebViewClient(new WebViewClient());

		String url = intent.str("web_url");
		if (!url.startsWith("http")) {
			url = MyApp.server_page() + url;
		}

		// set_cookie comes as the string "true" or as a boolean
		if (intent.boo("set_cookie")) {
			set_cookie(url);
		}

		webview.loadUrl(url);
	}

	/**
	 * Hands the app's cookies to the web view for this url: the cookie store's, or the stored
	 * cookie text when the store is empty.
	 */
	private void set_cookie(String url) {
		CookieManager cookie_manager = CookieManager.getInstance();
		cookie_manager.setAcceptCookie(true);

		List<Cookie> cookies = MyApp.cookieStore.getCookies();
		if (cookies.size() > 0) {
			for (Cookie cookie : cookies) {
				cookie_manager.setCookie(url, cookie.getName() + "=" + cookie.getValue());
			}
		} else if (!Str.isEmpty(MyApp.cookie_text)) {
			for (String cookie : MyApp.cookie_text.split(";")) {
				if (!Str.isEmpty(cookie.trim())) {
					cookie_manager.setCookie(url, cookie.trim());
				}
			}
		}
		cookie_manager.flush();
	}
}
