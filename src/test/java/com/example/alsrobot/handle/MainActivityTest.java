/*
 * Checks the joystick screen. Joystick drags send the mapped directions in both single-send and
 * continuous modes, the A button sends its mapping and plays a sound, and the settings screen
 * switches between this screen and the gravity screen. Drags are built from MotionEvents
 * dispatched to the joystick view. The robot's writes collect in Robot.RecordingGatt.received, so
 * each step reads or clears that list.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.example.alsrobot.R;
import com.example.alsrobot.Robot;
import com.example.alsrobot.gravity.GravityActivity;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class MainActivityTest {

	/**
	 * Set in setUp from the preferences singleton; the tests store mappings and modes through it
	 * before building screens.
	 */
	private SharePreferenceHelper helper;

	@Before
	public void setUp() {
		helper = SharePreferenceHelper.getInstance(Robot.application());
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time and event time are both now, with one pointer at view-local x and y and no
		// meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** Down in the centre, to the top edge, held there, then ended with end (lifted or cancelled). */
	private static void dragUp(View joystick, int end) {
		// Half the height, so (radius, radius) is the centre and (radius, 0) the top edge.
		float radius = joystick.getHeight() / 2f;
		touch(joystick, MotionEvent.ACTION_DOWN, radius, radius);
		touch(joystick, MotionEvent.ACTION_MOVE, radius, radius);
		touch(joystick, MotionEvent.ACTION_MOVE, radius, 0);
		// A y of 1 keeps the finger near the top, giving a second reading in the same direction,
		// which shows whether repeats are sent again.
		touch(joystick, MotionEvent.ACTION_MOVE, radius, 1);
		touch(joystick, end, radius, 1);
	}

	@Test
	public void joystickSendsTheMappedDirections() {
		helper.setStringValue("up", "F");
		helper.setStringValue("center", "S");
		Robot.connected();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Idling lets layout finish so the joystick has a size, which dragUp needs.
		shadowOf(Looper.getMainLooper()).idle();
		View joystick = controller.get().findViewById(R.id.telecontroller);
		assertTrue(joystick.getHeight() > 0);

		dragUp(joystick, MotionEvent.ACTION_UP);
		// Single send: one "S" while at the centre, one "F" for the two moves at the top, and "S"
		// on lift.
		assertEquals(Arrays.asList("S", "F", "S"), Robot.RecordingGatt.received);

		helper.setBooleanValue("isSingleSend", false);
		// Paused and resumed so the changed send mode is in effect for the next drag.
		controller.pause().resume();
		Robot.RecordingGatt.received.clear();
		dragUp(joystick, MotionEvent.ACTION_UP);
		// Continuous send: each of the two moves near the top sends "F".
		assertEquals(Arrays.asList("S", "F", "F", "S"), Robot.RecordingGatt.received);

		// A drag that the system cancels stops the robot as a lift does.
		Robot.RecordingGatt.received.clear();
		dragUp(joystick, MotionEvent.ACTION_CANCEL);
		assertEquals(Arrays.asList("S", "F", "F", "S"), Robot.RecordingGatt.received);
	}

	@Test
	public void buttonASendsItsMappingWithAClick() {
		helper.setStringValue("a", "fire");
		Robot.connected();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.btn_a).performClick();
		assertEquals(Arrays.asList("fire"), Robot.RecordingGatt.received);
		// MusicManager's static pool, read by reflection, records which sound was played.
		SoundPool pool = ReflectionHelpers.getStaticField(MusicManager.class, "pool");
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.an));
	}

	@Test
	public void settingsSwitchBetweenTheControlScreens() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.iv_setting).performClick();
		Intent settings = shadowOf(main.get()).getNextStartedActivity();
		main.pause();
		Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.ib_gravity).performClick();
		// Resuming after a gravity choice in settings finishes this screen and starts the gravity
		// screen.
		main.resume();
		assertTrue(main.get().isFinishing());
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(GravityActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<GravityActivity> gravity = Robolectric.buildActivity(GravityActivity.class, next).setup();
		// Opened under the gravity mode, the gravity screen stays open.
		assertFalse(gravity.get().isFinishing());
		gravity.get().findViewById(R.id.iv_setting).performClick();
		settings = shadowOf(gravity.get()).getNextStartedActivity();
		gravity.pause();
		Robolectric.buildActivity(SettingActivity.class, settings).setup().get().findViewById(R.id.ib_handle).performClick();
		gravity.resume();
		assertTrue(gravity.get().isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(gravity.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
