package com.obvivia.maidongwia.activity;

import android.content.Intent;

import com.rentenix.Json;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.rentenix.SysAction;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;
import com.obvivia.maidongwia.common.SysData;

public class Index extends BaseActivity{

	final String str_baidu_channel = "|591a|591b|58d5|59b6|59b7|59b9|59ba|5a55|59c3|59e2|";

	/**
	 * Extras handed to Main when the splash ends; has_scheme_host fills them.
	 */
	Json pms = new Json();
	Boolean is_jump = false;

	@Override
	public void create() {

		// When the stored width exceeds the height, both values are re-read from the device.
		if (MyApp.screen_width>MyApp.screen_height) {
			MyApp.screen_width = SysAction.getScreenWidth(context);
			MyApp.screen_height = SysAction.getScreenHeight(context);
		}
		
		layout(R.layout.index);
			
		MyApp.isProgramExit = false;

		// Delay in milliseconds; 2000 holds only on the welcome path, because otherwise
		// SysData.splash_time() replaces it.
		int splash_time = 2000;
		boolean is_show_wc = MyApp.isShowWelcome();

		MyApp.app_config();

		MyApp.log("MyApp.new_register","new_register="+MyApp.new_register);
		
		if (!is_show_wc) {
			SysData.splash(mActivity,image_view(R.id.img_splash));
			splash_time = SysData.splash_time();
			
		}else{
			
			String splash = MyApp.sys_data.str("preload_image");
			if (!Str.isEmpty(splash)) 
				Pfile.saveImage(splash);
			
			Pfile.showImage(context,R.drawable.splash,"",image_view(R.id.img_splash));
			
		}
		
		new Pthread(splash_time,is_show_wc,pms){

			@Override
			public void run() {

				try {
					// params hold the splash time, the welcome flag and pms, in constructor order;
					// the time comes back to an int through its string form.
					Thread.sleep(Integer.parseInt(""+params[0]));
					if ((Boolean)params[1]) 
						start_activity(Welcome.class,true);
					else{
						if (!is_jump) {
							start_activity(Main.class,true,(Json)params[2]);
						}
					}
					
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				super.run();
			}
		};
		
	}

	public void show_config_splash(){
		
		String splash = MyApp.sys_data.str("preload_image");
		
		// Seconds, to match preload_expires: with expires 1000 the image shows at 999 but not at
		// 1000.
		Long sys_time = System.currentTimeMillis() / 1000;
		
		if (!Str.isEmpty(splash) && sys_time<MyApp.sys_data.optLong("preload_expires")) {
			Pfile.showImage(context,R.drawable.app_blank, splash, image_view(R.id.img_splash));
		}
		
	}

	@Override
	public boolean onback() {
		return false;
	}
	
	
	private boolean has_scheme_host(){
		
		Intent index_intent = this.getIntent();
        
        if (index_intent == null) return false;
        
        String data = index_intent.getDataString();
        
        if (data == null || !data.startsWith("qm://start")) return false;
        
        MyApp.log("data:"+data);
        
        if (data.startsWith("qm://start/activity/")) {
        	
        	if (data.length()>"qm://start/activity/".length()) {
                
        		data = data.substring("qm://start/activity/".length());
                
                MyApp.log("d:"+data);

                String[] acts = data.split("/");
                
                if (Str.isEmpty(acts[0]) || acts[0].equals("Index")) return true;
                
                if (acts[0].equals("Main")) {
                	if (acts.length==2 && Str.is_int(acts[1])) MyApp.goto_index_fragment_idx = Str.to_i(acts[1]);
                	return true;
                }
                
                Json j = new Json();
                
                if (acts.length>1) {
					for (int i = 1; i < acts.length; i++) {
						// Extra segments are hyphen-joined pairs: "id-5" sets id=5, while "x" or
						// "a-b-c" split into other than two parts and are skipped.
						String[] p = acts[i].split("-");
						if (p.length == 2 && !Str.isEmpty(p[0])) {
							j.set(p[0],p[1]);
						}
					}
				}

				pms.set("to_activity",true);
				pms.set("activity",acts[0]);
				pms.set("activity_params",j+"");
                
            }
        	
        }else if (data.startsWith("qm://start/web/")) {
        	
        	if (data.length()>"qm://start/web/".length()) {
                data = data.substring("qm://start/web/".length()-1);
                
                MyApp.log("d:"+data);
                
                pms.set("to_web",true);
    			pms.set("web_title","webtitle");
    			pms.set("web_url",data);
            }
        }
        
        return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
