/*
 * Tests KeepAliveTimer and TimeoutTimer by running their tasks by hand and then idling the main
 * looper, so the values each timer posts reach the values list.
 */
package com.ixsalor.zyobd.timer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * java.util.Timer keeps the real clock, so the tests run each tick's task themselves; the
 * handlers run on Robolectric's main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
	private final List<Integer> values = new ArrayList<Integer>();

	private void tick(Runnable task, int times) {
		for (int i = 0; i < times; i++)
			task.run();
		// Idling once after all the runs delivers every message the handlers posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void keepAliveNotifiesEveryTickWhileEnabled() {
		KeepAliveTimer timer = new KeepAliveTimer(values::add);
		tick(new KeepAliveTask(timer), 2);
		timer.setEnabled(false);
		tick(new KeepAliveTask(timer), 1);
		// Two enabled ticks give 1 twice; the tick after disabling gives nothing.
		assertEquals("[1, 1]", values.toString());
	}

	@Test
	public void timeoutNotifiesEightEightTimesThenNineOnceUntilDisabled() {
		TimeoutTimer timer = new TimeoutTimer(values::add);
		tick(new TimeoutTask(timer), 10);
		// Ten ticks give eight 8s and then a single 9; the tenth tick adds nothing.
		assertEquals("[8, 8, 8, 8, 8, 8, 8, 8, 9]", values.toString());
		values.clear();
		TimeoutTimer disabled = new TimeoutTimer(values::add);
		tick(new TimeoutTask(disabled), 1);
		disabled.disable();
		tick(new TimeoutTask(disabled), 1);
		// After disable, a further tick adds nothing, leaving only the first tick's 8.
		assertEquals("[8]", values.toString());
	}
}
