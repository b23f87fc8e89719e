/*
 * Makes the systembartint library's tint manager available under this package's name; the
 * constructor only passes the activity on.
 */
package com.rentenix;

import android.app.Activity;

/** 系统栏着色, 由 systembartint 完成 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {
	public SystemBarTintManager(Activity activity) {
		super(activity);
	}
}
