/*
 * Drives the login screen against the test backend: input checks, the send-code countdown, a wrong
 * code, a right code, and the lock after ten failures. submit fills both fields, taps login and
 * returns what toast() reports. MyApp.err_login_count and err_login_time keep the failure count
 * and time between attempts, and the tests read or shift them directly.
 */
package com.obvivia.maidongwia;

import android.widget.Button;
import android.widget.EditText;

import com.obvivia.maidongwia.activity.Login;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.User;
import com.rentenix.Json;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SMS-code login screen against the stand-in. */
public class LoginTest extends AppCase {

	static final String MOBILE = "13800000002";

	Login login;

	String submit(String mobile, String code) {
		((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
		((EditText) login.findViewById(R.id.et_sms_code)).setText(code);
		login.findViewById(R.id.btn_login).performClick();
		return toast();
	}

	@Test
	public void refuses_bad_input_counts_down_and_logs_in_with_the_sent_code() {
		login = Robolectric.buildActivity(Login.class).setup().get();
		// Empty mobile, a ten-digit number starting with 2, and an empty code are each refused
		// with their own toast.
		assertEquals("请输入您的手机号码！", submit("", "1"));
		assertEquals("您输入的手机号码不合法！！！", submit("2380000000", "1"));
		assertEquals("请输入短信验证码！", submit(MOBILE, ""));

		Button get_code = login.findViewById(R.id.btn_get_smscode);
		get_code.performClick();
		idle_until(() -> "已发送校验码".equals(toast()));
		assertTrue(get_code.getText().toString().endsWith(")重新获取"));
		assertFalse(get_code.isEnabled());
		// Moving the main looper's clock on by 61 s runs out the countdown, which restores the
		// button text and enables it again.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新获取", get_code.getText().toString());
		assertTrue(get_code.isEnabled());

		// A code with an x in front never matches, so the backend refuses it; the count becomes 1
		// and no login happens.
		submit(MOBILE, "x" + backend.sms_code(MOBILE));
		idle_until(() -> MyApp.err_login_count == 1);
		assertEquals("验证码错误", toast());
		assertFalse(User.isLogin());

		submit(MOBILE, backend.sms_code(MOBILE));
		idle_until(() -> login.isFinishing());
		assertEquals("登录成功！", toast());
		// A successful login resets the failure count to 0.
		assertEquals(0, MyApp.err_login_count);
		// the next request carries the session
		assertEquals(MOBILE, Json.parse(MyApp.http_get("/user")).json_ok("data").str("mobile"));
	}

	@Test
	public void ten_failures_lock_login_for_30_seconds() {
		login = Robolectric.buildActivity(Login.class).setup().get();
		// Requests a code through MyApp.http, without the screen's button, so the backend holds
		// one for MOBILE.
		MyApp.http("/auth/send_captcha?mobile=" + MOBILE, Json.parse("_method:get"), false, 2);
		for (int i = 1; i <= 10; i++) {
			submit(MOBILE, "x");
			// count is a fixed copy of i for the lambda; each failed submit must raise the count
			// by exactly one.
			int count = i;
			idle_until(() -> MyApp.err_login_count == count);
		}
		// After ten failures even the right code is refused with the wait toast, and the screen
		// stays open.
		assertEquals("您的操作太频繁了，休息30秒吧！", submit(MOBILE, backend.sms_code(MOBILE)));
		shadowOf(getMainLooper()).idle();
		assertFalse(login.isFinishing());

		// 30 s after the last failure the count starts again
		MyApp.err_login_time -= 30001;
		submit(MOBILE, "x");
		idle_until(() -> MyApp.err_login_count == 1);
		submit(MOBILE, backend.sms_code(MOBILE));
		idle_until(() -> login.isFinishing());
		assertTrue(User.isLogin());
	}
}
