/*
 * A ViewPager whose swiping can be switched off. While paging_enabled is false, both touch hooks
 * return false without calling the superclass, so touches neither start nor drive a page drag, and
 * pages change only through code.
 */
package com.obvivia.maidongwia;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 可关闭滑动翻页的ViewPager */
public class MyViewPager extends ViewPager
{
	private boolean paging_enabled = true;

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	//关闭时触摸不翻页，只能由代码切换
	public void setPagingEnabled(boolean enabled)
	{
		paging_enabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		// The && short-circuits, so while paging is off the superclass never sees the event and
		// never intercepts touches meant for child views.
		return paging_enabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return paging_enabled && super.onTouchEvent(event);
	}
}
