/*
 * Shows one data-plan product passed in through the intent and starts paying for it. create reads
 * the intent into json_intent, buy_mode and good_id, then view_init fills the title, name and
 * price and wires the submit button to recharge. recharge checks the phone number and login, posts
 * to /api/recharge on a Pthread and handles the reply on the UI thread, passing the returned order
 * data to wxpay. onResume lets the first resume through and closes the screen on any later one.
 */
package com.obvivia.maidongwia.activity;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.rentenix.Json;
import com.rentenix.PclickListener;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.ConstData;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.User;
import com.obvivia.maidongwia.wxapi.RechargeWeixin;

public class PrizeDetail extends BaseActivity {

    private final int GO_BUY_RETURN = 3;
    String goods_id = "";
    int prize_id = 0;
    String prize_title = "";
    LinearLayout banner_focus_view = null;
    boolean is_gallery = true;

    //购物车
    private ImageView shopCart;

    private int banner_count = 0;
    int banner_back_focus_idx = 0;

    Drawable[] pro_types = new Drawable[5];
    private int page = 1;
    boolean is_more = false;
    int exec_count = 0;

    ListAdapter banner_adapter;

    private int curr_status;

    Drawable banner_focus_draw;
    Drawable banner_unfocus_draw;

    int buy_user_last_id = 0;

    String curr_lucknum = "";

    //内容数据
    String[] detail;
    boolean opendetail;
    LinearLayout detail_layout;

    boolean is_data_null = true;
    boolean is_first_load = true;
    boolean has_up_refresh_show_tip = true;
    private LinearLayout layout_buy_users;
    boolean has_buy_users = false;
    boolean has_init_prize_id = false;
    boolean has_detail = false;
    Json json_intent = null;

    boolean isObjAnmatitor = true;
    boolean isObjAnmatitor2 = false;
    boolean canjump = false;

    boolean p1 = false;
    boolean p2 = false;
    int downx = 0;
    float moveX = 0;

    @Override
    public void create() {

        layout(R.layout.prize_detail);
        set_text(R.id.title, "流量购买");
        bar = (ProgressBar) find(R.id.pro_header);
        hide(R.id.action);
        hide(R.id.action_title);
        show(R.id.action_image);
        // view_init reads every product field from json_intent, so it must be assigned before
        // view_init runs.
        json_intent = intent;
        curr_status = intent.num("curr_status");
        buy_mode = intent.num("mode");
        // good_id, not goods_id, is the field sent with the recharge request.
        good_id = intent.str("good_id");
        MyApp.log("cache:" + json_intent);
        view_init();

        MyApp.clear_goto();
    }

    int money = 0;

    public void view_init() {
        // Integer division by 100: a money of 1250 gives 12, which is shown as "12.00元".
        money = json_intent.num("money") / 100;

        // Any type other than mobile or unicom gets the third title.
        if (json_intent.str("type").equals("mobile")) {
            set_text(R.id.prize_title, "中国移动");

        } else if (json_intent.str("type").equals("unicom")) {
            set_text(R.id.prize_title, "中国联通");

        } else {
            set_text(R.id.prize_title, "中国电信");
        }

        set_text(R.id.prize_name, json_intent.str("name"));
        set_text(R.id.prize_price, money + ".00元");
        // Uses the same division as money, so both texts show the whole-unit amount.
        set_text(R.id.tv_money_count, "￥" + json_intent.num("money") / 100);


        onclick(R.id.btn_sumbit, new PclickListener() {
            @Override
            public void onclick() {
                recharge();
            }
        });
    }

    private Json sendintent;
    int buy_mode = 1;
    int store = 0;
    String good_id = "";

    @Override
    public void onResume() {
        super.onResume();
        dialog_hide();
        // has_first_call is true only for the resume that follows create; every later resume
        // clears the pay flag and closes the screen.
        if (has_first_call) {
            has_first_call = false;
        } else {
            if (MyApp.is_wx_pay_status) {
                MyApp.is_wx_pay_status = false;
            }
            finish();
        }
    }

    Boolean has_first_call = true;

    public void onstart() {
        // A value above -1 in MyApp.goto_index_fragment_idx closes this screen when it starts.
        if (MyApp.goto_index_fragment_idx > -1) {
            finish();
        }
    }

    String et_mobile = "";

    public void recharge() {
        // Spaces are removed first, so "12 34" is checked and sent as "1234".
        et_mobile = get_text(R.id.et_mobile).replace(" ", "");
        if (Str.isEmpty(et_mobile)) {
            MyApp.toast("请输入手机号");
            return;
        }
        // When not logged in, only a toast is shown: no dialog and no request.
        if (!User.isLogin()) {
            MyApp.toast("请先登录");
        } else {
            dialog_loading("请等待");

            new Pthread() {
                @Override
                public void run() {
                    //传递参数
                    //mobile 手机号
                    //money 金额
                    //user_id 用户Id
                    //good_id 商品Id
                    Json param = Json.parse(
                            "mobile:" + et_mobile
                            , "money:" + money + "00"
                            , "user_id:" + MyApp.user.user_id()
                            , "good_id:" + good_id

                    );
                    // param sends money as its whole-unit value followed by the text "00", so 12
                    // becomes "1200"; the blocking http call runs here, off the UI thread, and its
                    // raw reply reaches the Prunnable as params[0].
                    String result = MyApp.http("/api/recharge", param);
                    mActivity.runOnUiThread(new Prunnable(result) {
                        @Override
                        public void run() {
                            // into_loading runs before the reply is read, whatever the outcome.
                            into_loading();
                            Json json = Json.parse("" + params[0]);
                            if (json.num("code") == 0) {
                                if (json.num("code") == 0) {
                                    // The data object carries the pay value, order id, title,
                                    // description, amount and callback that wxpay forwards.
                                    Json pay_json = json.json_ok("data");
                                    wxpay(pay_json.num("pay"),
                                            pay_json.str("recharge_order_id"),
                                            pay_json.str("title"),
                                            pay_json.str("desc"),
                                            pay_json.str("money"),
                                            pay_json.str("callback_url")
                                    );

                                }
                            } else if (json.num("code") == -111) {
                                // Code -111 sends the user to login instead of showing the
                                // message.
                                ConstData.login(mActivity);
                            } else {
                                // Falls back to a fixed busy text when the reply has no msg.
                                MyApp.toast(json.str("msg", "服务器繁忙，请稍候再试"));
                            }
                        }
                    });
                }
            };
        }
    }


    static final String CURR_TITLE = "流量购买";

    static final int JDWY_RECHARGE_RESULT = 1;

    @Override
    public void load_data_err(String result) {

        // Only code 1 gets a message; any other code ends quietly after into_loading.
        into_loading();
        Json json = Json.parse(result);
        switch (json.num("code")) {
            case 1:
                MyApp.toast("商品已下架");
                break;

        }

    }

    /**
     * 微信支付的接口封装
     */
    private void wxpay(int pay, String recharge_order_id, String title, String desc, String money, String callback_url) {
        // 微信支付
        RechargeWeixin wx = new RechargeWeixin(this, pay);
        // pay goes to the constructor and the order fields go to start exactly as the server
        // returned them.
        wx.start(recharge_order_id, title, desc, money, callback_url);
    }
}
