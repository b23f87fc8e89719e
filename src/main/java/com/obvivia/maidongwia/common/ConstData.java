/*
 * Static helpers for navigation and sharing: each builds an Intent for Login, Web or a named
 * activity, fills in its extras and starts it from the Context it is given. Most Web pages pass a
 * title and a web_url, which is either a site-relative path or a path joined onto
 * MyApp.server_api(). The menu lookup reads JSON stored through MyApp and falls back to the
 * built-in user_menu_items. Each share builder returns a five-string array (code, logo, headline,
 * body, link), and share_logo fills the logo slot in all of them.
 */
package com.obvivia.maidongwia.common;

import android.content.Context;
import android.content.Intent;

import com.rentenix.Json;
import com.rentenix.Str;
import com.obvivia.maidongwia.activity.Login;
import com.obvivia.maidongwia.activity.Web;

import java.util.HashMap;
import java.util.Random;

public class ConstData{
	public static final String FIRST_CALL_RED_MONEY = "first_call_red_money";
	/**
	 * Fills the second slot of every array returned by the share builders below.
	 */
	static final String share_logo = "http://i.shop.example/1459235292";

	/**
	 * A logged-in user gets the list stored under "menu_items_" plus their user id. A logged-out
	 * user gets the stored "menu_items". A null or empty result falls back to the built-in
	 * user_menu_items.
	 */
	public static Object[] get_user_menu_items(){
		Object[] menu_items = null;
		if (User.isLogin()) {
			// The key is per user, so two accounts on one device keep separate menus; e.g. user id
			// 42 reads "menu_items_42".
			menu_items = Json.parse_arr(MyApp.getStoredValue("menu_items_" + MyApp.user.user_id()));
			if (menu_items == null || menu_items.length <= 0) {
				menu_items = user_menu_items;
			}
		}
		else{
			menu_items = Json.parse_arr(MyApp.getStoredValue("menu_items"));
    		if (menu_items == null || menu_items.length <= 0) {
				MyApp.log("user_menu_items:" + (user_menu_items != null));
				MyApp.log("items_count:" + user_menu_items.length);
				// The built-in list has exactly two groups (orders, then help and about), so this
				// new array holds the same two groups and the shared static array is not handed
				// out.
				Object[] items = new Object[2];
				items[0] = user_menu_items[0];
				items[1] = user_menu_items[1];
				menu_items = items;
			}
		}
		return menu_items;
	}

	/**
	 * Parsed once when the class is initialised. Each inner array is one menu group, and each
	 * entry gives an icon resource id, a title, an optional require_login flag, and either an
	 * activity name or a url.
	 */
	public static Object[] user_menu_items = Json.parse_arr("[[{\"ico\":2130837626, \"title\":\"我的订单\", \"require_login\":true, \"activity\":\"Orders\"}],"
		+"[{\"ico\":2130837625, \"title\":\"在线客服\", \"require_login\":true, \"url\":\"http://www.company.example/pages/faq.html\"},"
		+"{\"ico\":2130837623, \"title\":\"关于我们\", \"url\":\"http://www.company.example/pages/about.html\"}]]");

	public static void login(Context context){
		login(context, "登录超时或还未登录！");
	}

	/**
	 * A null or empty msg opens the login screen without a toast.
	 */
	public static void login(Context context, String msg){
		Intent intent = new Intent(context, Login.class);
		if (!Str.isEmpty(msg)) {
			MyApp.toast(msg);
		}
		// Tells Login that it was opened from a screen whose class name contains PrizeDetail; the
		// check matches any such class, including subclasses or similar names.
		if (context.getClass().getName().contains("PrizeDetail")) {
			intent.putExtra("is_from_prize", true);
		}
		if (context.getClass().toString().contains("Web")) {
			new HashMap<String, String>().put("注册页", "活动页进入注册页次数");
			new HashMap<String, String>().put("login_page", "from_activity_page");
		}
		context.startActivity(intent);
	}

	/**
	 * query_type must not be null, because it is dereferenced below. "is_login" is first resolved
	 * into "user_center" or "login" from the current login state. Any other unknown value opens
	 * Web with an empty title and an empty web_url.
	 */
	public static void page_to_old(Context context, String query_type){
		Intent intent = new Intent(context, Web.class);
		if ("is_login".equals(query_type)) {
			if (User.isLogin()) {
				query_type = "user_center";
			}
			else{
				query_type = "login";
			}
		}
		String title = "";
		String url = "";
		if (query_type.equals("login")) {
			title = "登录";
			url = "/auth_login.html";
		}
		else if (query_type.equals("user_center")) {
			title = "用户中心";
			url = "/accounts_center.html";
			// Only the user-center page sets is_get_userinfo, and it is put as the String "true".
			intent.putExtra("is_get_userinfo", "true");
		}
		else if (query_type.equals("order_buys")) {
			title = "夺宝记录";
			url = "/buy_history.html";
		}
		intent.putExtra("title", title);
		intent.putExtra("web_url", url);
		context.startActivity(intent);
	}

	public static void integral_rule(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "积分规则");
		intent.putExtra("web_url", "/integral_rule.html");
		context.startActivity(intent);
	}

	public static void page_to_goods_notice(Context context, String goods_id, String prize_id){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "webtitle");
		intent.putExtra("web_url", "/goods_notice.html?goods_id=" + goods_id + "&prize_id=" + prize_id);
		context.startActivity(intent);
	}

	public static void page_to_goods_notice(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "webtitle");
		intent.putExtra("web_url", "/buy_guide.html");
		context.startActivity(intent);
	}
	
	public static void page_to_prize_address_confirm_notice(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "webtitle");
		intent.putExtra("web_url", "/track_none.html");
		context.startActivity(intent);
	}

	public static void page_to_recharge_card_help(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "webtitle");
		intent.putExtra("web_url", "/recharge_process.html");
		context.startActivity(intent);
	}

	public static void page_to_address_bak(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "收货地址");
		intent.putExtra("web_url", "/accounts_address.html");
		context.startActivity(intent);
	}

	public static void page_to_invite_friends(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "邀请好友");
		intent.putExtra("web_url", "/accounts_friends.html");
		context.startActivity(intent);
	}

	public static void page_to_user_qr(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "二维码");
		intent.putExtra("web_url", MyApp.server_api() + "/friend/qr_code");
		context.startActivity(intent);
	}

	public static void page_to_logistics(Context context, String prize_id){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "物流查询");
		// set_cookie is put as the String "true" here, while page_web(Context, Json) puts a
		// boolean true under the same key.
		intent.putExtra("set_cookie", "true");
		// This page, and fullbuy_page_to_logistics below, build an absolute URL from the server
		// API base instead of a site-relative path.
		intent.putExtra("web_url", MyApp.server_api() + "/lottery/track_page?prize_id=" + prize_id);
		context.startActivity(intent);
	}

	public static void fullbuy_page_to_logistics(Context context, String fullbuy_id){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "物流查询");
		intent.putExtra("set_cookie", "true");
		intent.putExtra("web_url", MyApp.server_api() + "/lottery/fullbuy_track_page?fullbuy_id=" + fullbuy_id);
		context.startActivity(intent);
	}

	public static void page_to_faq(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "常见问题");
		intent.putExtra("web_url","/faq.html");
		context.startActivity(intent);
	}

	public static void page_to_lottery_rule(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "开奖规则");
		intent.putExtra("web_url", "/rules.html");
		context.startActivity(intent);
	}

	public static void page_to_novice_guide(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "新手帮助");
		intent.putExtra("web_url", "/novice_guide.html");
		context.startActivity(intent);
	}

	public static void page_to_agreement(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "用户协议");
		intent.putExtra("web_url","/agreement.html");
		context.startActivity(intent);
	}

	public static void page_to_about(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "关于我们");
		intent.putExtra("web_url", "/about.html");
		context.startActivity(intent);
	}

	public static void page_to_calculation_rules(Context context, String prize_id){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "计算详情");
		intent.putExtra("web_url", "/lottery_rules.html?prize_id=" + prize_id);
		context.startActivity(intent);
	}


	public static void page_to_address_guide(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "webtitle");
		intent.putExtra("web_url", "/address_guide.html");
		context.startActivity(intent);
	}

	public static void page_red_money_help(Context context){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", "如何使用红包");
		intent.putExtra("web_url", "/red_center_novice.html");
		context.startActivity(intent);
	}

	/**
	 * The title falls back in order: the "title" field, then the "webtitle" field, then the
	 * literal "webtitle".
	 */
	public static void page_web(Context context, Json param){
		Intent intent = new Intent(context, Web.class);
		String title = param.str("title");
		if (Str.isEmpty(title)) {
			title = param.str("webtitle");
		}
		if (Str.isEmpty(title)) {
			title = "webtitle";
		}
		intent.putExtra("title", title);
		intent.putExtra("web_url", param.str("url"));
		// Any URL containing the substring "game" gets the set_cookie flag, wherever that
		// substring appears in the URL.
		if (param.str("url").contains("game")) {
			intent.putExtra("set_cookie", true);
		}
		intent.putExtra("hide_pull_refresh", param.str("hide_pull_refresh"));
		// Each non-empty key in "params" becomes a String extra. These are put after title and
		// web_url, so a params key named "title" or "web_url" overwrites the value set above.
		Json params = param.json("params");
		if (params != null) {
			String[] keys = params.key_names();
			for (int i = 0; i < keys.length; i++) {
				if (!Str.isEmpty(keys[i])) {
					intent.putExtra(keys[i], params.str(keys[i]));
				}
			}
		}
		context.startActivity(intent);
	}

	public static void page_web(Context context, String url){
		page_web(context, "", url);
	}

	/**
	 * An empty title becomes the literal "webtitle". The url is passed through unchanged.
	 */
	public static void page_web(Context context, String title, String url){
		Intent intent = new Intent(context, Web.class);
		intent.putExtra("title", Str.isEmpty(title)?"webtitle":title);
		intent.putExtra("web_url", url);
		context.startActivity(intent);
	}

	public static void page_activity(Context context, String activity_name, Json params){
		// A bare class name gets the package prefix; e.g. "Orders" becomes
		// "<package>.activity.Orders". A name that already contains a dot is used as a full class
		// name.
		if (!activity_name.contains(".")) {
			activity_name = context.getPackageName() + ".activity." + activity_name;
		}
		try {
			Intent intent = new Intent(context, Class.forName(activity_name));
			if (params != null) {
				String[] keys = params.key_names();
				for (int i = 0; i < keys.length; i++) {
					if (!Str.isEmpty(keys[i])) {
						intent.putExtra(keys[i], params.str(keys[i]));
					}
				}
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as page_activity, except that bare names resolve under ".simi.activity." instead of
	 * ".activity.".
	 */
	public static void simi_page_activity(Context context, String activity_name, Json params){
		if (!activity_name.contains(".")) {
			activity_name = context.getPackageName() + ".simi.activity." + activity_name;
		}
		try {
			Intent intent = new Intent(context, Class.forName( activity_name));
			if (params != null) {
				String[] keys = params.key_names();
				for (int i = 0; i < keys.length; i++) {
					if (!Str.isEmpty(keys[i])) {
						intent.putExtra(keys[i], params.str(keys[i]));
					}
				}
			}
			context.startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static String share_callback_url(String share_type){
		return MyApp.server_api() + "/share/share?share_type=" + share_type;
	}

	public static String[] share_show_prize(String show_prize_id, String prize_id)
	{
		// Order matters: the slots are code, logo, headline, body and link. The link carries both
		// ids as query parameters.
		String[] strs = {
			"2afe",
			share_logo,
			"就是这么炫酷，随随便便又中奖了",
			"全民夺宝每天累计送出千万红包，全场商品低至1元，手机电脑送送送。",
			"http://m.shop.example/?channel_id=rx79&id=" + show_prize_id+"&prize_id="+prize_id
		};

		return strs;
	}

	public static String[] share_prize_detail(String prize_id, String prize_title)
	{

        Random random = new Random();
		// picks one of the download hosts dl2 .. dl10
		int host_no = random.nextInt(9) + 2;

		String[] strs = {
			"gu9i",
			share_logo,
			"这是一份来自“全民夺宝”的惊喜，必须分享给你！",
			"最新一期的【" + prize_title + "】只要1元起",
			"http://dl" + host_no + ".share.example/?channel_id=pl66&prize_id=" + prize_id
		};

		return strs;
	}

	public static String[] share_prize_bingo(int bingo_count, String prize_title, int buy_count, String prize_id)
	{
		// Counts below 1 are shown as 1; e.g. bingo_count 0 and buy_count -3 give "第1次" and
		// "花了1元".
		if (buy_count < 1) {
			buy_count = 1;
		}
		String[] strs = {
			"hf29",
			share_logo,
			"这是第" + (bingo_count < 1?1:bingo_count) + "次中奖了，运气好就是挡不住",
			"在全民夺宝花了" + buy_count + "元买了【" + prize_title + "】 ",
			"http://m.shop.example/?channel_id=58e8&prize_id=" + prize_id
		};

		return strs;
	}
    public static String[] simi_share_room_to_wechat(String prize_id)
    {
        // Headline, body and base URL are read from MyApp fields when the method is called, so
        // they reflect whatever values those fields hold at that moment.
        String[] strs = {
                "gu9i",
                share_logo,
                MyApp.simi_share_title,
                MyApp.simi_share_body,
                MyApp.simi_share_url+"?channel_id=awmu&q=" + prize_id
        };
		MyApp.log("tdb","strs"+MyApp.simi_share_url+"?channel_id=awmu&q=" + prize_id);

        return strs;
    }

	/**
	 * Each name is prefixed with a newline, so the result starts with one; e.g. {"a","b"} gives
	 * "\na\nb". A null or empty array gives "".
	 */
	public static String file_show_url(String[] files)
	{
		String file_url = "";
		if (!(files==null) && files.length != 0) {
			for (String file : files) {
				file_url += ("\n" + file);
			}
		}
		return file_url;
	}

}
