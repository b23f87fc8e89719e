// Stand-in for the BFB WeChat pay SDK (bfb.weixin.pay), which no registry serves: only the members
// the app calls.
package bfb.weixin.pay.config;

public class Config {

	/** Pay way: WeChat. */
	public static final int SELECT_WX_PAY = 1;
}
