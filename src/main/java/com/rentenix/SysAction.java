/*
 * Device queries from a Context: whether the active network is connected, and the screen width and
 * height in pixels as the resources' display metrics report them.
 */
package com.rentenix;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 系统状态
 */
public class SysAction {
	
	/** 网络是否可用（需要 ACCESS_NETWORK_STATE 权限） */
	public static boolean networkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service, no active network, or an active network that is not connected
		// all count as unavailable.
		if(cm == null) return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
	
	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/** 屏幕高度（像素） */
	public static int getScreenHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
