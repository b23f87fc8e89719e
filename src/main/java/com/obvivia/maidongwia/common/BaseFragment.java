/*
 * A base fragment that fetches server data on a background task, keeps the last response text
 * under a cache name, and passes parsed JSON to the subclass hook databand. It also offers helpers
 * for finding views by id, setting text, images and click handlers, and starting activities. A
 * request goes from get_server_data through get_server_data_task to get_data and then to
 * load_data, which compares the new text with cache_data before binding. load_cache_data shows the
 * stored copy first, so a later identical response can be skipped. into_loading stops every
 * progress indicator and is the common end of the paths where nothing new is bound or a request
 * fails. The id helpers only work once a subclass has assigned view, and onStart,
 * setUserVisibleHint and onDestroy forward to overridable hooks.
 */
package com.obvivia.maidongwia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.rentenix.Str;

import java.lang.reflect.Method;

// 公共的Fragment，自动从服务器取数据并实现了缓存功能，封装了很多常用操作
public abstract class BaseFragment extends Fragment {
	
	/**
	 * Set from getActivity() in onCreate, together with mActivity, so both refer to the same host
	 * and stay null before onCreate runs.
	 */
	protected Context context;
	
	protected Activity  mActivity;

	/**
	 * This class never assigns this root view. Until a subclass does, find returns null and every
	 * id-based helper does nothing.
	 */
	protected View view;

	/**
	 * into_loading completes the refresh on whichever of these widgets is non-null. Context menu
	 * clicks are forwarded to the adapter.
	 */
	protected PullToRefreshListView  pullListView;
	protected BaseListAdapter        adaptor          =  null;
	
	protected  PullToRefreshScrollView  pullScrollView;

	protected  SwipeRefreshLayout swipeRefreshLayout;	
	
	/**
	 * Hidden by into_loading when a load finishes or fails.
	 */
	protected ProgressBar         bar              =  null;


	
	/**
	 * Name under which responses are stored with MyApp.set_cache. When it is empty, load_data
	 * binds every response and stores nothing.
	 */
	protected String cache_name            =  "";
	/**
	 * The last response text, whether bound or read from the cache. load_data compares new
	 * responses against it to skip rebinding identical text.
	 */
	protected String cache_data            =  "";
	/**
	 * Copied from the "cache_key" field of each response whose code is 0. Nothing in this class
	 * reads it.
	 */
	protected String cache_key             =  "";

	// onstart进行网络请求时，不调用onstart拦截请求
	protected boolean onstart_no_call      = false;
	
	/**
	 * This class never sets isCreated or isPrepared. isVisible follows setUserVisibleHint, not
	 * Fragment.isVisible().
	 */
	protected boolean isCreated;
	protected boolean isVisible;  //对用户是否可见
	protected boolean isPrepared;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// getActivity() is captured at onCreate time. The fields are not refreshed if the fragment
		// is later attached to another activity.
		mActivity=getActivity();
		context=getActivity();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
		                      @Nullable Bundle savedInstanceState){
			// The result of super is discarded, and the view returned by the subclass's create
			// becomes the fragment's view.
			super.onCreateView(inflater, container, savedInstanceState);
		
			return create(inflater);
	}

	/**
	 * Inflates the layout. Helpers such as find rely on the subclass also storing the root in
	 * view.
	 */
	public abstract View   create(LayoutInflater inflater);
	

	public void  onstart_into(){}
	public void  onstart(){}
	
	@Override
	public void onStart(){
		super.onStart();
		// onstart_into always runs. onstart, usually where requests start, is skipped when
		// onstart_no_call is true.
		onstart_into();
		if(!onstart_no_call){
			onstart();
		}
	}
	

	
	@Override
	public boolean onContextItemSelected(MenuItem  item){
		// The adapter sees the item first, and the superclass result is still returned, so other
		// handlers are not blocked.
		if(adaptor!=null){
			adaptor.context_menu_click(item);
		}
		return super.onContextItemSelected(item);
	}
	
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint is read back after super stores it. Each call fires onVisible or onInvisible
		// even when the value has not changed, so two calls with true run lazyLoad twice.
		if(this.getUserVisibleHint()) {
			this.isVisible   = true;
			onVisible();
		} else {
			this.isVisible   = false;
			onInvisible();
		}
	}	
	
	/**
	 * 可见
	 */
	protected void onVisible(){
		// Runs on every visible hint, so a subclass that loads here must skip repeated loads
		// itself.
		lazyLoad();
	}
	
	/**
	 * 加载数据
	 */
	protected void lazyLoad(){
		
	}
	
	/**
	 * 不可见
	 */
	protected void onInvisible(){ 
		
	}	
	

	public    Json  get_data(String str){
		// Parsing always returns the Json, even for code -111. The logout and toast are posted to
		// the UI handler because this can run off the main thread.
		Json json=Json.parse(str);
		if(json.num("code")==-111){
			MyApp.ui_handler.post(new Prunnable(){
				public void run(){
					User.logout();
					MyApp.toast("登录凭证已失效，请重新登录！", Toast.LENGTH_LONG);
				}
			});
		}		
		return json;
	}
	
	public void get_server_data(String url,Json  json){
		// Not forced, so a response equal to the cached text only stops the indicators.
		get_server_data(url,json,false);
	}
	
	public void get_server_data(String url,Json  json,boolean  force_refresh){
		// A new task is built on every call because an AsyncTask instance can execute only once.
		get_server_data_task  task=new  get_server_data_task(force_refresh,json);
		task.execute(url);		
	}

	private class  get_server_data_task  extends  AsyncTask<String,Void,String>{
		
		boolean  force_refresh   = false;
		/**
		 * Every constructor fills this own copy. When _method is empty it is set to "get" on the
		 * caller's Json before the copy, so the caller sees the default too.
		 */
		Json     json                   =  new Json();

		public  get_server_data_task(){
			json.set("_method", "get");
		}
		
		public  get_server_data_task(Json   json){
			if(Str.isEmpty(json.str("_method"))){
				json.set("_method", "get");
			}
			this.json.copy(json);
		}		
		
		public  get_server_data_task(boolean  force_refresh,Json json){
			this.force_refresh   = force_refresh;
			if(Str.isEmpty(json.str("_method"))){
				json.set("_method", "get");
			}			
			this.json.copy(json);
		}
		
		@Override
		protected void onPreExecute(){
			
		}

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try{
				// Runs on a worker thread. Any exception posts into_loading to the UI handler,
				// since views cannot be touched here, and the method returns null.
				result = MyApp.http_get(params[0],json);
			}catch (Exception e){
				MyApp.ui_handler.post(new Prunnable(){
					public void run(){
						into_loading();
					}
				});
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result){
			// The literal "cache" or a null result means nothing to bind, unless force_refresh is
			// true. In that case the branch runs whatever the result is. Example: "cache" with
			// force false only calls into_loading.
			if((result!=null && !result.equals("cache")) || force_refresh){
				Json  json = get_data(result);
				// Only code 0 reaches load_data. Any other code, including -111, goes to
				// load_data_err, which by default just stops the indicators.
				if(json.num("code")==0){
					cache_key=json.str("cache_key");	
					load_data(result,force_refresh);
				}else{
					load_data_err(result);
				}				
			} else {
				into_loading();
			}
		}
	}
	
	// 取到数据进行解析的入口，load_cache_data,load_data调用
	public    void         databand(Json  json){
		
	}
	
	// 一般只需要重载databand，只有在未获取到数据或获取数据失败时件其引起了变化才需要重载load_data_err
	// 隐藏进度条等操作，网络读取出错需要调用该函数
	public    void         into_loading(){
		// Each indicator is null-checked, so a subclass may use any subset of them.
		if(bar!=null)   bar.setVisibility(View.GONE);
		if(swipeRefreshLayout!=null)  swipeRefreshLayout.setRefreshing(false);
		if(pullScrollView!=null)               pullScrollView.onRefreshComplete();
		if(pullListView!=null)               pullListView.onRefreshComplete();
	}
	
	public    void         load_data_err(String  str){
		into_loading();		
	}
	
	public    void         load_cache_data(String name){
		// The name is set before reading, so the cached copy is shown at once and a later
		// identical server response is recognised as unchanged.
		cache_name=name;
		load_data();
	}
	
	public    void         load_data(){
		// cache_data keeps the raw cached text even when its code is not 0 and nothing is bound.
		cache_data=MyApp.get_cache(cache_name);
		Json   json=Json.parse(cache_data);	
		if(json.num("code")==0){
			databand(json);
		}
	}	
	
	public    void         load_data(String  str){
		load_data(str,cache_name);
	}
	
	public    void         load_data(String str,boolean  force_refresh){
		load_data(str,cache_name,force_refresh);
	}

	public    void         load_data(String str,String  temp_cache_name){
		load_data(str,temp_cache_name,false);
	}
	
	public    void         load_data(String str,String  temp_cache_name,boolean  force_refresh){
		// 处理服务器返回的数据，通常只需重载databand方法
		MyApp.log(temp_cache_name,str);
		
		// The response is rebound when no name is given, when the name differs from cache_name, or
		// when the text differs from cache_data. Example: with cache_name "home" and an identical
		// response for "home", the else branch runs.
		if(Str.isEmpty(temp_cache_name) || !temp_cache_name.equals(cache_name) || !str.equals(cache_data)){ 
			cache_data=str;
			// cache_data is updated even when temp_cache_name differs from cache_name, so the next
			// comparison for cache_name uses text stored under the other name. This path does not
			// call into_loading, so stopping indicators is left to databand.
			if(!Str.isEmpty(temp_cache_name)) MyApp.set_cache(temp_cache_name,str);
			
			Json json=Json.parse(str);
			databand(json);
		}else{
			// Without force, unchanged data only stops the indicators. With force, databand runs
			// again on the cached text.
			if(!force_refresh){
				into_loading();
			}else{
				databand(Json.parse(cache_data));
			}
		}
	}
	
	
	// 基本工具	
	public   View             find(int    element_id){
		// Null when view is unset. The casting helpers below then return null, and a view of a
		// different type throws ClassCastException.
		return (view==null?null:view.findViewById(element_id));
	}
	
	public   TextView         text_view(int resource_id){
		return (TextView)find(resource_id);
	}
	
	public   ImageView        image_view(int resource_id){
		return (ImageView)find(resource_id);
	}
	
	public   Button           button(int resource_id){
		return (Button)find(resource_id);
	}
	
	public   EditText         edit_text(int resource_id){
		return (EditText)find(resource_id);
	}
	
	public   ListView         list_view(int resource_id){
		return (ListView)find(resource_id);
	}
	
	public   ScrollView       scroll_view(int resource_id){
		return (ScrollView)find(resource_id);
	}
	
	public ViewGroup view_group(int resource_id){
		return (ViewGroup)find(resource_id);
	}
	
	public   LinearLayout     linear_layout(int resource_id){
		return (LinearLayout)find(resource_id);
	}
	
	public   RelativeLayout   relative_layout(int resource_id){
		return (RelativeLayout)find(resource_id);
	}
	
	public    void           show(View  v){
		if(v!=null)  v.setVisibility(View.VISIBLE);
	}
	
	public    void           show(int   element_id){
		show(find(element_id));
	}
	
	public    void           hide(View  v){
		if(v!=null)  v.setVisibility(View.GONE);
	}
	
	public    void           hide(int  element_id){
		hide(find(element_id));
	}
	
	public    void           invisible(View  v){
		if(v!=null)  v.setVisibility(View.INVISIBLE);
	}
	
	public    void           invisible(int  element_id){
		invisible(find(element_id));
	}
	
	public    String         get_text(int  element_id){
		return get_text(find(element_id));
	}	
	public    String         get_text(View  view){
		String text="";
		if(view==null)  return "";
		try{
			@SuppressWarnings("rawtypes")
			Class  cls          = view.getClass();
			@SuppressWarnings("unchecked")
			Method mtd          = cls.getMethod("getText");
			// Reflection lets any view with a public getText() work, for example a TextView,
			// EditText or Button. Any failure, such as a missing method or null text, leaves the
			// result "".
			text=mtd.invoke(view).toString().trim();
		}catch(Exception ex){
		}	
		return text;
	}
	
	public    void           set_text(int  element_id,String text){
		set_text(find(element_id),text);
	}
	
	public    void           set_text(View view,String text){
		if(view!=null){
			try{
				@SuppressWarnings("rawtypes")
				Class  cls          = view.getClass();
				@SuppressWarnings("unchecked")
				Method mtd          = cls.getMethod("setText",CharSequence.class);
				mtd.invoke(view,text);
			}catch(Exception ex){
			}		
		}
	}
	
	
	public    void           set_text_size(int  element_id,float size){
		set_text_size(find(element_id),size);
	}	
	
	public    void           set_text_size(View view,float size){
		if(view!=null){
			try{
				@SuppressWarnings("rawtypes")
				Class  cls          = view.getClass();
				@SuppressWarnings("unchecked")
				Method mtd          = cls.getMethod("setTextSize",float.class);
				mtd.invoke(view,size);
			}catch(Exception ex){
			}		
		}		
	}
	
	public   void             set_text_bold(TextView  tv,boolean  flag){
		if(null != tv){
			TextPaint  tp     = tv.getPaint();
			// Fake bold thickens the paint's strokes, so this works with fonts that have no bold
			// face.
			tp.setFakeBoldText(flag);
		}
	}
	
	public    void        set_tag(int  element_id,String text){
		set_tag(find(element_id),text);
	}
	
	public    void        set_tag(View view,String text){
		if(view!=null){
			try{
				@SuppressWarnings("rawtypes")
				Class  cls          = view.getClass();
				@SuppressWarnings("unchecked")
				Method mtd          = cls.getMethod("setTag",Object.class);
				mtd.invoke(view,text);
			}catch(Exception ex){
			}	
		}
	}	
	
	public    void        set_focus(int  element_id){
		set_focus(element_id,0);
	}	

	public    void        set_focus(int  element_id,int  index){
		set_focus(edit_text(element_id),0);
	}
	
	public    void        set_focus(EditText  t){
		set_focus(t,0);
	}
	
	public    void        set_focus(EditText  t,int  index){
		if(t!=null){
			// Being focusable in touch mode is set first because requestFocus fails on views that
			// are not focusable while the device is in touch mode.
			t.setFocusableInTouchMode(true);
			t.requestFocus();
		}
	}
	
    public   void    set_image(int  element_id,int  resource_id){
    	set_image(image_view(element_id),resource_id);
    }
    
    public   void    set_image(ImageView image,int  resource_id){
    	set_image(image,FileUtil.image_bitmap(resource_id));
    }
    
    public   void    set_image(int  element_id,Bitmap  bitmap){
    	set_image(image_view(element_id),bitmap);
    }
    
    public   void    set_image(ImageView image,Bitmap  bitmap){
    	// A null image or bitmap leaves the current image unchanged.
    	if(image!=null && bitmap!=null){
    		image.setImageBitmap(bitmap);
    	}
    }
    
    public   void    set_image(int  element_id,String  file_url){
    	set_image(image_view(element_id),file_url);
    }
    
    public   void    set_image(ImageView image,String  file_url){
    	// There is no null check here, so handling a null image or url is left to
    	// FileUtil.image_show.
    	FileUtil.image_show(image, file_url);
    }
	
	// 以下通过id只是段操作很多时引用一下
	public  void    set_background(int element_id,int resource_id){
		set_background(find(element_id),resource_id);
	}
	
	public  void    set_background(View view,int resource_id){
		if(view!=null){
			// The resource is applied by method name through BaseApp.invoke_direct.
			BaseApp.invoke_direct(view,"setBackgroundResource",resource_id);
		}		
	}
	
	public    void    onclick(int  element_id,Object  obj,String  method_name){
		onclick(find(element_id),obj,method_name);
	}
	
	public    void    onclick(View  view,Object  obj,String  method_name){
		if(view!=null){
			// The target and method name travel through the listener's params. On click, the
			// method is invoked by name with no arguments.
			view.setOnClickListener(new  PclickListener(obj,method_name){
				public void onclick(){
					Object  obj         = params[0];
					String  method_name = (String)params[1];
					BaseApp.invoke_direct(obj,method_name);
				}
			});
		}
	}
	
	public   void             onclick(int  element_id,View.OnClickListener  listener){
		View   view = find(element_id);
		if(view!=null){
			view.setOnClickListener(listener);
		}
	}
	
	public   void             onclick(View view,View.OnClickListener  listener){
		if(view!=null){
			view.setOnClickListener(listener);
		}		
	}
	
	public   void    onclick(int  element_id,Class<?>  activity,Json  intent){
		onclick(find(element_id),activity,intent);
	}
	
	public   void    onclick(View  view,Class<?>  activity){
		onclick(view,activity,new Json());
	}
	
	public   void    onclick(View  view,Class<?>  activity,Json  intent){
		if(view!=null){
			view.setOnClickListener(new  PclickListener(activity,intent){
				public void onclick(){
					Class<?>  activity = (Class<?>)params[0];
					Json      json     = (Json)params[1];
					// The Json captured when the listener was set is used, so later changes made
					// through that same object show up in the extras.
					start_activity(activity,json);
				}
			});
		}
	}	
	
	public   void    start_activity(Class<?>  activity,Boolean  is_finish,Json  json,String ...fields){
		// Uses Fragment.isVisible() (added, not hidden and attached to a window), not the
		// isVisible field, and returns silently otherwise.
		if(!isVisible()) return;
		
		Intent   intent = new Intent(context,activity);
		if(fields.length==0){
			// With no field names, every key of json is copied. Otherwise only the named keys are
			// copied, for example "id" alone.
			fields=json.key_names();
		}
		
		for(int i=0;i<fields.length;i++){
			// Every extra is written as a string via json.str, so the target reads them with
			// getStringExtra.
			intent.putExtra(fields[i],json.str(fields[i]));
		}
		
		startActivity(intent);
		if(is_finish){
			// is_finish is a Boolean and is unboxed here.
			mActivity.finish();
		}
	}
	
	public   void    start_activity(Class<?>  activity,Json  json,String...fields){
		Json   temp = json;
		
		if(json==null){
			// A null json is replaced with an empty parse, so the overload never dereferences
			// null.
			temp = Json.parse();
		}
		start_activity(activity,false,temp,fields);
	}	
	
	public   void    start_activity(Class<?>  activity,Boolean  is_finish){
		start_activity(activity,is_finish,Json.parse());
	}	
	
	public   void    start_activity(Class<?>  activity){
		start_activity(activity,false,Json.parse());
	}
	
	public   void    start_activity(Class<?>  activity,String...  params){
		start_activity(activity,false,Json.parse(params));
	}
	
	public   void    start_activity_for_result(Class<?>  activity,int request_code,Json  data){
		if(!isVisible()) return;
		
		Intent   intent = new Intent(context,activity);
		if(data!=null)  data.intent_export(intent);
		// Calling it on the fragment sends the result to this fragment's onActivityResult, not
		// only to the activity's.
		startActivityForResult(intent, request_code);		
	}
	
	public   void    start_activity_for_result(Class<?>  activity,int request_code,String...  params){
		start_activity_for_result(activity,request_code,Json.parse(params));		
	}
	
	public   void    start_activity_set_result(Boolean  is_finish,Json  data){
		if(!isVisible()) return;
		
		// The ACTION_PICK intent only carries the exported data back to the caller of the host
		// activity, with RESULT_OK.
		Intent intent=new Intent(Intent.ACTION_PICK,null);
		if(data!=null)  data.intent_export(intent);
		mActivity.setResult(Activity.RESULT_OK,intent);
		if(is_finish)  mActivity.finish();		
	}
	
	public    void   hide_key(){
		InputMethodManager  imm=(InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm.isActive()){
			// The focused view's window token is needed to hide the keyboard. With no focused
			// view, nothing happens.
			View   v=mActivity.getWindow().getDecorView().findFocus();
			if(v!=null){
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}		
	}
	
	public void ondestroy(){
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// super runs first, then the subclass hook ondestroy.
		ondestroy();
	}
	
	/**
	 * Stored by set_stat_name. Nothing in this class reads it.
	 */
	private String stat_name = "";
	
	public void set_stat_name(String name){
		stat_name = name;
	}
	
	public void onResume() {
		// Only calls super, so subclasses can override it without extra behaviour here.
		super.onResume();
	}
	
	public void onPause() {
	    super.onPause();
	}
}
