/*
 * Signs a user in with a mobile number and an SMS code. getSmsCode validates the number and asks
 * the server to send a code; on success a 60-second countdown keeps the request button disabled.
 * login validates both fields and posts them from a background thread. The reply is handled on the
 * UI thread, which either stores the user and closes the screen or counts a failure toward a
 * 30-second lockout. The static mAct lets the static login_ok reach the screen, so create must
 * have run before any login reply arrives.
 */
package com.obvivia.maidongwia.activity;

import android.os.CountDownTimer;
import android.widget.Button;

import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.User;

public class Login extends BaseActivity {
	private String mobile;
	private Button getCode;
	private GetCodeTimer getCodeTimer;

	public static BaseActivity mAct = null;

	/**
	 * True from a successful send until the countdown finishes; while it is true, get_smscode does
	 * nothing.
	 */
	boolean is_get_codeing = false;
	/**
	 * Counts requests that passed validation; zero marks the first one, which shows a different
	 * tip text.
	 */
	int fist_get = 0;

	@Override
	public void create() {
		layout(R.layout.activity_login);

		getCode = (Button) findViewById(R.id.btn_get_smscode);

		set_text(R.id.title,"登录");

		onclick(R.id.btn_get_smscode,"getSmsCode");
		onclick(R.id.btn_login,"login");
		onclick(R.id.back,"onback");

		mAct = this;
	}



	class GetCodeTimer extends CountDownTimer {

		public GetCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction, so 59400 ms left shows "(59)".
			set_text(R.id.btn_get_smscode, "(" + millisUntilFinished / 1000 + ")重新获取");
			getCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			is_get_codeing = false;
			getCode.setEnabled(true);
			set_text(R.id.btn_get_smscode, "重新获取");
			getCodeTimer.cancel();
			getCodeTimer = null;
		}
	}

	//获取验证码
	public void getSmsCode() {
		mobile = get_text(R.id.et_mobile).replace(" ", "");

		if (Str.isEmpty(mobile)) {
			MyApp.toast("请输入您的手机号码！");
			set_focus(R.id.et_mobile);
		} else if (!Str.is_mobile(mobile)) {
			MyApp.toast("您输入的手机号码不合法！！！");
			set_focus(R.id.et_mobile);
		}else {
			if (fist_get == 0) {
				get_smscode("正在提交中..", true,"");
			}else{
				
				get_smscode_ag();
				
			}
			fist_get++;

		}

	}

	public void get_smscode_ag(){
		
		if (!is_get_codeing) get_smscode("重新获取中..", false,"");
	}
	
	//请求发送短信验证码
	public void get_smscode(final String tip,final boolean has_first_get,final String captcha) {

		if (!is_get_codeing) {

			MyApp.toast(tip);

			new Pthread(has_first_get,captcha){

				@Override
				public void run() {
					// The number was stripped of spaces and validated in getSmsCode before this
					// runs.
					String url = "/auth/send_captcha?mobile=" + mobile;
					Json p = Json.parse("_method:get");
					String result = MyApp.http(url, p, false, 2);
					MyApp.ui_handler.post(new Prunnable(result){
						@Override
						public void run() {
							Json json = Json.parse("" + params[0]);
							if (json != null) {
								// Code 4 and any other non-zero code both show the server message,
								// or a default text if it has none; a reply that fails to parse
								// shows nothing.
								if (json.num("code") == 4) {
									
									MyApp.toast(json.str("msg", "出现错误！"));
									
								}else if(json.num("code") == 0) {
									is_get_codeing = true;
									// Runs 60000 ms in total and ticks every 1000 ms, refreshing
									// the button label on each tick.
									getCodeTimer = new GetCodeTimer(60000, 1000);
									getCodeTimer.start();
									MyApp.toast("已发送校验码");
								}else {
									MyApp.toast(json.str("msg", "出现错误！"));
								}
							}
						}
						});
					}
			};
		}

	}

	private void err_count_clear(){
		MyApp.err_login_count = 0;
		MyApp.err_login_time = 0;
	}

	private void err_count_add(){
		MyApp.err_login_count++;
		MyApp.err_login_time = System.currentTimeMillis();
	}


	//登录
	@Override
	public void login() {

		String moblie = get_text(R.id.et_mobile).replace(" ","");
		String smsCode = get_text(R.id.et_sms_code);

		if (Str.isEmpty(moblie)) {
			MyApp.toast("请输入您的手机号码！");
			set_focus(R.id.et_mobile);
		}else if(!Str.is_mobile(moblie)) {
			MyApp.toast("您输入的手机号码不合法！！！");
			set_focus(R.id.et_mobile);
		}else if (Str.isEmpty(smsCode)) {
			MyApp.toast("请输入短信验证码！");
			set_focus(R.id.et_sms_code);
		}else{


			// From the tenth recorded failure on, a login within 30 seconds of the last failure is
			// refused. For example, after a failure at t, a retry at t+10s is blocked, while one
			// at t+31s clears the counters and goes ahead.
			if (MyApp.err_login_count>9) {
				long t = System.currentTimeMillis();
				if ((MyApp.err_login_time+30000) > t) {
					MyApp.toast("您的操作太频繁了，休息30秒吧！");
					return;
				}else err_count_clear();
			}

			new Pthread(moblie,smsCode){

				@Override
				public void run() {

					Json json = Json.parse("mobile:"+params[0],"sms_captcha:"+params[1]);

					String result = MyApp.http("/auth/login", json,true,2);

					// The mobile number travels as params[1] so the success path can save it as
					// the last login id.
					MyApp.ui_handler.post(new Prunnable(result,params[0]){
						@Override
						public void run() {
							Json json = Json.parse(""+params[0]);

							if (json != null) {
								if ( json.num("code") == 0 ) {
									err_count_clear();

									MyApp.save_last_login_id(""+params[1]);

									login_ok(json.json("data"),"",false);

									MyApp.goto_index_fragment_idx = 0;

								}else{

									err_count_add();
									MyApp.toast(json.str("msg","登录失败！"));
								}
							}

						}
					});
				}
			};
		}

	}

	private static void login_ok(Json json,String goods_id, boolean has_register){

		// A success reply without a data object stops here with a toast and leaves the screen
		// open.
		if (json  == null){
			MyApp.toast("数据获取失败！");
			return ;
		}

		User.refresh_user_center(true);
		User.set_user(json);
		MyApp.app_config();

		// Both branches finish mAct. The register branch also leaves a goods id and the
		// is_form_register flag, which Main.onstart reads.
		if (has_register) {
			MyApp.register_result_goods_id = goods_id;

			MyApp.is_form_register = true;

			MyApp.toast("注册成功！");

			mAct.finish();

		}else{
			mAct.set_text(R.id.et_mobile, "");

			MyApp.toast("登录成功！");

			mAct.finish();
		}

		MyApp.goto_index_fragment_idx = 0;
	}

}
