/*
 * File helpers over BaseApp's Data/ and Cache/ folders, plus image display. cache_path maps a key
 * to a file name the same way each time, so download, cache_file and cache_path_get agree on where
 * a URL's copy lives. image_show turns local paths, server-relative paths and full URLs into a
 * loader URI, and it initialises the shared ImageLoader the first time it is needed.
 */
package com.rentenix;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具：数据和缓存文件夹来自 BaseApp.path_get（"Data/" 和 "Cache/"），图片显示
 */
public class FileUtil {
	
	/** 数据文件路径 */
	public static String data_path(String key){
		return BaseApp.path_get("Data/") + key;
	}
	
	/**
	 * 缓存文件路径
	 * 普通的键直接作文件名；含 "/" 的键（网址、路径）用其MD5作文件名
	 */
	public static String cache_path(String key){
		if(key.contains("/")) key = Str.MD5NEW(key);
		return BaseApp.path_get("Cache/") + key;
	}
	
	/** 缓存文件 */
	public static File cache_file(String key){
		return new File(cache_path(key));
	}
	
	/** 已缓存的副本路径，没有时为"" */
	public static String cache_path_get(String src){
		if(Str.isEmpty(src)) return "";
		String path = cache_path(src);
		// Returns "" both for an empty src and when nothing has been stored yet under that key.
		return file_exists(path) ? path : "";
	}
	
	/** 文件是否存在 */
	public static boolean file_exists(String path){
		return !Str.isEmpty(path) && new File(path).exists();
	}
	
	/** 删除文件或文件夹 */
	public static void del_files(String path){
		if(Str.isEmpty(path)) return;
		del_file(new File(path));
	}
	
	private static void del_file(File file){
		// listFiles is null for a plain file or a missing path, which ends the recursion; children
		// are deleted before their folder, because a folder must be empty to be deleted.
		File[] children = file.listFiles();
		if(children != null){
			for(File child : children)
				del_file(child);
		}
		file.delete();
	}
	
	/**
	 * 下载到缓存（在线程中调用）
	 * @param url 完整网址，或接在服务器后的路径
	 * @return 本地路径，失败时为""
	 */
	public static String download(String url){
		if(Str.isEmpty(url)) return "";
		// The cache file is keyed by the URL exactly as the caller gave it, before BaseApp.server
		// expands it, so cache_path_get with the same string finds it.
		File file = cache_file(url);
		try{
			HttpURLConnection connection = (HttpURLConnection)new URL(BaseApp.server(url)).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			// A final status other than 200 returns "" before any file is created.
			if(connection.getResponseCode() != HttpURLConnection.HTTP_OK){
				connection.disconnect();
				return "";
			}
			InputStream in = connection.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			long size = 0;
			byte[] buffer = new byte[4096];
			int len;
			while((len = in.read(buffer)) > 0){
				out.write(buffer, 0, len);
				size += len;
			}
			out.close();
			in.close();
			connection.disconnect();
			// An empty body counts as failure and falls through to the deletion below.
			if(size > 0) return file.getPath();
		}catch(Exception e){
			BaseApp.log_e("download", url + " " + e);
		}
		// Reached on an empty body or any exception, so the partly written or empty file is
		// removed and "" is returned.
		file.delete();
		return "";
	}
	
	/** 资源图片，失败时为null */
	public static Bitmap image_bitmap(int resource_id){
		try{
			return BitmapFactory.decodeResource(BaseApp.context().getResources(), resource_id);
		}catch(Exception e){
			return null;
		}
	}
	
	/**
	 * 显示图片
	 * @param url 网址、本地文件，或接在服务器后的路径
	 */
	public static void image_show(ImageView image, String url){
		if(image == null || Str.isEmpty(url)) return;
		if(url.startsWith("/") && new File(url).exists())
			url = "file://" + url;
		else if(!url.contains("://"))
			url = BaseApp.server(url);
		
		ImageLoader loader = ImageLoader.getInstance();
		if(!loader.isInited())
			loader.init(ImageLoaderConfiguration.createDefault(BaseApp.context()));
		// Each display asks for both memory and disk caching.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();
		loader.displayImage(url, image, options);
	}
	
	/** 显示资源图片 */
	public static void image_show(ImageView image, int resource_id){
		if(image == null) return;
		image.setImageResource(resource_id);
	}
}
