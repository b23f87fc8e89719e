/*
 * Keeps the application instance in a static field and offers a small file-backed key/value cache
 * in an external-storage directory. set_cache maps each key to a file there, refuses keys whose
 * canonical path leaves that directory, and serializes writers of the same key through a per-key
 * lock from a shared map.
 */
package com.obvivia.maidongwia;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyApp extends Application {
	public static MyApp app;
	public static boolean is_wx_pay_status = false;

	@Override
	public void onCreate() {
		// context() depends on app, which is assigned only here.
		app = this;
	}
	public static final String DATA_PATH = Environment.getExternalStorageDirectory() + "/quanminduobao/";
	public static final String cache = DATA_PATH + "Cache/";
	public static String cache_path(String fn) {
		return cache + fn;
	}
	public static Context context() {
		return app.getApplicationContext();
	}
	/**
	 * Returns true after a delete or a write, and false for an empty key, a path outside the cache
	 * such as "../x", or an IOException. An empty value deletes the entry.
	 */
	public static boolean set_cache(String key, String value) {
		boolean r = false;
		if (!isEmpty(key)) {
			File file = new File(cache_path(key));
			if (!inCacheDir(file)) {
				return false;
			}
			Lock lock = lock(key + "lock");
			lock.lock();
			if (isEmpty(value)) {
				file.delete();
				lock.unlock();
				r = true;
			} else {
				try (FileWriter fw = new FileWriter(file)) {
					fw.write(value);
					fw.close();
					lock.unlock();
					r = true;
				} catch (IOException e) {
					lock.unlock();
				}
			}
		}
		return r;
	}
	private static boolean inCacheDir(File file) {
		try {
			// The trailing separator makes a sibling directory such as "CacheX" fail the prefix
			// test.
			String base = new File(cache).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	private static HashMap<String, Lock> locks = new HashMap<String, Lock>();
	/**
	 * Synchronized so that threads asking for the same key share one lock; entries are never
	 * removed.
	 */
	public static synchronized Lock lock(String lkey) {
		Lock lock = locks.get(lkey);
		if (null == lock) {
			lock = new ReentrantLock();
			locks.put(lkey, lock);
		}
		return lock;
	}
	public static boolean isEmpty(String s) {
		return (s == null || s.length() == 0);
	}
}
