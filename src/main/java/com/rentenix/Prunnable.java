/*
 * A Runnable whose run() does nothing; params holds constructor arguments, or stays null with the
 * no-argument constructor.
 */
package com.rentenix;

public class Prunnable implements Runnable {
	protected Object[] params = null;
	
	public Prunnable(Object... the_params) {
		params = the_params;
	}

	public Prunnable() {
		
	}

	@Override
	public void run() {}

}
