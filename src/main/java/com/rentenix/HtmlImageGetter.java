/*
 * Supplies drawables for the image tags of HTML text shown in one TextView. getDrawable first
 * looks for a cached local copy of the image source and returns it right away when it loads;
 * otherwise it returns a URLDrawable holding the default drawable and starts an AsyncTask. That
 * task downloads the URL with a buffered HTTP GET, writes it to the cache path, and loads it
 * scaled as cached hits are. When it finishes on the UI thread, the loaded image goes into the
 * placeholder and the TextView's text is set again so it lays out with the new size.
 */
package com.rentenix;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HtmlImageGetter implements Html.ImageGetter
{
	/**
	 * Its text is set again after every download so the finished image is measured and drawn.
	 */
	private TextView _htmlText;
	/**
	 * Shown in place of each image until its download completes, and kept if the download fails.
	 */
	private Drawable _defaultDrawable;

	/**
	 * Returned at once as a placeholder; it draws whatever inner drawable it holds and copies that
	 * drawable's bounds as its own.
	 */
	public class URLDrawable extends BitmapDrawable 
	{
		private Drawable drawable;
		
		public URLDrawable (Drawable defaultDraw) 
		{
			setDrawable (defaultDraw);
		}
	
		private void setDrawable (Drawable newDrawable)
		{
			if (newDrawable != null) 
			{
				drawable = newDrawable;
				// Bounds already set, as get_draw sets them, are kept; others take the intrinsic size.
				if (drawable.getBounds().isEmpty())
					drawable.setBounds (0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				// The TextView sizes the image span from this outer drawable, so it must take on
				// the inner drawable's bounds.
				setBounds (drawable.getBounds());
			}
		}
	
		@Override public void draw (Canvas canvas) 
		{
			drawable.draw (canvas);
		}
	}
	
	public HtmlImageGetter (TextView htmlText, Drawable defaultDrawable) 
	{
		_htmlText = htmlText;
		_defaultDrawable = defaultDrawable;
	}
	
	public Drawable get_draw (String local_file)
	{
        Drawable drawable = Drawable.createFromPath (local_file);
        if (drawable != null)
        	drawable.setBounds (0, 0, BaseApp.dip2pix(drawable.getIntrinsicWidth()) * 2, BaseApp.dip2pix(drawable.getIntrinsicHeight()) * 2);
        return (drawable);    		
	}
	
	@Override
	public Drawable getDrawable (String source) 
	{
		String local_file = FileUtil.cache_path_get (source);
		Drawable drawable;
		
		// An empty cache path means no local copy, and a file that fails to load also falls
		// through to a download.
		if (!Str.isEmpty (local_file))
		{
			drawable = get_draw (local_file);
            if (drawable != null)
				return (drawable);
			//否则就需要跳过走后面去网络下载了
		}
		
		BaseApp.log ("HtmlImageGetter getDrawable_url", "url:"+source);
		URLDrawable url_drawable = new URLDrawable (_defaultDrawable);
		// The download runs off the UI thread; the placeholder is returned now and filled in
		// later.
		new AsyncThread(url_drawable).execute (source);
		return (url_drawable);
	}

    public static InputStream getInputStream (String urlStr)
    {
        InputStream inpStream = null;
        boolean close = false;
        
        HttpClient client = new DefaultHttpClient ();
        try 
        {
			HttpGet request = new HttpGet (urlStr);
			HttpResponse response = client.execute (request);
			HttpEntity httpEntity = response.getEntity ();
			// The whole body is read into memory here, so it can still be read after the
			// connection manager shuts down.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity (httpEntity);
			inpStream = bufferedHttpEntity.getContent();
			if (inpStream != null)
				close = true;
        } 
        catch (Exception e) 
        {
			e.printStackTrace ();
        } 
        finally
        {
        	// the body is buffered, so the client and its connections can go
        	client.getConnectionManager ().shutdown ();
        	if (close)
        	{
	        	try 
	            {
	                inpStream.close ();
	            } 
	            catch (IOException e) 
	            {
	                e.printStackTrace ();
	            }       		
        	}
        }
        return (inpStream);
    }
    
    public static File saveFile (String file, InputStream inputStream) 
    {
        File saved_file = null;
        
        OutputStream output = null;
        try 
        {
        	saved_file = new File (file);
            if (!saved_file.exists())
                saved_file.createNewFile();
            output = new FileOutputStream (saved_file);
            byte[] buffer = new byte[4 * 1024];
            int length;
            // Copies in 4 KiB chunks until read reports end of stream with -1.
            while ((length = inputStream.read (buffer)) != -1)
                output.write (buffer, 0, length);
            output.flush();
        }
        catch (IOException e) 
        {
            e.printStackTrace();
            // Null tells the caller the save failed.
            saved_file = null;
        }
        finally
        {
            if (output != null)
            {
                try 
                {
                    output.close();
                }
                catch (IOException e) 
                {
                    e.printStackTrace();
                }
            }
        }
        return (saved_file);
    }
    
	private class AsyncThread extends AsyncTask<String, Integer, Drawable>
	{
		private URLDrawable _drawable;

		public AsyncThread (URLDrawable drawable)
		{
			_drawable = drawable;
		}

		@Override 
		protected Drawable doInBackground (String... params)
		{
	        String img_path = params[0];
			InputStream inputStream = getInputStream (img_path);
			BaseApp.log ("HtmlImageGetter doInBackground", (inputStream != null) + ":" + img_path);
	        // keep the default drawable; passing _drawable to itself would make draw() recurse
	        if (inputStream == null)
	        	return (null);
	        
	        String local_file = FileUtil.cache_path (img_path);
			// The image is saved under the cache path for its URL, then loaded from that file with
			// the same scaling as a cached hit.
			saveFile (local_file, inputStream);
			return (get_draw (local_file));
		}
		
		@Override
        public void onProgressUpdate (Integer... value) 
		{

        }

		@Override 
		protected void onPostExecute (Drawable result) 
		{
            // A null result leaves the default drawable in place.
            if (result != null)
				_drawable.setDrawable (result);

			// Setting the same text again makes the TextView measure its image spans anew, so the
			// new bounds take effect.
			_htmlText.setText (_htmlText.getText());
		}
	}
}
