/*
 * Lists the user's orders. create builds a pull-to-refresh list whose adapter renders each order
 * row, then calls getOrderData. That method fetches /api/orders on a background thread and hands
 * the reply to the UI thread. There bandOrderData appends one row per order before the adapter is
 * told to redraw.
 */
package com.obvivia.maidongwia.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentenix.BaseListAdapter;
import com.rentenix.BaseViewHolder;
import com.rentenix.Json;
import com.rentenix.Prunnable;
import com.rentenix.Pthread;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;

public class Orders extends BaseActivity{
	
	private PullToRefreshListView list;

	
	@Override
	public void create() {
		
		layout(R.layout.activity_orders_list);
		
		set_text(R.id.title, "我的订单");
		
		list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		ListView listView = list.getRefreshableView();
		
		
		adaptor = new BaseListAdapter(listView) {
			@Override
			public void update_view(BaseViewHolder bvh) {

				bvh.set_text(R.id.tv_phone, bvh.str("mobile"));
				bvh.set_text(R.id.tv_name, "商品名称："+bvh.str("name"));
				Pfile.showImage(context, R.drawable.loading_2, bvh.str("img"), bvh.image_view(R.id.prize_img));
				// Only status 1 and status 3 set a label; any other value leaves tv_status
				// unchanged.
				int status = bvh.num("status");
				switch (status) {
				case 1:
					bvh.set_text(R.id.tv_status, "已成功");
					break;
				case 3:
					bvh.set_text(R.id.tv_status, "未处理");
					break;
				}
			}
		};

		listView.setDividerHeight(2);

		listView.setAdapter(adaptor);
		getOrderData();
		
	}
	
	private void getOrderData(){
		
		new Pthread(){

			@Override
			public void run() {
				String result = MyApp.http_get("/api/orders");
				MyApp.log(result);
				MyApp.ui_handler.post(new Prunnable(result){
					@Override
					public void run() {
						super.run();
						Json json = Json.parse(""+params[0]);
						bandOrderData(json);
						adaptor.notifyDataSetChanged();
					}
				});
			}
		};

	}
	
	
	private void bandOrderData(Json json) {
		
		// A null parse or a non-zero code adds no rows, though notifyDataSetChanged still runs
		// afterwards.
		if (json != null && json.num("code")==0) {
			Json[] jsons = json.jarr("data");
			MyApp.log(jsons.length+"");
			for (Json j : jsons) {
				// Each order object becomes its own holder with the order_list_item layout and is
				// appended, so repeated calls add to the existing rows rather than replacing them.
				BaseViewHolder viewholder = new BaseViewHolder(R.layout.order_list_item, j);
				adaptor.add(viewholder);
			}
		}
		
	}
}
