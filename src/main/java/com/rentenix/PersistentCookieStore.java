/*
 * A cookie store that keeps cookies in a BasicCookieStore and mirrors them into one
 * SharedPreferences string, as a JSON array. The constructor reads that array back and skips
 * entries without a name. Each add, each clear, and each clearExpired that removed something
 * rewrites the whole array from the store's current list. Only name, value, domain, path and
 * expiry survive a restart.
 */
package com.rentenix;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;

/**
 * 保存在SharedPreferences中的Cookie，重启App后仍然有效
 * 每个Cookie存为 name、value、domain、path、expiry（毫秒，会话Cookie没有）
 */
public class PersistentCookieStore implements CookieStore {
	private static final String PREFS_NAME = "CookiePrefsFile";
	private static final String PREFS_KEY = "cookies";
	
	private final SharedPreferences prefs;
	private final BasicCookieStore store = new BasicCookieStore();
	
	/** 读取保存的Cookie */
	public PersistentCookieStore(Context context){
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Json[] items = Json.parse_jarr(prefs.getString(PREFS_KEY, ""));
		for(Json item : items){
			if(Str.isEmpty(item.str("name"))) continue;
			BasicClientCookie cookie = new BasicClientCookie(item.str("name"), item.str("value"));
			// str(key, null) turns a missing or empty domain or path into null rather than "".
			cookie.setDomain(item.str("domain", null));
			cookie.setPath(item.str("path", null));
			// Session cookies are saved without an expiry key, so they come back with no expiry
			// date.
			if(item.has("expiry"))
				cookie.setExpiryDate(new Date(item.optLong("expiry")));
			store.addCookie(cookie);
		}
	}
	
	@Override
	public synchronized void addCookie(Cookie cookie){
		store.addCookie(cookie);
		save();
	}
	
	@Override
	public List<Cookie> getCookies(){
		return store.getCookies();
	}
	
	@Override
	public synchronized boolean clearExpired(Date date){
		boolean cleared = store.clearExpired(date);
		if(cleared) save();
		return cleared;
	}
	
	@Override
	public synchronized void clear(){
		store.clear();
		save();
	}
	
	/** 写入SharedPreferences */
	private void save(){
		JSONArray arr = new JSONArray();
		for(Cookie cookie : store.getCookies()){
			Json item = new Json();
			item.set("name", cookie.getName());
			item.set("value", cookie.getValue());
			item.set("domain", cookie.getDomain());
			item.set("path", cookie.getPath());
			if(cookie.getExpiryDate() != null)
				item.set("expiry", cookie.getExpiryDate().getTime());
			arr.put(item);
		}
		// commit writes synchronously; the synchronized callers hold the lock until the write is
		// done.
		prefs.edit().putString(PREFS_KEY, arr.toString()).commit();
	}
}
