/*
 * Adapts a list of BaseViewHolder rows to a ListView and wires the list's item clicks, context
 * menus and scroll events to overridable hooks. into() clears the rows, runs the into_list() hook
 * and installs the listeners. clear() saves the scroll spot, detaches the adapter and empties the
 * rows. A refresh method then reattaches the adapter and restores that spot. Header rows are
 * subtracted from every list position before it is used as a row index. Rows whose layout matches
 * one of the two tip layouts get special text and, unless tip_onclick is set, no click handling.
 */
package com.rentenix;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public abstract class BaseListAdapter extends BaseAdapter {
	
	/**
	 * Zero-row placeholder that clear() installs so the list stops reading rows while they are
	 * recycled and removed.
	 */
	public static final BaseAdapter empty_adaptor = new BaseAdapter(){
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};

	/**
	 * Set by into() only when the given list is non-null, so every list-touching method does
	 * nothing until a list is bound.
	 */
	public ListView list = null;
	public ArrayList<BaseViewHolder> items = new ArrayList<BaseViewHolder>();
	public int scroll_item_position = 0;
	public int scroll_item_offset = 0;
	/**
	 * Captured once in into(), so headers added to the list later are not subtracted from
	 * positions.
	 */
	public int list_header_count = 0;
	public boolean tip_onclick = false;
	public String empty_list_tip = "";
	public String menu_title = null;
	public boolean has_scroll_event = false;
	/**
	 * Extra rows of slack for the bottom check in onScroll.
	 */
	public int scroll_down_num = 1;

	/**
	 * Layout id of the empty-list tip row that refresh() adds; rows with this layout show
	 * empty_list_tip.
	 */
	public int view_text_tip_1 = 0;
	/**
	 * Layout id of tip rows whose text comes from the row's own "tip_text" value.
	 */
	public int view_text_tip_2 = 0;
	/**
	 * Id of the text view inside either tip layout that receives the tip text.
	 */
	public int view_text_view = 0;
	/**
	 * When true, update_view() also runs for tip rows after their text is set.
	 */
	public boolean has_tip_update_view = false;
	private boolean is_scroll_bottom = false;
	/**
	 * Passed as the first BaseViewHolder constructor argument when refresh() builds a tip row.
	 */
	public Activity mAct = null;
	
	public BaseListAdapter(ListView the_list) {
		
		into(the_list);
	}

	/**
	 * Hook for subclasses to set up tip layouts, the menu title and initial items
	 * before the list is bound.
	 */
	public void into_list() {
	}

	public void into(ListView the_list) {
		
		// clear() runs before the hook, so the hook's initial items are kept for binding.
		clear();
		into_list();
		if(the_list!=null){
			list_header_count = the_list.getHeaderViewsCount();
			
			list = the_list;

			list.setOnItemClickListener(new PitemClickListener() {
				@Override
				public void onclick(int in_position) {

					int position = in_position;

					// positions include list headers; skip them and shift to item indices
					if (list_header_count > 0) {
						if (position < list_header_count)
							return;

						// Example: with 2 headers, list position 5 becomes row index 3.
						position = position - list_header_count;
					}

					// Positions past the last item, such as footers, reach no item.
					if (items.size() <= position)
						return;

					BaseViewHolder item = get(position);
					// Tip rows are skipped unless tip_onclick is set.
					if (tip_onclick
							|| (!(view_text_tip_1 == item.layout) && !(view_text_tip_2 == item.layout))) {

						BaseListAdapter.this.onclick(item);
					}
				}
			});

			list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menu_info) {

					// Entries from a previous long-press are dropped first, so a header or
					// out-of-range press leaves an empty menu.
					menu.clear();

					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menu_info;
					int position = info.position;

					if (list_header_count > 0) {
						if (position < list_header_count)
							return;

						position = position - list_header_count;
					}

					if (items.size() <= position)
						return;

					BaseViewHolder item = get(position);

					if (item == null)
						return;

					if (!Str.isEmpty(menu_title)) {
						menu.setHeaderTitle(menu_title);
					}

					String[] menu_titles = context_menus(item);

					if (menu_titles != null && menu_titles.length > 0) {
						for (int i = 0; i < menu_titles.length; i++) {
							// The array index becomes the menu item id, which
							// context_menu_click(MenuItem) later passes on as menu_item.
							menu.add(Menu.NONE, i, i, menu_titles[i]);
						}
					}
				}
			});
			list.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView sender, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if (has_scroll_event) {
					    is_scroll_bottom = false;
						// Example: first 10, visible 8, scroll_down_num 1, total 19 gives 19 >=
						// 19, so onscroll_bottom() runs; it runs again on each onScroll call while
						// the condition holds.
						if (firstVisibleItem + visibleItemCount + scroll_down_num >= totalItemCount) {
							onscroll_bottom();
						}
					}
				}
		
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (is_scroll_bottom) {
						BaseApp.log("onScroll:", "到达List最底部");
						is_scroll_bottom = false;
					}
				}
			});
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public void recycle_view(BaseViewHolder holder){
		
	}
	
	public void create_view(BaseViewHolder holder){
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		// Each holder supplies its own view, so convertView is returned only for positions with no
		// row.
		if (items.size() > position) {
			BaseViewHolder item = items.get(position);

			// create_view() runs only while the holder reports empty_view() true and already has a
			// view.
			if (item.empty_view()) {
				if (item.view() != null) {
					create_view(item);
				}
			}

			if (view_text_tip_1 == item.layout) {

				if (!Str.isEmpty(empty_list_tip))
					item.set_text(view_text_view, empty_list_tip);

				if (has_tip_update_view)
					update_view(item);

			} else if (view_text_tip_2 == item.layout) {

				// Only a non-empty tip_text replaces the text view's content.
				if (!Str.isEmpty(item.str("tip_text")))
					item.set_text(view_text_view, item.str("tip_text"));

				if (has_tip_update_view)
					update_view(item);

			} else {

				update_view(item);
			}

			view = item.view();
		}

		return view;
	}

	public void clear() {

		if (list != null) {

			// The first visible position and its offset are read before the adapter swap, which
			// resets the list.
			scroll_item_position = list.getFirstVisiblePosition();

			View firstVisibleItem = list.getChildAt(0);

			scroll_item_offset = firstVisibleItem == null ? 0 : firstVisibleItem
					.getTop();

			// Swapped in before recycle_view() runs on each row, so the list reads no row while
			// they are torn down.
			list.setAdapter(empty_adaptor);

			for (int i = 0; i < items.size(); i++) {

				recycle_view(get(i));
			}
		}

		// Runs even with no list bound, so items are emptied in every case.
		items.clear();
	}
	
	public void refresh1() {

		if (list != null) {

			// Reattaches without restoring the saved scroll position, unlike refresh2().
			list.setAdapter(this);
		}
	}

	public void refresh2() {

		if (list != null) {

			list.setAdapter(this);

			scroll2(scroll_item_position, scroll_item_offset);
		}
	}

	public void refresh(boolean loading) {
		if (list != null) {

			if (loading) {
				// The loading message replaces any earlier tip and stays until empty_list_tip is
				// changed again.
				empty_list_tip = "努力加载中···";
			}

			if (items.size() <= 0) {
				if (Str.isEmpty(empty_list_tip))
					empty_list_tip = "没有可显示的内容";
			
				// A tip row is added only for a positive layout id; it stays in items until the
				// next clear().
				if (view_text_tip_1 > 0)
					add(new BaseViewHolder(mAct, view_text_tip_1, Json.parse()));
			}
			
			list.setAdapter(this);

			scroll2(scroll_item_position, scroll_item_offset);
		}
	}

	public void refresh() {
		refresh(false);
	}
	
	public void refresh_no_tip() {
		if (list != null) {

			if (items.size() <= 0) {
				// This check governs the next if, so the tip row is added only when empty_list_tip
				// is non-empty and view_text_tip_1 > 0.
				if (!Str.isEmpty(empty_list_tip))
				
				if (view_text_tip_1 > 0)
					add(new BaseViewHolder(mAct, view_text_tip_1, Json.parse()));
			}
			
			list.setAdapter(this);

			scroll2(scroll_item_position, scroll_item_offset);
		}
	}

	public void refresh_pos() {
		refresh_pos(0);
	}

	public void refresh_pos(int top_pos) {
		if (list != null) {

			scroll_item_position = list.getFirstVisiblePosition();

			View firstVisibleItem = list.getChildAt(0);

			// top_pos is added only when a child exists. Example: top -30 and top_pos 10 give
			// offset -20; with no child the offset is 0.
			scroll_item_offset = firstVisibleItem == null ? 0 : firstVisibleItem
					.getTop() + top_pos;
			
			refresh();
		}
	}

	public abstract void update_view(BaseViewHolder holder);

	public void onscroll_bottom() {
    	
    }
	
	public void add(BaseViewHolder holder) {
		items.add(holder);
	}

	public void remove(BaseViewHolder holder) {
		items.remove(holder);
	}

	public BaseViewHolder get(int index) {
		return items.get(index);
	}

	public void onclick(BaseViewHolder holder){
		
	}
	
	public String[] context_menus(BaseViewHolder holder) {

		return new String[] {};
	}

	public void context_menu_click(BaseViewHolder holder, int menu_item) {

	}

	public void context_menu_click(MenuItem menu_item) {

		// Header rows are subtracted as in the click and menu listeners, so the index matches the
		// one the menu was built for.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menu_item
				.getMenuInfo();
		int position = info.position;

		if (list_header_count > 0) {
			if (position < list_header_count)
				return;

			position = position - list_header_count;
		}

		BaseViewHolder item = get(position);

		context_menu_click(item, menu_item.getItemId());
	}
	
	public void scroll2(int position, int offset) {
		if (list != null && items.size() > 0) {

			int index = position;

			// Example: position 25 with 20 rows scrolls to index 19.
			if (index >= items.size())
				index = items.size() - 1;

			// Posted to the list's queue so the selection is applied after the list handles the
			// new adapter.
			list.post(new Prunnable(index, offset) {
				@Override
				public void run() {
					list.setSelectionFromTop((Integer) params[0],
							(Integer) params[1]);
				}
			});
		}
	}

	public void scroll2(int position) {

		scroll2(position, 0);
	}
	
}
