/*
 * Shows the first-run guide pager and then leaves for Main. create chooses between the four
 * built-in layouts and the image files listed in stored welcome_data, builds one dot and one page
 * view per entry and gives the views to MyPagerAdapter. MyOnPageChangeListener moves the
 * highlighted dot and calls start_app when a drag on the last page ends without settling; a click
 * on the last page is also registered with start_app. start_app and start_regist both store
 * welcome_activity as "1" before opening Main and finishing.
 */
package com.obvivia.maidongwia.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rentenix.Json;
import com.rentenix.Str;
import com.rentenix.StringArray;
import com.obvivia.maidongwia.R;
import com.obvivia.maidongwia.common.BaseActivity;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;

import java.util.ArrayList;
import java.util.HashMap;

public class Welcome extends BaseActivity {

    private ViewPager mViewPager;

    private ImageView[] mPage;
    /**
     * Starts at the four built-in pages; create recounts it for server images, and into_sys_data
     * sets it back to 4.
     */
    private int page_count = 4; //基本
    View lastpageLayout;
    View btnButton;

    boolean show_sys_default = true; //是否显示默认引导页

    /**
     * Holds only paths whose files exist, in stored order, so entry i belongs to page i.
     */
    StringArray cache_paths = new StringArray(); //cache_img_path

    @Override
    public void create() {
        layout(R.layout.welcome_help);
        MyApp.setStoredValue("new_user_stat", Str.get_date_ymd());

        mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        // 引导页的内容View
        ArrayList<View> views = new ArrayList<View>();
        // Server images are used only when welcome_from is "1" and welcome_data holds text;
        // otherwise the built-in pages stay.
        if ("1".equals(MyApp.getStoredValue("welcome_from", "0"))) { //如果是从服务器获取的欢迎图片
            String welcome_data = MyApp.getStoredValue("welcome_data");
            if (!Str.isEmpty(welcome_data)) { //有读取路径
                page_count = 0;
                show_sys_default = false;
                // Paths are separated by '|': "a.jpg|b.jpg" with only b.jpg on disk gives
                // page_count 1.
                String[] datas = welcome_data.split("\\|");
                for (String p : datas) {
                    if (Pfile.file_exists(p)) {
                        page_count++;
                        cache_paths.add(p);
                    }
                }
                // If none of the listed files exists, into_sys_data below restores the four
                // built-in pages.
                if (page_count == 0) {
                    show_sys_default = true;
                }
            }
        }

        if (show_sys_default) {
            into_sys_data();
        }

        LinearLayout pages = linear_layout(R.id.pages);
        // The dot row is filled below but stays hidden.
        hide(pages);
        // Four layouts, one per built-in page; the loop indexes it only when show_sys_default is
        // true, and page_count is then 4.
        int[] page_view = {R.layout.welcome_help_gallery_1, R.layout.welcome_help_gallery_2, R.layout.welcome_help_gallery_3, R.layout.welcome_help_gallery_4};
        // One dot per page. The built-in pages are inflated from page_view; server pages show
        // their image files.
        mPage = new ImageView[page_count];

        // Each dot is 24 by 24 pixels with 5 pixels of margin on each side.
        LinearLayout.LayoutParams dot_params = new LinearLayout.LayoutParams(24, 24);
        dot_params.setMargins(5, 0, 5, 0);
        for (int i = 0; i < page_count; i++) {
            ImageView img = new ImageView(context);
            img.setId(i);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setLayoutParams(dot_params);
            img.setPadding(5, 5, 5, 5);
            img.setImageResource(R.drawable.page);
            mPage[i] = img;
            pages.addView(img);
            if (show_sys_default) {
                views.add(MyApp.inflate(page_view[i], null));
            } else { // 服务器的欢迎图片
                ImageView page = new ImageView(context);
                page.setScaleType(ImageView.ScaleType.FIT_XY);
                Pfile.image_show(page, cache_paths.get(i));
                views.add(page);
            }
        }

        lastpageLayout = MyApp.inflate(R.layout.welcome_help_gallery_4, null);

        //设置监听进入注册页面
        MyApp.new_register = MyApp.sys_data.num("use_new_register");

        // With at least one page, the first dot starts highlighted and the last page gets the
        // click that leads into the app.
        if (mPage.length > 0) {
            mPage[0].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
            View last_page = views.get(mPage.length - 1);

            onclick(last_page, context, "start_app");

        }

        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(views);

        mViewPager.setAdapter(mPagerAdapter);

        welcomeIndex();
    }

    private void welcomeIndex() {
        Intent intent = getIntent();
        if ("welcome".equals(intent.getAction())) {

            // index is 1-based: index 3 selects item 2. An index of 0, or a missing extra, leaves
            // the pager on the first page.
            int index = intent.getIntExtra("index", 0);
            if (index != 0) {
                // Only the neighbours of the new page are redrawn, so a jump past page 2 clears
                // the first dot here.
                if (index > 2) mPage[0].setImageDrawable(getResources().getDrawable(R.drawable.page));
                mViewPager.setCurrentItem(index - 1);
            }
        }

    }

    private int[] mColor = {MyApp.color(212, 67, 67), MyApp.color(212, 67, 67), MyApp.color(235, 125, 126)};


    private void set_status_bar_color(int color) {
        if (tintManager != null)
            tintManager.setTintColor(color);
    }

    private void into_sys_data() {
        page_count = 4;
        show_sys_default = true;
    }

    @Override
    public void onstart() {
        onstart_no_call = true;
    }

    /**
     * 指引页面更改事件监听器
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

            // A drag that goes idle without settling means the user swiped against the end of the pager.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                misScrolled = false;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                misScrolled = true;
            } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                // The last item is getCount() - 1, so with four pages it is item 3. misScrolled is
                // false here only when a drag reached idle without settling.
                if (mViewPager.getCurrentItem() == mViewPager.getAdapter().getCount() - 1 && !misScrolled) {
                    start_app();
                }
                // Reset so that a later idle with no new drag cannot call start_app.
                misScrolled = true;
            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected dot and its neighbours are updated, which fits one-page moves.
            // With one or two server pages, branches 0 and 1 have no dot after the last.
            if (position == 0) {
                mPage[0].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                if (mPage.length > 1) mPage[1].setImageDrawable(getResources().getDrawable(R.drawable.page));
            } else if (position == 1) {
                mPage[1].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                mPage[0].setImageDrawable(getResources().getDrawable(R.drawable.page));
                if (mPage.length > 2) mPage[2].setImageDrawable(getResources().getDrawable(R.drawable.page));
            } else if (position == mPage.length - 1) {
                // With four dots, position 3 highlights dot 3 and clears dot 2, while position 2
                // takes the last branch and clears dots 1 and 3.
                mPage[mPage.length - 1].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                mPage[mPage.length - 2].setImageDrawable(getResources().getDrawable(R.drawable.page));
            } else {
                mPage[position].setImageDrawable(getResources().getDrawable(R.drawable.page_now));
                mPage[position - 1].setImageDrawable(getResources().getDrawable(R.drawable.page));
                mPage[position + 1].setImageDrawable(getResources().getDrawable(R.drawable.page));
            }
        }

    }

    /**
     * 指引页面数据适配器
     */
    public class MyPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public MyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {

            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            // instantiateItem returns the view itself, so the match is by identity.
            return view == object;
        }

        /**
         * Views are built once in create and only removed here and added back in instantiateItem,
         * so the same View object returns each time its page scrolls back in.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position));
        }


        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

    }

    public boolean misScrolled = true;

    public void start_app() {
        MyApp.setStoredValue("welcome_activity", "1");
        MyApp.log("start_app:" + Str.get_date_str("yyyy-MM-dd hh:mm:ss:SSS"));
        // The stored flag is written before Main starts, and finish then takes the guide off the
        // back stack.
        start_activity(Main.class, Json.parse("new_user_mask:true"));

        finish();
    }

    public void start_regist() {
        MyApp.setStoredValue("welcome_activity", "1");
        MyApp.log("start_app:" + Str.get_date_str("yyyy-MM-dd hh:mm:ss:SSS"));
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("01-03引导2按钮次数", "引导2按钮次数");
        map.put("guide_page", "page_2_btn_click");
        // new_register was read from sys_data in create: 1 opens RegisterNew through Main, and any
        // other value opens Register.
        if (MyApp.new_register == 1) {
            start_activity(Main.class, Json.parse("to_activity:true", "activity:RegisterNew"));
        } else {
            start_activity(Main.class, Json.parse("to_activity:true", "activity:Register"));
        }

        finish();
    }

    public boolean onback(int type) {
        return true;
    }

    public void dialog_btn_onclick(int t, int item, Json json) {
        // Only dialog button 1 leads into the app; other buttons do nothing.
        if (item == 1) {

            start_app();
        }
    }
}
