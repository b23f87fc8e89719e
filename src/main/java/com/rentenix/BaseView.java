/*
 * Wraps one root view, either inflated through BaseApp from a layout id or passed in, and offers
 * typed lookups plus visibility, text, image, background and click helpers for the elements inside
 * it. Each id-based helper resolves its element with find, which searches the root's subtree on
 * every call, then hands off to the View-based overload. Those overloads ignore a null element, so
 * an id absent from the layout does nothing instead of failing. The text, size and tag setters
 * call methods by name through reflection and drop any exception, so a view without a matching
 * public method is skipped without notice.
 */
package com.rentenix;

import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Method;

public class BaseView 
{	
    /**
     * find calls findViewById on this directly, so every lookup needs it non-null.
     */
    public View view = null; //每个view都有自己的view, 而view可能内包含元素
    
    public BaseView (int layout_id)
    {
        view = BaseApp.inflate (layout_id);
    }
    
    public BaseView (View v)
    {
        view = v;
    }
    
    ////////////////////////////////////////////////////////////////
    // render elements
    // eg. viewer.image_view(R.id.image_demo_image);
    ////////////////////////////////////////////////////////////////
    public View find (int element_id)
    {
    	// Nothing is cached: each call walks the subtree again and yields null when the id is not
    	// inside this root.
    	return (view.findViewById (element_id));
    }
    
    public TextView text_view (int resource_id)
    {
        // The cast is unchecked, so an id that belongs to another widget type throws
        // ClassCastException, while a missing id just gives null.
        return ((TextView) find(resource_id));
    }
    
    public ImageView image_view (int resource_id)
    {
        return ((ImageView) find(resource_id));
    }  
    
    public Button button (int resource_id)
    {
        return ((Button) find(resource_id));
    }    
    
    public EditText edit_text (int resource_id)
    {
        return ((EditText) find(resource_id));
    }
    
    public ListView list_view (int resource_id)
    {    	
        return ((ListView) find(resource_id));
    } 
    
    public ScrollView scroll_view (int resource_id)
    {    	
        return ((ScrollView) find(resource_id));
    }    
    
    public ViewGroup view_group (int resource_id)
    {
    	return ((ViewGroup) find(resource_id));
    }
    
    public LinearLayout linear_layout (int resource_id)
    {
        return ((LinearLayout) find(resource_id));
    }
    
    public RelativeLayout relative_layout (int resource_id)
    {
    	return ((RelativeLayout) find(resource_id));
    }
    
    ////////////////////////////////////////////////////////////////
    // view manipulation for text, ui and others
    ////////////////////////////////////////////////////////////////
    public void show (View v)
    {
    	if (v != null)
    		v.setVisibility (View.VISIBLE);
    }
    public void show (int element_id)
    {
    	show (find (element_id));
    }
    public void hide (View v)
    {
    	// GONE also removes the view from layout, so its neighbours close the gap; invisible below
    	// keeps the space.
    	if (v != null)
    		v.setVisibility (View.GONE);
    }
    public void hide (int element_id)
    {
    	hide (find (element_id));
    }  
    public void invisible (View v)
    {
    	if (v != null)
    		v.setVisibility (View.INVISIBLE);    	
    }
    public void invisible (int element_id)
    {
    	invisible (find (element_id));
    }
    
    public String get_text (int element_id)
    {
    	return (get_text (find (element_id)));
    }
    public String get_text (View view)
    {
    	// A null view gives the same empty string as a view with no getText, so callers cannot
    	// tell the two apart.
    	if (view == null)
    		return ("");
    	
    	String text = "";
        try 
        {
        	// Reflection lets this read any view with a public no-argument getText, such as
        	// TextView or Button. The result is trimmed, so "  42 " becomes "42", and a null from
        	// getText throws inside the try, leaving "".
        	Method method = view.getClass().getMethod ("getText");
        	text = method.invoke (view).toString().trim();
        }
        catch (Exception e) {  }
        return (text);
    }

    public void set_text (int element_id, String text)
    {
    	set_text (find (element_id), text);
    }
    public void set_text (View v, String text)
    {
        if (v == null)
            return;

        try 
        {
            // The lookup needs setText to take exactly CharSequence; the String argument fits that
            // parameter, and views without such a method are skipped.
            Method method = v.getClass().getMethod ("setText", CharSequence.class);
            method.invoke (v, text);
        }
        catch (Exception e) {  }
    }
    public void set_text_size (int element_id, float size)
    {
    	set_text_size (find (element_id), size);
    }
    public void set_text_size (View v, float size)
    {
        if (v == null)
            return;

        try 
        {
            // Only the single-argument setTextSize(float) is matched, so the size is read in the
            // widget's default unit.
            Method method = v.getClass().getMethod ("setTextSize", float.class);
            method.invoke (v, size);
        }
        catch (Exception e) {   }
    }
    public void set_text_bold (TextView tv, boolean bold)
    {
        if (tv != null)
        {
            // Turns on synthetic bolding in the view's TextPaint instead of swapping its typeface.
            TextPaint tp = tv.getPaint(); 
            tp.setFakeBoldText (bold); 
        }
    }
    
    public void set_tag (int element_id, String tag)
    {
    	set_tag (find (element_id), tag);
    }  
    public void set_tag (View v, String tag)
    {
        if (v == null)
            return;     
        
        try 
        {
            // setTag(Object) is declared on View, so every non-null view has it.
            Method method = v.getClass().getMethod ("setTag", Object.class);
            method.invoke (v, tag);
        }
        catch (Exception e) 
        {
        }
    }
    
    public void set_focus (int element_id)
    {
    	set_focus (element_id, 0);
    }
    public void set_focus (int element_id, int position)
    {
    	set_focus (edit_text (element_id), 0);    	
    }
    public void set_focus (EditText t)
    {
    	set_focus (t, 0);
    }
    public void set_focus (EditText t, int focused)
    {
    	if (t != null)
    	{
        	// Without focusability in touch mode, requestFocus can be refused while the device is
        	// being used by touch.
        	t.setFocusableInTouchMode (true);
        	t.requestFocus();    		
    	}
    }
    
    public void set_image (int element_id, int resource_id)
    {
    	set_image (image_view (element_id), resource_id); 
    }
    public void set_image (ImageView image, int resource_id)
    {
    	// FileUtil.image_bitmap decodes the resource; if it yields null, the overload below leaves
    	// the current image in place.
    	set_image (image, FileUtil.image_bitmap (resource_id)); 
    }    
    public void set_image (int element_id, Bitmap bitmap)
    {
    	set_image (image_view (element_id), bitmap); 
    }    
    public void set_image (ImageView image, Bitmap bitmap)
    {
    	// Both must be present; otherwise the ImageView keeps what it showed before.
    	if ((image != null) && (bitmap != null))
    		image.setImageBitmap (bitmap);
    }
    public void set_image (int element_id, String file_url)
    {
        set_image (image_view(element_id), file_url);
    }
    public void set_image (ImageView image, String file_url)
    {
        // No null check here; loading and showing the file are left wholly to FileUtil.image_show.
        FileUtil.image_show (image, file_url);
    }
    
    public void set_background (int element_id, int resource_id)
    {
    	set_background (find (element_id), resource_id);
    } 
    public void set_background (View view, int resource_id)
    {
    	if (view != null)
    		BaseApp.invoke_direct (view, "setBackgroundResource", resource_id); 
    }
    
    ////////////////////////////////////////////////////////////////
    // onclick 统一处理
    ////////////////////////////////////////////////////////////////
    public void onclick (int element_id, final Object obj, final String on_click)
    {
        View view = find (element_id);
        if (view != null)
        {
            // PclickListener keeps the constructor arguments in params, so params[0] is obj and
            // params[1] the method name. On each tap both go to BaseApp.invoke_direct with no
            // further arguments; for example, onclick(R.id.ok, this, "submit") passes this and
            // "submit".
            view.setOnClickListener (new PclickListener (obj, on_click)
            {
                @Override public void onclick () 
                {
                    Object object = params[0];
                    String action = (String) params[1];
                    BaseApp.invoke_direct (object, action);
                }
            });
        }
    }
    
    public void onclick (int element_id, View.OnClickListener clicker)
    {
        View v = find (element_id);
        // setOnClickListener replaces any listener already set on that view.
        if (v != null)
        	v.setOnClickListener (clicker);
    }
}
