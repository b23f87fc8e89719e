/*
 * Forwards only the clicked position of an AdapterView item to onclick(), dropping the parent,
 * view and row id; params keeps constructor arguments.
 */
package com.rentenix;

import android.view.View;
import android.widget.AdapterView;

public abstract class PitemClickListener implements AdapterView.OnItemClickListener{
	public Object[] params;
	
	public PitemClickListener(Object...the_params) {
		params = the_params;
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
        onclick (idx);        
    }
	
	abstract public void onclick(int idx);

}
