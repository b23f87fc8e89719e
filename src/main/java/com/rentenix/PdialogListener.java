/*
 * Dismisses the dialog before passing the chosen item index to the subclass's onclick(); params
 * keeps the arguments given at construction.
 */
package com.rentenix;

import android.content.DialogInterface;

public abstract class PdialogListener implements DialogInterface.OnClickListener{
	public Object[] params;
	
	public PdialogListener(Object...the_params) {
		params = the_params;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
        dialog.dismiss();
        
        onclick(item);
    }
	
	abstract public void onclick(int item);
}
