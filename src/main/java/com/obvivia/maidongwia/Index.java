/*
 * Launched with intent extras that describe a payment, the activity copies every extra into a Json
 * map, reads pay_type and hands off to one of several payment SDK entry points. It finishes at
 * once when there are no extras or when the type is unsupported or unknown. A loading dialog is
 * opened in onCreate. The first onResume is ignored because it follows creation; the next one
 * dismisses the loader, records success in the cache if the flag is set, and closes the activity.
 * The back key opens a confirmation dialog instead of leaving directly.
 */
package com.obvivia.maidongwia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bfb.weixin.pay.JshyStartPay;
import bfb.weixin.pay.config.Config;

import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.rentenix.Json;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.wxapi.RechargeWeixin;

import java.util.Set;

public class Index extends Activity {
	
	/**
	 * Stays true until the first onResume, which lets onResume tell creation apart from a later
	 * return to this screen.
	 */
	boolean has_first_call=true;
	private String pay_type = "";
	/**
	 * Stays null when the intent carries no extras bundle, and onCreate then finishes.
	 */
	Json json = null;
	String order_id = "";
	
	Dialog dialog = null;
	Dialog loading = null;
	
	/**
	 * Counts back key events while the confirm dialog is open and is reset each time that dialog
	 * is rebuilt.
	 */
	int back_count_c=0;

	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index);
		// The loader is built before dispatch so that it is already showing while the payment SDK
		// starts.
		this.initLoadDialog();
		init_parameter();
		
		if(json == null)
		{
			this.finish();
		} else
		{
			order_id = json.str("recharge_order_id");
			// Only the first 8 characters are kept in order_id. For example, "ABCDEFGHIJ" becomes
			// "ABCDEFGH".
			if(order_id.length() > 8)
			{
				order_id = order_id.substring(0,8);
			}
			pay_type = json.str("pay_type");
			// pay_4 passes its extras as arguments; pay_9, pay_21 and pay_24 read their own keys
			// from json; "pay" shows a toast and finishes.
			if(pay_type.equals("pay_4")){
				wxpay(json.num("pay"), json.str("recharge_order_id"), json.str("title"), json.str("desc"), json.str("money"), json.str("callback_url"));
			} else if(pay_type.equals("pay"))
			{
				Toast.makeText(this, "该插件暂不支持支付宝支付！", Toast.LENGTH_SHORT).show();
				this.finish();
			} else if(pay_type.equals("pay_9"))
			{
				wftpay();
			} else if(pay_type.equals("pay_21"))
			{
				thpay();
			} else if(pay_type.equals("pay_24"))
			{
				bfbpay();
			} else 
			{
				this.finish();
			}
		}
	}
	
	/**
	 * Any earlier loader is dismissed first so only one exists. The dialog is shown only when its
	 * layout has the image view, and that view's background must be an AnimationDrawable for the
	 * cast to succeed.
	 */
	private void initLoadDialog() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
		loading = new Dialog(this, R.style.CustomProgressDialog);
		loading.setContentView(R.drawable.dialog_progress);
		((TextView) loading.findViewById(R.id.tv_loadingmsg)).setText("等待中..");
		
		loading.getWindow().getAttributes().gravity = Gravity.CENTER;
		
		View v = loading.findViewById(R.id.loadingImageView);
		if (v != null) {
			ImageView loadingImageView = ((ImageView) loading.findViewById(R.id.loadingImageView));
			AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();
			loadingAnimation.start();
			loading.show();
		}
	}
	
	@Override  
    public void onResume() {
        super.onResume();
        // This first call comes straight after onCreate, so it only clears the flag; finishing
        // here would close the activity before the user returns from payment.
        if(has_first_call){
        	has_first_call = false;
        } else {
	        loading.dismiss();
	        // The flag is cleared here so a later payment cannot see a stale success. The result
	        // is cached under the whole order id.
	        if(MyApp.is_wx_pay_status)
	        {
	        	MyApp.is_wx_pay_status = false;
	        	MyApp.set_cache(json.str("recharge_order_id"), "1");
	        }
	        this.finish();
        }
    }
	
	/**
	 * Every extra key becomes a Json entry, such as pay_type, recharge_order_id or token_id, which
	 * later methods read with str and num.
	 */
	private void init_parameter()
	{
		Intent index_intent = getIntent();
		if(index_intent != null)
		{
			Bundle bundle = index_intent.getExtras();
			if(bundle != null)
			{
				json = new Json();
				Set<String> key_set = bundle.keySet();
				for(String key : key_set)
				{
					json.set(key, bundle.get(key));
				}
			}
		}
	}
	
	private void wxpay(int pay, String recharge_order_id, String title, String desc, String money, String callback_url)
	{
		RechargeWeixin wx = new RechargeWeixin(this, pay);
		wx.start(recharge_order_id, title, desc, money, callback_url);
	}
	
	/**
	 * Sends token_id, appid and the WX app trade type; thpay builds the same message and also sets
	 * money.
	 */
	private void wftpay()
	{
		RequestMsg msg = new RequestMsg();
		msg.setTokenId(json.str("token_id"));
		msg.setTradeType(MainApplication.WX_APP_TYPE);
		msg.setAppId(json.str("appid"));
		PayPlugin.unifiedAppPay(this, msg);
	}
	
	private void thpay()
	{
		RequestMsg msg = new RequestMsg();
		msg.setMoney(json.num("money"));
		msg.setTokenId(json.str("token_id"));
		msg.setTradeType(MainApplication.WX_APP_TYPE);
		msg.setAppId(json.str("appid"));
		PayPlugin.unifiedAppPay(this, msg);
	}
	
	/**
	 * Passes ten string extras plus the device id in positional order and selects WX pay, so the
	 * order must match the startPay parameter list.
	 */
	private void bfbpay()
	{
		Json jsonparams = json;
		 String deviceID = getDeviceId_2();
		 JshyStartPay.startPay(this, jsonparams.str("app_id"), jsonparams.str("body"), deviceID, jsonparams.str("notify_url"),   jsonparams.str("para_id"), jsonparams.str("order_no"), jsonparams.str("attach"),   jsonparams.str("fee"), jsonparams.str("key"), jsonparams.str("child_para_id"), Config.SELECT_WX_PAY);

	}

	/**
	 * Each back key event, down or up alike, raises back_count_c. The first returns false so the
	 * dialog's own handling runs, and any later one dismisses the dialog and consumes the event.
	 * btn_1 only closes the dialog, while btn_2 also finishes the activity.
	 */
	public void dialog_back()
	{
		if(this.dialog != null){
			this.dialog.dismiss();
			this.dialog = null;
		}
		this.back_count_c = 0;
		this.dialog = new Dialog(this, R.style.CustomDialog);
		this.dialog.setContentView(R.layout.dialog);
		this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int KeyCode,KeyEvent event) {
				if ((KeyCode == KeyEvent.KEYCODE_BACK)) {
					back_count_c++;
					if (back_count_c <= 1) {
					} else {
						dialog.dismiss();
						return true;
					}
				}
				return false;
			}
		});
		this.dialog.findViewById(R.id.btn_1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		this.dialog.findViewById(R.id.btn_2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		this.dialog.show();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key down is consumed and replaced by the confirm dialog, so the back key alone
		// never finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			dialog_back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 获取设备ID
	 */
	public String getDeviceId_2() {
		// Called only by bfbpay, and reading the telephony device id needs the phone-state
		// permission.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
    }
}
