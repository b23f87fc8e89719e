/*
 * Stores the long-pressed view in view, then returns onclick()'s result, which tells Android
 * whether the long click was consumed.
 */
package com.rentenix;

import android.view.View;

public abstract class PlongClickListener implements View.OnLongClickListener{
	public Object[] params;
	
	public PlongClickListener(Object...the_params) {
		params = the_params;
	}
	
	public View view;
	
	public PlongClickListener(){
		
	}
	
	@Override
	public boolean onLongClick(View v) {
		view = v;
		return onclick();
	}
	
	abstract public boolean onclick();

}
