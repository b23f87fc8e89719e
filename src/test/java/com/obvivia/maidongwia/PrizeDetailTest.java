/*
 * Opens PrizeDetail with the extras MainFragment would pass and buys a package through it. The
 * tests check the header text, refusals before login, the order and unified order the backend
 * receives, closing on return, the 3-4-4 phone grouping with its caret, and the replies for a
 * refused good and a lost session. buy types a phone and taps submit. An order only goes out after
 * log_in, and backend.orders and unified_orders show what was sent.
 */
package com.obvivia.maidongwia;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obvivia.maidongwia.activity.Login;
import com.obvivia.maidongwia.activity.PrizeDetail;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.User;
import com.rentenix.Json;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a package on PrizeDetail, paid through WeChat against the backend stand-in. */
public class PrizeDetailTest extends AppCase {

	static final String PHONE = "13800000000";

	/** PrizeDetail with the extras MainFragment gives it: every key of a goods item, as strings. */
	ActivityController<PrizeDetail> open(String good_id) {
		Intent intent = new Intent(MyApp.context(), PrizeDetail.class)
				.putExtra("good_id", good_id).putExtra("type", "mobile")
				.putExtra("name", "移动全国流量 1G").putExtra("money", "2000");
		return Robolectric.buildActivity(PrizeDetail.class, intent).setup();
	}

	void buy(PrizeDetail act, String phone) {
		((TextView) act.findViewById(R.id.et_mobile)).setText(phone);
		act.findViewById(R.id.btn_sumbit).performClick();
	}

	@Test
	public void buys_a_package_through_wechat_and_closes_on_return() {
		ActivityController<PrizeDetail> ctl = open("1003");
		PrizeDetail act = ctl.get();
		assertEquals("中国移动", ((TextView) act.findViewById(R.id.prize_title)).getText().toString());
		// The money extra "2000" is shown as 20.00, so amounts are kept in hundredths: 2000 / 100
		// = 20.00.
		assertEquals("20.00元", ((TextView) act.findViewById(R.id.prize_price)).getText().toString());

		buy(act, "");
		assertEquals("请输入手机号", toast());
		buy(act, PHONE);
		// the phone field groups the digits 3-4-4
		assertEquals("138 0000 0000", ((TextView) act.findViewById(R.id.et_mobile)).getText().toString());
		// Without a login the screen stops at a toast, and the backend receives no order.
		assertEquals("请先登录", toast());
		assertTrue(backend.orders().isEmpty());

		log_in(PHONE);
		buy(act, PHONE);
		// The order and the unified order are made off the main thread, so the test waits for the
		// toast that ends that path.
		idle_until(() -> "未安装微信，无法支付".equals(toast()));
		Map<String, Object> order = backend.orders().get(0);
		assertEquals(PHONE, order.get("mobile"));
		assertEquals("1003", order.get("good_id"));
		Map<String, String> wx = backend.unified_orders().get(0);
		// The recharge order id the backend returned becomes out_trade_no, and "2000" passes
		// unchanged as total_fee.
		assertEquals(order.get("recharge_order_id"), wx.get("out_trade_no"));
		assertEquals("2000", wx.get("total_fee"));
		assertFalse(MyApp.is_wx_pay_status);
		assertFalse(act.isFinishing());

		// A pause and resume with no paid answer is enough to close the screen.
		ctl.pause().resume();
		assertTrue(act.isFinishing());
	}

	@Test
	public void a_digit_put_in_or_taken_from_the_middle_of_the_phone_keeps_the_caret_there() {
		EditText et = (EditText) open("1003").get().findViewById(R.id.et_mobile);
		// Ten digits group as 3-4-3. Inserting a digit at index 5 regroups the text to 3-4-4 with
		// the caret at 6, just after that digit, and deleting it again puts the caret back at 5.
		et.setText("1380000000");
		assertEquals("138 0000 000", et.getText().toString());
		et.getText().insert(5, "1");
		assertEquals("138 0100 0000", et.getText().toString());
		assertEquals(6, et.getSelectionStart());
		et.getText().delete(5, 6);
		assertEquals("138 0000 000", et.getText().toString());
		assertEquals(5, et.getSelectionStart());
	}

	@Test
	public void failed_replies_show_their_message_and_a_lost_session_opens_login() {
		log_in(PHONE);
		// The backend refuses good 9999, and its message is shown as a toast; no order is stored
		// and no screen opens.
		PrizeDetail act = open("9999").get();
		buy(act, PHONE);
		idle_until(() -> "商品已下架".equals(toast()));
		assertTrue(backend.orders().isEmpty());
		assertNull(shadowOf(act).getNextStartedActivity());

		// the session is gone while User still holds the login
		MyApp.cookieStore.clear();
		// With the cookies gone the request is refused as logged out, so Login opens with
		// is_from_prize true, and no unified order is made.
		buy(act, PHONE);
		idle_until(() -> shadowOf(act).peekNextStartedActivity() != null);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(Login.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("is_from_prize", false));
		assertTrue(backend.unified_orders().isEmpty());
	}
}
