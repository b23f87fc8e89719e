/*
 * A base activity that screens extend by implementing create(). It provides null-tolerant view
 * helpers that reach getText/setText/setTag through reflection, and click and text-change bindings
 * that call methods by name through BaseApp.invoke_direct. It also launches activities with Json
 * extras. Server calls run inside a Pthread's run and post their result to MyApp.ui_handler, where
 * code 0 payloads are cached under a name and passed to databand. On the UI side, load_cache_data,
 * load_data, get_server_data and submit_server_data share cache_name, cache_data and cache_key.
 * The lifecycle order is: onCreate sets up the window, then calls create_into, fill_intent_json
 * and create; onStart refills the intent Json before calling onstart_into and onstart.
 */
package com.obvivia.maidongwia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentenix.BaseApp;
import com.rentenix.BaseListAdapter;
import com.rentenix.FileUtil;
import com.rentenix.Json;
import com.rentenix.PclickListener;
import com.rentenix.Prunnable;
import com.rentenix.PtextWatcher;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.rentenix.SysAction;
import com.rentenix.SystemBarTintManager;
import com.obvivia.maidongwia.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseFActivity extends FragmentActivity {
	/**
	 * Anonymous listeners and the onclick(id, method_name) overload use this to refer to the
	 * activity, for example as the target of method calls by name.
	 */
	protected final Context 					context 			= this;
	/**
	 * Each get_server_data reply calls onRefreshComplete on whichever of pullScrollView and
	 * pullListView is non-null, so a pending pull-to-refresh spinner stops even when the reply is
	 * "cache" or an error.
	 */
	protected PullToRefreshScrollView 			pullScrollView;			//滚动窗口
	/**
	 * When set, onContextItemSelected passes every context menu click to it before calling super.
	 */
	protected BaseListAdapter 					adaptor 			= null;	//列表类adapter
	protected PullToRefreshListView 			pullListView;			//下拉列表
	/**
	 * fill_intent_json clears and refills this object from the launching Intent's extras, once in
	 * onCreate and again on every onStart.
	 */
	protected final Json 						intent 				= new Json();	//意图参数
	private BroadcastReceiver 					receiver_net_status;		//广播
	/**
	 * When true, onStart still runs fill_intent_json and onstart_into but skips onstart().
	 */
	protected boolean onstart_no_call 			= false;
	protected Activity mActivity 				= null;
	protected FragmentTransaction    transaction 	= null;
	protected List<Fragment>    fragments 			= new ArrayList<Fragment>();
	protected FragmentManager 	fragmentManager 	= null;
	protected int             	curr_fragment 		= 0;
	
	/**
	 * cache_name is the cache slot that load_cache_data, load_data(data) and the two-argument
	 * submit_server_data use by default. cache_data holds the last payload given to databand
	 * through load_data or load_cache_data. cache_key holds the "cache_key" of the last successful
	 * server reply.
	 */
	protected String            cache_name     = "",
			                    cache_data     = "",
			                    cache_key = "";
	/**
	 * onCreate reads this flag, so a subclass has to change it in a field initializer or
	 * constructor. With true (the default), or on any API below 19, the window title is removed.
	 * Only false on API 19+ gives the tinted translucent status bar instead.
	 */
	public boolean  is_feature_no_title = true;
	/**
	 * Runs last in onCreate, after the intent Json has been filled, so implementations can read
	 * extras from intent and usually call layout() here.
	 */
	public abstract void create();
	public void create_into(){ }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	if(!is_feature_no_title && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
    		//Android 4.4及以上：透明状态栏并着色
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.menu_text);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
		mActivity = this;
    	// create_into runs before fill_intent_json, so intent is still empty during it. create
    	// comes after, with the extras in place.
    	create_into();
    	fill_intent_json();
    	create();
    }
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if(on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
	public void layout(int layout_resource_id) {
		setContentView(layout_resource_id);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0){
			finish(); 
		}
	}
	/**
	 * Returns null when the id is not in the current content view. The typed helpers below cast
	 * that result, so a view of another type throws ClassCastException, while a missing view just
	 * yields null.
	 */
	public View find(int element_id) {
		return findViewById(element_id);
	}
	public TextView text_view(int resource_id){
		return (TextView) find(resource_id);
	}
	public ImageView image_view(int resource_id){
		return (ImageView) find(resource_id);
	}
	public Button button(int resource_id){
		return (Button) find(resource_id); 
	}
	public EditText edit_text(int resource_id){
		return (EditText) find(resource_id); 
	}
	public ListView list_view(int resource_id){
		return (ListView) find(resource_id); 
	}
	public ScrollView scroll_view(int resource_id){
		return (ScrollView) find(resource_id); 
	}
	public ViewGroup view_group(int resource_id){
		return (ViewGroup) find(resource_id); 
	}
	public LinearLayout linear_layout(int resource_id){
		return (LinearLayout) find(resource_id); 
	}
	public RelativeLayout relative_layout(int resource_id){
		return (RelativeLayout) find(resource_id); 
	}
	
	/**
	 * GONE (hide) removes the view from layout, INVISIBLE keeps its space, VISIBLE restores it.
	 * All three do nothing for a null view, so an unknown id is ignored.
	 */
	public void show(View v) {
		if (v != null)
			v.setVisibility(View.VISIBLE);
	}
	public void show(int element_id) {
		show(find(element_id));
	}

	public void hide(View v) {
		if (v != null)
			v.setVisibility(View.GONE);
	}
	public void hide(int element_id) {
		hide(find(element_id));
	}

	public void invisible(View v) {
		if (v != null)
			v.setVisibility(View.INVISIBLE);
	}

	public void invisible(int element_id) {
		invisible(find(element_id));
	}
	public String get_text(int element_id) {
		return get_text(find(element_id));
	}
	/**
	 * getText() is looked up at runtime, so this works for any view class that has it, such as
	 * TextView, EditText or Button, and the result is trimmed. It returns "" for a null view, a
	 * class without getText, or a null text, because the NullPointerException from toString is
	 * caught.
	 */
	public String get_text(View view) {
		if (view == null) {
			return "";
		} else {
			String val = "";
	         try {
	            Method method = view.getClass().getMethod("getText");
	            val = method.invoke(view).toString().trim();
	         } catch (Exception e) {
	         }
	         return val;
		}
	}
	public void set_text(int element_id, String text) {
		set_text(find(element_id), text);
	}

	public void set_text(View v, String text) {
		if (v != null) {
			try {
	            // getMethod needs an exact public setText(CharSequence), inherited ones included.
	            // A view without it is left unchanged and no error is reported.
	            Method method = v.getClass().getMethod("setText", CharSequence.class);
	            method.invoke(v, text);
	         } catch (Exception e) {
	         }
		}
	}
	public void set_text_size(int element_id, float size) {
		set_text_size(find(element_id), size);
	}

	public void set_text_size(View v, float size) {
		if (v != null) {
			try {
	            // Matches setTextSize(float). On a TextView that one-argument form interprets the
	            // size in scaled pixels (sp).
	            Method method = v.getClass().getMethod("setTextSize", float.class);
	            method.invoke(v, size);
	         } catch (Exception e) {
	         }
		}
	}
	public void set_text_bold(TextView tv, boolean b) {
		if (tv != null) {
			TextPaint tp = tv.getPaint();
			// The bold is drawn by the paint, not by changing the typeface, so it also works with
			// fonts that have no bold style.
			tp.setFakeBoldText(b);
		}
	}
	public void set_tag(int element_id, String text) {
		set_tag(find(element_id), text);
	}

	public void set_tag(View view, String text) {
		if (view != null) {
			try {
	            // The text goes to the view's setTag(Object). Any exception is swallowed.
	            Method method = view.getClass().getMethod("setTag", Object.class);
	            method.invoke(view, text);
	         } catch (Exception e) {
	         }
		}
	}

	public void set_focus(int element_id) {
		set_focus(element_id, 0);
	}

	public void set_focus(int element_id, int index) {
		set_focus(edit_text(element_id), index);
	}

	public void set_focus(EditText t) {
		set_focus(t, 0);
	}

	/**
	 * index > 0 moves the cursor there after focusing. An index of 0 keeps the position that
	 * requestFocus gives, and an index past the text length makes EditText.setSelection throw
	 * IndexOutOfBoundsException. The soft keyboard is requested with SHOW_IMPLICIT.
	 */
	public void set_focus(EditText t, int index) {
		 if(t != null){
             t.setFocusableInTouchMode(true);
             t.requestFocus();
             InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        		
             imm.showSoftInput(t, InputMethodManager.SHOW_IMPLICIT);
              if(index>0) t.setSelection(index);
	       }
	}

	public void set_image(int element_id, int resource_id) {
		set_image(image_view(element_id), resource_id);
	}

	public void set_image(ImageView image, int resource_id) {
		// If FileUtil.image_bitmap returns null, the Bitmap overload skips it and the view keeps
		// its previous image.
		set_image(image, FileUtil.image_bitmap(resource_id));
	}

	public void set_image(int element_id, Bitmap bitmap) {
		set_image(image_view(element_id), bitmap);
	}

	public void set_image(ImageView image, Bitmap bitmap) {
		if (image != null && bitmap != null) {
			image.setImageBitmap(bitmap);
		}
	}

	public void set_image(int element_id, String file_url) {
		set_image(image_view(element_id), file_url);
	}
	public void set_image(ImageView image, String file_url) {
		// No null check is done here; a null ImageView is passed on to FileUtil.image_show as is.
		FileUtil.image_show(image, file_url);
	}
	public void set_background(int element_id, int resource_id) {
		set_background(find(element_id), resource_id);
	}
	public void set_background(View view, int resource_id) {
		if (view != null) {
			// Calls setBackgroundResource by name through BaseApp.invoke_direct.
			BaseApp.invoke_direct(view, "setBackgroundResource", resource_id);
		}
	}
	/**
	 * 功能描述：加载布局
	 *
	 * @param layout_id - 要加载的layout
	 * @param vg - 父容器，可为null
	 * @return View - null表示获取LayoutInflater失败，其他表示成功
	 */
	public View inflate(int layout_id, ViewGroup vg) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null vg, LayoutInflater attaches the new layout to vg and returns vg itself,
		// not the inflated child. Pass null to get the child alone.
		return (inflater == null) ? null : inflater.inflate(layout_id, vg);
	}
	public View inflate(int layout_id, int container_id) {
		return inflate(layout_id, (ViewGroup) find(container_id));
	}
	public View inflate(int layout_id) {
		return inflate(layout_id, null);
	}
	/*********************************http 数据提交和获取**********************************/
	/**
	 * 获取并检测登录状态
	 */
	public Json get_data(String result) {
		// A reply with code -111 schedules a logout and a toast on the UI handler. The parsed Json
		// is returned either way, so callers still see the -111 and can skip their own handling.
		Json json = Json.parse(result);
		if (json.num("code") == -111) {
			MyApp.ui_handler.post(new Prunnable() {
				@Override
				public void run() {
					//退出登录,并提示重新登录
					User.logout();
					MyApp.toast("登录凭证已失效，请重新登录！", Toast.LENGTH_LONG);
				}
			});
		}
		return json;
	}
	
	public void load_cache_data() {
		load_cache_data(cache_name);
	}
	
	public void load_cache_data(String name) {
		// The given name becomes cache_name for later load_data(data) and get_server_data calls.
		// Only a cached payload whose code is 0 reaches databand.
		cache_name = name;
		cache_data = MyApp.get_cache(cache_name);
		if (!Str.isEmpty(cache_data)) {
			Json json = Json.parse(cache_data);
			if (json.num("code") == 0) {
				databand(json);
			}
		}
	}
	
	public void submit_result(Json json) {
		
	}
	
	/**
	 * 此方法将在核心数据加载完成时被调用
	 */
	public void databand(Json json) {
		
	}
	
	public void load_data(String data) {
		load_data(data, cache_name);
	}
	
	public void load_data(String data, String temp_cache_name) {
		// Skips work only when both the slot and the payload match. For example, after
		// load_cache_data("home") stores payload X, a server reply equal to X neither rewrites the
		// cache nor calls databand again. A different temp_cache_name always writes and rebinds,
		// but cache_name itself stays unchanged.
		if (!temp_cache_name.equals(cache_name) || !data.equals(cache_data)) {
			cache_data = data;
			MyApp.set_cache(temp_cache_name, data);
			databand(Json.parse(data));
		}
	}
	
	public void get_server_data(String url, String... params) {
		get_server_data(url, Json.parse(params));
	}
	
	/**
	 * The Pthread receives url and json as params[0] and params[1], in constructor argument order.
	 * cache_name is read when run executes, not when this method is called.
	 */
	public void get_server_data(final String url, final Json json) {
		new Pthread(url, json) {
			@Override
			public void run() {
				Json ceche_json = Json.parse(MyApp.get_cache(cache_name));
				Json json = (Json) params[1];
				// Requests without an explicit _method are sent as "get".
				if (Str.isEmpty(json.str("_method"))) {
					json.set("_method", "get");
				}
				// The cache_key from the cached payload is forwarded, which lets the server reply
				// with the literal string "cache" instead of the full data.
				if(!Str.isEmpty(ceche_json.str("cache_key"))){
					json.set("cache_key", ceche_json.str("cache_key"));
				}
				String result = MyApp.http_get((String) params[0], json);
				MyApp.ui_handler.post(new Prunnable(result) {
					@Override
					public void run() {
						// Appending "" turns a null result into the string "null", so it goes on
						// to the parse branch instead of throwing here.
						String result = params[0] + "";
						if(!result.equals("cache")){
							Json json = Json.parse(result);
							// On code 0, cache_key is updated and load_data decides whether to
							// cache and rebind. On any other code, the "s" message is logged and
							// toasted only when it is non-empty; otherwise the failure passes
							// silently.
							if (json.num("code") == 0) {
								cache_key = json.str("cache_key");
								log("cache_key:"+cache_key);
								load_data(result);
							} else if (!Str.isEmpty(json.str("s"))) {
								MyApp.log(result);
								MyApp.toast(json.str("s"));
							}
						}
						if (pullScrollView != null) {
							pullScrollView.onRefreshComplete();
						}
						if (pullListView != null) {
							pullListView.onRefreshComplete();
						}
					}
				});
			}
		};
	}
	
	public void submit_server_data(String url, String... params) {
		submit_server_data(url, Json.parse(params));
	}
	
	public void submit_server_data(String url, Json json) {
		submit_server_data(url, json, true, cache_name);
	}
	
	public void submit_server_data_nocache(String url, String... params) {
		submit_server_data_nocache(url, Json.parse(params));
	}
	
	public void submit_server_data_nocache(String url, Json json) {
		submit_server_data(url, json, false, "");
	}
	
	/**
	 * The Pthread gets url, json, is_cache and temp_cache_name as params[0..3]. The UI runnable is
	 * rebuilt with result, is_cache and the name as its own params[0..2], which explains the
	 * indexes below. Unlike get_server_data, this never calls onRefreshComplete.
	 */
	public void submit_server_data(final String url, final Json json, final Boolean is_cache, final String temp_cache_name) {
		new Pthread(url, json, is_cache, temp_cache_name) {
			@Override
			public void run() {
				Json json = (Json) params[1];
				String result = MyApp.http((String) params[0], json);
				MyApp.ui_handler.post(new Prunnable(result, params[2], params[3]) {
					@Override
					public void run() {
						String result = params[0] + "";
						if(!result.equals("cache")) {
							Json json = get_data(result);
							// A -111 reply was already handled by get_data (logout and toast), so
							// it stops here with no further callback.
							if(json.num("code") != -111){
								// With is_cache false (the nocache variants), submit_result
								// receives every reply whatever its code. With is_cache true, only
								// code 0 binds data: an empty name goes straight to databand
								// without caching, and any other name is cached through load_data.
								// Failures show err(s), which substitutes a generic or no-network
								// message when s is empty.
								if (!(Boolean)params[1]) {
									submit_result(json);
								} else if (json.num("code") == 0) {
									String temp_cache_name = params[2] + "";
									if (Str.isEmpty(temp_cache_name)) {
										databand(json);
									} else {
										cache_key = json.str("cache_key");
										load_data(result, temp_cache_name);
									}
								} else {
									MyApp.log(result);
									MyApp.toast(err(json.str("s")));
								}
							}
						}
					}
				});
			}
		};
	}
	
	/*********************************事件监听类**********************************/
	public void onclick(int element_id, final Object obj, final String method_name, final Object...pms) {
		onclick(find(element_id), obj, method_name, pms);
	}
	
	/**
	 * hide_key runs once when the listener is bound, not on each click. A click calls method_name
	 * on obj with the fixed pms through BaseApp.invoke_direct.
	 */
	public void onclick(View view, final Object obj, final String method_name, final Object...pms) {
		 if(view != null){
			 hide_key();
			 view.setOnClickListener(new PclickListener(obj, method_name, pms) {
				
				@Override
				public void onclick() {
					Object obj = params[0];
					String method_name = (String) params[1];
					Object[] pms = (Object[]) params[2];
					BaseApp.invoke_direct(obj, method_name, pms);
				}
			});
		 }
	}
	
	public void onclick(int element_id, String method_name, Object...pms) {
		// The target object is this activity, so method_name must be a method of the subclass.
		onclick(element_id, context, method_name, pms);
	}
	public void onclick(int element_id, View.OnClickListener listener) {
		onclick(find(element_id), listener);
	}
	public void onclick(int element_id, final Class<?> activity, final Json intent){
		onclick(find(element_id), activity, intent);
	}
	
	/**
	 * A click starts activity with every key of the given Json as a String extra, via
	 * start_activity(Class, Json). Here the parameter named intent shadows the activity's intent
	 * field.
	 */
	public void onclick(View view, final Class<?> activity, final Json intent){
		 if(view != null){
			 hide_key();
			 view.setOnClickListener(new PclickListener(activity, intent) {
					@Override
					public void onclick() {
						Class<?> activity = (Class<?>) params[0];
						Json json = (Json) params[1];
						start_activity(activity, json);
					}
				});
		 }
	}
	
	/**
	 * 功能：处理Activity跳转逻辑
	 * @param element_id  view id
	 * @param activity  启动页面
	 */
	public void onclick(int element_id, final Class<?> activity){
		onclick(element_id, activity, new Json());
	}
	
	/**
	 * A null listener is ignored, so a listener already on the view stays in place.
	 */
	public void onclick(View v, View.OnClickListener listener) {
		if (v != null && listener != null)
			v.setOnClickListener(listener);
	}
	
	public void onclick_for_result (int element_id, final Class<?> activity, final int request_code, final Json data) {
		onclick_for_result(find(element_id), activity, request_code, data);
	}
	
	/**
	 * request_code is boxed into params[1] and unboxed again on click. The result comes back
	 * through onActivityResult.
	 */
	public void onclick_for_result (View view, final Class<?> activity, final int request_code, final Json data) {
		 if(view != null){
			 hide_key();
			 view.setOnClickListener(new PclickListener(activity, request_code, data) {
					@Override
					public void onclick() {
							Class<?> activity = (Class<?>) params[0];
							int request_code = (Integer) params[1];
							Json json = (Json) params[2];
							start_activity_for_result(activity, request_code, json);
					}
				});
		 }
	}
	
	/*********************************事件监听类,on_text_changed**********************************/
	public void on_text_changed(int element_id, final Object obj, final String method_name, final Object... params){
		on_text_changed(true, element_id, obj, method_name, params);
	}

	public void on_text_changed(EditText view, final Object obj, final String method_name, final Object... params){
		on_text_changed(true, view, obj, method_name, params);
	}
	
	public void on_text_changed(Boolean is_click, int element_id, final Object obj, final String method_name, final Object... params){
		on_text_changed(is_click, edit_text(element_id), obj, method_name, params);
	}

	/**
	 * With is_click true, a click on the field also calls method_name. The same method runs on
	 * every onTextChanged with the fixed params, not with the new text. this.params selects the
	 * listener's stored array rather than this method's varargs of the same name.
	 */
	public void on_text_changed(Boolean is_click, EditText view, final Object obj, final String method_name, final Object... params){
		if (view != null) {
			if(is_click){
				view.setOnClickListener(new PclickListener(obj, method_name, params) {
					@Override
					public void onclick() {
						Object obj = this.params[0];
						String method_name = (String) this.params[1];
						Object[] pms = (Object[]) this.params[2];
						BaseApp.invoke_direct(obj, method_name, pms);
					}
				});
			}
			view.addTextChangedListener(new PtextWatcher(obj, method_name, params) {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Object obj = this.params[0];
					String method_name = (String) this.params[1];
					Object[] pms = (Object[]) this.params[2];
					BaseApp.invoke_direct(obj, method_name, pms);
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
	}
	
	/*********************************处理Activity跳转逻辑**********************************/
	/**
	 * 功能：处理Activity跳转逻辑
	 * @param activity - 启动页面
	 * @param fields - 需要传递的意图参数
	 */

	public void start_activity(Class<?> activity, Boolean is_finish, Json json, String... fields) {
		// With no fields given, every key of json is copied. Values go through json.str, so
		// numbers and booleans arrive as String extras. For example, start_activity(X, false,
		// json, "id") passes only id. is_finish closes this activity right after the new one is
		// started.
		Intent intent = new Intent(this, activity);
		if (fields.length == 0) {
			fields = json.key_names();
		}
		for (int i = 0; i < fields.length; i++) {
			intent.putExtra(fields[i], json.str(fields[i]));
		}
		startActivity(intent);
		if (is_finish) {
			finish();
		}
	}

	public void start_activity(Class<?> activity, Json json, String... fields) {
		// A null json is replaced by an empty one, so the key loop has nothing to copy.
		json = (json == null) ? Json.parse() : json;
		start_activity(activity, false, json, fields);
	}

	public void start_activity(Class<?> activity, Boolean is_finish) {
		start_activity(activity, is_finish, Json.parse());
	}

	public void start_activity(Class<?> activity) {
		start_activity(activity, false, Json.parse());
	}
	
	public void start_activity(Class<?> activity, String... params) {
		start_activity(activity, false, Json.parse(params));
	}

	public void start_activity_for_result(Class<?> activity, int request_code, Json data) {
		Intent intent = new Intent(this, activity);
		// data may be null; otherwise intent_export copies its contents into the intent.
		if (data != null) {
			data.intent_export(intent);
		}
		startActivityForResult(intent, request_code);
	}

	public void start_activity_for_result(Class<?> activity, int request_code, String... params) {
		start_activity_for_result(activity, request_code, Json.parse(params));
	}

	public void start_activity_set_result(Boolean is_finish, Json data) {
		// The result is always RESULT_OK with an ACTION_PICK intent carrying the exported data, so
		// the caller's on_activity_result hook fires.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		if (data != null) {
			data.intent_export(intent);
		}
		setResult(Activity.RESULT_OK, intent);
		if(is_finish) finish();
	}
	
	public void onresult(int requestCode, Intent data) {
		
	}
	
	public void onresult(int requestCode, int resultCode, Intent data) {
		onresult(requestCode, data);
	}
	
	public void on_activity_result(int requestCode, Intent data) {
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        log(requestCode + " | " + resultCode);
        onresult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        	on_activity_result(requestCode, data);
        }
	}
	/*********************************intent 字符转换**********************************/
	/**
	 * 把itent数据转为json
	 */
	private void fill_intent_json() {
		// Clearing first keeps keys from an earlier pass out of the refilled object. Bundle values
		// are copied with their original types, not converted to strings.
		intent.clear();
		//处理传过来的数据
		Intent itt = getIntent();
		if (itt != null) {
			Bundle bundle = itt.getExtras();
			if (bundle != null) {
				Set<String> keys = bundle.keySet();
				for (String key : keys) {
					intent.set(key, bundle.get(key));
				}
			}
		}
	}

	public void onstart_into() { }

	public void onstart() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Once BaseApp.isProgramExit is set, every activity of this type that reaches onStart
		// finishes instead of running its hooks.
		if(BaseApp.isProgramExit){
			finish();
		} else {
			fill_intent_json();
			onstart_into();
			if (!onstart_no_call){ 
				onstart(); 
			}
		}
	}
	public boolean onback() {
		// Returning true tells onKeyDown that the back key was consumed.
		finish();
		return true;
	}

	public boolean onback(int t) {
		return onback();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_value =false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return_value = onback(0);
			break;
		}
		return return_value;
	}

	public void ondestroy() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver_net_status is only non-null after net_status_check has been called, so
		// activities that never listened skip unregistering.
		if(receiver_net_status != null){
			unregisterReceiver(receiver_net_status);
		}
		ondestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (adaptor != null) {
			adaptor.context_menu_click(item);
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * width and height take pixel sizes or ViewGroup.LayoutParams.MATCH_PARENT or WRAP_CONTENT,
	 * and iOrientation takes LinearLayout.HORIZONTAL or VERTICAL.
	 */
	public LinearLayout createLayout(int width,int height,int  iOrientation) {
		// 最外层的总布局
		LinearLayout lay = new LinearLayout(this);
		lay.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		lay.setOrientation(iOrientation);
		return lay;
	}

	/**
	 * 延迟一秒显示key盘
	 */
	public void show_key_delayed() {
		// Each call creates a new Timer, and show_key runs on that timer's thread after 1000 ms;
		// the timer is then cancelled, so its thread ends.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				show_key();
				timer.cancel();
			}
		}, 1000);
	}

	/**
	 * 显示key盘
	 */
	public void show_key() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so if the keyboard is already showing, this
		// call hides it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

	}

	/**
	 * 隐藏key盘
	 */
	public void hide_key() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// The window token comes from the focused view. When nothing has focus, the keyboard
			// is left as it is.
			View v = getWindow().getDecorView().findFocus();
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 隐藏键盘
			}
		}
	}
	public void log(Object obj) {
		// The tag is "act_" followed by the full class name, for example
		// act_com.obvivia.maidongwia.SomeActivity.
		log("act_"+getClass().getName(), obj + "");
	}
	
	public void log(String tag, String msg) {
		BaseApp.log(tag, msg + "");
	}
	public String err(String str){
		if (Str.isEmpty(str)) {
			// An empty server message is replaced according to network state: "出现错误" when the
			// network is available, "网络未打开" when it is not.
			str = SysAction.networkAvailable(context)?"出现错误":"网络未打开";
		}
		return str;
	}
	
	/*********************************网络状态监听事件——net_status**********************************/
	public void net_status_check() {
		// On each connectivity change, onReceive checks availability again through SysAction and
		// passes the boolean to the net_status hook. The receiver is stored in receiver_net_status
		// so that onDestroy can unregister it.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				boolean isavailable = SysAction.networkAvailable(context);
				net_status(isavailable);
			}
		};
		
		receiver_net_status = receiver;
		registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	public void net_status(boolean isavailable) {
	}
	
	private String stat_name = "";
	public void set_stat_name(String name) {
		stat_name = name;
	}
	public String get_stat_name() {
		// When no name has been set, the full class name is used instead.
		return Str.isEmpty(stat_name)?getClass().getName():stat_name;
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	@Override
	public void onPause(){
		super.onPause();
	}
}
