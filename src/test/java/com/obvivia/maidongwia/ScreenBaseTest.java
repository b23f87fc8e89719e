/*
 * Covers behaviour shared by the screens' base classes: a picked file whose provider gives no
 * path, registering the network receiver, a refused submit, and set_tag on both an activity and a
 * fragment. Picks is a content provider answering from memory, so a pick result can point at rows
 * that lack a file path.
 */
package com.obvivia.maidongwia;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.obvivia.maidongwia.activity.Login;
import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.common.BaseFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens' base classes (common/): a picked file, the network listener, view tags. */
public class ScreenBaseTest extends AppCase {

	/** a file provider: "no_column" answers a row without the file path column, "no_row" answers no row */
	public static class Picks extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// /no_row gives a cursor with the _data column but no row; any other path gives one
			// row that has only _display_name.
			if (uri.getPath().equals("/no_row")) return new MatrixCursor(new String[]{"_data"});
			MatrixCursor c = new MatrixCursor(new String[]{"_display_name"});
			c.addRow(new Object[]{"a.jpg"});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void a_picked_file_without_a_path_leaves_the_screen_running() {
		Robolectric.setupContentProvider(Picks.class, "picks");
		Login act = Robolectric.buildActivity(Login.class).setup().get();
		for (String path : new String[]{"no_column", "no_row"}) {
			// Each round starts a pick and then returns RESULT_OK with one of the provider's
			// paths; neither round may throw or finish the screen.
			act.start_activity_file();
			ShadowActivity.IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
			shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picks/" + path)));
		}
		assertFalse(act.isFinishing());
	}

	@Test
	public void net_status_check_listens_for_network_changes() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// Receivers for the connectivity action are counted before and after, and net_status_check
		// must add exactly one.
		int before = shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size();
		main.net_status_check();
		assertEquals(before + 1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(change).size());
	}

	@Test
	public void a_refused_submit_is_told_and_leaves_the_screen_running() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The page does not exist on the backend, so the submit is refused; a toast must appear
		// while Main stays open.
		main.submit_server_data("/no_such_page", "mobile:13800000001");
		idle_until(() -> toast() != null);
		assertFalse(main.isFinishing());
	}

	@Test
	public void set_tag_tags_the_view() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.set_tag(R.id.footmenu_user, "me");
		assertEquals("me", main.findViewById(R.id.footmenu_user).getTag());

		// Fragment 0 is the shop tab; its set_tag must reach a view inside it, found here through
		// the activity.
		BaseFragment shop = (BaseFragment) main.getSupportFragmentManager().getFragments().get(0);
		shop.set_tag(R.id.layout_hot, "hot");
		assertEquals("hot", main.findViewById(R.id.layout_hot).getTag());
	}
}
