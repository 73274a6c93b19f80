/*
 * Follows a connection from the gravity screen to the robot and back, and checks that scanning
 * waits for permissions. The first test drives each screen by hand. It builds ConnectingActivity
 * from the intent the gravity screen asked for, feeds the adapter shadow's scan callback,
 * completes the link with Robot.accept and hands the result back with receiveResult. The second
 * test denies BLUETOOTH_SCAN, then grants it through the permission callback.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.example.alsrobot.R;
import com.example.alsrobot.Robot;
import com.example.alsrobot.gravity.GravityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class ConnectingActivityTest {

	@Test
	public void gravityScreenConnectsToTheRobotAndSendsToIt() {
		SharePreferenceHelper.getInstance(Robot.application()).setStringValue("handle_mode", SettingActivity.GRAVITY_MODE);
		ActivityController<GravityActivity> gravityController = Robolectric.buildActivity(GravityActivity.class).setup();
		GravityActivity gravity = gravityController.get();
		// With Bluetooth off the icon asks to switch it on.
		gravity.findViewById(R.id.iv_bluetooth).performClick();
		// With the adapter off, the icon asks the system to turn Bluetooth on rather than opening
		// the device list.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(gravity).getNextStartedActivityForResult().intent.getAction());

		BluetoothAdapter adapter = Robot.switchOn();
		gravity.findViewById(R.id.iv_bluetooth).performClick();
		ShadowActivity.IntentForResult request = shadowOf(gravity).getNextStartedActivityForResult();
		assertEquals(ConnectingActivity.class.getName(), request.intent.getComponent().getClassName());
		// Paused as the device list comes to the front, matching a real screen change.
		gravityController.pause();

		ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class, request.intent).setup().get();
		// The robot answers the scan twice; it is listed once.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(Robot.ADDRESS), -50, new byte[0]);
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(Robot.ADDRESS), -50, new byte[0]);
		ListView devices = connecting.findViewById(R.id.lv_devices);
		assertEquals(1, devices.getAdapter().getCount());

		devices.performItemClick(null, 0, 0);
		// Picking a device stops the scan, so no scan callback is left.
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		BluetoothGatt gatt = Robot.accept(adapter);
		assertTrue(connecting.isFinishing());
		// Result code 1 is the value passed on to the gravity screen below.
		assertEquals(1, shadowOf(connecting).getResultCode());

		gravityController.resume();
		// Activities built apart are not linked, so the result is delivered by hand with the
		// request intent and the connecting screen's result intent.
		shadowOf(gravity).receiveResult(request.intent, 1, shadowOf(connecting).getResultIntent());
		TextView tips = gravity.findViewById(R.id.tv_tips);
		assertEquals("TIPS:设备" + Robot.ADDRESS + "已连接", tips.getText().toString());

		gravity.findViewById(R.id.btn_a).performClick();
		// No mapping for a is stored, so the button sends the plain "a" to the connected handle.
		assertEquals("a", new String(shadowOf(gatt).getLatestWrittenBytes()));
		gravity.findViewById(R.id.iv_bluetooth).performClick();
		assertEquals("设备已连接", ShadowToast.getTextOfLatestToast());
		// Once connected, the icon only toasts and opens no device list.
		assertNull(shadowOf(gravity).getNextStartedActivityForResult());

		shadowOf(gatt).notifyDisconnection(Robot.ADDRESS);
		// Idling lets the disconnection be handled on the main thread before the tip is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("TIPS:设备连接中断", tips.getText().toString());
	}

	@Test
	public void scanWaitsForThePermissions() {
		BluetoothAdapter adapter = Robot.switchOn();
		shadowOf(Robot.application()).denyPermissions(android.Manifest.permission.BLUETOOTH_SCAN);
		ConnectingActivity connecting = Robolectric.buildActivity(ConnectingActivity.class).setup().get();
		assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
		String[] asked = shadowOf(connecting).getLastRequestedPermission().requestedPermissions;
		// Two permissions are asked for while scanning waits.
		assertEquals(2, asked.length);

		shadowOf(Robot.application()).grantPermissions(asked);
		// Request code 1 and two results of 0, which is PackageManager.PERMISSION_GRANTED; with
		// these the scan starts once.
		connecting.onRequestPermissionsResult(1, asked, new int[] { 0, 0 });
		assertEquals(1, shadowOf(adapter).getLeScanCallbacks().size());
	}
}
