/*
 * Opens the pay screen Index with the extras another app would send and checks each pay_type path.
 * pay_4 places a unified order and reads the WeChat answer when the screen resumes; pay_9 and
 * pay_21 leave a RequestMsg in PayPlugin.last, pay_24 leaves a map in JshyStartPay.last, and other
 * types close at once. open turns alternating key and value strings into extras, and
 * wechat_answers delivers a pay answer the way WeChat would. The static last fields keep the
 * newest request across tests, so pay_9 and pay_24 clear them before opening.
 */
package com.obvivia.maidongwia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.wxapi.PayActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import bfb.weixin.pay.JshyStartPay;
import bfb.weixin.pay.config.Config;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay plug-in (root Index) that other apps start with payment extras. */
public class PayPluginTest extends AppCase {

	static ActivityController<Index> open(String... extras) {
		Intent intent = new Intent(MyApp.context(), Index.class);
		// Keys and values alternate, so an odd number of strings throws at extras[i + 1].
		for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
		// setup runs create, start and resume, so the pay path has already begun when open
		// returns.
		return Robolectric.buildActivity(Index.class, intent).setup();
	}

	@Test
	public void pay_4_orders_through_wechat_and_keeps_a_paid_result_on_return() {
		ActivityController<Index> ctl = open("pay_type", "pay_4", "pay", "1", "recharge_order_id", "1000000720240101",
				"title", "移动全国流量 1G", "desc", "流量充值", "money", "2000", "callback_url", "http://127.0.0.1/pay/notify");
		// The unified order reaches the backend from another thread; its out_trade_no must be the
		// recharge_order_id and its total_fee the money extra unchanged.
		idle_until(() -> !backend.unified_orders().isEmpty());
		Map<String, String> wx = backend.unified_orders().get(0);
		assertEquals("1000000720240101", wx.get("out_trade_no"));
		assertEquals("2000", wx.get("total_fee"));
		// WeChat is absent in this environment, so the not-installed toast appears, yet the screen
		// stays open to wait for an answer.
		idle_until(() -> "未安装微信，无法支付".equals(toast()));
		assertFalse(ctl.get().isFinishing());

		// pause and resume frame the answer the way a trip to WeChat and back would; the result is
		// acted on only when the screen resumes.
		ctl.pause();
		wechat_answers(BaseResp.ErrCode.ERR_OK);
		ctl.resume();
		// A paid answer stores "1" under the whole order id; the entry for its first eight
		// characters stays empty, so the key is the full id.
		assertEquals("1", MyApp.get_cache("1000000720240101"));
		assertEquals("", MyApp.get_cache("10000007"));
		// is_wx_pay_status is false again once the result has been handled.
		assertFalse(MyApp.is_wx_pay_status);
		assertTrue(ctl.get().isFinishing());
	}

	@Test
	public void pay_4_cancelled_in_wechat_stays_unpaid() {
		ActivityController<Index> ctl = open("pay_type", "pay_4", "pay", "1", "recharge_order_id", "2000000820240101",
				"title", "移动全国流量 500M", "money", "1000", "callback_url", "http://127.0.0.1/pay/notify");
		idle_until(() -> !backend.unified_orders().isEmpty());
		ctl.pause();
		// A cancel stores nothing for the order, yet the screen still closes.
		wechat_answers(BaseResp.ErrCode.ERR_USER_CANCEL);
		ctl.resume();
		assertFalse(MyApp.is_wx_pay_status);
		assertEquals("", MyApp.get_cache("2000000820240101"));
		assertTrue(ctl.get().isFinishing());
	}

	/** Plays WeChat's part: sends a pay answer to the entry screen WeChat opens, which the alias resolves. */
	static void wechat_answers(int err_code) {
		PayResp resp = new PayResp();
		resp.errCode = err_code;
		Bundle bundle = new Bundle();
		// The response is packed into a Bundle, the form in which MMessageActV2.send carries it to
		// the target screen.
		resp.toBundle(bundle);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = MyApp.context().getPackageName();
		// This class name must resolve through an alias whose targetActivity is PayActivity, which
		// the check below confirms.
		args.targetClassName = "com.obvivia.maidongwia.wxapi.WXPayEntryActivity";
		args.token = "com.tencent.mm.openapi.token";
		args.bundle = bundle;
		// send reports true once it has started the activity, and the intent it started is then
		// taken from the application's shadow.
		assertTrue(MMessageActV2.send(MyApp.context(), args));
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
		ActivityInfo info = intent.resolveActivityInfo(MyApp.context().getPackageManager(), 0);
		assertEquals(PayActivity.class.getName(), info.targetActivity);
		// PayActivity must finish right after it has handled the answer.
		assertTrue(Robolectric.buildActivity(PayActivity.class, intent).setup().get().isFinishing());
	}

	@Test
	public void pay_9_goes_to_swiftpass_and_back_asks_before_leaving() {
		// Cleared so that the checks below read the request made by this open.
		PayPlugin.last = null;
		Index act = open("pay_type", "pay_9", "token_id", "tk9", "appid", "wxapp9").get();
		RequestMsg msg = PayPlugin.last;
		assertEquals("tk9", msg.getTokenId());
		assertEquals("wxapp9", msg.getAppId());
		// pay_9 and pay_21 both use the app trade type, with the token and app id taken from the
		// extras.
		assertEquals(MainApplication.WX_APP_TYPE, msg.getTradeType());

		// A back press only opens a dialog: btn_1 closes it and keeps the screen, while btn_2 on a
		// second dialog closes the screen.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_1).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());

		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void pay_21_hands_the_money_to_swiftpass() {
		open("pay_type", "pay_21", "token_id", "tk21", "appid", "wxapp21", "money", "1500");
		RequestMsg msg = PayPlugin.last;
		// The money extra "1500" arrives in the request as the number 1500.
		assertEquals(1500, msg.getMoney());
		assertEquals("tk21", msg.getTokenId());
		assertEquals("wxapp21", msg.getAppId());
		assertEquals(MainApplication.WX_APP_TYPE, msg.getTradeType());
	}

	@Test
	public void pay_24_hands_its_fields_to_bfb() {
		JshyStartPay.last = null;
		// The device id is read from the telephony service, so its shadow is set to dev24 before
		// opening.
		shadowOf((TelephonyManager) MyApp.context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev24");
		open("pay_type", "pay_24", "app_id", "bfb1", "body", "流量", "notify_url", "http://127.0.0.1/n", "para_id", "p1",
				"order_no", "o1", "attach", "a1", "fee", "15", "key", "k1", "child_para_id", "c1");
		// Each extra is copied as text under its own key; select_pay is fixed to the WeChat
		// choice, and device_id comes from the telephony service.
		Map<String, Object> req = JshyStartPay.last;
		assertEquals("bfb1", req.get("app_id"));
		assertEquals("流量", req.get("body"));
		assertEquals("http://127.0.0.1/n", req.get("notify_url"));
		assertEquals("p1", req.get("para_id"));
		assertEquals("o1", req.get("order_no"));
		assertEquals("a1", req.get("attach"));
		assertEquals("15", req.get("fee"));
		assertEquals("k1", req.get("key"));
		assertEquals("c1", req.get("child_para_id"));
		assertEquals(Config.SELECT_WX_PAY, req.get("select_pay"));
		assertEquals("dev24", req.get("device_id"));
	}

	@Test
	public void alipay_unknown_types_and_no_extras_close_at_once() {
		// The plain pay type is refused with a toast; pay_99 and an intent without extras both
		// close the screen as well.
		assertTrue(open("pay_type", "pay").get().isFinishing());
		assertEquals("该插件暂不支持支付宝支付！", toast());
		assertTrue(open("pay_type", "pay_99").get().isFinishing());
		assertTrue(open().get().isFinishing());
	}
}
