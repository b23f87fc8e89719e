/*
 * Checks settings that must outlive one request: an expired session, the stored server config, the
 * domain switch, and a user kept through restarts. A restart is simulated by clearing the state
 * held in memory and calling SysData.into or User.into to read it back from storage. url builds a
 * Backend's base address from its port.
 */
package com.obvivia.maidongwia;


import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.SysData;
import com.obvivia.maidongwia.common.User;
import com.rentenix.Json;
import com.rentenix.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import backend.Backend;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Session expiry, the server config, the domain switch, a login kept across starts. */
public class SettingsTest extends AppCase {

	static String url(Backend b) {
		return "http://127.0.0.1:" + b.port();
	}

	@Test
	public void an_expired_session_logs_out_and_says_so() {
		log_in("13800000005");
		// the server restarts and forgets its sessions
		backend.stop();
		// The new Backend takes a free port, and api_url is pointed at it so that later requests
		// reach the new server.
		backend = new Backend(0, "stubs/data");
		backend.start();
		MyApp.sys_data.set("api_url", url(backend));

		UserTest.me_tab();
		idle_until(() -> "登录凭证已失效，请重新登录！".equals(toast()));
		assertFalse(User.isLogin());
	}

	@Test
	public void server_config_reaches_sys_data_and_is_kept() {
		MyApp.app_config();
		// The config arrives asynchronously, so the test waits until it has set preload_time to 2.
		idle_until(() -> MyApp.sys_data.num("preload_time") == 2);
		// a restart reads the stored settings
		MyApp.sys_data.clear();
		SysData.into();
		assertEquals(2, MyApp.sys_data.num("preload_time"));
		// After the reload, server_api still gives this backend's address.
		assertEquals(url(backend), MyApp.server_api());
	}

	@Test
	public void domain_switches_only_to_a_domain_that_answers() throws Exception {
		int closed;
		// Binding port 0 and then closing the socket yields a port that nothing listens on.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		SysData.set_data(Json.parse("domain_api:http://127.0.0.1:" + closed));
		// Waits a full second; in that time a domain that refuses connections must not replace the
		// api address.
		long end = System.currentTimeMillis() + 1000;
		idle_until(() -> System.currentTimeMillis() > end);
		assertEquals(url(backend), MyApp.server_api());

		Backend other = new Backend(0, "stubs/data");
		other.start();
		try {
			// The second backend answers, so both the api and page addresses switch to it.
			SysData.set_data(Json.parse("domain_api:" + url(other), "domain_pages:" + url(other)));
			idle_until(() -> MyApp.server_api().equals(url(other)));
			assertEquals(url(other), MyApp.server_page());
			// a restart reads the switched domain back
			MyApp.sys_data.clear();
			SysData.into();
			assertEquals(url(other), MyApp.server_api());
			assertEquals(url(other), MyApp.server_page());
		} finally {
			other.stop();
		}
	}

	@Test
	public void a_login_survives_a_restart() {
		log_in("13800000007");
		// a restart: the user and cookies in memory are gone and read back from storage
		MyApp.user.clear();
		// A new PersistentCookieStore reads cookies back from storage, and cookie_text is emptied
		// so that nothing from before the restart stays in memory.
		MyApp.cookieStore = new PersistentCookieStore(RuntimeEnvironment.getApplication());
		MyApp.cookie_text = "";
		User.into();
		assertTrue(User.isLogin());
		// The request is answered for this user, so the session came back from storage.
		assertEquals("13800000007", Json.parse(MyApp.http_get("/user")).json_ok("data").str("mobile"));
	}

	@Test
	public void a_partial_user_update_keeps_the_stored_fields() {
		log_in("13800000008");
		// set_user gets only the id and a nickname; after the reload the mobile stored at login
		// must still sit beside the new nickname, so the update merges fields instead of replacing
		// the user.
		User.set_user(Json.parse("user_id:" + MyApp.user.user_id(), "nickname:小明"));
		// a restart reads the user back from storage
		MyApp.user.clear();
		User.into();
		assertEquals("13800000008", MyApp.user.str("mobile"));
		assertEquals("小明", MyApp.user.str("nickname"));
	}
}
