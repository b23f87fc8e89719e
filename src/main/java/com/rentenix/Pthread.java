/*
 * Both constructors start the thread immediately; the varargs one assigns params before start().
 */
package com.rentenix;

public class Pthread extends Thread{
	public Object[] params = null;
	
	public Pthread(Object... the_params) {
		params = the_params;
		
		start();
	}

	public Pthread() {
		
		start();
	}
}
