/*
 * Builds the home tab: it shows three carrier tabs, fetches a goods list from "/api/goods" on a
 * background thread, and lays out the selected carrier's goods two per row. Loads start from
 * lazyLoad, which create calls once isPrepared is set. Later onStart calls reload only when the
 * fragment is visible and more than 10 seconds have passed since databand last stamped
 * get_data_time_val. A tab click sets hot_order_by, which bandHotPrize uses to pick one of the
 * response's three arrays. Every tab is styled and wired twice, once in the page and once in the
 * separate view_tab_btns view.
 */
package com.obvivia.maidongwia.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.rentenix.Json;
import com.rentenix.JsonArray;
import com.rentenix.PclickListener;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.rentenix.Str;
import com.rentenix.StringArray;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.activity.PrizeDetail;
import com.obvivia.maidongwia.common.BaseFragment;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;

@SuppressLint("NewApi")
public class MainFragment extends BaseFragment {

	// ----------------- 首页Main --------------------------
	private MainFragment mAct;
	private ScrollView scroll_view = null;
	private int lastY = 0;

	// ----------------- 首页公用 --------------------------
	LinearLayout.LayoutParams params_weight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	LinearLayout layout_hot_btns;
	LinearLayout layout_hot_btns_float;
	public int[] mFloatIconLocations;
	LinearLayout tab_up_layout;

	/**
	 * A forced refresh resets page_no to 0, which makes databand reselect tab 0. Both paths then
	 * always fetch the first page.
	 */
	private void get_data(boolean force_refresh) {
		if (force_refresh) {
			page_no = 0;
		}

		MyApp.log("---------------index main frag-------------------");
		// 默认加载
		get_prize_list(0);

	}

	@Override
	public void onStart() {

		super.onStart();

		MyApp.log("----------------------mainfragment start-----------------");

		// 首次加载 只让唤醒了加载
		// 第二次 要根据时间判断是否加载
		// 而且同时也要判断 可视化
		if (is_first_call) {
			is_first_call = false;
		} else {

			// 如果可视化 且到了要刷新的时机 就刷新
			if (this.isVisible) {
				// Load when more than 10000 ms have passed since the last databand. The first
				// onStart is skipped because create has already called lazyLoad.
				if (get_data_time_val < System.currentTimeMillis() - ag_get_data_max_interval_time) {
					get_data(false);
				}
			}
		}
	}

	protected void lazyLoad() {

		// Return early if create has not yet set isPrepared or the fragment is hidden. The same
		// 10-second throttle as onStart applies.
		if (!isPrepared || !this.isVisible) {
			return;
		}

		MyApp.log("----------------------mainfragment lazyLoad 111-----------------");

		if (get_data_time_val < System.currentTimeMillis() - ag_get_data_max_interval_time) {
			get_data(false);
		}

	}

	/**
	 * The tab index picks the carrier key from hot_prize_orders. has_hot_prize_tab keeps databand
	 * from resetting this choice back to tab 0.
	 */
	public void select_hot_prize_tabs_click(int idx) {

		MyApp.log("lastY:" + lastY + " ,layout_hot_btns_top:" + layout_hot_btns_top);
		select_hot_prize_tabs(idx);
		has_hot_prize_tab = true;
		hot_order_by = hot_prize_orders[idx];
		get_prize_list(0, true);
	}

	/**
	 * Each hot_prize_tabs row is {index, button id, text id, background id}. The selected tab gets
	 * color [0] and the menu_text background, and the others get color [1] and no background. Both
	 * tab copies are styled the same way.
	 */
	private void select_hot_prize_tabs(int idx) {

		// 切换选中tab的文字颜色和背景
		for (int i = 0; i < hot_prize_tabs.length; i++) {

			if (idx == i) {
				text_view(hot_prize_tabs[i][2]).setTextColor(hot_prize_tab_color[0]);
				set_background(hot_prize_tabs[i][3], R.color.menu_text);

				((TextView) view_tab_btns.findViewById(hot_prize_tabs[i][2])).setTextColor(hot_prize_tab_color[0]);
				set_background(view_tab_btns.findViewById(hot_prize_tabs[i][3]), R.color.menu_text);
			} else {
				text_view(hot_prize_tabs[i][2]).setTextColor(hot_prize_tab_color[1]);
				find(hot_prize_tabs[i][3]).setBackgroundDrawable(null);

				((TextView) view_tab_btns.findViewById(hot_prize_tabs[i][2])).setTextColor(hot_prize_tab_color[1]);
				view_tab_btns.findViewById(hot_prize_tabs[i][3]).setBackgroundDrawable(null);
			}
		}
	}

	// 重载
	private void get_prize_list(final int p) {
		get_prize_list(p, false);
	}

	/**
	 * The URL goes into Pthread and comes back as params[0] inside run(). The response text is
	 * handed to the UI thread the same way through Prunnable, so views are only touched there.
	 */
	private void get_prize_list(final int p, final boolean has_click) {

		String url = "/api/goods";

		new Pthread(url) {
			public void run() {
				String result = MyApp.http_get("" + params[0]);
				mActivity.runOnUiThread(new Prunnable(result) {
					public void run() {

						// 加载中隐藏活去掉
						into_loading();

						// 解析
						Json json = Json.parse("" + params[0]);

						// Code 0 binds the list. Any other non-negative code ends paging and shows
						// the end-of-list text. A negative code only goes through into_loading.
						if (json.num("code") == 0) {

							// 正确获取到数据后的绑定
							bandHotPrize(json.json_ok("data"));
						} else if (json.num("code") >= 0) {
							// 获取数据失败的页面隐藏
							is_loading = false;
							is_more = false;
							hide(R.id.img_bottom_loading);
							set_text(R.id.tv_bottom_loading, "没了，别拉了");
						}

					}
				});
			};
		};
	}

	// ------------------------------ 首页通用 ------------------------------------
	// 初始化
	@Override
	public View create(LayoutInflater inflater) {
		// Each call rebuilds the layout and re-finds every view, so all view fields point at the
		// newest inflation.
		view = inflater.inflate(R.layout.main_fragment, null);

		mAct = this;

		// 标题图标、返回按钮和操作按钮隐藏
		hide(find(R.id.title_icon));
		set_text(R.id.title, "流量商城");
		hide(find(R.id.back));
		hide(find(R.id.action));
		hide(find(R.id.action_title));

		show(find(R.id.action_image));
		Pfile.image_show((ImageView) find(R.id.action_image), R.drawable.ico_message);

		onclick(find(R.id.action), new PclickListener() {
			@Override
			public void onclick() {
				start_activity(PrizeDetail.class);
			}
		});

		bar = (ProgressBar) view.findViewById(R.id.pro_header);

		params_weight.weight = 1;

		// Images are square, half the screen width minus 30dp. For example, with screen_width 1080
		// and dip2pix(30) returning 90, each one is 450×450 px.
		int hot_img_width = MyApp.screen_width / 2 - MyApp.dip2pix(30);
		hot_img_params = new LinearLayout.LayoutParams(hot_img_width, hot_img_width);
		hot_img_params.setMargins(0, MyApp.dip2pix(10), 0, 0);
		hot_img_params.gravity = Gravity.CENTER;

		layout_hot = linear_layout(R.id.layout_hot);
		tab_up_layout = linear_layout(R.id.layout_top);
		layout_hot_btns = linear_layout(R.id.layout_hot_btns);

		view_tab_btns = MyApp.inflate(R.layout.main_fragment_tab_btns);

		final ViewTreeObserver observer = tab_up_layout.getViewTreeObserver();
		// 树监听
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// 判断是否有值
				if (isMeasured == false) {
					// 获取控件底部位置
					layout_hot_btns_top = tab_up_layout.getBottom();

					layout_hot_btns_top += MyApp.dip2pix(10);
				}

				return true;
			}
		});

		// The loop index travels in the listener's params, so both copies of tab i call
		// select_hot_prize_tabs_click(i).
		for (int i = 0; i < hot_prize_tabs.length; i++) {
			onclick(hot_prize_tabs[i][1], new PclickListener(i) {
				public void onclick() {
					select_hot_prize_tabs_click((Integer) params[0]);
				}
			});
			onclick(view_tab_btns.findViewById(hot_prize_tabs[i][1]), new PclickListener(i) {
				public void onclick() {
					select_hot_prize_tabs_click((Integer) params[0]);
				}
			});
		}

		// isPrepared has to be set before lazyLoad, because lazyLoad returns at once without it.
		isPrepared = true;
		lazyLoad();
		load_cache_data("fragment_index");

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	Drawable banner_focus_draw;
	Drawable banner_unfocus_draw;

	ListAdapter banner_adapter;
	ListAdapter icos_adapter;

	Drawable icos_focus_draw;
	Drawable icos_unfocus_draw;

	private String cache_banner = "";
	private String cache_lottery = "";
	private String cache_hot_prize = "";

	LinearLayout banner_focus_view = null;
	private int banner_stat_nums[];
	private int banner_count = 0;
	private int icos_page = 0;
	int banner_back_focus_idx = 0;
	JsonArray banner_jsons = new JsonArray();


	LinearLayout[] lottery_datas = new LinearLayout[3];

	// 查询的排序
	String[] hot_prize_orders = { "mobile", "unicom", "telecom" };

	int[][] hot_prize_tabs = { { 0, R.id.btn_hot_tab_1, R.id.tv_hot_tab_1, R.id.bg_hot_tab_1 }
			, { 1, R.id.btn_hot_tab_2, R.id.tv_hot_tab_2, R.id.bg_hot_tab_2 }
			, { 2, R.id.btn_hot_tab_3, R.id.tv_hot_tab_3, R.id.bg_hot_tab_3 } };

	int[] hot_prize_tab_color = { MyApp.color(R.color.menu_text), MyApp.color(R.color.text_2) };

	LinearLayout layout_hot = null;
	View view_tab_btns;

	// 记录是否是点击tab的
	boolean has_hot_prize_tab = false;

	// 当前热销专区查询的处方
	String hot_order_by = hot_prize_orders[0];

	// 热销专区产品id研究出来 想保存到已经展示过的某个处方 方便在前端列表展示 过滤下相同的
	// 前面切换的上一个保存一下
	int hot_prize_desc = 1;
	StringArray hot_prize_current_ids = new StringArray();
	Json hot_prize_be_alone = null;

	LinearLayout.LayoutParams hot_img_params = null;

	private boolean isMeasured = false;
	private int layout_hot_btns_top = 0;

	boolean is_data_yes = false;

	// ---------------------------------- 列表数据 -----------------
	private int page_no = 0;
	boolean is_more = false;
	boolean is_loading = false;
	boolean is_first_call = true;
	int exec_count = 0;

	// ---------------------------- shop首页 信息获取 -----------------

	// 每行的公用 每页的Num
	int icos_linelenght = 4;
	int icos_pagelenght = 4 * 2;

	long get_data_time_val = 0;
	final long ag_get_data_max_interval_time = 10000;

	LinearLayout icos_focus_view = null;
	private int icos_count = 0;
	Boolean is_firstpage = true;
	int icos_back_focus_idx = 0;
	JsonArray icos_banner_jsons = new JsonArray();
	public Json new_user_ico = new Json();
	boolean has_bottom_click = false;

	// 初始化
	@Override
	public void databand(Json json_init) {
		// This timestamp is the only one the 10-second reload checks in onStart and lazyLoad
		// compare against.
		get_data_time_val = System.currentTimeMillis();

		// 整体json
		Json json = json_init.json_ok("data");

		if (page_no == 0) {
			select_hot_prize_tabs(0);
		}

		// 判断cache的值hot_cache 不等于当前服务端的json字符串
		// 那么就清空hot数据区 把默认的处方给赋值
		if ("".equals(cache_hot_prize)
				|| (!cache_hot_prize.equals(json.str("prize_list")) && page_no == 0 && !has_hot_prize_tab)) {

			// 1.数据缓存刷新
			// 2.处方默认重置
			// 3.页面解绑布局

			// 缓存赋值下
			cache_hot_prize = json.str("prize_list");

			// 处方定一下
			hot_order_by = hot_prize_orders[0];
			select_hot_prize_tabs(0);
			layout_hot.removeAllViews();
		}

		into_loading();

		// 取得mask 图片的id
		Json mask = json_init.json("mask");
		// Only a mask with a positive id counts, and the stored index_show_id only ever grows. For
		// example, if 3 is stored, show_id 5 replaces it with 5, while show_id 2 leaves it at 3.
		if (mask != null && mask.num("id") > 0) {
			int show_id = mask.num("show_id");
			int index_show_id = Str.to_i(MyApp.get_data("index_show_id"), 0);
			if (show_id > index_show_id) {
				MyApp.set_data("index_show_id", show_id + "");
			}
		}
	}

	// 单个商品的view

	@SuppressWarnings("deprecation")
	private LinearLayout hot_prize_view(Json json) {

		LinearLayout linear = new LinearLayout(context);

		linear.setLayoutParams(params_weight);
		linear.setOrientation(LinearLayout.VERTICAL);

		if (json != null) {

			View view_item = MyApp.inflate(R.layout.main_fragment_hot_item);
			ImageView img = (ImageView) view_item.findViewById(R.id.img);
			img.setLayoutParams(hot_img_params);

			Pfile.showImage(context, R.drawable.loading_2, json.str("img"), img);

			// money is divided as an integer, so 150 shows as "1元".
			set_text(view_item.findViewById(R.id.tv_title_price), json.num("money") / 100 + "元");

			// The click opens PrizeDetail with this item's json. The second listener param carries
			// pos + 1.
			onclick(view_item.findViewById(R.id.items), new PclickListener(json, json.num("pos") + 1) {
				@Override
				public void onclick() {
					start_activity(PrizeDetail.class, (Json) params[0]);
				}
			});

			linear.addView(view_item);
		}

		return linear;
	}


	/**
	 *
	 * 与之前数据比较这次数据排除重复的 与当前数据快照保存
	 * 
	 * @param jsons
	 * @return
	 */
	private JsonArray hot_prize_removal(Json[] jsons) {

		StringArray temp_ids = new StringArray();
		JsonArray js = new JsonArray();

		if (hot_prize_be_alone != null && !hot_prize_current_ids.has(hot_prize_be_alone.str("goods_id"))) {
			js.add(hot_prize_be_alone);
			temp_ids.add(hot_prize_be_alone.str("goods_id"));
		}

		for (Json j : jsons) {
			if (hot_prize_current_ids.size() <= 0 || !hot_prize_current_ids.has(j.str("goods_id"))) {
				js.add(j);
				temp_ids.add(j.str("goods_id"));
			}
		}

		// 数据传输完毕赋值快照即可
		hot_prize_current_ids.clear();
		hot_prize_current_ids = temp_ids;

		return js;
	}

	private void bandHotPrize(Json json) {

		layout_hot.removeAllViews();

		JsonArray jsons= new JsonArray();
		// Any order other than "mobile" or "unicom" falls through to the "telecom" array.
		if (hot_order_by.equals("mobile")) {
			jsons = JsonArray.parse(json.jarr("mobile"));
		}else if(hot_order_by.equals("unicom")){
			jsons = JsonArray.parse(json.jarr("unicom"));
		}else {
			jsons = JsonArray.parse(json.jarr("telecom"));
		}

		int count = jsons.size();
	
		// 用来保存每个item的view
		LinearLayout item_main = null;

		item_main = new LinearLayout(context);
		LinearLayout.LayoutParams item_main_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		item_main.setLayoutParams(item_main_params);
		item_main.setOrientation(LinearLayout.VERTICAL);

		
			// 每行两个
			for (int k = 0; k < count; k++) {
			
				Json j = jsons.get(k);
				j.set("pos", k);
				j.set("bg_pos", k % 2);
				LinearLayout linear = new LinearLayout(context);

				linear.setLayoutParams(params_weight);
				linear.setOrientation(LinearLayout.HORIZONTAL);

				// 0 2 4     1 3 5  
				linear.addView(hot_prize_view(j));

				// 读取下一个数据
				k++;
				if (k < count) {

					Json j_next = jsons.get(k);
					j_next.set("pos", k);
					j_next.set("bg_pos", k % 2);
					linear.addView(hot_prize_view(j_next));


				} else {

					// 没有 填充一个空对象
					linear.addView(hot_prize_view(null));
				}

			item_main.addView(linear);
		}

		layout_hot.addView(item_main);
		is_data_yes = true;

		// is_loading is cleared 200 ms after binding, through the handler below.
		handler_prize_list_loading_status.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Its only job is to clear is_loading when the delayed message arrives.
	 */
	Handler handler_prize_list_loading_status = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理具体的消息（页面UI的操作）
			super.handleMessage(msg);
			is_loading = false;
		}
	};

	public void load_data_err(String result) {

		// If data has already been shown, only into_loading runs. Otherwise the scroll view is
		// swapped for a refresh panel, and tapping it restores the scroll view and forces a reload
		// from page 0.
		if (is_data_yes) {
			super.into_loading();
		} else {
			is_more = false;
			hide(R.id.layout_bottom_loading);
			show(R.id.layout_refresh);
			hide(R.id.pull_refresh_scrollview);
			onclick(R.id.layout_refresh, new PclickListener() {
				@Override
				public void onclick() {
					hide(R.id.layout_refresh);
					show(R.id.pull_refresh_scrollview);
					get_data(true);
				}
			});
		}
	}

}
