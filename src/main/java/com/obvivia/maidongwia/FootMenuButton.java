/*
 * A two-item footer menu: it inflates a layout holding a buy item and a user item and adds it as
 * this view's only child. Each item has an icon that is swapped between an unselected set (icos_0)
 * and a selected set (icos_1), and a caption that is recoloured. Tapping an item goes through
 * select_item, which redraws the highlight and then notifies the listener registered with
 * set_click. select_item_ico only redraws, so callers can sync the highlight without firing the
 * callback.
 */
package com.obvivia.maidongwia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvivia.maidongwia.common.MyApp;

import java.util.HashMap;

/**底部菜单的控件*/
public class FootMenuButton extends LinearLayout
{
	/**
	 * images, texts, icos_0 and icos_1 are parallel arrays where index 0 is the buy item and index
	 * 1 is the user item, and select_item_ico loops up to images.length over all four.
	 */
	public ImageView images[] = new ImageView[2];
	private TextView texts[] = new TextView[2];
	private Drawable icos_0[] = new Drawable[2];
	private Drawable icos_1[] = new Drawable[2];
	/**
	 * color_1 is the caption colour of the selected item and color_2 is the colour of every other
	 * item.
	 */
	private int color_1 = MyApp.color(R.color.menu_text);
	private int color_2 = MyApp.color(R.color.menu_text_2);
	private View view = null;
	
	public FootMenuButton(Context context, AttributeSet attr)
	{
		super(context, attr);
		view = MyApp.inflate(R.layout.foot_menu_button);
		images[0] = (ImageView) view.findViewById(R.id.footmenu_buy_img);
		images[1] = (ImageView) view.findViewById(R.id.footmenu_user_img);
		texts[0] = (TextView) view.findViewById(R.id.footmenu_buy_txt);
		texts[1] = (TextView) view.findViewById(R.id.footmenu_user_txt);
		// Icons are loaded once here and reused on every selection change.
		icos_0[0] = context.getResources().getDrawable(R.drawable.foot_menu_buy_0);
		icos_0[1] = context.getResources().getDrawable(R.drawable.foot_menu_user_0);
		icos_1[0] = context.getResources().getDrawable(R.drawable.foot_menu_buy_1);
		icos_1[1] = context.getResources().getDrawable(R.drawable.foot_menu_user_1);
		
		view.findViewById(R.id.footmenu_buy).setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				//底部首页
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("首页","首页-底部首页点击数");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("index_page","bottom_index_icon_click");
				// A tap here selects index 0, which also fires the listener.
				select_item(0);
			}
		});
		view.findViewById(R.id.footmenu_user).setOnClickListener(new OnClickListener()
		{
			@Override public void onClick(View v)
			{
				//底部个人中心
				HashMap<String,String> data = new HashMap<String,String>();
				data.put("首页","首页-底部个人中心点击数");
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("index_page","bottom_user_center_icon_click");
				select_item(1);
			}
		});
		addView(view);
	}
	
	public interface OnFootMenuButtonListener
	{
		void foot_menu_click(int idx);
	}
	
	private OnFootMenuButtonListener interface_listener = null;
	
	//设置点击事件
	public void set_click(OnFootMenuButtonListener listener)
	{
		interface_listener = listener;
	}
	
	//选中项目
	public void select_item(int idx)
	{
		select_item_ico(idx);
		// The listener is optional, and without one only the visuals change.
		if (interface_listener != null) interface_listener.foot_menu_click(idx);
	}
	
	//更新底部菜单的UI
	public void select_item_ico(int idx)
	{
		// For example, idx 1 gives images[0] icos_0[0] with color_2 and images[1] icos_1[1] with
		// color_1, while an idx outside 0..1 leaves both items unselected.
		for (int i = 0; i < images.length; ++i)
		{
			if (i == idx)
			{
				images[i].setBackgroundDrawable(icos_1[i]);
				texts[i].setTextColor(color_1);
			}
			else
			{
				images[i].setBackgroundDrawable(icos_0[i]);
				texts[i].setTextColor(color_2);
			}
		}
	}
}
