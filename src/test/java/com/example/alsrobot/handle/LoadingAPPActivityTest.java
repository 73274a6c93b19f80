/*
 * Checks the splash screen's timing and cleanup: nothing starts before 3300 ms, then MainActivity
 * opens and the splash finishes, and destroying the splash cancels its timer.
 */
package com.example.alsrobot.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoadingAPPActivityTest {

	@Test
	public void splashOpensTheHandleScreenAfter3300ms() {
		ActivityController<LoadingAPPActivity> controller = Robolectric.buildActivity(LoadingAPPActivity.class).setup();
		LoadingAPPActivity splash = controller.get();

		// 3200 ms is 100 ms short of the delay, so nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// The last 100 ms brings the total to 3300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// Destroyed, the splash leaves no frame timer running.
		controller.destroy();
		// Read by reflection; Timer.schedule throws IllegalStateException once a timer is
		// cancelled, so the throw shows that the destroy cancelled it.
		Timer timer = ReflectionHelpers.getField(splash, "timer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}
}
