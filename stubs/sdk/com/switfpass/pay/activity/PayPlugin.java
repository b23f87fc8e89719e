// Stand-in for the SwiftPass pay SDK (com.switfpass.pay), which no registry serves. It takes the
// request and answers unpaid: no pay screen opens, nothing is paid and no success is reported.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {

	/** The last request handed over, for tests to read. */
	public static RequestMsg last = null;

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		last = msg;
		Log.i("PayPlugin", "stand-in: request taken, unpaid (token " + msg.getTokenId() + ")");
	}
}
