/*
 * Builds each dialog on a Welcome screen. The loading dialog must show and then hide its message.
 * A two-button dialog from Pdialog.create_dialog must pass its clicks back to the screen, and a
 * list dialog must check both a preselected item and a toggled one. create_dialog takes many
 * positional arguments; between the two dialogs only the number, texts, items, buttons and
 * selection list differ.
 */
package com.obvivia.maidongwia;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvivia.maidongwia.activity.Main;
import com.obvivia.maidongwia.activity.Welcome;
import com.obvivia.maidongwia.common.MyApp;
import com.rentenix.Json;
import com.rentenix.StringArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The progress dialog and a button dialog whose click reaches the screen; its check boxes. */
public class PdialogTest extends AppCase {

	@Test
	public void progress_dialog_shows_its_message() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		welcome.dialog_loading("正在提交...");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("正在提交...", ((TextView) d.findViewById(R.id.tv_loadingmsg)).getText().toString());
		welcome.dialog_hide();
		assertFalse(d.isShowing());
	}

	@Test
	public void dialog_button_reaches_dialog_btn_onclick() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		Pdialog d = Pdialog.create_dialog(welcome, 5, "提示", "开始使用?", null, StringArray.parse(new String[]{"取消", "确定"}),
				false, true, 0, null, false, false, null, new Json());
		d.show();
		assertEquals("开始使用?", ((TextView) d.findViewById(R.id.tv_body)).getText().toString());
		ViewGroup btns = (ViewGroup) d.findViewById(R.id.layout_btns);
		// Button 0 must start nothing. Button 1 must store the welcome flag that LaunchTest's
		// splash reads and start Main. The looper is drained after each click so that any posted
		// work runs before the checks.
		btns.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(welcome).getNextStartedActivity());
		btns.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", MyApp.getStoredValue("welcome_activity"));
		assertEquals(Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void list_dialog_checks_the_selected_items() {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// The selection list holds "1", so item b starts checked; toggling item 0 checks a as
		// well, leaving only c unchecked, and the loop compares each row's checkbox drawable.
		Pdialog d = Pdialog.create_dialog(welcome, 6, "", "", StringArray.parse(new String[]{"a", "b", "c"}), null,
				false, true, 0, null, false, true, StringArray.parse(new String[]{"1"}), null);
		ViewGroup items = (ViewGroup) d.findViewById(R.id.layout_items);
		for (int i = 0; i < 3; i++) {
			PcheckBoxImage chk = (PcheckBoxImage) items.getChildAt(i).findViewById(R.id.chk_item);
			if (i == 0) chk.toggle();
			assertEquals(i < 2 ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked, shadowOf(chk.getDrawable()).getCreatedFromResId());
		}
	}
}
