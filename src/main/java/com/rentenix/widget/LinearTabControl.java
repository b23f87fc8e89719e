/*
 * An abstract horizontal tab strip whose subclasses set the resource fields in into(), which both
 * constructors run. add() inflates one child per title and wires each child's click to select()
 * with its index. select() restyles every child as equal-width, gap-separated, selected or
 * unselected, and calls listener only when the selection changes.
 */
package com.rentenix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentenix.BaseApp;
import com.rentenix.PclickListener;

/**线性的标签卡控件*/
public abstract class LinearTabControl extends LinearLayout
{
	public LinearTabControl(Context context)
	{
		this(context, null);
	}
	
	public LinearTabControl(Context context, AttributeSet attr)
	{
		super(context, attr);
		into();//初始化参数
	}	
	//每条tab的布局
	public int bg_selected = 0;
	public int bg_unselected = 0;
	public int layout_view = 0;
	public int tv_title = 0;
	/**
	 * The gap is set as the left margin of every tab except the first.
	 */
	public int tab_gap = 1;
	
	public abstract void into();
	
	public interface EventListener{ void onselect(int idx);}
	public EventListener listener = null; 

	/**添加*/
	public void add(String ... tabs)
	{
		for (int i = 0; i < tabs.length; ++i)
		{
			String tab = tabs[i];//标题
			View v = BaseApp.inflate(layout_view);
			// If inflation gives null, that title is skipped, so titles after it take lower
			// indices.
			if (v == null) continue;
			TextView tv = (TextView) v.findViewById(tv_title);
			if (tv != null) tv.setText(tab);
			// getChildCount() before addView equals the new child's index, so the third tab added
			// captures 2 in params[0].
			v.setOnClickListener(new PclickListener(getChildCount())
			{
				@Override public void onclick(){ select((Integer) params[0]);}
			});
			addView(v);
		}
	}
	
	/**当前选定的项目*/
	public int selected = -1;
	
	public void select(int idx)
	{
		for (int i = 0; i < getChildCount(); ++i)
		{
			View v = getChildAt(i);
			if (null == v) continue;
			// An idx of -1 highlights the first tab.
			boolean s = idx == i || (idx == -1 && i == 0);
			v.setBackgroundResource(s ? bg_selected : bg_unselected);
			
			// Every child gets fresh layout params, FILL_PARENT with weight 1, so the tabs share
			// the width equally.
			v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) v.getLayoutParams();
			p.setMargins(i > 0 ? tab_gap : 0, 0, 0, 0);
			p.weight = 1;
			v.setLayoutParams(p);
		}
		if (selected != idx)
		{
			// Recording -1 as 0 means a repeated select(-1) still differs from selected and fires
			// the listener with 0 each time.
			selected = idx == -1 ? 0 : idx;
			if (listener != null) listener.onselect(selected);
		}
	}
	
	/**数量*/
	public int count(){ return getChildCount();}

	/**得到某项*/
	public View get(int idx){ return getChildAt(idx);}
	
	/**读取标题*/
	public String title(int idx)
	{
		View v = getChildAt(idx);
		if (null == v) return "";
		TextView tv = (TextView) v.findViewById(tv_title);
		return tv != null ? tv.getText().toString() : "";
	}
	
	/**设置标题*/
	public void title(int idx, String t)
	{
		View v = getChildAt(idx);
		if (null == v) return;
		TextView tv = (TextView) v.findViewById(tv_title);
		if (tv != null) tv.setText(t);
	}
	
	/**设置标签参数*/
	public void tag(int idx, Object tag)
	{
		View v = getChildAt(idx);
		if (null == v) return;
		v.setTag(tag);
	}
	
	/**读取标签参数*/
	public Object tag(int idx)
	{
		View v = getChildAt(idx);
		return null == v ? null : v.getTag();
	}
	
	//左右滑动选定下一个项目
	public void select_touch_lr(int act){ select_touch_lr(act, true);}
	
	//act为1选下一个，为2选上一个
	public void select_touch_lr(int act, boolean circulate)
	{
		if (act == 1 || act == 2)
		{
			// For example, with 3 tabs and selected 2, act 1 gives 3, which wraps to 0 when
			// circulate is true, and otherwise the method returns without change.
			int i = act == 1 ? selected + 1 : selected - 1;
			if (circulate)
			{
				if (i < 0)
					i = count() - 1;
				else if (i > count() - 1)
					i = 0;
			}
			else{ if (i < 0 || i > count() - 1) return;}
			select(i);
		}
	}
}
