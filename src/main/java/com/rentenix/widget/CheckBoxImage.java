/*
 * Image view that shows one of two drawable resources depending on a checked flag. Subclasses
 * supply both resource ids in into(), which the constructor calls before showing the unchecked
 * image; check, uncheck and toggle keep the flag and the image in step.
 */
package com.rentenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public abstract class CheckBoxImage extends ImageView {
	public int         check_box_image_checked;
	public int         check_box_image_unchecked;
	private boolean    checked                   = false;

	/**
	 * Runs inside the constructor, before subclass field initializers, and must set both resource
	 * ids.
	 */
	public abstract void into();

	public CheckBoxImage(Context context) {
		this(context,null);
	}

	public CheckBoxImage(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckBoxImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.into();
		this.setImageResource(check_box_image_unchecked);
	}

	public void check() {
		checked = true;
		this.setImageResource(check_box_image_checked);
	}
	public void uncheck() {
		checked = false;
		this.setImageResource(check_box_image_unchecked);
	}
	public void toggle() {
		if(checked) {
			this.uncheck();
		} else {
			this.check();
		}
	}
	public boolean checked() {
		return checked;
	}
}
