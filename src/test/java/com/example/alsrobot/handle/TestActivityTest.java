/*
 * Checks the test screen that sends typed text to the robot. Text goes out in pieces of up to 20
 * characters, each send is listed newest first and can be sent again with a tap, and without a
 * connection sending fails. Sending runs on a writer thread, so each step waits for the result
 * toast before reading the recorded writes.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.alsrobot.R;
import com.example.alsrobot.Robot;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Robot.RecordingGatt.class)
public class TestActivityTest {

	/** Waits for the writer thread's last toast. */
	private static void awaitToast(String toast) throws InterruptedException {
		// Up to 100 tries of 20 ms, about 2 s in all; idling each time lets the toast posted by
		// the writer thread appear.
		for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void send(TestActivity test, String typed, String toast) throws InterruptedException {
		// Cleared so an earlier toast with the same text cannot end the wait.
		ShadowToast.reset();
		((EditText) test.findViewById(R.id.et_test)).setText(typed);
		test.findViewById(R.id.btn_test).performClick();
		awaitToast(toast);
	}

	private static String row(ListView list, int position) {
		// Builds the row view straight from the adapter, so the list needs no layout.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_operating_tip)).getText().toString();
	}

	@Test
	public void sendsTypedTextIn20CharacterChunksAndListsItNewestFirst() throws InterruptedException {
		Robot.connected();
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		ListView list = test.findViewById(R.id.lv_test);
		((EditText) test.findViewById(R.id.et_test)).setText("");
		test.findViewById(R.id.btn_test).performClick();
		// Empty text sends nothing and adds no row.
		assertEquals(0, list.getAdapter().getCount());

		// 45 characters give pieces 0 to 20, 20 to 40, and the last 5.
		String typed = "0123456789abcdefghijKLMNOPQRSTUVWXYZ0123456789xyzwv".substring(0, 45);
		send(test, "hi", "发送完成");
		send(test, typed, "发送完成");
		assertEquals(Arrays.asList("hi", typed.substring(0, 20), typed.substring(20, 40), typed.substring(40)),
				Robot.RecordingGatt.received);
		assertEquals(typed, row(list, 0));
		assertEquals("hi", row(list, 1));

		// A tap on a row sends its text again.
		list.performItemClick(null, 1, 0);
		awaitToast("发送完成");
		// Index 4 is the fifth write, after "hi" and the three pieces.
		assertEquals("hi", Robot.RecordingGatt.received.get(4));
	}

	@Test
	public void withoutTheRobotSendingFails() throws InterruptedException {
		// Bluetooth is on but no robot is connected.
		Robot.switchOn();
		TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
		send(test, "012345678901234567890123456789", "发送失败，请重试");
		send(test, "hi", "发送失败，请重试");
		assertEquals(0, Robot.RecordingGatt.received.size());
	}
}
