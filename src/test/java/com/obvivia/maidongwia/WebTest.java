package com.obvivia.maidongwia;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.obvivia.maidongwia.activity.Web;
import com.obvivia.maidongwia.common.MyApp;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web page shows its title and loads web_url, a path on the page server. */
public class WebTest extends AppCase {

	static Web open(String title, String url, boolean set_cookie) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Web.class).putExtra("title", title).putExtra("web_url", url);
		if (set_cookie) intent.putExtra("set_cookie", "true");
		return Robolectric.buildActivity(Web.class, intent).setup().get();
	}

	static String loaded(Web web) {
		return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void shows_title_and_loads_the_url() {
		Web web = open("关于我们", "/about.html", false);
		assertEquals("关于我们", text(web, R.id.title));
		assertEquals(MyApp.server_page() + "/about.html", loaded(web));
		assertEquals("http://127.0.0.1:1/game.html", loaded(open("", "http://127.0.0.1:1/game.html", false)));

		// set_cookie hands the app's session cookie to the page
		MyApp.cookieStore.addCookie(new BasicClientCookie("sid", "abc"));
		open("", "/faq.html", true);
		assertEquals("sid=abc", CookieManager.getInstance().getCookie(MyApp.server_page() + "/faq.html"));
	}
}
