/*
 * Extends FileUtil with the app's storage folders on external storage and with image helpers built
 * on Universal Image Loader. create_dir makes the Cache, Data and Upload folders, and clear
 * removes the whole data root through the inherited del_files. showImage turns a URL or a server
 * path into a loader URI and displays it with memory and disk caching. saveImage only fills those
 * caches, and downloadimage streams a URL into the Cache folder from a Pthread subclass and then
 * asks the media scanner to index the file.
 */
package com.obvivia.maidongwia.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rentenix.FileUtil;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Lock;

public class Pfile extends FileUtil{
    /**
     * The root is read once at class load. Cache, Data and Upload are subfolders of it, each
     * ending in a slash so that file names can be appended directly.
     */
    public static final String DATA_PATH = Environment.getExternalStorageDirectory() + "/liuliangwang/";
    public static final String cache = DATA_PATH + "Cache/";
    public static final String data = DATA_PATH + "Data/";
    public static final String upload = DATA_PATH + "Upload/";

	public static String path_upload(){
    	return upload;
    }
	
	public static String path_data(){
    	return data;
    }
    
	public static String path_cache(){
    	return cache;
    }
	
	/**
	 * mkdirs also creates a missing DATA_PATH. Its result is ignored, so folders that could not be
	 * created go unreported here.
	 */
	public static void create_dir(){
    	new File(cache).mkdirs();
    	new File(data).mkdirs();
    	new File(upload).mkdirs();
    }
    
    public static void clear(){
    	del_files(DATA_PATH);
    }
	
	public static void showImage(Context context, int default_image, String url, ImageView image_view) {
		showImage(context, default_image, url, image_view, 0);
	}
	
	public static void showImage(Context context, int default_image, String url, ImageView image_view, int rounded_pixels) {
		if (image_view == null) {
            return;
        }
		if (Str.isEmpty(url)) {
			url = "drawable://" + default_image;
		}
		else if(url.startsWith("/")){
			// server paths get the API host, other absolute paths are local files
			if (url.startsWith("/uploads/") || url.startsWith("/images/") || url.startsWith("/img") || url.startsWith("/up")) {
				url = MyApp.server_api() + url;
			}
			else{
				url = "file://" + url;
			}
		}

		// The default image is shown both while loading and on failure. IN_SAMPLE_INT decodes the
		// bitmap down by an integer factor to fit the view.
		DisplayImageOptions.Builder display_image_options_builder = new DisplayImageOptions.Builder()
			.showImageOnLoading(default_image)
			.showImageOnFail(default_image)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

		// Zero or a negative value keeps square corners.
		if (rounded_pixels > 0) {
			display_image_options_builder.displayer(new RoundedBitmapDisplayer(rounded_pixels));
		}

		// RGB_565 stores two bytes per pixel and has no alpha channel, which halves memory
		// compared with ARGB_8888.
		DisplayImageOptions display_image_options = display_image_options_builder.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoader image_loader = ImageLoader.getInstance();
		// The shared loader is given a default configuration before each display, so showImage
		// works even if nothing configured the loader earlier.
		image_loader.init(ImageLoaderConfiguration.createDefault(context));
		image_loader.displayImage(url, image_view, display_image_options);
	}

	public static void clearImage(){
		ImageLoader image = ImageLoader.getInstance();
		image.clearMemoryCache();
		image.clearDiskCache();
	}

	/**
	 * Loads the image into the loader's memory and disk caches with no target view and no
	 * listener, so nothing is displayed or saved to a chosen path.
	 */
	public static void saveImage(String url) {
        new Pthread(url) {
            @Override
            public void run() {
                MyApp.ui_handler.post(new Prunnable(params[0]) {
                    @Override
                    public void run() {
                        DisplayImageOptions.Builder options_builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true);
                        ImageLoader.getInstance().loadImage(params[0] + "", options_builder.build(), null);
                    }
                });
            }
        };
    }
	
    public static void downloadimage( Context context,  String file_name, String url){
		MyApp.log("tdb", "downloadimage");
		final String file_name_real = Str.isEmpty(file_name)?url.substring(url.lastIndexOf("/") + 1):file_name;

		new Pthread(file_name_real, url) {
			@Override
			public void run() {
				// The lock returned for this URL is held from before the connection opens until
				// the finally block releases it.
				Lock lock = MyApp.lock((String) params[1]);
				HttpURLConnection connection = null;
				FileOutputStream file_stream = null;
				InputStream input_stream = null;
				try {
					lock.lock();

					URL url = new URL((String) params[1]);
					connection = (HttpURLConnection) url.openConnection();
					
					connection.setDoInput(true);
					connection.connect();
					
					String temo_name = cache + params[0];
				
					File file = new File(temo_name);
					String cache_dir = new File(cache).getCanonicalPath() + File.separator;
					// The check compares canonical paths, so a name such as "../x.jpg" that
					// resolves outside Cache is rejected before any file is written.
					if (!file.getCanonicalPath().startsWith(cache_dir)) {
						throw new IOException("file name outside cache directory: " + params[0]);
					}
					// Removes any earlier file with the same name, so the download replaces it
					// rather than appending to it.
					file.delete();
					
					file_stream = new FileOutputStream(file);
					input_stream = connection.getInputStream();

					MyApp.log("tdb", "temo_name" + temo_name);
					
					long file_size = 0;
					int offset;

					byte[] buffer = new byte[1024];
					// read returns -1 at end of stream. The running file_size decides below
					// whether anything was received.
					while ((offset = input_stream.read(buffer)) > 0) { 
						file_stream.write(buffer, 0, offset);
						file_size +=offset; 
					}
					file_stream.close();
					if(file_size > 0){

						// let the media scanner pick up the saved image
						Intent scan_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri file_uri = Uri.fromFile(file);
						MyApp.log("uri", "uri=" + file_uri);
                        scan_intent.setData(file_uri);
						context.sendBroadcast(scan_intent);
						MyApp.log_http_result("download OK");
					}
					else{
						// An empty response leaves no zero-byte file behind, and no scan is
						// requested.
						new File(temo_name).delete();
					}
				}
				catch (Exception e) {
					// Every failure, including the cache-path check, is only printed; the caller
					// gets no result and the media scanner is not notified.
					e.printStackTrace();
				} 
				finally{
					// The streams and the connection are closed on success and on failure alike.
					try { if (file_stream != null) file_stream.close(); } catch (IOException e) {}
					try { if (input_stream != null) input_stream.close(); } catch (IOException e) {}
					if (connection != null) connection.disconnect();
					lock.unlock();
				}
			}
		};
	}
}
