/*
 * Serves as the app-wide Application whose static members give every screen shared helpers:
 * preferences, toasts, view inflation, locked file storage, main-thread reflection calls, logging
 * and HTTP requests. onCreate stores the instance in app and runs app_into, which caches the
 * screen size, the inflater, two persistent cookie stores and the saved cookie text. Every static
 * helper that reads app or those caches expects that order. The request methods each build a fresh
 * Apache DefaultHttpClient and add a user agent, cookies, an optional host header and an "sn"
 * signature. That signature is derived from the sorted request parameters plus version_key. A
 * subclass supplies the URL, path, host and debug hooks that the static wrappers forward to.
 */
package com.rentenix;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Holds one live instance in the static field app; subclasses must implement the four abstract
 * hooks, since server, http_host, path_get and debug call them through that instance.
 */
public abstract class BaseApp extends Application {
	/**
	 * Android calls this once per process before any activity starts, so the statics are filled
	 * before screens use them.
	 */
	@Override
	/** 启动App */
	public void onCreate(){
		// Must be assigned before app_into, which returns at once while app is null and then gets
		// its system services from it.
		app = this;
		app_into();
	}
	
	/** 全局静态变量 */
	public static BaseApp app = null;
	public static boolean isProgramExit = false;
	/**
	 * Appended after the sorted parameters in getmd5url, so any change to it changes every sn
	 * value the requests send.
	 */
	public static String version_key = "";
	
	/** 屏幕宽度 */
	public static int screen_width = 0;
	/** 屏幕高度 */
	public static int screen_height = 0;
	/** 线程队列和Handler */
	public static Handler ui_handler = new Handler();
	
	/** 通过继承本类获得以下几个Abstract方法的实现 */
	/** 本地存储路径 */
	public abstract String file_save_path(String relative_path);
	/** 获取完整Url */
	public abstract String get_url(String url, boolean by_https);
	/** 获取Host */
	public abstract String get_http_host();
	/** 是否开启调试 */
	public abstract boolean debug_log();
	
	/** 简单好用的方法 */
	
	/** 获取系统Context */
	public static Context context(){
		// Throws a NullPointerException if called before onCreate has set app.
		return app.getApplicationContext();
	}
	
	/** 获取服务器链接和文件地址 */
	public static String server(String param_url){
		// Always passes true for by_https, so every request built through server uses the
		// subclass's https form of the URL.
		return app.get_url(param_url, true);
	}
	
	/** 用于服务器IP链接时的HTTP头 */
	public static String http_host(){
		return app.get_http_host();
	}
	
	/** 是否开启调试 */
	public static boolean debug(){
		return app.debug_log();
	}
	
	/** 本地存储路径 */
	public static String path_get(String relative_path){
		return app.file_save_path(relative_path);
	}
	
	/** 锁 */
	private static HashMap<String, Lock> locks = new HashMap<String, Lock>();
	/** 加载View的管理器 */
	private static LayoutInflater inflater = null;
	/** 显示节点的Toast */
	private static Toast toast = null;
	
	/**
	 * 处理公共信息
	 */
	public static void app_into(){
		// Without an instance nothing is cached, so screen_width and screen_height stay 0 and
		// inflate has no inflater.
		if(app == null) return;
		
		WindowManager window = (WindowManager)BaseApp.app.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		// Captured once; user_agent later writes these numbers into its resolution field.
		screen_width = display.getWidth();
		screen_height = display.getHeight();
		
		inflater = (LayoutInflater)BaseApp.app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The null checks keep existing stores if app_into runs again, so cookies gathered earlier
		// in the session are not replaced.
		if(cookieStore == null)
			cookieStore = new PersistentCookieStore(BaseApp.app);
		
		if(cookieCaptcha == null)
			cookieCaptcha = new PersistentCookieStore(BaseApp.app);
		
		// Restores the cookie string that http saves under the "cookie" preference when
		// is_save_cookie is set.
		if(cookie_text == null){
			cookie_text = BaseApp.getStoredValue("cookie", "");
		}
	}
	
	/**
	 * 获取本地数据
	 * @param key 数据的key
	 */
	public static String getStoredValue(String key){
		return getStoredValue(key, "");
	}
	/**
	 * 获取本地数据
	 * @param key 数据的key
	 * @param default_value 数据默认值
	 */
	public static String getStoredValue(String key, String default_value){
		// Uses the default preferences file, the same one setStoredValue and clearStoredValue
		// change.
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(BaseApp.context());
		return share.getString(key, default_value);
	}
	
	/**
	 * 保存本地数据
	 * @param key 数据的key
	 * @param value 数据的value
	 */
	public static void setStoredValue(String key, String value){
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(BaseApp.context());
		Editor editor = share.edit();
		editor.putString(key, value);
		// commit writes to disk before returning, so the caller blocks until the value is stored.
		editor.commit();
	}
	
	/**
	 * 清空本地数据
	 */
	public static void clearStoredValue(){
		SharedPreferences share = PreferenceManager.getDefaultSharedPreferences(BaseApp.context());
		Editor editor = share.edit();
		// Removes every key, including the saved "cookie" text, while the in-memory cookie_text
		// keeps its current value.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 系统短信
	 * @param msg 短信内容
	 */
	public static void toast(String msg){
		toast(msg, Toast.LENGTH_SHORT);
	}
	/**
	 * 系统短信
	 * @param msg 短信内容
	 * @param duration 显示时长
	 */
	public static void toast(String msg, int duration){
		toast(Gravity.CENTER, msg, duration);
	}
	/**
	 * 系统短信
	 * @param pos 显示位置
	 * @param msg 短信内容
	 * @param duration 显示时长
	 */
	public static void toast(int pos, String msg, int duration){
		// A message Str.isEmpty treats as empty shows nothing.
		if(Str.isEmpty(msg)) return;
		try{
			// One Toast is created on first use and reused afterwards. A new message replaces the
			// text of the visible toast instead of queuing a second one.
			if(toast == null)
				toast = Toast.makeText(BaseApp.context(), msg, duration);
			toast.setText(msg);
			toast.setDuration(duration);
			toast.setGravity(pos, 0, 0);
			toast.show();
		}catch(Exception e){
			// Any failure, such as the exception Toast.makeText throws on a thread without a
			// Looper, is only printed.
			e.printStackTrace();
		}
	}
	/**
	 * 系统短信出错
	 * @param msg 短信内容
	 */
	public static void toast_err(String msg){
		// An empty message is replaced by a general error text when the network is up, or by a
		// "network off" text when it is not.
		if(Str.isEmpty(msg)){
			if(SysAction.networkAvailable(app)){
				msg = "出现错误";
			}else{
				msg = "网络未打开";
			}
		}
		toast(msg, Toast.LENGTH_SHORT);
	}
	
	/** 获取颜色 */
	public static int color(int color_id){
		return BaseApp.context().getResources().getColor(color_id);
	}
	
	/** 获取颜色 */
	public static int color(int red, int green, int blue){
		return Color.rgb(red, green, blue);
	}

	/**
	 * dip 转换成像素
	 * @param dip 数量
	 */
	public static int dip2pix(float dip){
		// Scales by the display density and truncates. For example, 10 dip at density 2.0 gives 20
		// px, and 1.5 dip at density 1.5 gives 2.25, which becomes 2.
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, app.getResources().getDisplayMetrics());
	}
	
	/**
	 * 加载UI
	 * @param resource 资源Id
	 */
	public static View inflate(int resource){
		View view = null;
		try{
			// A null root means the layout's own root layout parameters are dropped. On any
			// failure, including a null inflater before app_into, this returns null, so callers
			// must check.
			view = inflater.inflate(resource, null);
		}catch(Exception ex){
			log("日了狗了，这里会出错：" + ex.getMessage());
			ex.printStackTrace();
		}
		return view;
	}

	/**
	 * 加载UI
	 * @param resource 资源Id
	 * @param parent 父节点
	 */
	public static View inflate(int resource, ViewGroup parent){
		View view = null;
		try{
			// With attachToRoot false, the parent only supplies layout parameters and the view is
			// not added to it.
			view = inflater.inflate(resource, parent, false);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return view;
	}
	
	/**
	 * 写入数据
	 * @param key 键
	 * @param value 值
	 */
	public static boolean set_data(String key, String value){
		if(Str.isEmpty(key)) return false;
		// The lock name is the key plus "lock", the same name get_data uses for that key, so a
		// write and a read of one file do not interleave.
		Lock lock = lock(key + "lock");
		lock.lock();
		File f = new File(FileUtil.data_path(key));
		// An empty value deletes the file and reports success whether or not the delete worked.
		if(Str.isEmpty(value)){
			f.delete();
			lock.unlock();
			return true;
		}
		
		// The stored text is the AES-encoded form of the value, and get_data decodes it back; the
		// file is overwritten, not appended.
		AES aes = new AES();
		String secrt = aes.encode(value);
		
		try (FileWriter fw = new FileWriter(f)) {
			fw.write(secrt);
		} catch (IOException e) {
			// The lock is released by hand on every return path, so any new early return must also
			// unlock.
			lock.unlock();
			return false;
		}
		lock.unlock();
		
		return true;
	}

	
	/**
	 * 读取数据文件
	 * @param data_name 键
	 */
	public static String get_data(String data_name){
		if(Str.isEmpty(data_name)) return "";
	
		Lock lock = lock(data_name + "lock");
		lock.lock();
		
		File file = null;
		// A name containing "/" is read as a full path, otherwise it goes through
		// FileUtil.data_path like set_data.
		if(data_name.contains("/"))
			file = new File(data_name);
		else
			file = new File(FileUtil.data_path(data_name));
		StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            // readLine drops line endings and lines are rejoined with "\n". A file holding
            // "a\nb\n" returns "a\nb", and "\r\n" endings come back as "\n".
            while ((line = br.readLine()) != null) {
                if (text.length() > 0)
                	text.append("\n");
                text.append(line);
            }
        } catch (IOException e) {
            lock.unlock();
            return "";
        }
        lock.unlock();
        
        String secrt = text.toString();
        // Empty content is returned as "" without passing through AES decoding.
        if(Str.isEmpty(secrt)) return "";
        
        AES aes = new AES();
        secrt =  aes.decode(secrt);
        
        return secrt;
	}
	
	/**
	 * 写入缓存
	 * @param key 键
	 * @param value 值
	 */
	public static boolean set_cache(String key, String value){
		if(Str.isEmpty(key)) return false;
		Lock lock = lock(key + "lock");
		lock.lock();
		// Works like set_data but writes plain text into the cache location with no encoding.
		File f = new File(FileUtil.cache_path(key));
		if(Str.isEmpty(value)){
			f.delete();
			lock.unlock();
			return true;
		}
		
		try (FileWriter fw = new FileWriter(f)) {
			fw.write(value);
		} catch (IOException e) {
			lock.unlock();
			return false;
		}
		lock.unlock();
		
		return true;
	}
	
	/**
	 * 获取缓存文件
	 * @param data_name 键
	 */
	public static String get_cache(String data_name){
		if(Str.isEmpty(data_name)) return "";
		Lock lock = lock(data_name + "lock");
		lock.lock();
		
		File file = null;
		// call passes an already resolved FileUtil.cache_path result here, while set_cache
		// resolves the key itself. The two reach the same file when that result contains "/".
		if(data_name.contains("/"))
			file = new File(data_name);
		else
			file = FileUtil.cache_file(data_name);
		
		StringBuilder text = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                if (text.length() > 0)
                	text.append("\n");
                text.append(line);
            }
        } catch (IOException e) {
            lock.unlock();
            return "";
        }
        lock.unlock();
        return text.toString();
	}

	/**
	 * 通过Key获取锁
	 * @param key 线程变量名称
	 */
	public static synchronized Lock lock(String key){
		// Being synchronized makes the look-up-or-create step atomic, so two threads asking for
		// one key always receive the same ReentrantLock, which the holding thread may also
		// re-enter.
		Lock lock = locks.get(key);
		if(lock == null){
			lock = new ReentrantLock();
			locks.put(key, lock);
		}
		return lock;
	}
	
	/** 在主线程中执行任务 */
	public static void invoke(Prunnable r){
		// Only queues the task and returns; it runs later on the handler's thread.
		ui_handler.post(r);
	}
	
	/** 在主线程中执行方法 */
	public static void invoke(Object obj, String method_name, Object ... pms){
		// The target, method name and argument array are packed into the Prunnable, and run reads
		// them back by position. params[2] is the whole pms array, which is passed on as the
		// varargs.
		Prunnable r = new Prunnable(obj, method_name, pms){
			public void run(){
				BaseApp.invoke_direct(params[0], (String)params[1], (Object[])params[2]);
			}
		};
		invoke(r);
	}
	
	/** 在当前线程中执行方法 */
	public static Object invoke_direct(Object obj, String method_name, Object ... pms){
		try{
			// Parameter types come from each argument's runtime class, so a null argument throws
			// inside this loop and the method returns null.
			Class<?>[] parameterTypes = new Class<?>[pms.length];
			
			for(int i = 0; i < pms.length; i++){
				parameterTypes[i] = pms[i].getClass();
				// Boxed Integer, Long and Boolean are mapped to primitives so getMethod finds
				// signatures such as setVisibility(int). A method declared with Integer, Object or
				// an interface parameter will therefore not match.
				if(parameterTypes[i] == Integer.class)
					parameterTypes[i] = int.class;
				else if(parameterTypes[i] == Long.class)
					parameterTypes[i] = long.class;
				else if(parameterTypes[i] == Boolean.class)
					parameterTypes[i] = boolean.class;
				else if(parameterTypes[i] == CharSequence.class)
					parameterTypes[i] = String.class;
				else if(parameterTypes[i] == ImageView.class)
					parameterTypes[i] = ImageView.class;
				
			}
			// getMethod only finds public methods, including inherited ones, whose declared
			// parameter types equal the computed ones exactly.
			Method method = obj.getClass().getMethod(method_name, parameterTypes);
			return method.invoke(obj, pms);
		}catch(Exception ex){
			log_e("invoke_direct", "call " + method_name + " failed!");
			ex.printStackTrace();
		}
		// Reached on any failure, so a null result cannot be told apart from a method that itself
		// returned null or void.
		return null;
	}
	
	/**
	 * 调用本地兼容性HTTP接口
	 * @param obj 回调方法所属类
	 * @param method_name 回调的方法（必须为public）
	 * @param use_cache 是否优先使用缓存数据
	 * @param url 地址
	 * @param params 请求参数
	 */
	public static void call(final Object obj, final String method_name, final boolean use_cache, final String url, final Json params){
		// With use_cache, any cached response is posted to the callback first. A later network
		// result posts it again, so the callback may run twice: once with cached data and once
		// with fresh data.
		if(use_cache){
			String cache = BaseApp.get_cache(FileUtil.cache_path(url));
			Json json = Json.parse(cache);
			if(json != null && !Str.isEmpty(method_name))
				BaseApp.invoke(obj, method_name, json);
		}
		
		// Offline, only the cached callback, if any, happens.
		if(!SysAction.networkAvailable(app)) return;
		
		new Pthread(obj, method_name, url, params, use_cache) {
			@Override
			public void run(){
				super.run();
				// The Pthread body reads its constructor arguments back by position: 0 target, 1
				// method name, 2 url, 3 request Json, 4 use_cache flag.
				String u = (String)params[2];
				// Goes through http with its defaults: a 5 s connect and 10 s read timeout, cookie
				// mode 1, and POST unless the Json's _method says get or delete.
				String result = BaseApp.http(u, (Json)params[3]);
				/** 提交数据，失败（null 或 ""）时保留缓存 */
				if(!Str.isEmpty(result)){
					// The cache is rewritten only when use_cache was requested. A null or empty
					// result, from a failure or a non-200 status, neither touches the cache nor
					// calls back.
					if((Boolean)params[4]) BaseApp.set_cache(u, result);
					BaseApp.invoke(params[0], (String)params[1], Json.parse(result));
				}
			}
		};
	}
	
	/**
	 * 调用公共HTTP接口请求结果为Json
	 * @param obj 回调方法所属类
	 * @param method_name 回调的方法（必须为public）
	 * @param use_cache 是否优先使用缓存数据
	 * @param url 地址
	 * @param parameters 请求参数
	 */
	public static void call(final Object obj, final String method_name, final boolean use_cache, final String url, final String ... parameters){
		call(obj, method_name, use_cache, url, Json.parse(parameters));
	}
	
	/**
	 * 输出调试信息
	 * @param msg 信息
	 */
	public static void log(Object msg){
		log("app", msg + "");
	}
	/**
	 * 输出调试信息
	 * @param tag 标签
	 * @param msg 信息
	 */
	public static void log(String tag, String msg){
		// Splits the text into 3500-character pieces so that each Log.v entry stays under Logcat's
		// per-entry size limit. For example, 8000 characters log as 3500, 3500 and 1000.
		int i = 0;
		int len = 3500;
		while (i < msg.length()) {
			String sub;
			if(msg.length() <= i + len){
				sub = msg.substring(i);
			}else{
				sub = msg.substring(i, i + len);
			}
		    i += len;
		    
			// Checked inside the loop, so with debugging off the method returns on the first pass
			// before logging anything; an empty message never enters the loop.
			if(!debug()) return;
			Log.v(tag, sub);
		}
	}

	/**
	 * 输出调试信息
	 * @param msg 信息
	 */
	public static void log_e(Object msg){
		log_e("app", msg + "");
	}
	
	/**
	 * 输出调试信息
	 * @param tag 标签
	 * @param msg 信息
	 */
	public static void log_e(String tag, String msg){
		// Unlike log, this writes the message as one entry without splitting it.
		if(!debug()) return;
		Log.e(tag, msg + "");
	}
	
	/** HTTP请求时，是否记录log */
	public static boolean debug_http_url = true;
	/**
	 * 输出调试信息
	 * @param msg 信息
	 */
	public static void log_http_url(Object msg){
		if(debug_http_url)
			log("http_url", msg + "");
	}
	
	/** HTTP请求结果时，是否记录log */
	public static boolean debug_http_result = true;
	/**
	 * 输出调试信息
	 * @param msg 信息
	 */
	public static void log_http_result(Object msg){
		if(debug_http_result)
			log("http_result", msg + "");
	}
	
	/** Server请求时，是否记录log */
	public static boolean debug_server = false;
	/**
	 * 输出调试信息
	 * @param msg 信息
	 */
	public static void log_server(Object msg){
		if(debug_server)
			log("server", msg + "");
	}
	
	/** 获取协议代理 */
    public static String user_agent(){
    	// Built once and stored in the "user_agent" cache file. Later calls read it back, so the
    	// random UUID stays the same until that cache file is removed.
    	String user_agent = get_cache("user_agent");
    	if(Str.isEmpty(user_agent)){
    		String appname = "ANDROIDAPP";
    		String appfirm = "APPVENDOR";
    		String uuid = UUID.randomUUID().toString();
    		String systen = Build.VERSION.RELEASE;
    		String sysint = Build.VERSION.SDK_INT + "";
    		String device = Build.MANUFACTURER + " " + Build.MODEL;
    		// Reads 0x0 if app_into has not yet run.
    		String resolo = screen_width + "x" + screen_height;
    		
    		// Comma-separated fields in this order: app name, vendor, UUID, OS release, SDK level,
    		// manufacturer and model, width x height.
    		user_agent = appname + "," + appfirm + "," + uuid + "," + systen + "," + sysint + "," + device + "," + resolo;
    		set_cache("user_agent", user_agent);
    	}
    	return user_agent;
	}
	
	/** 上传文件 */
	public static String PostFile(String action, MultipartEntity postEty) {
		String url = server(action);
		String respone_text = null;
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = null;
		try {
			/** 创建连接 */
			httpClient = new DefaultHttpClient();
            HttpParams httpParams = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
            HttpConnectionParams.setSoTimeout(httpParams, 60000);
			
            /** 设置客户协议 */
            if(!Str.isEmpty(user_agent()))
				httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, user_agent());
            /** 设置HTTP协议 */
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

            // The signature covers only the query string here, not the parts inside postEty.
            String sn = getmd5url(url);
            if (!Str.isEmpty(sn))
            	url = url + (url.indexOf("?") < 0 ? "?" : "&") + "sn=" + sn;
            
			HttpPost httppost = new HttpPost(url);
			log_http_url(url);
			
			httppost.setEntity(postEty);
			// A stored cookie string is sent as a raw header when has_cookie_text is on; otherwise
			// the shared cookieStore is attached to the client.
			if(has_cookie_text && !Str.isEmpty(cookie_text)){
				httppost.setHeader("cookie", cookie_text);
			}else{
				httpClient.setCookieStore(cookieStore);
			}
			
			httpResponse = httpClient.execute(httppost);
			int iWebStatusCode = httpResponse.getStatusLine().getStatusCode();
			if (iWebStatusCode == HttpStatus.SC_OK) {
				respone_text = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				log_http_result(respone_text);
			}else{
				respone_text = "{\"i\":-10,\"s\":\"" + iWebStatusCode + "\"}";
			}
		} catch (Exception e) {
			if(insert_http_err){
				err_to_server(url, e.toString());
			}
			insert_http_err = false;
			respone_text = "{\"i\":-11,\"s\":\"网络错误\"}";
			log_e("PostFile exception", e.toString());
			e.printStackTrace();
		} finally {
			// The client is created per call and shut down in finally, so no connections are
			// reused.
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		return respone_text;
	}
	
	/** http_host */
	public static String http_host(String url){
		if(Str.isEmpty(url))
			return "";
		
		url = url.trim();
		String lower = url.toLowerCase();
		if(lower.startsWith("http://")){
			int i = url.indexOf("/", 8);
			if(i > 7) return url.substring(7, i);
			return url.substring(7);
		}else if(lower.startsWith("https://")){
			int i = url.indexOf("/", 9);
			if(i > 8) return url.substring(8, i);
			return url.substring(8);
		}else{
			int i = url.indexOf("/", 1);
			if(i > 1) return url.substring(0, url.indexOf("/", 1));
			return url;
		}
	}
	
	/** 将参数转换 */
	public static String http_parameter(Json params){
		// Joins name=value pairs with "&" in the order params.keys() yields them, skipping _method
		// and empty values. Each value passes through Str.html_params_to_str.
		String psm = "";
		Iterator<String> ps = params.keys();
		while (ps.hasNext()) {
			String name = ps.next();
			if (name.equals("_method")) continue;
			String value = params.str(name);
			if (value.length() <= 0) continue;
			
			if (!Str.isEmpty(psm)) psm += "&";
			psm += name + "=" + Str.html_params_to_str(value);
		}
		return psm;
	}
	
	/** http get 方式请求 */
	public static String http_get(String url){
		return http_get(url, Json.parse("_method:get"));
	}

	/** http get 方式请求 */
	public static String http_get(String url, Json json){
		// Writes _method into the caller's Json, so the same object stays marked for GET
		// afterwards.
		json.set("_method", "get");
		return http(url, json, -1, false, 1);
	}
	
	/** http post 方式请求 */
	public static String http(String url){
		// These overloads all use timeout -1 (5 s connect, 10 s read), do not save cookies, and
		// use cookie mode 1.
		return http(url, Json.parse(), -1, false, 1);
	}
	
	public static String http(String url, Json json){
		return http(url, json, -1, false, 1);
	}
	
	public static String http(String url, String ... params){
		return http(url, Json.parse(params), -1, false, 1);
	}
	
	public static String http(String url, Json params, boolean is_save_cookie, int is_get_cookie){
		return http(url, params, -1, is_save_cookie, is_get_cookie);
	}

	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	/**
	 * The main session store, filled in app_into and extended by http when is_save_cookie is set.
	 */
	public static PersistentCookieStore cookieStore = null;
	/**
	 * A separate store, selected only by is_get_cookie 2, so its cookies stay apart from the main
	 * session unless is_save_cookie copies them.
	 */
	public static PersistentCookieStore cookieCaptcha = null;
	//*是否有cookie
	public static boolean has_cookie_text = false;
	/**
	 * Stays null until app_into loads it, and http replaces it whenever is_save_cookie is set.
	 */
	public static String cookie_text = null;
	
	
	private static boolean insert_http_err = false;
	
	/** http post 方式请求 */
	public static String http(String action, Json params, int timeout, boolean is_save_cookie, int is_get_cookie){
		String url = server(action);
		String resultString = "";
		// A null params becomes an empty Json, so the request falls through to POST.
		if(params == null) params = new Json();
		
		DefaultHttpClient httpclient = new DefaultHttpClient();
        // Timeout 0 keeps the client's defaults, -1 sets 5 s to connect and 10 s to read, and any
        // other value is used for both.
        if(timeout != 0){
            if(timeout == -1){
            	HttpParams httpParameters = httpclient.getParams();
            	if(httpParameters == null)httpParameters = new BasicHttpParams();
            	httpParameters.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            	httpParameters.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
            	httpclient.setParams(httpParameters);
            }else{
                HttpParams httpParams = httpclient.getParams();
                if(httpParams == null)httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
                HttpConnectionParams.setSoTimeout(httpParams, timeout);
            	httpclient.setParams(httpParams);
            }
        }

        /** 设置HTTP协议 */
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        /** 设置客户协议 */
        if(!Str.isEmpty(user_agent()))
			httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, user_agent());

        HttpResponse response = null;
        try {
        	HttpUriRequest requst;
	    	String method = params.str("_method");
	    	// Chosen by prefix, so any _method value starting with "get" means GET and one
	    	// starting with "delete" means DELETE; everything else is POST.
	    	if(method.startsWith("get")){
	    		/**	get方式请求 */
	    		String psm = http_parameter(params);
	    		if(!Str.isEmpty(psm)){
		    		url = url + (url.indexOf("?") < 0 ? "?" : "&") + psm;
		    	}
	    		
	    		String sn = getmd5url(url);
	            if (!Str.isEmpty(sn))
	            	url = url + (url.indexOf("?") < 0 ? "?" : "&") + "sn=" + sn;

	            requst = new HttpGet(url);
	            log_http_url(url);
	    	}else if(method.startsWith("delete")){
	    		// DELETE sends only what is already in the URL; the other entries in params are
	    		// not sent or signed.
	    		String sn = getmd5url(url);
	            if (!Str.isEmpty(sn))
	            	url = url + (url.indexOf("?") < 0 ? "?" : "&") + "sn=" + sn;
	    		
	    		requst = new HttpDelete(url);
	            log_http_url(url);
	    	}else{
	    		/** post 方式请求 */
	    		ArrayList<String> strings = new ArrayList<String>();
	    		MultipartEntity multi = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				Charset chars = Charset.forName("UTF-8");
		        Iterator<String> ps = params.keys();
		        
				while (ps.hasNext()) {
					String name = ps.next();
					if (name.equals("_method")) continue;
					String value = params.str(name);
					if (value.length() <= 0) continue;
					
					/** 分析以换行分割的文件列表 */
					if (name.startsWith("files")) {
						String[] fes = value.split("\n");
						for (int x = 0; x < fes.length; x++) {
							String part = name + x;
							if(fes[x].startsWith("{")){
								Json entry = Json.parse(fes[x]);
								FileBody fb = new FileBody(new File(entry.str("id")));
								multi.addPart(part, fb);
							}else{
								FileBody fb = new FileBody(new File(fes[x]));
								multi.addPart(part, fb);
							}
						}
					} else if (name.startsWith("images")) {
						String[] fes = value.split("\n");
						for (int x = 0; x < fes.length; x++) {
							// Image parts are named only by their index, "0", "1" and so on,
							// without the key.
							name = x + "";
							if(fes[x].startsWith("{")){
								Json entry = Json.parse(fes[x]);
								FileBody fb = new FileBody(new File(entry.str("id")));
								multi.addPart(name, fb);
							}else{
								FileBody fb = new FileBody(new File(fes[x]));
								multi.addPart(name, fb);
							}
						}
					} else if (name.startsWith("file_update#")) {
						name = name.replace("file_update#", "");
						FileBody fb = new FileBody(new File(value));
						multi.addPart(name, fb);
					} else if (name.startsWith("file")) {
						FileBody fb = new FileBody(new File(value));
						multi.addPart(name, fb);
					} else {
						StringBody sb = new StringBody(value, chars);
						multi.addPart(name, sb);
						log_http_url(name + ":" + value);
						// Only text fields are recorded, so file parts never affect sn.
						strings.add(name + "=" + value);
					}
				}
				
				String sn = getmd5url(url, strings);
	            if (!Str.isEmpty(sn))
	            	url = url + (url.indexOf("?") < 0 ? "?" : "&") + "sn=" + sn;

				requst = new HttpPost(url);
				log_http_url(url);
				((HttpPost)requst).setEntity(multi);
	    	}

			// When a host is configured and the URL's host passes Str.isIpv4, the configured name
			// is sent as the Host header on the request to that address.
			String host = http_host();
			if(!Str.isEmpty(host) && Str.isIpv4(http_host(url))){
				/** 设置域名 */
				requst.setHeader("host", host);
			}
			
			/** 使用cookie */
			if(is_get_cookie == 1){
				if(has_cookie_text && !Str.isEmpty(cookie_text)){
					requst.setHeader("cookie", cookie_text);
				}else{
					httpclient.setCookieStore(cookieStore);
				}
			}else if(is_get_cookie == 2){
				httpclient.setCookieStore(cookieCaptcha);
			}
			
			HttpContext context = new BasicHttpContext();
			response = httpclient.execute(requst, context);
			
	        // Reads whichever store the client used and copies each cookie into cookieStore. It
	        // rebuilds cookie_text as "a=1;b=2;" from cookies with a non-empty name and value,
	        // then saves that text under the "cookie" preference, even when it is empty.
	        if(is_save_cookie){
	        	List<Cookie> cookies = httpclient.getCookieStore().getCookies();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < cookies.size(); i++) {
					Cookie cookie = cookies.get(i);
					String name = cookie.getName();
					String value = cookie.getValue();
					if (!Str.isEmpty(name) && !Str.isEmpty(value)) {
						sb.append(name + "=");
						sb.append(value + ";");
					}
					cookieStore.addCookie(cookie);
				}
				cookie_text = sb.toString();
				log("cook", "cookies: " + cookies.size());
	        	setStoredValue("cookie",cookie_text);
	        }
	        
			int http_status = response.getStatusLine().getStatusCode();
			log_http_url("http status - " + http_status);
			if(http_status == HttpStatus.SC_OK)
				resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
			else
				resultString = null;
			log_http_result(resultString != null && resultString.length() > 0 ? resultString : "NOTHING");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			if(url.indexOf("?") > 0) url = url.substring(0, url.indexOf("?"));
			if(url.indexOf("/") > 0) url = url.substring(url.lastIndexOf("/"));
			if(insert_http_err)
				err_to_server(url, e.toString());
			insert_http_err = false;
			log_e("http_exception", url);
			e.printStackTrace();
		} catch (final Throwable t) {
		}finally{
			// A new client is built for every call and closed here, so connections are never
			// pooled across requests.
			httpclient.getConnectionManager().shutdown();
		}
        return resultString;
	}
	
	/** 向服务器发送请求 */
    public static String http_server(String action, Json params){
    	String url = server(action);

    	HttpParams httpParameters = new BasicHttpParams();
    	int timeoutConnection = 30000;
    	HttpConnectionParams.setConnectionTimeout(httpParameters,timeoutConnection);
        int timeoutSocket = 30000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    	DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
        
        /** 设置HTTP协议 */
        httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
        /** 设置客户协议 */
        httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, user_agent());
       
        String resultString = "";
        HttpResponse response = null;
		try {
			// Parameters are appended whenever params is non-null, before the URL is signed, so sn
			// covers them.
			if(params != null){
				String psm = http_parameter(params);
				url = url + (url.indexOf("?") < 0 ? "?" : "&") + psm;
			}
			String sn = getmd5url(url);
            if (!Str.isEmpty(sn))
            	url = url + (url.indexOf("?") < 0 ? "?" : "&") + "sn=" + sn;
            	
            log_server(url);

            /** 发送GET请求 */
	        HttpUriRequest request = new HttpGet(url);
	        if(has_cookie_text && !Str.isEmpty(cookie_text)){
	        	request.setHeader("cookie", cookie_text);
			}else{
				httpclient.setCookieStore(cookieStore);
			}
	        
			HttpContext context = new BasicHttpContext();
			response = httpclient.execute(request, context);
			
			int http_status = response.getStatusLine().getStatusCode();
			log_server("http status - " + http_status);
			resultString = null;
			if(http_status == HttpStatus.SC_OK)
				resultString = EntityUtils.toString(response.getEntity(), "UTF-8");
			log_server(resultString != null && resultString.length() > 0 ? resultString : "NOTHING");
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return "";
		} catch (HttpHostConnectException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} catch (Exception e) {
			if(url.indexOf("?") > 0) url = url.substring(0, url.indexOf("?"));
			if(url.indexOf("/") > 0) url = url.substring(url.lastIndexOf("/"));
			if(insert_http_err)
				err_to_server(url, e.toString());
			insert_http_err = false;
			log_e("http_exception", url);
			e.printStackTrace();
			return "";
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
        return resultString;
    }
    
    /** 请求url地址
     * 200完美	301转向	302临时移走	401验证未通过	403禁止访问	404找不到文件	500服务器内部错误
     */
    public static boolean http_status(String url){
    	// Reports false only for 4xx and 5xx codes; for example, 200, 301 and 302 give true.
    	String status = http_status_code(url) + "";
    	return !status.startsWith("4") && !status.startsWith("5");
    }
    
    /** 请求url地址的状态 */
    public static int http_status_code(String url){
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		try {
			// Sends a HEAD request with the client's default parameters, with no user agent,
			// cookies or signature.
			HttpHead httpHead = new HttpHead(url);
			HttpResponse httpResponse = mHttpClient.execute(httpHead);
			return httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			// Any exception, including an unreachable host, yields -1 instead of a status code.
			return -1;
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
    }
    
    /** 报告错误 */
    public static void err_to_server(String msg){
    	err_to_server("", msg);
    }
    
    public static void err_to_server(String url, String msg){
    }
    
    /** 错误信息，为空时返回默认提示 */
    public static String err(String msg){
    	if(Str.isEmpty(msg))
    		return "出现错误";
    	return msg;
    }
    
  
    /** 得到最后参数 */
    /**
     *功能截取“url”最后的参数
     * @param 	strURL
     */
    public static String TruncateUrlPage(String strURL){
        String strAllParam=null;
        String[] arrSplit=null;
       
        // Returns the text between the first "?" and the next one, or null if there is none. For
        // example, "a?x=1&y=2" gives "x=1&y=2", "a?x?y" gives "x", and "" gives null.
        arrSplit=strURL.split("[?]");
        if(strURL.length()>0){
            if(arrSplit.length>1){
                if(arrSplit[1]!=null){
                    strAllParam=arrSplit[1];
                }
            }
        }
       
        return strAllParam;       
    }
   
    /**
     *功能：截取参数值
     * @param 	strURL
     */
    public static ArrayList<String> getparam(String strURL){
    	return getparam(strURL, null);
    }
    
    public static ArrayList<String> getparam(String strURL, ArrayList<String> strings){
        String strUrlParam=TruncateUrlPage(strURL);
        ArrayList<String> params = new ArrayList<String>();
        if(!Str.isEmpty(strUrlParam)){
         String[] arrSplit=strUrlParam.split("[&]");
         // Each whole name=value pair is URL-decoded, so "%20" and "+" both become a space; a pair
         // that fails to decode is kept as it was.
         for(String strSplit:arrSplit){
             try {
            	 if(!strSplit.contains("device_name"))
            		 strSplit =  URLDecoder.decode(strSplit,     "UTF-8");
            	 else
            		 strSplit =  URLDecoder.decode(strSplit, "UTF-8");
            	 
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

             params.add(strSplit);
         }
        }
         
         // The extra strings are appended as given, without decoding.
         if(strings != null){
        	 for(String str:strings){
        		 params.add(str);
        	 }
         }
      return params;     
    }
 
    /** md5 */
    public static String getmd5url(String strURL){
    	return getmd5url(strURL, null);
    }
    
    public static String getmd5url(String strURL, ArrayList<String> strings){
        ArrayList<String> params = new ArrayList<String>();
        String code = "";
        String str = "";
        String apk_key = version_key;
        String tstamp = Long.toString(System.currentTimeMillis());
        // Gathers the decoded query pairs plus any body pairs; with none, the code stays "" and
        // callers add no sn.
        params = getparam(strURL, strings);
    	if(params.size()>0)
    	{
    		// Sorting the whole name=value strings makes the signature independent of parameter
    		// order. For example, "x?b=2&a=1" sorts to "a=1","b=2" and joins to "a=1b=2" before
    		// version_key is added.
    		Collections.sort(params);
    		for(int i=0;i<params.size();i++)
    			str+=params.get(i);
    		str+=apk_key;
    		if(!Str.isEmpty(str)){
        		// Keeps the first 7 characters of Str.MD5NEW's result as the sn value; sn itself
        		// is appended after this, so it is never part of its own input.
        		code=Str.MD5NEW(str).substring(0,7);
    		}
    	}
    	return code;
    }	
   
}
