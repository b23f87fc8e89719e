// Stand-in for the SwiftPass pay SDK (com.switfpass.pay), which no registry serves: only the members
// the app calls. Nothing is paid.
package com.switfpass.pay;

public class MainApplication {

	/** Trade type of a WeChat app payment. */
	public static final String WX_APP_TYPE = "pay.weixin.app";
}
