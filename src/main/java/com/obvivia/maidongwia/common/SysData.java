/*
 * Loads, stores and applies the app-wide startup configuration held in MyApp.sys_data, a Json
 * object shared across the app. into reads the saved "sys" text, or else falls back to a cache
 * file, and derives the two polling intervals that refresh later recomputes. set_data merges
 * values sent by the server, saves them and, when the API or page domain differs from the current
 * one, probes the new API domain and switches api_url, page_url and stat_url only if the probe
 * answers code 0. The splash methods take the splash image and display time from the same
 * configuration and honour preload_expires.
 */
package com.obvivia.maidongwia.common;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.obvivia.maidongwia.R;

public class SysData extends Json {

    //加载启动配置
    public static void into() {
        // Stored text wins; the cache file is read only when nothing is stored, and it is deleted
        // once its contents have been copied in.
        String new_txt = MyApp.get_data("sys");
        if (Str.isEmpty(new_txt)) {
            if (Pfile.file_exists(Pfile.cache + "sys")) {
                MyApp.sys_data.copy(parse(MyApp.get_cache("sys")));
                Pfile.del_files(Pfile.cache + "sys");
            }
        } else {
            MyApp.sys_data.copy(parse(new_txt));
        }

        //配置入口定时检测时间
        MyApp.my_server_space_time = MyApp.sys_data.num("config_gap", 300); //5分钟

        //统计的服务器检测时间
        MyApp.stat_server_space_time = MyApp.sys_data.num("report_gap", 3600); //1小时
    }

    //更新配置入口定时检测时间
    public static void refresh() {
        // The interval fields are plain copies read at this moment, so this must run again after
        // every change to sys_data or the old gaps stay in force.
        MyApp.my_server_space_time = MyApp.sys_data.num("config_gap", 300); //5分钟

        //统计的服务器检测时间
        MyApp.stat_server_space_time = MyApp.sys_data.num("report_gap", 3600); //1小时
    }

    //保存启动配置
    public void save() {
        MyApp.set_data("sys", toString());
    }

    //保存服务器更新的参数,并重新赋值
    public static void set_data(Json data) {
        MyApp.log("set_user:" + data);
        if (MyApp.sys_data == null) into();
        // Forced to "false" on every server update, so splash_down_bak will not skip the download
        // for the new settings.
        data.set("preload_image_down", "false");
        MyApp.sys_data.copy(data);
        MyApp.set_data("sys", MyApp.sys_data.toString());
        refresh();

        //检测服务器地址是否需要更新
        if (
                (!Str.isEmpty(data.str("domain_api")) && !MyApp.server_api().equals(data.str("domain_api")))
                        || (!Str.isEmpty(data.str("domain_pages")) && !MyApp.server_page().equals(data.str("domain_pages")))
                ) {
            new Pthread() {
                @Override
                public void run() {
                    // By now sys_data already holds the merged data, so this probes the new
                    // domain_api and not the address currently in use.
                    String result = MyApp.http_server(MyApp.sys_data.str("domain_api") + "/other/config.json", null);
                    MyApp.ui_handler.post(new Prunnable(result) {
                        @Override
                        public void run() {
                            // Prefixing "" turns the Object parameter, which may be null, into a
                            // String before it is parsed.
                            Json resp = Json.parse("" + params[0]);
                            // Only code 0 counts as reachable; any other reply leaves api_url,
                            // page_url and stat_url unchanged.
                            if (resp.num("code") == 0) {
                                //新地址可用时切换server
                                if (!Str.isEmpty(MyApp.sys_data.str("domain_api")))
                                    MyApp.sys_data.set("api_url", MyApp.sys_data.str("domain_api"));
                                if (!Str.isEmpty(MyApp.sys_data.str("domain_pages")))
                                    MyApp.sys_data.set("page_url", MyApp.sys_data.str("domain_pages"));
                                if (!Str.isEmpty(MyApp.sys_data.str("domain_rp")))
                                    MyApp.sys_data.set("stat_url", MyApp.sys_data.str("domain_rp"));
                                // Persists the switched URLs under "sys" so the next into picks
                                // them up.
                                MyApp.sys_data.save();
                            }
                        }
                    });
                }
            };
        }

    }


    public static boolean version_update() {
        return MyApp.sys_data.num("") > 1;
    }

    public static void version_update1(Context act) {
        if (version_update()) {
            Json data = MyApp.sys_data.json_ok("data");
            data.num("app_version_no_tip");
        }
    }


    //取开屏时间
    public static int splash_time() {
        // Worked values: 3 gives 3000 ms; 0, a missing key or 25000 all give 2000 ms; 10 to 20000
        // are used as milliseconds unchanged.
        int _time = MyApp.sys_data.num("preload_time", 0);  //取开屏时间
        if (_time > 0 && _time < 10)
            _time = _time * 1000;             //1~9秒,转为毫秒

        //如果小于等于0或大于20秒,重置为2秒
        if (_time <= 0 || _time > 20000) {
            _time = 2000;
        }

        return _time;
    }


    //启动页读取画面,加载动画效果,有图读内存和缓冲,如无图读本地
    public static void splash(Activity act, ImageView iamge) {

        String splash = MyApp.sys_data.str("preload_image");
        // Seconds since the epoch, so preload_expires is compared as a time in seconds.
        Long sys_time = System.currentTimeMillis() / 1000;

        //设置过期的,不再显示
        if (Str.isEmpty(splash) || sys_time >= MyApp.sys_data.optLong("preload_expires")) {
            // No image is set, or it has expired, so the bundled drawable is shown at once without
            // any delay or fade.
            Pfile.showImage(act, R.drawable.splash, "", iamge);
            return;
        }

        new Pthread(iamge, splash) {
            public void run() {
                try {
                    // Waits 500 ms before posting to the UI thread; the activity may finish
                    // meanwhile, which is why the posted code checks isFinishing.
                    Thread.sleep(500);
                    MyApp.ui_handler.post(new Prunnable(params[0], params[1]) {
                        @Override
                        public void run() {
                            //延迟使用,可能会被销毁了
                            if (act == null || act.isFinishing()) return;
                            //缓冲读取,显示,动画渐显
                            try {
                                ImageView iamge = (ImageView) params[0];
                                // app_blank is the placeholder while the configured image URL
                                // loads.
                                Pfile.showImage(act, R.drawable.app_blank, "" + params[1], iamge);
                                // Fades from 10% to full opacity over one second.
                                AlphaAnimation am = new AlphaAnimation(0.1f, 1.0f);
                                am.setDuration(1000);
                                iamge.startAnimation(am);
                            } catch (Exception ex) {

                            }
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
    }


    //下载开屏图片
    public static void splash_down_bak() {
        // Returns early once a previous download has set this flag; set_data resets it to false.
        if (MyApp.sys_data.boo("preload_image_down")) return;

        final String splash = MyApp.sys_data.str("preload_image");
        Long sys_time = System.currentTimeMillis() / 1000;

        MyApp.log("----------------------splash_down------------------------");
        MyApp.log("splash:" + splash);
        MyApp.log("sys_time:" + sys_time);
        MyApp.log("preload_expires:" + MyApp.sys_data.optLong("preload_expires"));
        MyApp.log("boo:" + (!Str.isEmpty(splash) && sys_time < MyApp.sys_data.optLong("preload_expires")));
        //未设置或已过期的,不再下载
        if (Str.isEmpty(splash) || sys_time >= MyApp.sys_data.optLong("preload_expires")) return;
        new Pthread(splash) {
            public void run() {
                String img = Pfile.download("" + params[0]);
                // On failure "timestamp" is reset to 0, and on success the flag stops later calls;
                // both changes are made only in memory and are not saved here.
                if (Str.isEmpty(img)) MyApp.sys_data.set("timestamp", 0);
                else MyApp.sys_data.set("preload_image_down", true);
            }
        };
    }

}
