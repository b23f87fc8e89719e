package com.obvivia.maidongwia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.activity.Welcome;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.common.Pfile;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The guide's dots follow the page; a tap on the last page opens Main. */
public class WelcomeTest extends AppCase {

	@Test
	public void dots_follow_the_page_and_last_page_tap_opens_main() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		ViewPager pager = (ViewPager) welcome.findViewById(R.id.whatsnew_viewpager);
		ViewGroup dots = (ViewGroup) welcome.findViewById(R.id.pages);
		assertEquals(4, dots.getChildCount());
		int[] walk = {0, 1, 2, 3, 2, 1, 0};
		for (int page : walk) {
			pager.setCurrentItem(page);
			for (int i = 0; i < 4; i++)
				assertEquals("page " + page + " dot " + i, i == page ? R.drawable.page_now : R.drawable.page,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}

		pager.setCurrentItem(3);
		View last = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners()) last = pager.getChildAt(i);
		assertNull(shadowOf(welcome).getNextStartedActivity());
		last.performClick();
		assertEquals("1", MyApp.getStoredValue("welcome_activity"));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void server_welcome_images_are_the_pages() throws Exception {
		String[] paths = new String[5];
		for (int i = 0; i < 5; i++) {
			paths[i] = Pfile.cache + "welcome_" + i + ".png";
			try (FileOutputStream out = new FileOutputStream(paths[i])) {
				Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		MyApp.setStoredValue("welcome_from", "1");
		MyApp.setStoredValue("welcome_data", String.join("|", paths));
		Welcome five = Robolectric.buildActivity(Welcome.class).setup().get();
		ViewPager pager = (ViewPager) five.findViewById(R.id.whatsnew_viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(5, ((ViewGroup) five.findViewById(R.id.pages)).getChildCount());
		ImageView first = (ImageView) pager.getChildAt(0);
		idle_until(() -> first.getDrawable() != null);
		assertEquals(6, first.getDrawable().getIntrinsicWidth());

		MyApp.setStoredValue("welcome_data", paths[0] + "|" + paths[1]);
		Welcome two = Robolectric.buildActivity(Welcome.class).setup().get();
		ViewGroup dots = (ViewGroup) two.findViewById(R.id.pages);
		for (int page : new int[] {1, 0}) {
			((ViewPager) two.findViewById(R.id.whatsnew_viewpager)).setCurrentItem(page);
			for (int i = 0; i < 2; i++)
				assertEquals(i == page ? R.drawable.page_now : R.drawable.page,
						shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
	}
}
