/*
 * Checks that tilting the phone on the gravity screen sends the robot the command stored for that
 * direction and marks the matching arrow. The control mode and the up and center mappings are
 * stored, and a shadow accelerometer is registered, before the activity is built. Readings are
 * then pushed to its listeners through Robolectric's sensor manager shadow, and the strings
 * written to the robot collect in Robot.RecordingGatt.received.
 */
package com.example.alsrobot.gravity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ImageView;

import com.example.alsrobot.R;
import com.example.alsrobot.Robot;
import com.example.alsrobot.handle.SettingActivity;
import com.example.alsrobot.handle.SharePreferenceHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class GravityActivityTest {

	@Test
	public void tiltSendsTheMappedDirectionAndMarksIt() {
		SharePreferenceHelper helper = SharePreferenceHelper.getInstance(Robot.application());
		helper.setStringValue("handle_mode", SettingActivity.GRAVITY_MODE);
		helper.setStringValue("up", "F");
		helper.setStringValue("center", "S");
		ShadowSensorManager sensors = shadowOf((SensorManager) Robot.application().getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Added before the activity starts, so there is an accelerometer for it to listen to.
		sensors.addSensor(accelerometer);
		Robot.connected();
		GravityActivity gravity = Robolectric.buildActivity(GravityActivity.class).setup().get();

		// A tilt held over two readings is sent once.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -5.7f, 2.1f, 7.8f }).build());
		// Both readings lean the same way (x of -5.7, then -5.2), yet only one "F" is recorded, so
		// a repeat of the current direction is not sent again.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { -5.2f, 1.0f, 7.9f }).build());
		assertEquals(Arrays.asList("F"), Robot.RecordingGatt.received);
		assertEquals(R.drawable.up_pressed, shadowOf(((ImageView) gravity.findViewById(R.id.iv_up)).getDrawable()).getCreatedFromResId());

		// An almost flat reading, with z near 9.8, counts as center: "S" follows and the up arrow
		// returns to its plain image.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 0.3f, -0.2f, 9.8f }).build());
		assertEquals(Arrays.asList("F", "S"), Robot.RecordingGatt.received);
		assertEquals(R.drawable.up, shadowOf(((ImageView) gravity.findViewById(R.id.iv_up)).getDrawable()).getCreatedFromResId());
	}
}
