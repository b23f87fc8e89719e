/*
 * Builds the "me" tab: a login row, grouped menu entries and, once logged in, the account's mobile
 * number. get_data draws the menus, refreshes the user center, then for a logged-in user binds the
 * header and requests "/user", whose reply reaches databand or load_data_err. For a guest it
 * fetches "/user/" in the background and redraws the menus when the data differs from the cached
 * copy. A reply code of -111 logs the user out and runs get_data again, which then takes the guest
 * path. Loading is triggered on the first onStart, whenever MyApp.ag_load_user_center is set, once
 * in lazyLoad, and in onResume after a new registration.
 */
package com.obvivia.maidongwia.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentenix.Json;
import com.rentenix.PclickListener;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseFragment;
import com.obvivia.maidongwia.common.ConstData;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;
import com.obvivia.maidongwia.common.User;

public class UserFragment extends BaseFragment {
    /**
     * 登陆和未登录的布局
     */
    private RelativeLayout loginBtn;
    private TextView account;
    private View view;

    boolean is_first_call = true;
    int hide_recharge = 0;

    boolean has_band_menu = false;

    @Override
    public View create(LayoutInflater inflater) {

        view = inflater.inflate(R.layout.fragment_user, null);
        view_init();
        initEvent();

        return view;
    }

    /**
     * Resets the header to the logged-out text. The logout menu action calls this too.
     */
    public void view_init() {
        loginBtn = (RelativeLayout) view.findViewById(R.id.rl_to_login);

        ((TextView) view.findViewById(R.id.title)).setText("我");

        LinearLayout back = (LinearLayout) view.findViewById(R.id.back);
        hide(back);

        account = (TextView) view.findViewById(R.id.tv_tologin);
        account.setText("点击登录");
    }

    private void initEvent() {
        this.loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConstData.page_activity(context, "Login", new Json());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Load on the first start, or whenever MyApp.ag_load_user_center asks for a reload.
        if (MyApp.ag_load_user_center || is_first_call) {
            get_data();
            is_first_call = false;
        }


        // A dynamic mask with a positive id sets is_login_dialog and is then cleared, so it takes
        // effect once.
        if (MyApp.json_dynamic_mask != null && MyApp.json_dynamic_mask.num("id") > 0) {
            MyApp.is_login_dialog = true;
            MyApp.json_dynamic_mask = null;
        }
    }

    @Override
    protected void lazyLoad() {
        // Menus are drawn at most once from here, since has_band_menu is set inside
        // show_user_menus.
        if (!isPrepared || !this.isVisible) {
            return;
        }
        if (!has_band_menu) {
            show_user_menus();
        }
    }

    /**
     * Each entry of get_user_menu_items is parsed as a JSON array and becomes one white group with
     * a 10dp top margin. The first item in each group loses its background drawable. Inside the
     * loop the local view shadows the field view.
     */
    private void show_user_menus() {

        MyApp.log("user", "" + MyApp.user);

        has_band_menu = true;

        LinearLayout layout_menus = (LinearLayout) view.findViewById(R.id.layout_menus);
        layout_menus.removeAllViews();

        LinearLayout.LayoutParams menu_linear_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menu_linear_params.setMargins(0, MyApp.dip2pix(10), 0, 0);

        Object[] menu_items = ConstData.get_user_menu_items();

        for (int i = 0; i < menu_items.length; i++) {
            LinearLayout linear = new LinearLayout(context);
            linear.setLayoutParams(menu_linear_params);
            linear.setOrientation(LinearLayout.VERTICAL);
            linear.setBackgroundColor(Color.WHITE);

            Json[] items = Json.parse_jarr(menu_items[i].toString());
            for (int j = 0; j < items.length; j++) {

                View view = MyApp.inflate(R.layout.user_center_menu_item);

                if (j == 0) {
                    view.findViewById(R.id.layout_user_menu).setBackgroundDrawable(null);
                }

                // A positive "ico" number is used as an image resource id. Otherwise "ico" is
                // loaded as an image string.
                if (items[j].num("ico") > 0) {
                    this.set_image((ImageView) view.findViewById(R.id.ico_user_menu), items[j].num("ico"));
                } else {
                    Pfile.showImage(context, R.drawable.loading_2, items[j].str("ico"), (ImageView) view.findViewById(R.id.ico_user_menu));
                }

                this.set_text(view.findViewById(R.id.tv_user_menu), items[j].str("title"));
                this.set_text(view.findViewById(R.id.tv_user_menu_2), items[j].str("sub_title"));

                Json identification = items[j].json_ok("identification");

                // The identification type picks one badge: icon, text, number or small red point.
                // Any other type shows none.
                if (identification.str("type").equals("icon")) {
                    this.show(view.findViewById(R.id.ico_small));
                    Pfile.showImage(context, R.drawable.app_blank, identification.str("value"), (ImageView) view.findViewById(R.id.ico_small));
                } else if (identification.str("type").equals("text")) {
                    this.show(view.findViewById(R.id.tv_identification));
                    this.set_text(view.findViewById(R.id.tv_identification), identification.str("value"));
                } else if (identification.str("type").equals("number")) {
                    this.show(view.findViewById(R.id.tv_identification_num));
                    this.set_text(view.findViewById(R.id.tv_identification_num), identification.str("value"));
                } else if (identification.str("type").equals("small-red-point")) {
                    this.show(view.findViewById(R.id.ico_identification_small));
                }


                // 要实现点击跳转
                onclick(view, new PclickListener(items[j], j) {
                    @Override
                    public void onclick() {
                        Json json = (Json) params[0];
                        // Items that need login send guests to Login. An activity containing
                        // "LogOut" logs out, resets the header and redraws the menus. Otherwise a
                        // non-empty activity opens with its parsed params, and an empty one opens
                        // as a web page.
                        if (json.boo("require_login") && !User.isLogin()) {
                            ConstData.page_activity(context, "Login", new Json());
                        } else if (json.str("activity").contains("LogOut")) {
                            User.logout();
                            view_init();
                            loginBtn.setEnabled(true);
                            show_user_menus();
                        } else {
                            if (!Str.isEmpty(json.str("activity"))) {
                                ConstData.page_activity(context, json.str("activity"), Json.parse(json.str("params")));
                            } else {
                                ConstData.page_web(context, json);
                            }
                        }
                    }
                });
                linear.addView(view);
            }
            layout_menus.addView(linear);
        }
    }

    /**
     * Menus are drawn before the user center refresh. The login row is disabled only for a
     * logged-in user.
     */
    private void get_data() {

        // 首先加载出菜单 然后加载个人信息
        show(bar);

        show_user_menus();

        User.refresh_user_center(false);

        if (User.isLogin()) {
            show_user_center();
            loginBtn.setEnabled(false);
        } else {
            get_user_center_menu();
        }

    }

    /**
     * 菜单的获取
     */
    private void get_user_center_menu() {

        new Pthread() {
            public void run() {

                String result = MyApp.http_get("/user/");
                MyApp.ui_handler.post(new Prunnable(result) {
                    public void run() {

                        into_loading();

                        String result = params[0] + "";
                        if (!Str.isEmpty(result)) {

                            Json json = Json.parse(result);

                            // The menus are redrawn only when the "data" array is non-empty and
                            // its string differs from the cached one, which is then replaced.
                            if (json.num("code") == 0 && json.arr("data").length > 0) {
                                String cache_data = User.get_user_menu_cache();
                                String web_data = json.str("data");

                                if (!web_data.equals(cache_data)) {
                                    User.set_user_menu_cache(web_data);

                                    show_user_menus();
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    /**
     * The header is bound at once from the stored user, then "/user" is requested through
     * get_server_data.
     */
    private void show_user_center() {
        band_user_center();
        get_server_data("/user", new Json(), true);
    }

    private void band_user_center() {
        MyApp.log(MyApp.user.str("mobile"));
        account.setText("我的账户" + MyApp.user.str("mobile"));
    }

    public void databand(Json json) {

        into_loading();
        // Code 0 stores the user and hide_recharge, rebinds the header and refetches the menu.
        // Code -111 logs out and reloads. Other codes only go through into_loading.
        if (json.num("code") == 0) {

            User.set_user(json.json("data"));
            hide_recharge = json.num("hide_recharge");

            band_user_center();

            get_user_center_menu();
        } else if (json.num("code") == -111) {
            User.logout();
            get_data();
        }
    }

    public void load_data_err(String result) {
        into_loading();

        Json json = Json.parse(result);
        // An error body with code -111 is handled like a -111 reply in databand.
        if (json.num("code") == -111) {
            User.logout();
            get_data();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (User.isLogin()) {
            band_user_center();
        }

        // The reload and mask clearing run only when MyApp.new_register is 1. Unlike onStart, this
        // path clears the mask without setting is_login_dialog.
        if (MyApp.new_register == 1) {

            if (MyApp.ag_load_user_center || is_first_call) {
                get_data();
                is_first_call = false;
            }

            if (MyApp.json_dynamic_mask != null && MyApp.json_dynamic_mask.num("id") > 0) {

                // 置空
                MyApp.json_dynamic_mask = null;
            }
        }
    }
}
