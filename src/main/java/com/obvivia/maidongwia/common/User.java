/*
 * Keeps the signed-in account in the shared MyApp.user Json and mirrors it to the stored value
 * "user". into reloads it at startup and sets has_cookie_text when a logged-in user has saved
 * cookie text but the cookie store is missing or empty. set_user makes sure both id and user_id
 * are present before merging and storing; isLogin treats a non-empty user_id as signed in. logout
 * clears cookies, the per-user menu cache and the stored user, and sends the logout request inside
 * a Pthread.
 */
package com.obvivia.maidongwia.common;

import com.rentenix.Json;
import com.rentenix.Pthread;
import com.rentenix.Str;

public class User extends Json {

    public static void into() {

        String new_txt = MyApp.getStoredValue("user");
        MyApp.user.copy(parse(new_txt));

        //如果登入过,但找不到COOKIES时,加载原COOKIES数据
        if (User.isLogin() && !MyApp.has_cookie_text && !Str.isEmpty(MyApp.cookie_text) && (MyApp.cookieStore == null || MyApp.cookieStore.getCookies().size() < 1)) {
            MyApp.has_cookie_text = true;
        }
    }


    //用处户ID
    public String user_id() {
        return str("user_id");
    }

    public void save(String key, String val) {
        set(key, val);
        MyApp.setStoredValue("user", toString());
    }

    //取登录状态
    public static boolean isLogin() {
        return MyApp.user != null && !Str.isEmpty(MyApp.user.str("user_id"));
    }


    //保存账号资料
    public static void set_user(Json data) {
        MyApp.log("set_user:" + data);
        if (MyApp.user == null) into();
        if (data == null) return;

        // A record with neither id nor user_id is ignored; otherwise the missing field is copied
        // from the other, e.g. {id:7} becomes {id:7,user_id:7}.
        if (Str.isEmpty(data.str("id"))) {
            if (Str.isEmpty(data.str("user_id"))) return;
            data.set("id", data.str("user_id"));
        } else {  //有用户ID
            if (Str.isEmpty(data.str("user_id"))) data.set("user_id", data.str("id"));
        }
        MyApp.user.copy(data);
        MyApp.log("set_user", "" + data.toString());
        MyApp.setStoredValue("user", MyApp.user.toString());
    }


    public static void logout() {
        MyApp.log("正在退出中....");
        //通知服务器退出

        new Pthread() {
            public void run() {
                MyApp.http_get("/auth/logout", new Json());
            }
        };

        //清空COOKIES
        MyApp.cookieStore.clear();
        MyApp.cookie_text = "";
        MyApp.setStoredValue("cookie", "");
        //清空用户缓存
        set_user_menu_cache("");
        //清空当前DATA
        MyApp.user.clear();
        MyApp.setStoredValue("user", "");

    }

    //设置用户中心刷新的标记
    public static void refresh_user_center(boolean status) {
        MyApp.ag_load_user_center = status;
    }


    //取用户左侧列表缓存

    public static String get_user_menu_cache() {
        // A logged-in user gets a key with their id appended, e.g. menu_items_42; logout clears
        // this cache before clearing the user, so the per-user key is the one emptied.
        return MyApp.getStoredValue(isLogin() ? "menu_items_" + MyApp.user.user_id() : "menu_items");
    }

    //保存用户左侧列表

    public static void set_user_menu_cache(String cache_data) {
        MyApp.setStoredValue(isLogin() ? "menu_items_" + MyApp.user.user_id() : "menu_items", cache_data);
    }
}
