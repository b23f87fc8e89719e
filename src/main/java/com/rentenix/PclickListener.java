/*
 * Adapts View clicks to a no-argument onclick(), saving the clicked view in view first; params
 * holds constructor arguments for subclasses.
 */
package com.rentenix;

import android.view.View;

public abstract class PclickListener implements View.OnClickListener{
	public Object[] params;
	
	public PclickListener(Object...the_params) {
		params = the_params;
	}

	public View view;
	
	public PclickListener(){
		
	}
	
	@Override
	public void onClick(View view) { 
		this.view = view;
		onclick(); 
	}
	
	abstract public void onclick();
}
