package com.obvivia.maidongwia;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;
import com.obvivia.maidongwia.common.User;
import com.rentenix.Json;
import com.rentenix.PersistentCookieStore;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: a fresh install (the app's static state and files of an earlier test
 * are cleared) and the backend stand-in on a free port, where the app's settings point; a login
 * through the stand-in as Login does it, view texts, taps on a text.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected Backend backend;

	@Before
	public void fresh_install() {
		Pfile.clear();
		Pfile.create_dir();
		MyApp.sys_data.clear();
		MyApp.user.clear();
		// the static cookie stores were made on an earlier test's preferences
		MyApp.cookieStore = new PersistentCookieStore(RuntimeEnvironment.getApplication());
		MyApp.cookieCaptcha = new PersistentCookieStore(RuntimeEnvironment.getApplication());
		MyApp.cookie_text = "";
		MyApp.has_cookie_text = false;
		MyApp.isProgramExit = false;
		MyApp.is_wx_pay_status = false;
		MyApp.err_login_count = 0;
		MyApp.err_login_time = 0;
		MyApp.clear_goto();

		backend = new Backend(0, "stubs/data");
		backend.start();
		String server = "http://127.0.0.1:" + backend.port();
		MyApp.sys_data.set("api_url", server);
		MyApp.sys_data.set("page_url", server);
		MyApp.sys_data.set("wx_order_url", server + "/pay/unifiedorder");
	}

	@After
	public void stop_backend() {
		backend.stop();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads reply through it. */
	protected static void idle_until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** send_captcha and login with the code the stand-in sent, the way Login calls them */
	protected void log_in(String mobile) {
		MyApp.http("/auth/send_captcha?mobile=" + mobile, Json.parse("_method:get"), false, 2);
		String result = MyApp.http("/auth/login", Json.parse("mobile:" + mobile, "sms_captcha:" + backend.sms_code(mobile)), true, 2);
		User.set_user(Json.parse(result).json("data"));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the texts of the views with this id under root, in order, joined with spaces */
	protected static String texts(View root, int id) {
		if (root.getId() == id) return ((TextView) root).getText() + " ";
		String s = "";
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) s += texts(((ViewGroup) root).getChildAt(i), id);
		return s;
	}

	/** taps the nearest view with a click listener around the text; false when the text is not shown */
	protected static boolean tap(View root, String text) {
		ArrayList<View> found = new ArrayList<View>();
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v = found.isEmpty() ? null : found.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
			if (v.hasOnClickListeners()) return v.performClick();
		return false;
	}
}
