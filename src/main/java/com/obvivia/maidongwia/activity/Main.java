/*
 * Hosts the main tabbed screen: a view pager with swiping off, driven by a footer menu, plus an
 * optional side drawer. create copies link and prize extras from the launching intent into fields,
 * then wires up the pager and the footer. onstart consumes one-shot flags that other screens leave
 * in MyApp, such as a requested tab index or a just-registered state. curr_fragment, kept current
 * by the pager listener, decides whether back returns to the first tab or starts the two-press
 * exit.
 */
package com.obvivia.maidongwia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.rentenix.Json;
import com.rentenix.Str;
import com.rentenix.SysAction;
import com.obvivia.maidongwia.FootMenuButton;
import com.obvivia.maidongwia.MyFragmentPagerAdapter;
import com.obvivia.maidongwia.MyViewPager;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseFActivity;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.User;
import com.obvivia.maidongwia.fragment.MainFragment;
import com.obvivia.maidongwia.fragment.UserFragment;

import java.util.HashMap;
import java.util.Map;

public class Main extends BaseFActivity{

	private ActionBarDrawerToggle drawerbar;	

	CountDownTimer show_reg_tip = null;
	
	public static DrawerLayout drawerLayout;

	private MyViewPager viewPager = null;
	private PagerAdapter pagerAdapter = null;

	public static FootMenuButton foot_menus;

	boolean is_first_call = true;

	public static Main mAct;
	private static RelativeLayout left_menu_layout;
	
	public static boolean new_user_mask = false;
	boolean show_bingo_mask = false;
	boolean go_regist = false;

	
	MainFragment fragmentmain = new MainFragment();
	UserFragment fragmentUser = new UserFragment();

	/**
	 * Link target copied from the intent extras that Index.has_scheme_host sets; the to_web fields
	 * are filled the same way.
	 */
	boolean to_activity = false;
	boolean to_web = false;
	String web_title = "";
	String web_url = "";
	String activity_name = "";
	String activity_params = "";
	String[] bingo_mask_datas = null;
	boolean has_main_mark_show = false;
	boolean prize_announced = false;
	String prize_id = "";

	/**
	 * Only logs whether the network is available each time a broadcast arrives.
	 */
	BroadcastReceiver receiver_net_status = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!SysAction.networkAvailable(context)) {
				log("net error");
			}else{
				log("net ok");
			}
		}
	};
	
	@Override
	public void create_into() {
		
	}
	
	@Override
	public void create() {
		
		layout(R.layout.main);
				
		mAct = this;
		
		if (intent.boo("to_activity")) {
			to_activity = true;
			activity_name = intent.str("activity");
			activity_params = intent.str("activity_params");
		}
		
		if (intent.boo("to_web")) {
			to_web = true;
			web_title = intent.str("web_title");
			web_url = intent.str("web_url");
		}
		
		if (intent.boo("prize_announced")) {
			prize_announced = true;
			prize_id = intent.str("prize_id");
		}

		fragments.add(fragmentmain);
		fragments.add(fragmentUser);
		
		viewPager = (MyViewPager) findViewById(R.id.container);
		viewPager.setOffscreenPageLimit(0);
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// Swiping is off, so pages change only through select_fragment, which jumps without
		// animation.
		viewPager.setPagingEnabled(false);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


			}

			@Override
			public void onPageSelected(int pos) {
				// onKeyDown reads this value to decide what the back key does.
				curr_fragment = pos;
			}});

		foot_menus = (FootMenuButton)find(R.id.foot_menu_btn);

		foot_menus.set_click(new FootMenuButton.OnFootMenuButtonListener() {
			
			@Override
			public void foot_menu_click(int idx) {

				hide_key();

				select_fragment(idx);

				// idx indexes this five-entry array, so the footer must report 0 to 4 or the
				// lookup throws.
				String[] tab_names = new String[]{"夺宝","最新揭晓","发现","购物车","个人中心"};

				Map<String, String> map = new HashMap<>();
				map.put("首页-底部icon点击次数","首页-底部"+tab_names[idx]+"点击数");
			}
		});

		init_left_layout();

	}

	public void select_fragment(int index){
		viewPager.setCurrentItem(index,false);
	}

	@Override
	public void onstart() {

		
		MyApp.log("----------------------main start-----------------");

		if (is_first_call) {

			is_first_call = false;
			MyApp.is_back_form_register = false;

		}

		if (prize_announced) {
			prize_announced = false;
		}

		// -1 means no pending tab request; the field is reset to -1 before use, so each request
		// applies only once.
		int idx = MyApp.goto_index_fragment_idx;
		
		if (idx > -1) {
			MyApp.goto_index_fragment_idx = -1;

			// Out-of-range requests fall back to the first tab: with two fragments, idx 2 gives
			// 2+1>2 and becomes 0.
			if (idx+1>fragments.size()) {
				idx = 0;
			}
			
			if(idx == 3){
				foot_menus.select_item_ico(3);
				select_fragment(3);
			}else if(idx == 4){
				User.refresh_user_center(true);
			}
			
			
			foot_menus.select_item(idx);
		}
		
		
		if (MyApp.goto_user_buy_history) {
			MyApp.goto_user_buy_history = false;
		}
		
		
		if (MyApp.goto_user_buyall_history) {
			MyApp.goto_user_buyall_history = false;
		}


		boolean ag_load_user_center = MyApp.ag_load_user_center;

		// Set by Login after a registration: this refreshes the user centre and selects footer
		// item 4. The register mask shows only for a goods id that is neither empty nor "0", and
		// only while no main mask is showing.
		if (MyApp.is_form_register) {
			

			MyApp.is_form_register = false;

			User.refresh_user_center(true);


			foot_menus.select_item(4);

			if (!Str.isEmpty(MyApp.register_result_goods_id) && !"0".equals(MyApp.register_result_goods_id)) {
				
				if (!has_main_mark_show) create_mask_register_2(context);
				
			}

		} else if (MyApp.is_form_register) {
			MyApp.is_form_register = false;
		}


	}



	public void dialog_btn_onclick(int t, int item, Json json) {

		// Dialog type 3 closes the screen on item 1; every other type closes it on item 0.
		if (t == 3) {
			if (item == 1) finish();
		}else{
			if (item == 0) {
				finish();
			}
		}
	}


	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = true;

		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

			// Back from any tab but the first returns to the first tab; from the first tab, two
			// presses within 2000 ms exit.
			if (curr_fragment>0) {
				foot_menus.select_item(0);
			}else{
				// A press at t shows the toast and stores t; a second press at t+1.5s exits, while
				// one at t+2.5s shows the toast again.
				if ((System.currentTimeMillis() - exitTime) > 2000) {

					MyApp.toast("别点了，再点我就会离开你了");

					exitTime = System.currentTimeMillis();

				} else {
					// Index.create clears this flag again on the next launch.
					MyApp.isProgramExit = true;
					finish();
				}
			}

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Closes the drawer as a side effect: returns true only when it was open and is now closed,
	 * and false when either view is null.
	 */
	public static boolean has_left_menu_open(){
		boolean ret = false;
		if (drawerLayout!=null && left_menu_layout != null) {
			if (drawerLayout.isDrawerOpen(left_menu_layout)) {
				drawerLayout.closeDrawer(left_menu_layout);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Requires drawerLayout and left_menu_layout to be set; it opens the drawer if closed and
	 * closes it if open.
	 */
	public void openLeftLayout(){

		if (drawerLayout.isDrawerOpen(left_menu_layout)) {
			drawerLayout.closeDrawer(left_menu_layout);
		}else{
			drawerLayout.openDrawer(left_menu_layout);
		}
	}

	public void init_left_layout(){

	}
    
    public void create_mask_register_2(Context context){
		
    }

    public static void shopcart_tip(int num){}

	public static void found_ico(int version){}

	public void create_mask_register_2_2(final Context context){
		
	}

	@Override
	public void ondestroy() {

		// Stops the registration-tip timer, if one was started, so it does not keep ticking after
		// the screen is gone.
		if (show_reg_tip != null) show_reg_tip.cancel();

	}

	@Override
	public void onResume() {
		super.onResume();

		MyApp.log("onResume","onResume="+MyApp.goto_index_fragment_idx);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

	}
}
