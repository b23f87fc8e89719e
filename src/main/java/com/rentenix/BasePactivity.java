/*
 * Base Activity that finds views by id, sets their text, tags, images and backgrounds, and binds
 * click and text-change events that call methods by name or start other activities. Launch extras
 * are copied into the intent Json in onCreate and again in each onStart. Navigation helpers pass
 * Json values as Intent extras. Lifecycle and result callbacks go to plain hooks (onstart_into,
 * onstart, ondestroy, onresult, on_activity_result) that subclasses override. Context menu picks
 * are forwarded to adaptor when one is set.
 */
package com.rentenix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BasePactivity extends Activity {

	/**
	 * The same object as this; used as the default method target in onclick(int, String, ...) and
	 * for system services in show_key and err.
	 */
	protected final Context context = this;
	/**
	 * When a subclass sets it, onContextItemSelected passes menu picks to it.
	 */
	protected BaseListAdapter adaptor = null;
	protected final Json intent = new Json();
	/**
	 * When true, onStart skips onstart() but still runs onstart_into().
	 */
	protected boolean onstart_no_call = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs right after super.onCreate, so subclasses that call super first can read intent in
		// their own onCreate.
		fill_intent_json();
	}
	
	public void layout(int layout_resource_id) {
		setContentView(layout_resource_id);
	}
	
	public View find(int element_id){
		return findViewById(element_id);
	}

	public TextView text_view(int resource_id){
		return (TextView)find(resource_id);
	}
	
	public ImageView image_view(int resource_id){
		return (ImageView)find(resource_id);
	}
	
	public Button button(int resource_id){
		return (Button)find(resource_id);
	}
	
	public EditText edit_text(int resource_id){
		return (EditText)find(resource_id);
	}
	
  	public ListView list_view(int resource_id){
  		return (ListView)find(resource_id);
  	}
	
  	 public ScrollView scroll_view(int resource_id){
 		return (ScrollView)find(resource_id);
 	}
  	 
  	public ViewGroup view_group(int resource_id){
  		return (ViewGroup)find(resource_id);
  	}
  	 
  	public LinearLayout linear_layout(int resource_id){
 		return (LinearLayout)find(resource_id);
  	}
  	 
  	public RelativeLayout relative_layout(int resource_id){
 		return (RelativeLayout)find(resource_id);
  	}
  	 
	public void show(View v) {
		if(v!=null) v.setVisibility(View.VISIBLE);
	}

	public void show(int element_id) {
		show(find(element_id));
	}

	public void hide(View v) {
		if(v!=null) v.setVisibility(View.GONE);
	}
	
	public void hide(int element_id) {
		hide(find(element_id));
	}

	public void invisible(View v) {
		if(v!=null) v.setVisibility(View.INVISIBLE);
	}

	public void invisible(int element_id) {
		invisible(find(element_id));
	}

	public String get_text(int element_id) {
		return get_text(find(element_id));
	}

	public String get_text(View view) {
		String t = "";
		if(view==null)
			return t;
		// Reflection accepts any view class with a public no-argument getText; a missing method,
		// an exception or a null result yields "".
		try {
			Class<?> c = view.getClass();
			Method method = c.getMethod("getText");
			// Example: a value of "  abc " is returned as "abc".
			t = method.invoke(view).toString().trim();

		} catch (Exception e) {

		}
		return t;
	}

	public void set_text(int element_id, String text) {
		set_text(find(element_id), text);
	}
	public void set_text(View v, String text) {
		if(v==null)
			return;
		try {
			Class<?> c = v.getClass();
			// Matches only a setText(CharSequence) declared public on the runtime class or its
			// supertypes; other views are left unchanged without error.
			Method method = c.getMethod("setText", CharSequence.class);
			method.invoke(v, text);

		} catch (Exception e) {
			
		}
	}
	public void set_text_size(int element_id, float size) {
		set_text_size(find(element_id), size);
	}
	
	public void set_text_size(View v, float size) {
		if(v==null) return;
		try {
			Class<?> c = v.getClass();
			// Found by reflection like set_text; on TextView the float is taken in scaled pixels.
			Method method = c.getMethod("setTextSize", float.class);
			method.invoke(v, size);
		} catch (Exception e) {
			
		}
	}
	
	public void set_text_bold(TextView tv,boolean b) {
		if(tv==null) return;
		TextPaint tp = tv.getPaint();
		tp.setFakeBoldText(b);
	}

	public void set_tag(int element_id, String text) {
		set_tag(find(element_id), text);
	}
	
	public void set_tag(View view, String text) {
		if(view==null) return;
		try {
			Class<?> c = view.getClass();
			Method method = c.getMethod("setTag", Object.class);
			method.invoke(view, text);

		} catch (Exception e) {

		}
	}

	public void set_focus(int element_id){
		set_focus(element_id,0);
	}
	
	public void set_focus(int element_id,int index){
		set_focus(edit_text(element_id),index);
	}
	
	public void set_focus(EditText t){
		set_focus(t,0);
	}
	
	public void set_focus(EditText t,int index){
		if(t==null) return;
		// The view is made focusable first so requestFocus() can succeed on views set up as
		// non-focusable.
		t.setFocusable(true);
		t.setFocusableInTouchMode(true);
		t.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(t, InputMethodManager.SHOW_IMPLICIT);
		
		// Only a positive index moves the cursor; 0 leaves the selection where it was.
		if(index>0) t.setSelection(index);
	}
	
	public void set_image(int element_id, int resource_id){
		set_image(image_view(element_id),resource_id);
	}

	public void set_image(ImageView image, int resource_id){
		
		// A null bitmap from FileUtil leaves the image unchanged, because of the check below.
		set_image(image,FileUtil.image_bitmap(resource_id));
	}
	
	public void set_image(int element_id, Bitmap bitmap){
		set_image(image_view(element_id),bitmap);
	}

	public void set_image(ImageView image, Bitmap bitmap){
		if(image==null||bitmap==null) return;
		image.setImageBitmap(bitmap);
	}
	
	public void set_image(int element_id, String file_url){
		set_image(image_view(element_id),file_url);
	}
	
	public void set_image(ImageView image, String file_url){
		FileUtil.image_show(image,file_url);
	}
	
	public void set_background(int element_id, int resource_id) {
		set_background(find(element_id),resource_id);
	}
	
	public void set_background(View view, int resource_id) {
		if(view==null) return;
		// Called by method name through BaseApp.invoke_direct rather than directly.
		BaseApp.invoke_direct(view,"setBackgroundResource",resource_id);
	}
	
	public View inflate(int layout_id,ViewGroup vg) {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null vg the layout is attached to it and vg is returned; with null the new
		// root view is returned unattached.
		return inflater==null ? null: inflater.inflate(layout_id, vg);
	}
	
	public View inflate(int layout_id,int container_id) {
		return inflate(layout_id,(ViewGroup)find(container_id));
	}
	
	public View inflate(int layout_id) {
		
		return inflate(layout_id,null);
	}
	
	public Drawable get_drawable(int resource_id){
		 return this.getResources().getDrawable(resource_id);
	}
	
	public void onclick(int element_id, final Object obj,final String method_name, final Object... pms){
		onclick(find(element_id),obj,method_name,pms);
	}
	
	public void onclick(View view, Object obj,final String method_name, final Object... pms){
		if(view==null) return;
		
		// The target, method name and argument array are held in the listener's params and
		// unpacked by index on click; the varargs array travels as one element.
		view.setOnClickListener(new PclickListener(obj,method_name,pms){

			@Override
			public void onclick(){
				// The keyboard is hidden before the named method runs.
				BasePactivity.this.hide_key();
				
				Object obj = params[0];
				String method_name = (String)params[1];
				Object[] pms = (Object[])params[2];
				
				BaseApp.invoke_direct(obj,method_name,pms);
			}
		});
	}

	public void onclick(int element_id, final String method_name, final Object... pms){		
		// The activity itself is the object whose method is called.
		onclick(element_id,context,method_name,pms);
	}
	
	public void onclick(int element_id, final View.OnClickListener listener){
		onclick(find(element_id),listener);
	}
	
	public void onclick(int element_id, final Class<?> activity, final Json intent){
		onclick(find(element_id),activity,intent);
	}
	
	public void onclick(View view, final Class<?> activity, final Json json){
		
		if(view==null) return;
		
		view.setOnClickListener(new PclickListener(activity,json){

			@Override
			public void onclick(){
				BasePactivity.this.hide_key();
				
				Class<?> activity = (Class<?>)params[0];
				Json json = (Json)params[1];
				
				// The Json is exported through start_activity, so every key becomes a string
				// extra.
				BasePactivity.this.start_activity(activity,json);
			}
		});
	}
	
	public void onclick(int element_id, final Class<?> activity){
		
		onclick(element_id,activity,new Json());
	}

	public void onclick(View view, final View.OnClickListener listener){

		if(view!=null&&listener!=null) {
			
			// hide_key runs once when the listener is attached, not on each click as in the other
			// overloads.
			this.hide_key();
			
			view.setOnClickListener(listener);
		}
	}

	public void onclick_for_result(int element_id, final Class<?> activity, final int request_code, final Json json){
		onclick_for_result(find(element_id),activity,request_code,json);
	}
	
	public void onclick_for_result(View view, final Class<?> activity, final int request_code, final Json json){
		
		if(view==null) return;
		
		view.setOnClickListener(new PclickListener(activity,request_code,json){

			@Override
			public void onclick(){
				BasePactivity.this.hide_key();
				
				Class<?> activity = (Class<?>)params[0];
				int request_code = (Integer)params[1];
				Json json = (Json)params[2];
				
				// The Json is exported with intent_export, not field by field as in
				// start_activity.
				BasePactivity.this.start_activity_for_result(activity,request_code,json);
			}
		});
	}
	
	public void on_text_changed(int element_id, Object obj,String method_name,Object... params){
		on_text_changed(true,element_id,obj,method_name,params);
	}
	
	public void on_text_changed(EditText view, Object obj,String method_name,Object... params){
		on_text_changed(true,view,obj,method_name,params);
	}
	
	public void on_text_changed(Boolean is_click, int element_id, Object obj,String method_name,Object... params){
		// A null is_click is treated as true.
		on_text_changed(is_click==null ? true : is_click,edit_text(element_id),obj,method_name,params);
	}
	
	public void on_text_changed(Boolean is_click, EditText view, final Object obj,final String method_name,final Object... params){
		if(view==null) return;
		
		// The named method is also bound to clicks on the field, with the same arguments as the
		// text watcher.
		if(is_click){
			
			view.setOnClickListener(new PclickListener(obj,method_name,params){

				@Override
				public void onclick(){
					
					Object obj = params[0];
					String method_name = (String)params[1];
					Object[] pms = (Object[])params[2];
					
					BaseApp.invoke_direct(obj,method_name,pms);
				}
			});
		}
		
		// The named method runs on every text change with the fixed arguments given here, not with
		// the new text.
		view.addTextChangedListener(new PtextWatcher(obj,method_name,params){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				Object obj = params[0];
				String method_name = (String)params[1];
				Object[] pms = (Object[])params[2];
				
				BaseApp.invoke_direct(obj,method_name,pms);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	public void start_activity(final Class<?> activity,Boolean is_finish,final Json json,String... fields){
		if(this==null||this.isFinishing()) return;
		if(activity!=null){
			if(activity!=null){
				Intent intent = new Intent(this, activity);
				
				if(json!=null){
					
					// With no field names given, every key in json is exported.
					if(fields.length==0) fields = json.key_names();
					
					for(int i=0;i<fields.length;i++){
						// Empty names are skipped; each value goes in as the string json.str
						// returns. Example: fields "id" exports only id.
						if(!Str.isEmpty(fields[i]))
							intent.putExtra(fields[i], json.str(fields[i]));
					}
				}
				
				startActivity(intent);
				
				// finish() comes after startActivity, so the new screen is already requested when
				// this one closes.
				if(is_finish) finish();
			}
		}
	}
	
	public void start_activity(final Class<?> activity, final Json intent,String... fields){
		
		// A null Json is replaced with Json.parse(), so the export step always has an object.
		Json json = intent==null ? Json.parse() : intent;
		
		this.start_activity(activity, false, json, fields);
	}
	
	public void start_activity(final Class<?> activity,Boolean is_finish){
		this.start_activity(activity, is_finish,Json.parse());
	}
	
	public void start_activity(final Class<?> activity){
		this.start_activity(activity, false,Json.parse());
	}
	
	public void start_activity(Class<?> activity,String... params){
		this.start_activity(activity,false,Json.parse(params));
	}

	public void start_activity_for_result(Class<?> activity, int request_code, Json json){
		if(this==null||this.isFinishing()) return;
		Intent intent = new Intent(this, activity);
		
		if(json!=null)
			json.intent_export(intent);
		
		startActivityForResult(intent,request_code);
	}

	public void start_activity_for_result(Class<?> activity, int request_code, String... params){
		this.start_activity_for_result(activity, request_code, Json.parse(params));
	}
	
	public void start_activity_set_result(Boolean is_finish,Json json){
		if(this==null||this.isFinishing()) return;
		// The result Intent carries no component, only the exported Json values as extras.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		
		if(json!=null)
			json.intent_export(intent);
		
		setResult(RESULT_OK,intent);
		
		if(is_finish) finish();
	}
	
	public void onresult(int requestCode, Intent data){

	}
	
	public void on_activity_result(int requestCode, Intent data){

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		log(requestCode + " | " + resultCode);
		
		// onresult sees every result, including cancellations; on_activity_result runs after it
		// only for RESULT_OK.
		onresult(requestCode, data);
		
		if (resultCode == RESULT_OK) {
			on_activity_result(requestCode, data);
		}
	}
	
	private void fill_intent_json(){	
		// Cleared first so keys from an earlier Intent do not remain.
		intent.clear();
		
		Intent itt = this.getIntent();
		
		if(itt!=null){
			Bundle bundle = itt.getExtras();
			
			if(bundle!=null){
				
				Set<String> keys = bundle.keySet();

				for(String key : keys){
					// Values are copied as stored in the Bundle, without conversion to strings.
					intent.set(key, bundle.get(key));
				}
			}
		}
	}
	
	public void onstart_into(){
		
	}
	
	public void onstart(){
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// While BaseApp.isProgramExit is set, each activity that starts finishes at once and no
		// start hooks run.
		if(BaseApp.isProgramExit){
			
			finish();
		}else{
			
			// Refreshed on each start, so intent reflects the Intent in place at that moment.
			fill_intent_json();
			
			onstart_into();
			
			if(!onstart_no_call)
				onstart();
		}
	}
	
	public void ondestroy(){
		
	}

	@Override
	protected void onDestroy() {
		
		// The subclass hook runs before super.onDestroy.
		ondestroy();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (adaptor != null) {
			adaptor.context_menu_click(item);
		}

		// Forwarding to adaptor does not change the returned value, which still comes from super.
		return super.onContextItemSelected(item);
	}
	
	public LinearLayout createLayout(int width,
            int height, int iOrientation) {
        LinearLayout lay = new LinearLayout(this);
        lay.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        lay.setOrientation(iOrientation);
        return lay;
    }
	
	public void show_key_delayed(){
		 Timer timer = new Timer();
			
			// show_key runs after 1000 ms on the Timer's own thread, not the UI thread; the
			// thread then ends.
			timer.schedule(new TimerTask() {
				public void run() {

					timer.cancel();
					show_key();
				}
			},1000);
	}
	
	/**
	 * toggleSoftInput toggles, so if the keyboard is already showing this call hides it.
	 */
	public void show_key() {
		
		((InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void hide_key() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Uses the window token of the focused view; with nothing focused the keyboard is left as
		// is.
		if (imm.isActive()) {

			View v = this.getWindow().getDecorView().findFocus();

			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
			}
		}
	}
	
	public void log(Json j) {
		// The tag is "act_" plus the runtime class name, so each subclass logs under its own tag.
		log("act_" + this.getClass().getName(),""+j);
	}
	
	public void log(String msg) {
		log("act_" + this.getClass().getName(),msg);
	}

	public void log(String tag, String msg) {
		BaseApp.log(tag,""+msg);
	}
	public String err(String str){
		// A non-empty message is returned unchanged; an empty one becomes a generic error text, or
		// a network-off text when SysAction.networkAvailable reports no network.
		return Str.isEmpty(str)? (SysAction.networkAvailable(context)?"出现错误":"网络未打开") :str;
	}
}
