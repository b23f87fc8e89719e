/*
 * A Json record that also owns one inflated view, so the same object carries a row's data and its
 * widgets. Constructors pick a layout id and copy data fields in; view() inflates that layout on
 * first call and tags the root with this holder, and view(BaseViewHolder) lets a fresh holder take
 * over an older holder's root when both use the same layout. Element lookups go through getView,
 * which remembers each id's view in a SparseArray, so the cache has to be cleared whenever the
 * root changes. The widget helpers turn an id into a View and ignore null elements, and onclick
 * here also forwards extra arguments to the method it calls.
 */
package com.rentenix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.util.SparseArray;
import android.view.LayoutInflater;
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

public class BaseViewHolder extends Json
{	
    /**
     * When set, inflation uses this Activity's LayoutInflater instead of BaseApp.inflate.
     */
    private Activity mAct = null;
    /**
     * Stays null until view() inflates or view(BaseViewHolder) takes over a root; getView needs it
     * non-null.
     */
    private View view = null; //每个holder都有自己的view, 而view可能内包含元素
    /**
     * Only a value above 0 lets view() inflate, and view(BaseViewHolder) compares it to decide
     * whether a root can be taken over.
     */
    public int layout = 0;
    /**
     * Creation time in milliseconds, fixed for each instance; holders made within the same
     * millisecond share a value.
     */
    public final long token = System.currentTimeMillis();
    /**
     * A miss stores null, and get returns null for it again, so absent ids are searched afresh
     * each time rather than remembered.
     */
    private SparseArray<View> mViews = new SparseArray<View> ();
    
    public BaseViewHolder () { }

    public BaseViewHolder (int view_layout)
    {
        layout = view_layout;
    }

    public BaseViewHolder (int view_layout, Json copy_from, String... fields)
    {
        layout = view_layout;
        // The named fields are handed to copy along with the source record.
        copy (copy_from, fields);
    }

    public BaseViewHolder (int view_layout, String... fields)
    {
    	layout= view_layout;
    	// The fields are parsed by Json.parse into a record whose contents are then copied into
    	// this holder.
    	copy (Json.parse (fields));
    }

    public BaseViewHolder (Activity act, int view_layout, Json copy_from, String... fields)
    {
        mAct = act;
        layout = view_layout;
        copy (copy_from, fields);
    }

    public View getView (int viewResId) 
    {
        View view = mViews.get(viewResId);
        if (view == null) 
        {
            // This reads the field, not the local; if view() has not run yet, the null root throws
            // NullPointerException here.
            view = this.view.findViewById (viewResId);
            mViews.put (viewResId, view);
        }
        return view;
    }

    public boolean empty_view ()
    {
        return (view == null);
    }

    public View view ()
    {
    	// Inflates at most once: after the root exists, or with no positive layout, the current
    	// value is returned unchanged.
    	if ((view == null) && (layout > 0))
    	{
            // No parent is given, so the root is inflated without being attached.
            view = (mAct != null) ? LayoutInflater.from (mAct).inflate (layout, null) : BaseApp.inflate (layout);
            if (view == null)
	        	return (null);
    		view.setTag (this); //给view保存了holder指针, 以便直接读写holder中属性值
    	}
        
        return (view);
    }

    public View view (int layout_resource)
    {
    	// Changing layout only matters while there is no root; once one has been inflated, view()
    	// returns that same root.
    	layout = layout_resource;
    	return (view ());
    }

    public View view (BaseViewHolder convert_holder)
    {
        // Different layouts cannot share a root, so this holder keeps or inflates its own.
        if (convert_holder.layout != layout)
            return (view ());
        
        // The old holder's root is taken over, and inflated for it first if it had none.
        view = convert_holder.view ();
        // Cached ids pointed into the previous tree, so they must be dropped before any lookup on
        // the new root.
        mViews.clear ();
        if (view != null)
            view.setTag (this);

        // Since view is now set, this returns the taken-over root; only if that was null does it
        // inflate one of its own.
        return (view ());
    }
    
    public boolean is_layout (int target_layout)
    {
    	return (layout == target_layout);
    }
    
    ////////////////////////////////////////////////////////////////
    // render elements, eg. holder.image_view(R.id.image_demo_image);
    ////////////////////////////////////////////////////////////////
    public View find_null (int element_id)
    {
    	// Skips the cache and gives null before inflation, where find would throw.
    	return (view == null ? null : view.findViewById (element_id));
    }
    
    public View find (int element_id)
    {
    	// Goes through the cache, so it inherits getView's need for an inflated root.
    	return (getView (element_id));
    }
    
    public TextView text_view (int resource_id)
    {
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
    	if (view == null)
    		return ("");
    	
    	String text = "";
        try 
        {
        	Method method = view.getClass().getMethod ("getText");
        	// The result is trimmed, so "  7 " comes back as "7"; a view without getText, or a
        	// null text, gives "".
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
            Method method = v.getClass().getMethod ("setText", CharSequence.class);
            // Called by name, so views without setText(CharSequence) are skipped and no error is
            // raised.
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
            Method method = v.getClass().getMethod ("setTextSize", float.class);
            method.invoke (v, size);
        }
        catch (Exception e) {   }
    }
    public void set_text_bold (TextView tv, boolean bold)
    {
        if (tv != null)
        {
            TextPaint tp = tv.getPaint(); 
            // Bolding is synthesized by the paint, and the typeface stays the same.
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
        	// Focusability in touch mode is set first so requestFocus is not refused during touch
        	// use.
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
    	set_image (image, FileUtil.image_bitmap (resource_id)); 
    }    
    public void set_image (int element_id, Bitmap bitmap)
    {
    	set_image (image_view (element_id), bitmap); 
    }    
    public void set_image (ImageView image, Bitmap bitmap)
    {
    	// A null bitmap, as image_bitmap may return, leaves the previous image showing.
    	if ((image != null) && (bitmap != null))
    		image.setImageBitmap (bitmap);
    }
    public void set_image (int element_id, String file_url)
    {
        set_image (image_view(element_id), file_url);
    }
    public void set_image (ImageView image, String file_url)
    {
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
    public void onclick (int element_id, Object obj, String method_name, Object... pms)
    {
        onclick (find (element_id), obj, method_name, pms);
    }

    public void onclick (View view, final Object obj, final String method_name, final Object... pms)
    {
        if (view != null)
        {
            // params carries obj, the method name and the argument array in that order;
            // onclick(R.id.del, this, "remove", 3) stores this, "remove" and an array holding 3.
            view.setOnClickListener (new PclickListener (obj, method_name, pms)
            {
                @Override public void onclick () 
                {
                    Object object = params[0];
                    String action = (String) params[1];
                    Object[] pms = (Object[]) params[2];
                    // The unpacked array goes to BaseApp.invoke_direct as the call's arguments on
                    // every tap.
                    BaseApp.invoke_direct (object, action, pms);
                }
            });
        }
    }
    
    public void onclick (int element_id, View.OnClickListener clicker)
    {
        View v = find (element_id);
        if (v != null)
        	v.setOnClickListener (clicker);
    }
}
