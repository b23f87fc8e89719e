/*
 * Starts WeChat app payment for one order. The constructor takes the app id, merchant id and API
 * key for credential set pay from WXConfig and records the app id in WXConfig.CURR_APP_ID. start
 * builds and signs the unified-order fields and posts them as XML from a worker thread. It parses
 * the XML reply into a Json on that same thread. Then, on the UI thread, it either shows the
 * reply's error text or calls pay with the prepay_id, and pay signs a second field set with the
 * same key and sends it through the WeChat SDK.
 */
package com.obvivia.maidongwia.wxapi;

import android.app.Activity;
import android.util.Xml;

import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.MyApp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Map;
import java.util.TreeMap;

/**
 * WeChat app pay: a unified order signed with the API key of credential set `pay` is posted to
 * the unified-order URL, and the prepay_id of the reply goes to WeChat as a signed pay request.
 */
public class RechargeWeixin {

    private Activity act;
    private String app_id;
    private String partner_id;
    private String api_key;

    /**
     * CURR_APP_ID is static, so whichever instance was constructed last decides which app id the
     * payment result screen uses.
     */
    public RechargeWeixin(Activity act, int pay) {
        this.act = act;
        app_id = WXConfig.app_id(pay);
        partner_id = WXConfig.partner_id(pay);
        api_key = WXConfig.api_key(pay);
        // 支付结果页按当前的app id 处理回调
        WXConfig.CURR_APP_ID = app_id;
    }

    /**
     * money is the amount in fen, as the order reply gives it.
     */
    public void start(String order_id, String title, String desc, String money, String callback_url) {
        // A TreeMap keeps keys in ascending order, which sign needs to build its k=v string in
        // sorted order; to_xml then writes the fields in that same order.
        TreeMap<String, String> order = new TreeMap<String, String>();
        order.put("appid", app_id);
        order.put("mch_id", partner_id);
        order.put("nonce_str", Str.uuid());
        // An empty title falls back to desc for the body.
        order.put("body", Str.isEmpty(title) ? desc : title);
        order.put("out_trade_no", order_id);
        // The amount goes through unchanged, for example "100" for one yuan.
        order.put("total_fee", money);
        order.put("spbill_create_ip", "127.0.0.1");
        order.put("notify_url", callback_url);
        order.put("trade_type", "APP");
        // sign drops empty values and to_xml omits them as well, so the fields posted always match
        // the fields that were signed.
        order.put("sign", sign(order));

        // The URL and XML are worked out on the calling thread and passed in as params; run reads
        // them back as params[0] and params[1].
        new Pthread(order_url(), to_xml(order)) {
            @Override
            public void run() {
                String result = post((String) params[0], (String) params[1]);
                // from_xml runs on the worker thread. A null post result gives an empty Json, so
                // prepay_id is empty and the toast branch runs.
                MyApp.ui_handler.post(new Prunnable(from_xml(result)) {
                    @Override
                    public void run() {
                        Json reply = (Json) params[0];
                        if (Str.isEmpty(reply.str("prepay_id"))) {
                            // The message is err_code_des if non-empty, otherwise return_msg if
                            // non-empty, otherwise the fixed text.
                            MyApp.toast(reply.str("err_code_des", reply.str("return_msg", "微信下单失败，请稍候再试")));
                        } else {
                            pay(reply.str("prepay_id"));
                        }
                    }
                });
            }
        };
    }

    /** 统一下单地址：设置中的wx_order_url，其次res中的，都为空时用微信的 */
    private String order_url() {
        String url = MyApp.sys_data.str("wx_order_url", MyApp.context().getString(R.string.wx_order_url));
        // An empty value from both the setting and the resource falls back to WXConfig.URL_ORDER.
        return Str.isEmpty(url) ? WXConfig.URL_ORDER : url;
    }

    /** 调起微信支付 */
    private void pay(String prepay_id) {
        PayReq req = new PayReq();
        req.appId = app_id;
        req.partnerId = partner_id;
        req.prepayId = prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = Str.uuid();
        // Seconds since the epoch: 1500000000123 ms becomes "1500000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);

        // These signed names are lower-case without underscores. Sorted by the TreeMap, they are
        // signed as appid, noncestr, package, partnerid, prepayid, timestamp.
        TreeMap<String, String> fields = new TreeMap<String, String>();
        fields.put("appid", req.appId);
        fields.put("partnerid", req.partnerId);
        fields.put("prepayid", req.prepayId);
        fields.put("package", req.packageValue);
        fields.put("noncestr", req.nonceStr);
        fields.put("timestamp", req.timeStamp);
        req.sign = sign(fields);

        IWXAPI api = WXAPIFactory.createWXAPI(act, app_id);
        api.registerApp(app_id);
        // sendReq returning false shows one of two messages, chosen by whether WeChat is
        // installed.
        if (!api.sendReq(req)) {
            MyApp.toast(api.isWXAppInstalled() ? "微信支付启动失败" : "未安装微信，无法支付");
        }
    }

    /** MD5签名：非空字段按名排序，k=v&...&key=API密钥，大写 */
    private String sign(TreeMap<String, String> fields) {
        // Example: {appid=a, attach="", body=b} gives "appid=a&body=b&key=" plus the API key
        // before hashing. Empty values and any "sign" entry are skipped, and the TreeMap supplies
        // the key order.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (Str.isEmpty(e.getValue()) || e.getKey().equals("sign")) continue;
            sb.append(e.getKey()).append("=").append(e.getValue()).append("&");
        }
        sb.append("key=").append(api_key);
        // MD5NEW returns lower-case hex, which is upper-cased here.
        return Str.MD5NEW(sb.toString()).toUpperCase();
    }

    private String to_xml(TreeMap<String, String> fields) {
        // Each non-empty value is wrapped in CDATA, as in
        // <xml><appid><![CDATA[a]]></appid>...</xml>; an empty value leaves its element out
        // entirely.
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (Str.isEmpty(e.getValue())) continue;
            sb.append("<").append(e.getKey()).append("><![CDATA[").append(e.getValue())
                    .append("]]></").append(e.getKey()).append(">");
        }
        return sb.append("</xml>").toString();
    }

    /** 解析应答的xml字段，出错时为空 */
    private static Json from_xml(String xml) {
        // This is a flat reader: the text inside each element becomes a field named after that
        // element, and text directly under the root "xml" is skipped.
        Json json = new Json();
        if (Str.isEmpty(xml)) return json;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            String name = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    name = parser.getName();
                } else if (event == XmlPullParser.TEXT && !Str.isEmpty(name) && !name.equals("xml")) {
                    json.set(name, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    // Clearing the name at each end tag keeps whitespace between elements from
                    // being stored under the previous tag.
                    name = "";
                }
            }
        } catch (Exception e) {
            // Fields read before a parse error stay in the returned Json.
            e.printStackTrace();
        }
        return json;
    }

    /** 以xml提交，返回应答，失败时为null */
    private static String post(String url, String xml) {
        DefaultHttpClient client = new DefaultHttpClient();
        // Both connecting and each read time out after 10 seconds.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
        try {
            MyApp.log_http_url(url);
            HttpPost post = new HttpPost(url);
            post.setEntity(new StringEntity(xml, "UTF-8"));
            HttpResponse response = client.execute(post);
            // The body is read as UTF-8 whatever the status code; any exception makes the method
            // return null.
            String result = EntityUtils.toString(response.getEntity(), "UTF-8");
            MyApp.log_http_result(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including after the return of a result.
            client.getConnectionManager().shutdown();
        }
    }
}
