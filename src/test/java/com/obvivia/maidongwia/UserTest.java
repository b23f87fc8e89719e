package com.obvivia.maidongwia;

import android.content.Intent;
import android.view.View;

import com.obvivia.maidongwia.activity.Login;
import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.activity.Web;
import com.obvivia.maidongwia.common.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The me tab logged out and logged in, with the server's menus. */
public class UserTest extends AppCase {

	static Main me_tab() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.footmenu_user).performClick();
		return main;
	}

	static String next(Main main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logged_out_menus_open_login_and_web() {
		Main main = me_tab();
		View menus = main.findViewById(R.id.layout_menus);
		// the server's menus replace the built-in ones once /user/ answers
		idle_until(() -> !User.get_user_menu_cache().isEmpty());
		assertEquals("点击登录", text(main, R.id.tv_tologin));

		main.findViewById(R.id.rl_to_login).performClick();
		assertEquals(Login.class.getName(), next(main));
		assertTrue(tap(menus, "我的订单"));
		assertEquals(Login.class.getName(), next(main));

		assertTrue(tap(menus, "关于我们"));
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(Web.class.getName(), web.getComponent().getClassName());
		assertEquals("关于我们", web.getStringExtra("title"));
		assertEquals("/about.html", web.getStringExtra("web_url"));
	}

	@Test
	public void logged_in_shows_account_and_server_menus_and_logs_out() {
		log_in("13800000001");
		Main main = me_tab();
		View menus = main.findViewById(R.id.layout_menus);
		idle_until(() -> texts(menus, R.id.tv_user_menu).contains("退出登录"));
		assertEquals("我的账户13800000001", text(main, R.id.tv_tologin));
		assertFalse(main.findViewById(R.id.rl_to_login).isEnabled());

		assertTrue(tap(menus, "退出登录"));
		assertFalse(User.isLogin());
		assertEquals("点击登录", text(main, R.id.tv_tologin));
		assertFalse(texts(menus, R.id.tv_user_menu).contains("退出登录"));
	}
}
