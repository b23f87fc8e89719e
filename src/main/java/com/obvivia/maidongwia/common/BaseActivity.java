/*
 * Abstract base activity that sets up the window and status bar, routes file-picker results, and
 * runs a shared loading pipeline. onCreate calls has_feature_no_title, create_into, create and
 * oncreate in that order, so subclasses build their screen in create and finish setup in oncreate.
 * Server requests run either in an AsyncTask or in a Pthread, and results are posted back to the
 * UI thread. There get_data parses them, and code 0 flows into load_data, which compares the text
 * with cache_data, saves it with MyApp.set_cache and hands it to databand; any other code goes to
 * load_data_err. The cache_name, cache_data and cache_key fields are shared state between these
 * calls.
 */
package com.obvivia.maidongwia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentenix.BasePactivity;
import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.rentenix.SystemBarTintManager;
import com.obvivia.maidongwia.Pdialog;
import com.obvivia.maidongwia.R;

import java.io.File;

/**
 * 
 * 活动基类
 *
 */
public abstract class BaseActivity extends BasePactivity {
	
	
	/**
	 * Request codes for startActivityForResult. on_activity_result routes LIST, VIDEO, AUDIO,
	 * REMOTE, FOLDER and CAMERA itself; any other code, including UPLOAD_PHOTO_ZOOM, falls through
	 * to onactivityresult.
	 */
	final static protected int UPLOAD_PHOTO_ZOOM = 8650;
	final static protected int UPLOAD_FILE_AUDIO = 8651;
	final static protected int UPLOAD_FILE_VIDEO = 8652;
	final static protected int UPLOAD_FILE_CAMERA = 8653;
	final static protected int UPLOAD_FILE_FOLDER = 8654;
	final static protected int UPLOAD_FILE_LIST = 8655;
	final static protected int UPLOAD_FILE_REMOTE = 8656;
	
	
	public Prunnable lookNumsRunnable;
	public Handler lookNumsHandler;
	
	
	
	
	protected Activity mActivity = null;
	protected Pdialog pdialog = null;
	
	protected String user_id = "";
	
	/**
	 * Name of the cache entry that load_data reads and writes; an empty name disables both reading
	 * and writing.
	 */
	protected String cache_name = "";
	
	/**
	 * Raw response text last bound or loaded from cache; load_data compares new responses against
	 * it to skip rebinding identical data.
	 */
	protected String cache_data = "";
	
	/**
	 * Taken from the last successful response and sent back on non-forced get_server_data_thread
	 * requests.
	 */
	protected String cache_key = "";
	// 进度条 
	protected ProgressBar bar = null;
	// 刷新条 
	protected PullToRefreshListView pullListView = null;
	// 刷新条 
	protected PullToRefreshScrollView pullScrollView = null;
	
	
	
	/**
	 * Subclass screen setup, called from onCreate after create_into and before oncreate.
	 */
	public abstract void create();

	
	/**
	 * 
	 * 蒙版相关
	 *
	 */
	static class OverlayDialog{
		
		/**
		 * A non-null view marks the overlay as shown, and onKeyDown then swallows the back key.
		 */
		View view = null;
		
		boolean autoend = true;
		
		public boolean visible(){
			
			return view != null ;
		
		}
	}
	
	
	// 系统栏颜色处理
	public boolean is_feature_no_title = true;

	// 系统栏着色管理
	public SystemBarTintManager tintManager;
	/**
	 * Hook run before the window style is chosen; a subclass sets is_feature_no_title to false
	 * here to get the tinted status bar on API 19 and above.
	 */
	public void has_feature_no_title(){};
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		has_feature_no_title();
		
		// 设置系统栏样式
		if(!is_feature_no_title && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
		
			// Only with the flag cleared and on KitKat or later does the status bar become
			// translucent and tinted; in every other case the title bar is removed.
			setTranslucentStatus(true);
			tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.menu_text);
		
		}else{
		
			// requestWindowFeature only works before content is added, which is why it runs before
			// create_into and create.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		}
		
		mActivity = this;
		
		// 给初始界面的赋值
		create_into();
		
		create();
		
		onclick(R.id.back, this, "onback", 1);
		
		oncreate();
	}

	public void create_into(){
		
	};
	
	/**
	 * 给oncreate提供一个分成
	 */
	public void oncreate(){
		
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {

        //透明状态栏
        Window win = getWindow();
        // The flags are read, only the FLAG_TRANSLUCENT_STATUS bit is set with OR or cleared with
        // AND NOT, and the result is written back with setAttributes; other window flags stay as
        // they were.
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	/**
	 * 
	 * 给一般调用提供的返回事件
	 * 必须完成的功能
	 */
	public boolean onback(){
		
		// Default back handling just closes the activity and reports the event as consumed.
		finish();
		
		return true;
	}
	
	
	/**
	 * The dialog id is ignored by default; the back key passes 0.
	 */
	public boolean onback(int dialog_id){
		
		return onback();
	}
	
	
	

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		
		// A new intent carrying FLAG_ACTIVITY_CLEAR_TOP makes this instance finish itself.
		if( (Intent.FLAG_ACTIVITY_CLEAR_TOP & intent.getFlags()) != 0 ){
			
			finish();
		}
		
		
	}
	

	
	/**
	 * 
	 * 返回json对象
	 * 可能会登录超时
	 * @param result_str
	 * @return
	 */
	public Json get_data(String result_str){
		
		// Parses a response. Code -111 posts logout, a toast and login() to the UI thread, but the
		// Json is still returned, so callers see the non-zero code and take their error branch.
		Json json = Json.parse(result_str);
		// 如果是验证错误，则登陆
		if(json.num("code") == -111){
			MyApp.ui_handler.post(new Prunnable(){

				@Override
				public void run() {
					User.logout();
					MyApp.toast("登录凭证已失效，请重新登录！");
					login();
				}
				
			});
		}
		
		return json;
	}
	
	
	/**
	 * 
	 *  进度条
	 */
	public void dialog_hide(){
		
		// pdialog is set to null after closing, so repeated calls do nothing.
		if(pdialog != null){
			
			pdialog.colse();
			
			pdialog = null;
			
		}
	}
	
	
	public void dialog_loading(){
		
		dialog_loading("正在加载中...",true);
		
	}
	
	public void dialog_loading(String msg){
		
		dialog_loading(msg,true);
		
	}

	public void dialog_loading(String msg,boolean canelable){
		
		// Any open dialog is closed first, so at most one progress dialog exists.
		dialog_hide();
		
		try {
			pdialog = Pdialog.create_progress(context,msg,canelable);
			pdialog.show();
		} catch (Exception e) {
			// If creating or showing fails, the partly built dialog is cleared again.
			dialog_hide();
		}
		
	}
	
	
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back is swallowed while the overlay is visible; otherwise it goes to onback(0),
	        // which finishes by default. Other keys return false without calling super.
	        if(keyCode == KeyEvent.KEYCODE_BACK){
	        	
	        	// 蒙版显示时拦截返回键
	        	
	        	if(overlay_dialog.visible()){
	        		
	        		return true;
	        		
	        	}else{
	        		
	        		return onback(0);
	        	}
	        	
	        }else{
	        	return false;
	        }
	    };
	    
	    
	    public final OverlayDialog overlay_dialog = new OverlayDialog();
		/**
		 * 
		 * 
		 * 给单活动界面的提供文件上传操作
		 * 
		 */
		private  String camera_image_name = "";
		
		public int current_file_count = 0;
		
		public int max_file_count = 5;
	    	
		/**
		 * The result comes back under UPLOAD_FILE_CAMERA, which on_activity_result deliberately
		 * does not process.
		 */
		public void start_activity_camera(){
			
			camera_image_name = "camera_" + Str.uuid() + ".jpg"; 
			
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			startActivityForResult(intent,UPLOAD_FILE_CAMERA);
			
			
			
		}
	    
		public void start_activity_file(){
			
			// Opens a picker for any MIME type, limited to openable content, with the result
			// routed under UPLOAD_FILE_FOLDER.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			 intent.addCategory(Intent.CATEGORY_OPENABLE);
			 intent.setType("*/*");
			 startActivityForResult(intent, UPLOAD_FILE_FOLDER );
		}
		
 		/**
 		 * Receives picked file paths; the default ignores them.
 		 */
 		public void onlocalfiles(String...strings ){};
		/**
		 * 
		 * 返回图片值
		 * @param requestCode
		 * @param data
		 */
		@Override
		public void onresult(int requestCode, Intent data) {
			
			
		}
		
		public void onactivityresult(int requestCode, Intent data){};
		
		@Override
		public void on_activity_result(int requestCode, Intent data) {
			
			
			// These codes expect a newline-separated "files" extra, for example "a.jpg\nb.jpg"
			// gives two paths. Both data and the extra must be non-null.
			if(requestCode == BaseActivity.UPLOAD_FILE_LIST ||
			requestCode == BaseActivity.UPLOAD_FILE_VIDEO ||
			requestCode == BaseActivity.UPLOAD_FILE_AUDIO ||
			requestCode == BaseActivity.UPLOAD_FILE_REMOTE){
				
				log (data.getStringExtra("files"));
				
				onlocalfiles(data.getStringExtra("files").split("\n"));
				
				
			}else if (requestCode == BaseActivity.UPLOAD_FILE_FOLDER ){
				
				
				// A content uri is resolved to a file path through the MediaStore DATA column.
				// When there is no cursor, the uri path itself is used; a cursor without that
				// column or without a row gives no path. onlocalfiles is only called when the
				// path exists on disk.
				Uri uri = data.getData();
				 // A result without a uri produces no callback.
				 if (uri != null) {
				 String fileString;
				 String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
				int column_index = cursor
					    .getColumnIndex(MediaStore.Images.Media.DATA);
				// 将光标移至开头
					boolean has_row = cursor.moveToFirst();
				// 最后根据索引值获取文件路径
				fileString = (has_row && column_index >= 0) ? cursor.getString(column_index) : null;
				} else {
				fileString = uri.getPath();
				}
				 
				 
				 log("upimg1", fileString);
				 
			
				
				 File file_pic = (fileString == null) ? null : new File(fileString);
				
				if(file_pic != null && file_pic.exists()){
					
					onlocalfiles(fileString);
					
				}
				}
				
				
				
			}else if(requestCode == BaseActivity.UPLOAD_FILE_CAMERA ){
			
				// 拍照结果不在此处理
				
			}else{
				// 如果是常规，转去处理最终结果
				onactivityresult(requestCode,data);
				
			}
		}
		
		
		
		// 加载结束，复位进度条和刷新条
		public void into_loading(){
			
			// Each indicator is null-checked, so screens lacking a bar or refresh view can still
			// call this.
			if(this.bar != null){

				this.bar.setVisibility(View.GONE);
				
			}

			// 刷新条复位
			if(pullScrollView != null){
				pullScrollView.onRefreshComplete ();
			}

			// 刷新条复位
			if(pullListView != null){
				pullListView.onRefreshComplete ();
			}
			
			
		}
		
		/**
		 * 
		 * 加载数据
		 */
		public void databand(Json json){
			
		}
		
		/**
		 * 
		 * 加载数据错误代码
		 * @param buff
		 */
		public void load_data_err(String buff){
			
			// The default only resets the indicators; the response text is not shown.
			into_loading();
				
		}
		
		/**
		 * 
		 * 
		 * 加载缓存数据
		 */
		public void load_cache_data(String cache_name){
			
			// Setting the name first makes load_data show the stored copy at once, before any
			// server response arrives.
			this.cache_name = cache_name;
			
			this.load_data();
			
		}
		

		
		
		/**
		 * 
		 * 
		 * 加载缓存数据
		 */
		public void load_data(){
			
			// The stored text is kept in cache_data even when its code is not 0, so an identical
			// later response is treated as unchanged.
			if(! Str.isEmpty(cache_name) ){ 
				
				cache_data = MyApp.get_cache(cache_name);

				Json json = Json.parse(cache_data);
				
					if(json.num("code") == 0){

						databand(json);
						
					}
					
			}
			
			
		}
		
		public void load_data(String buff){
			
			load_data(buff,cache_name);
		}
		
		public void load_data(String buff,boolean force_refresh){
			
			load_data(buff,cache_name,force_refresh);
		}
		
		public void load_data(String buff , String cache_name_this){
			
			load_data(buff,cache_name_this,false);
		}
		
		
		public void load_data(String buff , String cache_name_this,boolean force_refresh){
			
			
			// 调试用，显示数据
			log(cache_name_this,buff);
			
			// 与缓存数据相同
			
			if(! Str.isEmpty(cache_name_this) && cache_name_this.equals(cache_name) && buff.equals(cache_data) ){
				
				 // Same name and identical text: if force_refresh is false, only the indicators
				 // reset and databand is skipped. For example, a cache "list" holding X and a
				 // server reply of X gives only into_loading.
				 if(force_refresh){
					 
					 
					 // 这里走数据后续数据加载
					 
					 databand(Json.parse(cache_data));
					 
				 }else{
					 
					 into_loading();
				 }
				
				
			}else{

				// New data is remembered and saved, and databand is called; this branch does not
				// call into_loading, so databand overrides must reset the indicators themselves.
				cache_data = buff;
				
				
				if(! Str.isEmpty(cache_name_this)){
					
					MyApp.set_cache(cache_name_this, buff);
					
				}
				
				
				Json buff_json = Json.parse(buff);
						
				
				databand(buff_json);
				
				
				
			}
			
			
		}
		
		
		public void get_server_data(String url){
			
			get_server_data(url, new Json());
			
		}
		
		public void get_server_data(String url,Json json){
			
			get_server_data(url, json, false);
			
		}
		
		public void get_server_data(String url,Json json ,boolean force_refresh){
			
			// The default method name "load_data" sends results into load_data rather than to a
			// named handler.
			this.get_server_data(url, json, "load_data", force_refresh);
			
		}
		
		public void get_server_data(String url,Json json ,String method,boolean force_refresh){
			

			// Each call uses a new task, since an AsyncTask instance can run only once.
			get_server_data_task task = new get_server_data_task(method, force_refresh, json);
			task.execute( url );
			
		}
		/**
		 * 加载 
		 */
		public void get_server_data_thread(String url,Json json ,boolean force_refresh){
			
			
			// The constructor arguments come back as params, in order: url, json, force_refresh.
			new Pthread(url ,json, force_refresh ){

				@Override
				public void run() {
					
					Json json = (Json) params[1];

					// Unlike the task constructors, the caller's Json is modified directly here.
					if(Str.isEmpty( json.str("_method") ) ){
						json.set("_method","get");
					}
					
					// On non-forced requests the stored cache_key is sent, letting the server
					// answer "cache".
					if(! (Boolean)params[2] ){
						
						if(! Str.isEmpty( cache_key ) ){
							json.set("cache_key", cache_key);
						}
						
					}
					String result =   MyApp.http_get( (String)params[0], json );
					
					// 进入界面线程
					MyApp.ui_handler.post(new Prunnable(result ,params[2]){

						@Override
						public void run() {
							
							String result = (String)params[0] ;
							
							boolean force_refresh = (Boolean) params[1];
							
							// Because && binds tighter than ||, a forced request is processed even
							// when the result is null or "cache". Otherwise "cache" or null only
							// resets the indicators.
							if( result != null && !result.equals("cache") || force_refresh ){

									Json db = get_data(result);
									
									if(db.num("code") == 0){
										
										// Saved so the next non-forced request can send it.
										cache_key = db.str("cache_key");
										
										load_data(result,force_refresh);
										
									}else{
										
										
										load_data_err(result);
										
									}
								}else{
									// 缓存
									into_loading();
								}
							
						}
						
					});
					
					
				}

			};
				
		}
		
		
		/**
		 * doInBackground runs the request off the UI thread; onPostExecute handles the result on
		 * the UI thread. Unlike the thread variant, it never sends cache_key.
		 */
		public class get_server_data_task extends AsyncTask<String, Void, String> {
			
			String method = "load_data";
			
			boolean force_refresh = false;
			
			Json json = new Json();

			public  get_server_data_task(){
				
				
				// Requests default to "_method" get when none is given.
				json.set("_method", "get");
			}
			
			
			public  get_server_data_task(String method,boolean force_refresh,Json json){
				
				this.force_refresh = force_refresh;

				// The default is written into the caller's Json before copying it into this task's
				// own Json.
				if(Str.isEmpty( json.str("_method") ) ){
					json.set("_method","get");
				}
				
				this.json.copy(json);
				
				this.method = method;
					
			}
			
			
			public  get_server_data_task(boolean force_refresh,Json json){
				
				this.force_refresh = force_refresh;

				if(Str.isEmpty( json.str("_method") ) ){
					json.set("_method","get");
				}
				
				this.json.copy(json);
					
			}

			public  get_server_data_task(Json json){
				
				if(Str.isEmpty( json.str("_method") ) ){
					json.set("_method","get");
				}
				
				this.json.copy(json);
				
				
			}
			
			@Override
			 protected void onPreExecute() {
			}
			
			@Override
			protected String doInBackground(String... params) {
				
				String http_result;
				// On an exception the result is null and a reset is posted. onPostExecute then
				// resets again, or, if forced, passes null to get_data.
				try {
					
					http_result = MyApp.http_get(params[0], json);
					
				} catch (Exception e) {
					
					http_result = null;
					e.printStackTrace();
					
					
					MyApp.ui_handler.post(new Prunnable(){

						@Override
						public void run() {
							
							into_loading();
							
						}
						
					});
					
				}
				
				return http_result;
			
			}
			
			@Override
			 protected void onPostExecute(String result) {
				
				if(result != null && !result.equals("cache") || force_refresh ){
					
						
						Json json = get_data(result);
						  
						if(json.num("code") == 0){
							
							cache_key = json.str("cache_key");
	
							
							// A method name other than "load_data" hands the parsed Json to
							// MyApp.invoke_direct with that name instead of to load_data.
							if(Str.isEmpty(method) || "load_data".equals(method) ){
								load_data(result,force_refresh);
							}else{
								
								//公用执行方法
								MyApp.invoke_direct(context,method,json);
							}
							
						}else{
							
							//提示错误讯息
							load_data_err(result);
							
						}
					
					}else {
						// 缓存
						
						into_loading();
					}
			}
		}				
		
		
		
		public void submit_server_data(String url,Json json){
			
			// Uses the current cache_name, so the response replaces that cached screen data.
			this.submit_server_data(url, json, cache_name);
			
		}
		
		

		public void submit_server_data(String url,Json json ,String cache_name_this){
			
			new Pthread(url, json,cache_name_this){

				@Override
				public void run() {
					
					 Json json = (Json) params[1];

					// Uses MyApp.http rather than http_get and never adds cache_key.
					String result = MyApp.http( (String)params[0], json );
					
					MyApp.ui_handler.post(new Prunnable(result, params[2]){

						@Override
						public void run() {
							
							String result = (String)params[0] ;
							// A null or "cache" result is dropped without resetting the
							// indicators.
							if( ! (result != null && !result.equals("cache") ) ){
								return;
							}
							
							Json json = Json.parse(result);
							
							if(json.num("code") == 0){
								
								cache_key = json.str("cache_key");
								
								// Success is bound through load_data under the given cache name;
								// params[1] is converted back to String.
								load_data(result, ""+params[1] );
								
							}else{
								
								//提示错误讯息
								MyApp.log(result);
								// Failures log the raw text and show a toast built by err from the
								// "s" field.
								MyApp.toast(err(json.str("s")));
								
							}
							
						}
						
					});
				
					
				}

			};
		}
		
		
		
		


		public void submit_data(Json json,String method){
			
			// Defaults to the "/a/user.aspx" endpoint.
			submit_data("/a/user.aspx", json,method);
			
		}
		
		public void submit_data(String url,Json json,String method){
			
			new Pthread( url, json, method ){

				@Override
				public void run() {
					
					 Json json = (Json) params[1];

					String result = MyApp.http( (String)params[0], json );
					
					MyApp.ui_handler.post(new Prunnable(result, params[2]){

						@Override
						public void run() {
							
							String result = (String)params[0] ;
							Json json = Json.parse(result);
							String method = params[1] + "";
							if(json.num("code") == 0){
								
								// With an empty method name, a successful response does nothing
								// further; submit_data never touches the cache.
								if(!Str.isEmpty( method ) ){
									// 逻辑处理
									MyApp.invoke_direct(context,method,json);
								}
								

								
							}else{
								
								MyApp.log(result);
								MyApp.toast(err(json.str("s")));
								
							}
							
						}
						
					});
				
					
				}

			};
			
			 
			
			
		}
		
		
		    @Override
		    public void onResume() {
		        super.onResume();
		    }
		    @Override
		    public void onPause() {
		        super.onPause();
		    }
		    
		    
		    /**
		     * 
		     * 进行登录，与接口逻辑相匹配
		     */
		    public void login(){
		    	
		        // Defaults the flag to false; get_data's timeout handling ends up here.
		        login(false);
		        
		    }
		    
	
		    
		    /**
		     * Empty hook; subclasses supply the actual login flow.
		     */
		    public void login(boolean super_){
		    	
		    }
		    
		    
		    
		    public void logout(){
		    	
		        // Login is called before the activity closes itself.
		        login();
		        
		        this.finish();
		        
		    }
		    

			public void finish_anim(){
				
					this.finish();

					// Runs after finish so an overriding transition hook applies to the closing
					// activity.
					zoomin_out();
				
			}
		    
			public void zoomin_out(){
			}
			
			@Override
			public void ondestroy(){
				
			}
			
			private String stat_name = "";

			public void set_stat_name(String name) {

				// Only stored here; nothing in this class reads it.
				this.stat_name = name;
				
				
			}
		    
	
}
