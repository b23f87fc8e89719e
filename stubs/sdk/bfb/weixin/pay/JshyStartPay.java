// Stand-in for the BFB WeChat pay SDK (bfb.weixin.pay), which no registry serves. It takes the
// request and answers unpaid: no pay screen opens, nothing is paid and no success is reported.
package bfb.weixin.pay;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class JshyStartPay {

	/** The arguments of the last call by name (select_pay as an Integer), for tests to read. */
	public static Map<String, Object> last = null;

	public static void startPay(Activity activity, String app_id, String body, String device_id, String notify_url,
			String para_id, String order_no, String attach, String fee, String key, String child_para_id, int select_pay) {
		Map<String, Object> request = new LinkedHashMap<String, Object>();
		request.put("app_id", app_id);
		request.put("body", body);
		request.put("device_id", device_id);
		request.put("notify_url", notify_url);
		request.put("para_id", para_id);
		request.put("order_no", order_no);
		request.put("attach", attach);
		request.put("fee", fee);
		request.put("key", key);
		request.put("child_para_id", child_para_id);
		request.put("select_pay", select_pay);
		last = request;
		Log.i("JshyStartPay", "stand-in: request taken, unpaid (order " + order_no + ")");
	}
}
