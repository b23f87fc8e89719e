/*
 * Receives the WeChat SDK callback for a payment. Both launch paths pass the incoming intent to a
 * new IWXAPI built with WXConfig.CURR_APP_ID, and the SDK then calls onResp. onResp records the
 * outcome in a shared static flag and closes the activity.
 */
package com.obvivia.maidongwia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvivia.maidongwia.common.MyApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果页：微信按 .wxapi.WXPayEntryActivity（manifest中的别名）打开它，
 * 支付结果记到 MyApp.is_wx_pay_status，由发起支付的页面在 onResume 时处理。
 */
public class PayActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WXConfig.CURR_APP_ID).handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent() calls return it rather than the launch
        // intent.
        setIntent(intent);
        WXAPIFactory.createWXAPI(this, WXConfig.CURR_APP_ID).handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as success; any other errCode stores false.
            MyApp.is_wx_pay_status = resp.errCode == BaseResp.ErrCode.ERR_OK;
        }
        // The activity finishes for every response type, so a response that is not a payment
        // leaves the flag unchanged.
        finish();
    }
}
