/*
 * Covers Back handling and robot messages on the gravity and test screens. Back timing is stepped
 * with the main looper's clock. Messages and a disconnection are faked on the Gatt handle returned
 * by Robot.connected, and the toast that is shown tells what the screen did with them.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.view.KeyEvent;

import com.example.alsrobot.Robot;
import com.example.alsrobot.gravity.GravityActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class ALSRobotBaseActivityTest {

	@Test
	public void backTwiceWithin2sExits() {
		SharePreferenceHelper.getInstance(Robot.application()).setStringValue("handle_mode", SettingActivity.GRAVITY_MODE);
		GravityActivity gravity = Robolectric.buildActivity(GravityActivity.class).setup().get();

		// A first Back only shows a toast and leaves the screen open.
		gravity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(gravity.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());

		// A second Back after the 2 s is a first one again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		gravity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(gravity.isFinishing());

		// Pressed straight after, inside the window, so the screen finishes.
		gravity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gravity.isFinishing());
	}

	@Test
	public void screenInFrontHearsTheRobot() {
		BluetoothGatt gatt = Robot.connected();
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();

		Robot.says(gatt, "hello");
		assertEquals("接收到的消息:hello", ShadowToast.getTextOfLatestToast());

		// Once the screen is no longer in front, it hears nothing.
		controller.pause();
		// Still the old text: a paused screen shows no toast for this message.
		Robot.says(gatt, "later");
		assertEquals("接收到的消息:hello", ShadowToast.getTextOfLatestToast());

		controller.resume();
		shadowOf(gatt).notifyDisconnection(Robot.ADDRESS);
		// Idling lets the disconnection be handled on the main thread before the toast and the
		// isBluetoothConnected flag are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("连接中断,请重新连接设备", ShadowToast.getTextOfLatestToast());
		assertFalse(Robot.application().isBluetoothConnected);
	}
}
