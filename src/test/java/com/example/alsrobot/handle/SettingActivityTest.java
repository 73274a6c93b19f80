/*
 * Checks the key-mapping settings screen. It covers editing and confirming the mappings, and
 * saving them as JSON files in the ALSRobotCommon folder on external storage. It also covers
 * listing, loading, renaming and deleting those files, and storing the send mode and control mode.
 * Each screen is opened with open, which idles the main looper so its start-up work has run. Files
 * written by save map each key to its name plus a suffix, so a loaded value tells which file it
 * came from. Rows of the file list are found by name and picked with a tap.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.alsrobot.R;
import com.example.alsrobot.Robot;
import com.example.alsrobot.gravity.GravityActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class SettingActivityTest {

	/**
	 * The thirteen mapping keys; a saved file holds one JSON entry for each.
	 */
	private static final String[] KEYS = { "a", "b", "c", "d", "up", "down", "left", "right", "leftUp", "leftDown",
			"rightUp", "rightDown", "center" };

	private File folder;
	private SharePreferenceHelper helper;

	@Before
	public void setUp() {
		// Storage is marked mounted so the screen can read and write the folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStorageDirectory(), "ALSRobotCommon");
		helper = SharePreferenceHelper.getInstance(Robot.application());
	}

	private SettingActivity open() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Idled so that work the screen posts while starting has run before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return setting;
	}

	@Test
	public void changedKeysAreStoredAndSavedAsJson() throws Exception {
		Robot.connected();
		SettingActivity setting = open();
		((EditText) setting.findViewById(R.id.et_a)).setText(" jump ");
		// The spaces around " jump " are trimmed before it is stored; "a" is the default, so a
		// failed store would read as "a".
		setting.findViewById(R.id.btn_confirm).performClick();
		assertEquals("jump", helper.getStringValue("a", "a"));

		// Confirming changed keys asks for a file name in this dialog.
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("keys");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setting.isFinishing());
		// The name gets .txt added, and the file is read back as JSON.
		JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(folder, "keys.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(KEYS.length, saved.length());
		assertEquals("jump", saved.getString("a"));
		// Keys that were not edited keep their own name as value, such as rightDown.
		assertEquals("rightDown", saved.getString("rightDown"));

		helper.setStringValue("handle_mode", SettingActivity.GRAVITY_MODE);
		Robolectric.buildActivity(GravityActivity.class).setup().get().findViewById(R.id.btn_a).performClick();
		// The stored mapping reaches the gravity screen: its A button now sends "jump".
		assertEquals(Arrays.asList("jump"), Robot.RecordingGatt.received);

		SettingActivity unchanged = open();
		unchanged.findViewById(R.id.btn_confirm).performClick();
		assertTrue(unchanged.isFinishing());
		// With nothing changed, confirm closes the screen without a new name dialog.
		assertSame(nameDialog, ShadowAlertDialog.getLatestAlertDialog());

		// A name already saved keeps its file, and the screen stays open for another name.
		SettingActivity again = open();
		((EditText) again.findViewById(R.id.et_a)).setText("duck");
		again.findViewById(R.id.btn_confirm).performClick();
		AlertDialog sameName = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(sameName).getView()).setText("keys");
		sameName.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isFinishing());
		// readTxtFile takes the name without .txt; the file still holds the first save's "jump".
		assertEquals("jump", new JSONObject(again.readTxtFile("keys")).getString("a"));
	}

	private static void save(File file, String suffix) throws Exception {
		JSONObject json = new JSONObject();
		for (String key : KEYS) {
			// With suffix "2", up maps to "up2" and center to "center2", as the load checks below
			// expect.
			json.put(key, key + suffix);
		}
		// Creates the folder first when it does not exist.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The row of the shown file list that holds the name. */
	private static View row(SettingActivity setting, String name) {
		ListView list = setting.findViewById(R.id.file_list);
		// Idled so the list lays out its rows; only laid-out children are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			EditText field = list.getChildAt(i).findViewById(R.id.txt_file_name);
			if (field.getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Touches at (1, 1), inside the name field.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	/** Taps the named row, as a user picks a file; returns its name field. */
	private static EditText pick(SettingActivity setting, String name) {
		EditText field = row(setting, name).findViewById(R.id.txt_file_name);
		touch(field, MotionEvent.ACTION_DOWN);
		// A down then an up is a tap, which picks the row.
		touch(field, MotionEvent.ACTION_UP);
		return field;
	}

	@Test
	public void savedFilesAreListedLoadedRenamedAndDeleted() throws Exception {
		save(new File(folder, "one.txt"), "1");
		save(new File(folder, "two.txt"), "2");
		SettingActivity setting = open();

		setting.findViewById(R.id.btn_list).performClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.file_layout).getVisibility());
		// Both saved files are listed.
		assertEquals(2, ((ListView) setting.findViewById(R.id.file_list)).getAdapter().getCount());
		// A touch that the list takes over for a scroll picks no file.
		EditText one = row(setting, "one").findViewById(R.id.txt_file_name);
		touch(one, MotionEvent.ACTION_DOWN);
		touch(one, MotionEvent.ACTION_CANCEL);
		setting.findViewById(R.id.btn_save).performClick();
		// The field keeps its default "up", so nothing was loaded.
		assertEquals("up", ((EditText) setting.findViewById(R.id.et_up)).getText().toString());

		setting.findViewById(R.id.btn_list).performClick();
		pick(setting, "two");
		setting.findViewById(R.id.btn_save).performClick();
		assertEquals(View.GONE, setting.findViewById(R.id.file_layout).getVisibility());
		// Saving with two picked hides the list and loads its values, up2 and center2.
		assertEquals("up2", ((EditText) setting.findViewById(R.id.et_up)).getText().toString());
		assertEquals("center2", ((EditText) setting.findViewById(R.id.et_center)).getText().toString());

		setting.findViewById(R.id.btn_list).performClick();
		EditText row = pick(setting, "two");
		setting.findViewById(R.id.btn_edit).performClick();
		row.setText("three");
		setting.findViewById(R.id.btn_save).performClick();
		// In edit mode, saving renames: two.txt is gone and three holds its content.
		assertFalse(new File(folder, "two.txt").exists());
		assertEquals("a2", new JSONObject(setting.readTxtFile("three")).getString("a"));

		// Renamed to a listed name, neither file changes.
		setting.findViewById(R.id.btn_list).performClick();
		row = pick(setting, "three");
		setting.findViewById(R.id.btn_edit).performClick();
		row.setText("one");
		setting.findViewById(R.id.btn_save).performClick();
		assertEquals("a1", new JSONObject(setting.readTxtFile("one")).getString("a"));
		assertEquals("a2", new JSONObject(setting.readTxtFile("three")).getString("a"));

		setting.findViewById(R.id.btn_list).performClick();
		row(setting, "one").findViewById(R.id.btn_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The row's delete button shows a confirm dialog; its positive button deletes the file and
		// closes the dialog.
		confirm.findViewById(R.id.btn_positive).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(new File(folder, "one.txt").exists());
		// Only three is left.
		assertEquals(1, ((ListView) setting.findViewById(R.id.file_list)).getAdapter().getCount());
	}

	@Test
	public void sendAndControlModesAreMarkedAndStored() {
		SettingActivity setting = open();
		setting.findViewById(R.id.tv_lianxu).performClick();
		// Tapping tv_lianxu stores isSingleSend as false.
		assertFalse(helper.getBooleanValue("isSingleSend", true));
		ImageButton gravity = setting.findViewById(R.id.ib_gravity);
		gravity.performClick();
		// The gravity button is marked checked and the mode is stored.
		assertEquals(R.drawable.handle_checked, shadowOf(gravity.getBackground()).getCreatedFromResId());
		assertEquals(SettingActivity.GRAVITY_MODE, helper.getStringValue("handle_mode", null));

		// A fresh screen shows the stored modes.
		SettingActivity again = open();
		TextView lianxu = again.findViewById(R.id.tv_lianxu);
		TextView single = again.findViewById(R.id.tv_single);
		// Index 0 of getCompoundDrawables is the left drawable, which marks the chosen option.
		assertEquals(R.drawable.select, shadowOf(lianxu.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.un_select, shadowOf(single.getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(R.drawable.handle_checked,
				shadowOf(again.findViewById(R.id.ib_gravity).getBackground()).getCreatedFromResId());

		again.findViewById(R.id.btn_about).performClick();
		Intent about = shadowOf(again).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
		AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
		aboutUs.findViewById(R.id.iv_back).performClick();
		// The about screen's back icon closes it.
		assertTrue(aboutUs.isFinishing());
	}
}
