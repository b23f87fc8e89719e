/*
 * Points the CheckBoxImage base at this app's checked and unchecked drawables.
 */
package com.obvivia.maidongwia;

import android.content.Context;
import android.util.AttributeSet;

import com.rentenix.widget.CheckBoxImage;

public class PcheckBoxImage extends CheckBoxImage 
{
	public PcheckBoxImage(Context context){ this(context,null);}
	
	public PcheckBoxImage(Context context, AttributeSet attrs){ this(context,attrs,0);}
	
	public PcheckBoxImage(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * Fills the base class's two image resource fields with the drawables used for the checked and
	 * unchecked states.
	 */
	@Override
	public void into() 
	{
		check_box_image_checked = R.drawable.checkbox_checked;
		check_box_image_unchecked = R.drawable.checkbox_unchecked;
	}

}
