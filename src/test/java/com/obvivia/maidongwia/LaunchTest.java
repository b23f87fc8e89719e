/*
 * Runs the splash twice and checks which screen it starts. The first run has no stored welcome
 * flag, so it must start Welcome. The second run stores the flag first, so it must start Main.
 * Main is then built from the very intent the splash started, so the checks on its pager,
 * fragments and foot menu cover what the splash passed along.
 */
package com.obvivia.maidongwia;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.obvivia.maidongwia.activity.Index;
import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.activity.Welcome;
import com.obvivia.maidongwia.common.MyApp;
import com.obvivia.maidongwia.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash opens Welcome on a fresh install, later Main on the shop tab. */
public class LaunchTest extends AppCase {

	/** Waits until the splash thread finishes Index; returns the screen it started. */
	static Intent after_splash(Activity index) {
		// The splash finishes Index from another thread, so the started intent is read only after
		// Index reports finishing; read earlier, it could still be null.
		idle_until(index::isFinishing);
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void splash_opens_welcome_then_main_on_the_shop_tab() {
		Intent next = after_splash(Robolectric.buildActivity(Index.class).setup().get());
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());

		// Storing "1" under welcome_activity marks the welcome screens as seen; PdialogTest shows
		// the welcome dialog storing the same value.
		MyApp.setStoredValue("welcome_activity", "1");
		next = after_splash(Robolectric.buildActivity(Index.class).setup().get());
		assertEquals(Main.class.getName(), next.getComponent().getClassName());

		Main main = Robolectric.buildActivity(Main.class, next).setup().get();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.container)).getCurrentItem());
		List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
		assertEquals(2, tabs.size());
		// Of the two fragments, only the MainFragment page may report itself visible to the user.
		for (Fragment f : tabs)
			assertEquals(f instanceof MainFragment, f.getUserVisibleHint());
		// With tab 0 current, the buy icon must be built from its _1 drawable and the user icon
		// from its _0 drawable.
		assertEquals(R.drawable.foot_menu_buy_1, shadowOf(Main.foot_menus.images[0].getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.foot_menu_user_0, shadowOf(Main.foot_menus.images[1].getBackground()).getCreatedFromResId());
	}
}
