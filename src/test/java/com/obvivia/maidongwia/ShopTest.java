package com.obvivia.maidongwia;

import android.content.Intent;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.activity.PrizeDetail;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The shop tab's goods by carrier, the foot menu and the back key in Main. */
public class ShopTest extends AppCase {

	@Test
	public void shop_shows_carrier_goods_and_an_item_opens_its_detail() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		idle_until(() -> texts(main.findViewById(R.id.layout_hot), R.id.tv_title_price).equals("5元 10元 20元 30元 "));
		// a later load error keeps the goods on screen
		((MainFragment) main.getSupportFragmentManager().getFragments().get(0)).load_data_err(null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.pull_refresh_scrollview).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_refresh).getVisibility());

		main.findViewById(R.id.btn_hot_tab_2).performClick();
		idle_until(() -> texts(main.findViewById(R.id.layout_hot), R.id.tv_title_price).equals("6元 15元 25元 "));
		assertTrue(tap(main.findViewById(R.id.layout_hot), "15元"));

		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(PrizeDetail.class.getName(), next.getComponent().getClassName());
		PrizeDetail detail = Robolectric.buildActivity(PrizeDetail.class, next).setup().get();
		assertEquals("联通全国流量 500M", text(detail, R.id.prize_name));
		assertEquals("15.00元", text(detail, R.id.prize_price));
		assertEquals("中国联通", text(detail, R.id.prize_title));
	}

	@Test
	public void foot_menu_switches_tabs_and_back_returns_then_exits() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ViewPager pager = main.findViewById(R.id.container);
		TextView shop = main.findViewById(R.id.footmenu_buy_txt), me = main.findViewById(R.id.footmenu_user_txt);
		int on = MyApp.color(R.color.menu_text), off = MyApp.color(R.color.menu_text_2);

		main.findViewById(R.id.footmenu_user).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(on, me.getCurrentTextColor());
		assertEquals(off, shop.getCurrentTextColor());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(on, shop.getCurrentTextColor());
		assertNull(toast());

		main.dispatchKeyEvent(back);
		assertEquals("别点了，再点我就会离开你了", toast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(MyApp.isProgramExit);
		assertTrue(main.isFinishing());
	}
}
