/*
 * Abstract TextWatcher that only keeps constructor arguments in params; the no-argument
 * constructor leaves it null.
 */
package com.rentenix;

import android.text.TextWatcher;

public abstract class PtextWatcher implements TextWatcher {
	public Object[] params;
	
	public PtextWatcher(Object...the_params) {
		params = the_params;
	}
	
	public PtextWatcher() {

	}

	
}
