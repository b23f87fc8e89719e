/*
 * Builds and tracks the app's modal dialogs: a spinner-style progress dialog, a general dialog
 * with title, body, list items, buttons and a back-press counter, and a variant that embeds a
 * caller-supplied scroll view. The factories keep the newest dialog and its parent activity in
 * static fields, so the latest dialog to be created is the one that MyHandler, colse() and
 * dismiss() act on. Clicks on items and buttons are forwarded as named calls through MyApp.invoke
 * instead of being handled here. MyHandler turns message codes into toasts, download progress
 * updates and the end-of-update steps.
 */
package com.obvivia.maidongwia;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentenix.Json;
import com.rentenix.PclickListener;
import com.rentenix.Str;
import com.rentenix.StringArray;
import com.obvivia.maidongwia.common.MyApp;

import java.util.Timer;

public class Pdialog extends Dialog {

	private static final long ONE_WHEEL_TIME = 500L;
	/**
	 * Last context given to any constructor or factory; the overridden dismiss() checks it, and
	 * MyHandler uses it to show the install dialog and finish the screen.
	 */
	private static Activity mParentActivity;
	/**
	 * Set true by both create_progress factories and false by colse(); create_dialog leaves it
	 * unchanged. onWindowFocusChanged only starts the loading animation while it is true.
	 */
	private static boolean progress_status=false;
	/**
	 * Replaced by every factory call, so it always refers to the dialog created most recently,
	 * whether or not that dialog is still showing.
	 */
	private static Pdialog custom_dialog = null;
	public View layout_progress;
	public View layout_progress_bar;
	public TextView tv_title;
	public TextView tv_body;
	public ProgressBar updateBar;
	public int layout_progress_bg_width = 0;
	public static RemoteViews views;
	private static AnimationDrawable animationDrawable;
	private static ImageView animationIV;
	/**
	 * Shared by every back-counting dialog: a new create_dialog with back_count > 0 resets both
	 * counters, even if an older counting dialog is still open.
	 */
	private static int back_count_all = 0;
	private static int back_count_c = 0;

	public Pdialog(Context context) {
		super(context);
		// The cast throws ClassCastException unless the context is an Activity.
		mParentActivity = (Activity) context;
	}

	public Pdialog(Context context, int theme) {
		super(context, theme);
		mParentActivity = (Activity) context;
	}
	public static Pdialog create_progress(Context context,String msg,boolean isCanel) {
		mParentActivity = (Activity) context;
		progress_status=true;
		custom_dialog = new Pdialog(context, R.style.CustomProgressDialog);
		// The content comes from R.drawable.dialog_progress, and tv_loadingmsg keeps its layout
		// text when msg is empty.
		custom_dialog.setContentView(R.drawable.dialog_progress);
		if(!Str.isEmpty(msg)) ((TextView) custom_dialog.findViewById(R.id.tv_loadingmsg)).setText(msg);
		custom_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		custom_dialog.setCancelable(isCanel);
		return custom_dialog;
	}
	public static Pdialog create_progress_back(Context context,String msg,boolean isCanel) {
		mParentActivity = (Activity) context;
		progress_status=true;
		custom_dialog = new Pdialog(context, R.style.CustomProgressDialog);
		custom_dialog.setContentView(R.drawable.dialog_progress);
		if(!Str.isEmpty(msg)) ((TextView) custom_dialog.findViewById(R.id.tv_loadingmsg)).setText(msg);
		custom_dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		custom_dialog.setCancelable(isCanel);
		custom_dialog.setOnKeyListener(new OnKeyListener()
		{
		  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		  {
			  // On BACK key-down the parent activity is finished and MyApp.isProgramExit is set;
			  // returning false lets the dialog's default back handling run afterwards, which
			  // cancels it only if isCanel was true.
			  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
				  mParentActivity.finish();
				  MyApp.isProgramExit=true;
			  }
			    return false;
		  }
		});
		return custom_dialog;
	}
	
	public static ProgressDialog create_progress_num(Context context,boolean isCanel) {
		mParentActivity = (Activity) context;
		return null;
	}
	
	public static Pdialog create_dialog_progress(Context context,String title,String body,int back_count,String back_tip) {
		// Shortcut for a progress-bar dialog with no items or buttons, not cancelable, and with
		// back-press counting.
		return Pdialog.create_dialog(context,0,title,body,null,null,true,false,back_count, back_tip,false,false,null,null);
	}
	public static Pdialog create_dialog(Context context, final int id, String title, String body,StringArray items,StringArray btns,boolean isProgress,boolean isCanel,final int back_count,final String back_tip,final boolean btn_cannel_colse,final boolean item_chkbox,StringArray item_selected,Json pms) {
		mParentActivity = (Activity) context;
		custom_dialog = new Pdialog(context, R.style.CustomProgressDialog);
		custom_dialog.setContentView(R.layout.dialog);
		custom_dialog.setCancelable(isCanel);
		if (!Str.isEmpty(title)) {
			custom_dialog.tv_title = ((TextView) custom_dialog.findViewById(R.id.tv_title));
			custom_dialog.tv_title.setText(title);
			custom_dialog.tv_title.setVisibility(View.VISIBLE);
		}
		if (!Str.isEmpty(body)) {
			custom_dialog.tv_body = ((TextView) custom_dialog.findViewById(R.id.tv_body));
			custom_dialog.tv_body.setText(body);
			custom_dialog.tv_body.setVisibility(View.VISIBLE);
		}
		if (isProgress) {
			custom_dialog.layout_progress_bar =  custom_dialog.findViewById(R.id.layout_progress_bar);
			custom_dialog.layout_progress_bar.setVisibility(View.VISIBLE);
			custom_dialog.layout_progress =  custom_dialog.findViewById(R.id.layout_progress);
			// Records the current width of the progress bar background.
			custom_dialog.layout_progress_bg_width =   custom_dialog.findViewById(R.id.layout_progress_bar).getWidth();
		}
		if (items != null && items.size() > 0) {
			custom_dialog.findViewById(R.id.scroll_items).setVisibility(View.VISIBLE);
			LinearLayout layout_items = (LinearLayout) custom_dialog.findViewById(R.id.layout_items);
			for (int i = 0; i < items.size(); i++) {
				View item = MyApp.inflate(R.layout.dialog_item_text_2);
				// Only the first row gets the gray background; the buttons below do the same.
				if(i==0) item.setBackgroundResource(R.drawable.btn_bg_gray);
				((TextView) item.findViewById(R.id.tv_text)).setText(items.get(i));
				if(item_chkbox){
					PcheckBoxImage chk = (PcheckBoxImage)item.findViewById(R.id.chk_item);
					chk.setVisibility(View.VISIBLE);
					if(item_selected !=null && item_selected.size()>0){
						// A row is checked when its index appears among the selected indices; with
						// item_selected {0, 2}, rows 0 and 2 start checked and row 1 does not.
						int[] it = item_selected.to_int();
						for (int j : it) {
							if(i == j ){
								chk.check();
								break;
							}
						}
					}
				}
				// The listener is built with the context, dialog id, row index and pms, and
				// onclick reads them back from params. pms is passed to dialog_item_onclick only
				// when it is not null.
				item.setOnClickListener(new PclickListener(context, id, i, pms) {
					@Override
					public void onclick() {
						if(params[3] != null) 	MyApp.invoke((Context) params[0],"dialog_item_onclick",params[1],params[2],params[3]);
						else 					MyApp.invoke((Context) params[0],"dialog_item_onclick",params[1],params[2]);
					}
				});
				layout_items.addView(item);
			}
		}
		if (btns != null && btns.size() > 0) {
			LinearLayout layout_btns = (LinearLayout) custom_dialog.findViewById(R.id.layout_btns);
			layout_btns.setVisibility(View.VISIBLE);
			for (int i = 0; i < btns.size(); i++) {
				View item = MyApp.inflate(R.layout.dialog_item_text_1);
				LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layout_params.weight = 1;
				item.setLayoutParams(layout_params);
				
				if(i==0) item.setBackgroundResource(R.drawable.btn_bg_gray);
				((TextView) item.findViewById(R.id.tv_text)).setText(btns.get(i));
				// The fifth argument is true only when btn_cannel_colse is set and the label is
				// exactly "取消". For id 5 with buttons ["OK", "取消"] and the flag set, tapping OK
				// calls dialog_btn_onclick(5, 0), while tapping 取消 calls dialog_hide. An id of -1
				// makes every button call dialog_hide.
				item.setOnClickListener(new PclickListener(context, id, i, pms,btn_cannel_colse && btns.get(i).equals("取消")) {
					@Override
					public void onclick() {
						if( (int)params[1] == -1 || (boolean)params[4]){
							MyApp.invoke((Context) params[0],"dialog_hide");
						}else{
							if(params[3] != null) 	MyApp.invoke((Context) params[0],"dialog_btn_onclick",params[1],params[2],params[3]);
							else 					MyApp.invoke((Context) params[0],"dialog_btn_onclick",params[1],params[2]);
						}
					}
				});
				layout_btns.addView(item);
			}
		}
		if(back_count>0){
			back_count_all = back_count;
			back_count_c = 0;
			// Each BACK press counts once, on ACTION_DOWN. With back_count 3 and back_tip
			// "press {count} more", the first press shows "press 2 more" and the third dismisses.
			custom_dialog.setOnKeyListener(new OnKeyListener()
			{
			  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			  {
				  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					  back_count_c++;
					  if(back_count_c >= back_count_all){
						  dialog.dismiss();
						  return true;
					  }else{
						  if(!Str.isEmpty(back_tip))MyApp.toast(back_tip.replace("{count}", ""+(back_count_all-back_count_c)));
					  }
			      }
			    return false;
			  }
			});
		}
		return custom_dialog;
	}
	static int startDegree = 0;
	public static int download_precent = 0;
	/**
	 * Same layout as the list overload, but the middle area shows the caller's scroll_view at a
	 * fixed height, and it has no progress bar or back-press toast.
	 */
	public static Pdialog create_dialog(Context context, final int id, String title, String body,int scroll_height,View scroll_view,StringArray btns,boolean isCanel,final int back_count,final boolean btn_cannel_colse,final boolean item_chkbox,StringArray item_selected,Json pms) {
		mParentActivity = (Activity) context;
		custom_dialog = new Pdialog(context, R.style.CustomProgressDialog);
		custom_dialog.setContentView(R.layout.dialog);
		custom_dialog.setCancelable(isCanel);
		if (!Str.isEmpty(title)) {
			TextView tv_title = ((TextView) custom_dialog.findViewById(R.id.tv_title));
			tv_title.setText(title);
			tv_title.setVisibility(View.VISIBLE);
		}
		if (!Str.isEmpty(body)) {
			TextView tv_body = ((TextView) custom_dialog.findViewById(R.id.tv_body));
			tv_body.setText(body);
			tv_body.setVisibility(View.VISIBLE);
		}
		if (scroll_view != null) {
			ScrollView sv = (ScrollView) custom_dialog.findViewById(R.id.scroll_items);
			sv.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams sv_layout = sv.getLayoutParams();
			// scroll_height is applied as the ScrollView's layout height in pixels, so it caps the
			// visible area and the embedded view scrolls inside it.
			sv_layout.height = scroll_height;
			sv.setLayoutParams(sv_layout);
			LinearLayout layout_items = (LinearLayout) custom_dialog.findViewById(R.id.layout_items);
			// layout_items is cleared first, so scroll_view is its only child.
			layout_items.removeAllViews();
			layout_items.addView(scroll_view);
			
		}
		if (btns != null && btns.size() > 0) {
			LinearLayout layout_btns = (LinearLayout) custom_dialog.findViewById(R.id.layout_btns);
			layout_btns.setVisibility(View.VISIBLE);
			for (int i = 0; i < btns.size(); i++) {
				View item = MyApp.inflate(R.layout.dialog_item_text_1);
				LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layout_params.weight = 1;
				item.setLayoutParams(layout_params);
				
				if(i==0) item.setBackgroundResource(R.drawable.btn_bg_gray);
				((TextView) item.findViewById(R.id.tv_text)).setText(btns.get(i));
				// The dialog itself is passed as a sixth argument, so that an id of -2 can dismiss
				// this exact instance instead of going through MyApp.invoke.
				item.setOnClickListener(new PclickListener(context, id, i, pms,btn_cannel_colse && btns.get(i).equals("取消"),custom_dialog) {
					@Override
					public void onclick() {
						if( (int)params[1] == -2){
							((Pdialog)params[5]).dismiss();
						}else{
							if( (int)params[1] == -1 || (boolean)params[4]){
								MyApp.invoke((Context) params[0],"dialog_hide");
							}else{
								if(params[3] != null) 	MyApp.invoke((Context) params[0],"dialog_btn_onclick",params[1],params[2],params[3]);
								else 					MyApp.invoke((Context) params[0],"dialog_btn_onclick",params[1],params[2]);
							}
						}
					}
				});
				layout_btns.addView(item);
			}
		}
		if(back_count>0){
			back_count_all = back_count;
			back_count_c = 0;
			// Counts the same way as the list overload, but without a toast: with back_count 2,
			// the first BACK press returns false and the second dismisses the dialog and consumes
			// the key.
			custom_dialog.setOnKeyListener(new OnKeyListener()
			{
			  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			  {
				  if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
					  back_count_c++;
					  if(back_count_c >= back_count_all){
						  dialog.dismiss();
						  return true;
					  }
			      }
			    return false;
			  }
			});
		}
		return custom_dialog;
	}
	
	public void colse() {
		// The flag is cleared before dismissing, so a later focus change does not restart the
		// loading animation. Any exception from dismissing is ignored.
		progress_status=false;
		try {
			if (this.isShowing()) {
				this.dismiss();
			}
		} catch (Exception e) {
		}
	}

	public void show_center(Activity act) {
		try {
			// Nothing is shown when act is null or finishing. Otherwise the window width is set to
			// MyApp.screen_width after show(), and any exception is ignored.
			if (act != null && !act.isFinishing()) {
				show();
				WindowManager.LayoutParams lp = this.getWindow().getAttributes();
				lp.width = MyApp.screen_width;
				this.getWindow().setAttributes(lp);
			}
		} catch (Exception e) {
		}
	}

	static Timer timer1=null;
	static Timer timer2=null;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The animation is looked up on each focus change, and only layouts that contain
		// loadingImageView are affected. That view's background must be an AnimationDrawable, or
		// the cast throws.
		if(progress_status){
			final View view = this.findViewById(R.id.loadingImageView);
			if (view != null) {
				final ImageView imageView = (ImageView) view;
				final AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
				animationDrawable.start();
			}
		}
	}


	// ----------handler----------
	static MyHandler handler;
	static RelativeLayout float_headLayout;
	static Button btn_body;
	static RelativeLayout.LayoutParams relayout_lp;
	static ImageView img_main;
	static LinearLayout dialog_linearLayout;
	public static EditText tv_edit;

	/**
	 * Runs on the given looper and uses its context only for toasts. All other cases act on the
	 * static custom_dialog and mParentActivity.
	 */
	static class MyHandler extends Handler {
		private Context context;

		public MyHandler(Looper looper, Context c) {
			super(looper);
			context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				MyApp.log("tdb", "msg.what" + msg.what);
				switch (msg.what) {
				case 0:
					// Code 0 shows msg.obj as a short toast, so msg.obj must not be null.
					Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					MyApp.log("tdb", "msg.what" + msg.what);
					custom_dialog.dismiss();
					MyApp.is_updating = false;
					// Code 2 closes the current dialog and opens the install progress dialog,
					// which is not cancelable; BACK there finishes the parent activity.
					Pdialog installPdialog = Pdialog.create_progress_back(mParentActivity, "正在安装中..", false);
					installPdialog.show();
					break;
				case 3:
					LinearLayout layout_btns = (LinearLayout) custom_dialog.findViewById(R.id.layout_btns);
					if( layout_btns != null )layout_btns.setVisibility(View.GONE);
					// Code 3 expects msg.obj to hold the percentage. It hides the buttons, then
					// updates the bar and the "已下载 n%" text only when they exist.
					if( null != custom_dialog.updateBar ) custom_dialog.updateBar.setProgress(Str.to_i(msg.obj.toString()));
					if( null != custom_dialog.tv_body )custom_dialog.tv_body.setText("已下载"+msg.obj.toString()+"%");
					break;
				case 4:
					MyApp.log("tdb", "msg.what" + msg.what);
					MyApp.is_updating = false;
					custom_dialog.dismiss();
					break;
				case 5:
					MyApp.log("tdb", "2msg.what" + msg.what);
					MyApp.is_updating = false;
					custom_dialog.dismiss();
					// Code 5 does what code 4 does, then also finishes the parent activity. A code
					// that is not listed is only logged.
					if (null != mParentActivity) mParentActivity.finish();
					break;
				}
			}
		}
	}
	@Override
	public void dismiss() {
		// Dismissal is skipped while there is no parent activity or while it is finishing. Every
		// dismiss call made in this class goes through this check, including colse() and
		// MyHandler.
		if(mParentActivity == null) return ;
		else {
			if(mParentActivity.isFinishing()) return ;
			else super.dismiss();
		}
	}
}
