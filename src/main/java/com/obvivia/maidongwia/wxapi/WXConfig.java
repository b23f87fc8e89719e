/*
 * Holds eight numbered sets of WeChat Pay credentials (app id, partner id, API key) and the
 * unified-order endpoint. Each lookup method maps a type of 2 through 8 to the matching set and
 * sends every other value, including 1, 0 and negatives, to set 1. CURR_APP_ID is the app id that
 * PayActivity builds its SDK handler with, and it starts as set 1.
 */
package com.obvivia.maidongwia.wxapi;

public class WXConfig {

    /**
     * This field is static and non-final, so other code may reassign it. PayActivity reads it on
     * each callback, so a change applies to the next handler it creates.
     */
    public static String CURR_APP_ID = WXConfig.APP_ID_1;

    /**
     * The set constants are package-private, so code outside this package reaches them only
     * through the three lookup methods.
     */
    final static String APP_ID_1 = "YOUR_WX_APP_ID_1";
    final static String PARTNER_ID_1 = "YOUR_WX_PARTNER_ID_1";
    final static String API_KEY_1 = "YOUR_WX_API_KEY_1";
    public final static String URL_ORDER = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    final static String APP_ID_2 = "YOUR_WX_APP_ID_2";
    final static String PARTNER_ID_2 = "YOUR_WX_PARTNER_ID_2";
    final static String API_KEY_2 = "YOUR_WX_API_KEY_2";

    final static String APP_ID_3 = "YOUR_WX_APP_ID_3";
    final static String PARTNER_ID_3 = "YOUR_WX_PARTNER_ID_3";
    final static String API_KEY_3 = "YOUR_WX_API_KEY_3";

    final static String APP_ID_4 = "YOUR_WX_APP_ID_4";
    final static String PARTNER_ID_4 = "YOUR_WX_PARTNER_ID_4";
    final static String API_KEY_4 = "YOUR_WX_API_KEY_4";

    final static String APP_ID_5 = "YOUR_WX_APP_ID_5";
    final static String PARTNER_ID_5 = "YOUR_WX_PARTNER_ID_5";
    final static String API_KEY_5 = "YOUR_WX_API_KEY_5";

    final static String APP_ID_6 = "YOUR_WX_APP_ID_6";
    final static String PARTNER_ID_6 = "YOUR_WX_PARTNER_ID_6";
    final static String API_KEY_6 = "YOUR_WX_API_KEY_6";

    final static String APP_ID_7 = "YOUR_WX_APP_ID_7";
    final static String PARTNER_ID_7 = "YOUR_WX_PARTNER_ID_7";
    final static String API_KEY_7 = "YOUR_WX_API_KEY_7";

    final static String APP_ID_8 = "YOUR_WX_APP_ID_8";
    final static String PARTNER_ID_8 = "YOUR_WX_PARTNER_ID_8";
    final static String API_KEY_8 = "YOUR_WX_API_KEY_8";

    /**
     * For example, app_id(5) returns APP_ID_5, while app_id(9) or app_id(0) falls to default and
     * returns APP_ID_1.
     */
    public static String app_id(int type) {
        switch (type) {
            case 2:
                return APP_ID_2;
            case 3:
                return APP_ID_3;
            case 4:
                return APP_ID_4;
            case 5:
                return APP_ID_5;
            case 6:
                return APP_ID_6;
            case 7:
                return APP_ID_7;
            case 8:
                return APP_ID_8;
            default:
                return APP_ID_1;
        }
    }

    /**
     * Uses the same type-to-set mapping as app_id, so one type value yields a matching id pair.
     */
    public static String partner_id(int type) {
        switch (type) {
            case 2:
                return PARTNER_ID_2;
            case 3:
                return PARTNER_ID_3;
            case 4:
                return PARTNER_ID_4;
            case 5:
                return PARTNER_ID_5;
            case 6:
                return PARTNER_ID_6;
            case 7:
                return PARTNER_ID_7;
            case 8:
                return PARTNER_ID_8;
            default:
                return PARTNER_ID_1;
        }
    }

    /**
     * The mapping is the same again. The three switches must be kept in step when a set is added,
     * or one set's id could be paired with another set's key.
     */
    public static String api_key(int type) {
        switch (type) {
            case 2:
                return API_KEY_2;
            case 3:
                return API_KEY_3;
            case 4:
                return API_KEY_4;
            case 5:
                return API_KEY_5;
            case 6:
                return API_KEY_6;
            case 7:
                return API_KEY_7;
            case 8:
                return API_KEY_8;
            default:
                return API_KEY_1;
        }
    }

}
