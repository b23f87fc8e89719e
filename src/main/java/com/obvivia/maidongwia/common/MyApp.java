/*
 * Application entry point. At onCreate it runs BaseApp's setup, creates the Pfile directories,
 * then calls SysData.into and User.into, in that order. The static fields hold app-wide flags that
 * screens set, read and reset. server_api and server_page take their base URLs from sys_data, with
 * string resources as defaults, and get_url prefixes relative API paths with server_api.
 * app_config fetches the config on a worker thread and hands the parsed reply to SysData on the UI
 * thread.
 */
package com.obvivia.maidongwia.common;

import com.rentenix.BaseApp;
import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.obvivia.maidongwia.BuildConfig;
import com.obvivia.maidongwia.R;

/**
 * 应用入口：目录、配置和用户在启动时载入，其余公共方法来自BaseApp。
 */
public class MyApp extends BaseApp {

	/** 系统配置和当前用户，在任何使用之前创建 */
	public static SysData sys_data = new SysData();
	public static User user = new User();

	/** 微信支付结果 */
	public static boolean is_wx_pay_status = false;

	/** 注册方式，来自配置 use_new_register */
	public static int new_register = 0;
	public static boolean is_form_register = false;
	public static boolean is_back_form_register = false;
	public static String register_result_goods_id = "";

	/** 登录失败次数和最后失败时间 */
	public static int err_login_count = 0;
	public static long err_login_time = 0;
	public static boolean is_login_dialog = false;

	/** 用户中心是否要重新加载 */
	public static boolean ag_load_user_center = false;
	public static Json json_dynamic_mask = null;
	public static boolean is_updating = false;

	/** 跳转标记：-1 表示不切换首页tab */
	public static int goto_index_fragment_idx = -1;
	public static boolean goto_user_buy_history = false;
	public static boolean goto_user_buyall_history = false;

	/** 配置和统计的检测间隔（秒） */
	public static int my_server_space_time = 300;
	public static int stat_server_space_time = 3600;

	/** 分享内容 */
	public static String simi_share_title = "";
	public static String simi_share_body = "";
	public static String simi_share_url = "";

	@Override
	public void onCreate() {
		super.onCreate();
		Pfile.create_dir();
		SysData.into();
		User.into();
	}

	/** 本地存储路径，Cache/ 和 Data/ 在 Pfile 的目录下 */
	@Override
	public String file_save_path(String relative_path) {
		return Pfile.DATA_PATH + relative_path;
	}

	/** 完整地址保持不变，路径接在接口服务器之后 */
	@Override
	public String get_url(String url, boolean by_https) {
		String lower = url.toLowerCase();
		if (lower.startsWith("http://") || lower.startsWith("https://"))
			return url;
		return server_api() + url;
	}

	@Override
	public String get_http_host() {
		return "";
	}

	@Override
	public boolean debug_log() {
		return BuildConfig.DEBUG;
	}

	/** 接口服务器 */
	public static String server_api() {
		// The config key "api_url" is read with the server_api string resource passed as its
		// default. Tests point this key at their own server.
		return sys_data.str("api_url", context().getString(R.string.server_api));
	}

	/** 页面服务器 */
	public static String server_page() {
		return sys_data.str("page_url", context().getString(R.string.server_page));
	}

	/** 从服务器取配置，成功时交给 SysData */
	public static void app_config() {
		new Pthread() {
			@Override
			public void run() {
				String result = MyApp.http_get("/other/config.json");
				// Posting to ui_handler moves the parsing and the SysData update onto the main
				// thread.
				MyApp.ui_handler.post(new Prunnable(result) {
					@Override
					public void run() {
						// Concatenating with "" turns a null result into the text "null".
						// Json.parse finds no "{" and no colon in it and returns an empty Json, so
						// num("code") is -1 and nothing is set.
						Json json = Json.parse("" + params[0]);
						if (json.num("code") == 0) {
							// json_ok yields an empty Json when "data" is missing, so set_data
							// never receives null.
							SysData.set_data(json.json_ok("data"));
						}
					}
				});
			}
		};
	}

	/** 引导页只显示到用户走完一次 */
	public static boolean isShowWelcome() {
		// Any stored value other than "1", including no value at all, means the welcome page is
		// shown.
		return !"1".equals(getStoredValue("welcome_activity"));
	}

	/** 最后登录的账号 */
	public static void save_last_login_id(String login_id) {
		setStoredValue("last_login_id", login_id);
	}

	/** 清除跳转标记 */
	public static void clear_goto() {
		goto_index_fragment_idx = -1;
		goto_user_buy_history = false;
		goto_user_buyall_history = false;
	}
}
