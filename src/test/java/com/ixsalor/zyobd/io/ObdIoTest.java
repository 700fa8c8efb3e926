/*
 * Tests the OBD init and write threads, the lock they share, and how ObdDataManager dispatches raw
 * device lines. Each test calls TestSdk.api() first to set the SDK up. Commands written to the
 * device are read back through Controller: mark() notes a position, and text or await look only at
 * what was written after it. The recorder appends each callback to calls as "callId" or "callId
 * data"; the list is copy-on-write because callbacks can arrive from other threads.
 */
package com.ixsalor.zyobd.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsalor.zyobd.Controller;
import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.listener.CallbackListener;
import com.ixsalor.zyobd.manage.ObdDataManager;
import com.ixsalor.zyobd.util.Constants;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObdIoTest {
	private final List<String> calls = new CopyOnWriteArrayList<String>();
	private final CallbackListener recorder = new CallbackListener() {
		public String callBack(String callId) {
			calls.add(callId);
			return "";
		}

		public String callBackString(String data, String callId) {
			calls.add(callId + " " + data);
			return "";
		}

		public String callBackJson(JSONObject json, String callId) {
			calls.add(callId + " " + json);
			return "";
		}
	};

	@Test
	public void initSendsEachInitCommandThenReportsInitOk() throws Exception {
		TestSdk.api();
		Controller controller = Controller.get();
		// Marked before the thread starts, so only this thread's writes are matched.
		int mark = controller.mark();
		long start = System.currentTimeMillis();
		new InitThread(ObdDevice.getInstance(), recorder).start();
		assertTrue(controller.await(mark, "ID1005\r\n", 2000));
		assertTrue(TestSdk.await(() -> calls.contains("INITOK")));
		// The whole init sequence, ending in INITOK, takes at least three seconds.
		assertTrue(System.currentTimeMillis() - start >= 3000);
	}

	@Test
	public void aLaterPowerOffReplacesThePendingOne() throws Exception {
		TestSdk.api();
		Controller controller = Controller.get();
		WriteThread writer = new WriteThread(ObdDevice.getInstance());
		writer.pollOnce();
		int mark = controller.mark();
		writer.delayPowerOff(1);
		// The second request replaces the first: after one minute nothing has been written yet.
		writer.delayPowerOff(2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		TestSdk.sync();
		assertFalse(controller.text(mark).contains("ID1005"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		TestSdk.sync();
		// A limit of -1 keeps trailing empty pieces, so the piece count minus one is the number of
		// ID1005 writes, here exactly one.
		assertEquals(1, controller.text(mark).split("ID1005\r\n", -1).length - 1);
	}

	@Test
	public void theWriterGetsTheLockWhileTheReaderWaitsForData() throws Exception {
		TestSdk.api();
		TestSdk.sync();
		Thread writer = new Thread(() -> {
			// The empty block can only finish if no thread holds Constants.lock for long, and the
			// join allows it two seconds.
			synchronized (Constants.lock) {
			}
		});
		writer.start();
		writer.join(2000);
		assertFalse(writer.isAlive());
	}

	@Test
	public void dataIsDispatchedByItsKindUnderTheCleanedCommand() throws Exception {
		TestSdk.api();
		ObdDataManager manager = new ObdDataManager(recorder);
		manager.update("BD$VBAT:12.5;RPM:800\r\n");
		// A leading # is stripped from the command name, and the codes after DTC:02 are kept under
		// DTCS.
		manager.update("#ATDTC$DTC:02,&P0101&P0300");
		manager.update("ATDTC$DTC:00");
		// CR LF is removed and the text after the second $ is dropped, giving 1.2.30.
		manager.update("3G_VER$1.2\r\n.30$x");
		manager.update("no command");
		// An empty value is kept as "", while X, which has no colon, is dropped.
		manager.update("BD$VBAT:12.6;RPM:;X");
		manager.update("ATDTC$DTC:01&P0101");
		manager.update("3G_VER$");
		// Inputs with no $, with DTC:00, or with an empty version dispatch nothing, while DTC:01
		// dispatches an empty object.
		assertEquals("[BD {\"VBAT\":\"12.5\",\"RPM\":\"800\"}, ATDTC {\"DTCS\":\"&P0101&P0300\"}, 3G_VER 1.2.30, "
				+ "BD {\"VBAT\":\"12.6\",\"RPM\":\"\"}, ATDTC {}]", calls.toString());
	}
}
