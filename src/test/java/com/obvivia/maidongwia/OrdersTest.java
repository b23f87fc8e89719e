/*
 * Logs a user in, places one recharge order for another phone through MyApp.http, then opens
 * Orders and waits until the list shows it. The expected strings end in a space and hold one row
 * each, so they also show that exactly one order is listed, with its phone, goods name and status.
 */
package com.obvivia.maidongwia;

import android.view.View;

import com.obvivia.maidongwia.activity.Orders;
import com.obvivia.maidongwia.common.MyApp;
import com.rentenix.Json;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;

/** My orders lists the session user's orders with phone, name and status text. */
public class OrdersTest extends AppCase {

	@Test
	public void lists_the_users_orders() {
		log_in("13800000003");
		MyApp.http("/api/recharge", Json.parse("mobile:13900000004", "money:1500", "good_id:2002"));

		Orders orders = Robolectric.buildActivity(Orders.class).setup().get();
		assertEquals("我的订单", text(orders, R.id.title));
		View list = orders.findViewById(R.id.pull_refresh_list);
		idle_until(() -> texts(list, R.id.tv_phone).equals("13900000004 "));
		assertEquals("商品名称：联通全国流量 500M ", texts(list, R.id.tv_name));
		assertEquals("未处理 ", texts(list, R.id.tv_status));
	}
}
