/*
 * Drives the firmware upgrade over the controller link. Six ID3008 lines make the SDK close IO and
 * send ATOBDUPGRADE. After the OK and ATCONFIRMED exchange, the SDK answers each two-byte index
 * from the controller with that chunk of the asset, framed as "AT", the index, the data and CRLF.
 * The second test checks that the upgrade broadcast makes the SDK send 3G_Upgrade_15 and that a
 * connectivity broadcast adds exactly one log line.
 */
package com.ixsalor.zyobd.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ixsalor.zyobd.Controller;
import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.io.ResultThread;
import com.ixsalor.zyobd.log.LogWriter;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The controller's firmware upgrade over the socat pty, and the receiver that asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {
	/**
	 * The asset must be exactly three chunks of this size, as asserted below.
	 */
	private static final int CHUNK = 1152;

	@Test
	public void theSixthUpgradeRequestStreamsTheFirmwareAsset() throws Exception {
		OBDAPI api = TestSdk.api();
		Controller controller = Controller.get();
		byte[] asset = RuntimeEnvironment.getApplication().getAssets().open("OBD_3G_1.2.30").readAllBytes();
		assertTrue(asset.length == 3 * CHUNK);
		int mark = controller.mark();
		for (int i = 0; i < 5; i++)
			controller.send("ID3008");
		// sync proves the first five lines were handled before the test checks that nothing was
		// sent yet.
		TestSdk.sync();
		assertFalse(controller.text(mark).contains("ATOBDUPGRADE"));
		controller.send("ID3008");
		try {
			assertTrue(controller.await(mark, "ATOBDUPGRADE\r\n", 10000));
			assertTrue(TestSdk.ioCalls("").contains("closeIO"));
			controller.send("ATOBDUPGRADE OK");
			assertTrue(controller.await(mark, "ATCONFIRMED\r\n", 5000));
			for (int n = 0; n <= 3; n++) {
				int from = controller.mark();
				// The index bytes are echoed in the reply. For n = 3, one past the last chunk, the
				// reply carries FF FF and all-zero data.
				controller.sendBytes(new byte[] { (byte) n, 0, '\r', '\n' });
				byte[] expected = new byte[CHUNK + 6];
				expected[0] = 'A';
				expected[1] = 'T';
				expected[2] = (byte) (n < 3 ? n : 0xFF);
				expected[3] = (byte) (n < 3 ? 0 : 0xFF);
				if (n < 3)
					System.arraycopy(asset, n * CHUNK, expected, 4, CHUNK);
				expected[CHUNK + 4] = '\r';
				expected[CHUNK + 5] = '\n';
				// Waits up to 5 s (250 × 20 ms) for the full CHUNK + 6 = 1158 bytes.
				for (int i = 0; i < 250 && controller.received(from).length < expected.length; i++)
					Thread.sleep(20);
				assertArrayEquals(expected, controller.received(from));
			}
			Thread.sleep(200);
		} finally {
			// Restarts reading and puts a fresh, started ResultThread in place, because every
			// later test shares this SDK.
			api.restartRead();
			api.resultThread = new ResultThread(api);
			api.resultThread.start();
		}
		TestSdk.sync();
	}

	@Test
	public void theReceiverAsksTheControllerToUpgradeAndLogsConnectivity() throws Exception {
		TestSdk.api();
		Controller controller = Controller.get();
		Application app = RuntimeEnvironment.getApplication();
		int mark = controller.mark();
		app.sendBroadcast(new Intent("com.ixsalor.zyobd.UPGRADE_ACTION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.await(mark, "3G_Upgrade_15\r\n", 5000));
		// Counting before the broadcast lets the assertion demand exactly one new line.
		long before = logLines("]: CONNECTIVITY...");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logLines("]: CONNECTIVITY...") == before + 1);
	}

	private static long logLines(String ending) throws Exception {
		// Rereads the whole log file on each call.
		return Files.readAllLines(Paths.get(LogWriter.logPath)).stream().filter(l -> l.endsWith(ending)).count();
	}
}
