/*
 * Checks how the SDK answers controller lines. Each test sends lines through the shared Controller
 * and waits with TestSdk.sync. It then inspects what the SDK wrote back, the listener calls
 * recorded in TestSdk.callbacks, the preferences, the observer channels and the IO calls logged
 * under the IOAPI tag. All tests share one SDK and one link, so each test first sets the
 * preferences or fields it depends on.
 */
package com.ixsalor.zyobd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsalor.zyobd.Controller;
import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.TestSdk.Recorder;
import com.ixsalor.zyobd.log.LogWriter;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK as initObserver joins it, driven by the controller's lines over a socat pty.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdApiTest {
	private OBDAPI api;
	private Controller controller;
	private SharedPreferences prefs;

	@Before
	public void start() throws Exception {
		api = TestSdk.api();
		controller = Controller.get();
		prefs = TestSdk.prefs();
		// Calls left by earlier tests are dropped so that counts start at zero. Preferences and
		// SDK fields are not reset.
		TestSdk.callbacks.calls.clear();
	}

	/** the controller's line, then what the SDK wrote back once it handled it */
	private String reply(String line) throws Exception {
		int mark = controller.mark();
		controller.send(line);
		TestSdk.sync();
		// Removes the ATMARK lines that sync itself causes, so only the SDK's own replies remain;
		// for example, ID4004 leaves "ID1011\r\n".
		return controller.text(mark).replaceAll("ATMARK\\d+\r\n", "");
	}

	@Test
	public void startUpOpensThePortLogAndIoAndSendsTheFirstCommand() throws Exception {
		// Mark 0 covers everything the SDK has written since the link opened, so the start-up
		// command is found whichever test runs first.
		assertTrue(controller.await(0, "ID1001\r\n", 5000));
		assertNotNull(OBDAPI.ioApi);
		assertTrue(new File(LogWriter.logPath).isFile());
		assertFalse(prefs.getString("DATE_KEY", "").isEmpty());
	}

	@Test
	public void aLineTravelsFromTheReaderToSwitchStr() throws Exception {
		controller.send("ID4007");
		// There is no sync here, because waiting on the callback itself proves the line reached
		// switchStr.
		assertTrue(TestSdk.callbacks.await("callBack:TIMER"));
	}

	@Test
	public void theVersionIsCalledBackAndSaved() throws Exception {
		reply("ID3013$HW OBD_1.2.30");
		assertEquals(1, TestSdk.callbacks.count("callBackVersion:HW OBD_1.2.30"));
		assertEquals("HW OBD_1.2.30", prefs.getString("firmware_version", ""));
	}

	@Test
	public void theStoredProtocolGoesOutAtStepOneOnlyWhenTheVersionsMatch() throws Exception {
		prefs.edit().putString("CARPROTOCOL_KEY", "7").commit();
		api.carProtocolStep = 1;
		// With step set to 1, the 1.0.00 version sends nothing. The 1.2.30 version sends the
		// stored protocol 7, moves the step to 2 and sets protocolPending.
		assertFalse(reply("ID3013$HW OBD_1.0.00").contains("3G_CARPROTOCOL"));
		assertTrue(reply("ID3013$HW OBD_1.2.30").contains("3G_CARPROTOCOL$CP:7\r\n"));
		assertTrue(api.protocolPending);
		assertEquals(2, api.carProtocolStep);
	}

	@Test
	public void ignitionIsReportedOnceForEachNewCount() throws Exception {
		// With the stored count removed, the first 00010 is new. The repeat and the lower 00009
		// give no callback. 00011 gives the second callback and is stored as 11.
		prefs.edit().remove("ignition_count").commit();
		reply("ID3007$00010");
		reply("ID3007$00010");
		reply("ID3007$00009");
		assertEquals(1, TestSdk.callbacks.count("callBack:IGNITION"));
		reply("ID3007$00011");
		assertEquals(2, TestSdk.callbacks.count("callBack:IGNITION"));
		assertEquals(11, prefs.getInt("ignition_count", -1));
	}

	@Test
	public void aNewVinClearsThePidCache() throws Exception {
		// With a blank stored VIN, the first VIN is saved without clearing PID_KEY. Only the
		// change from LVIN0001 to LVIN0002 clears it.
		prefs.edit().putString("VIN_KEY", "").putString("PID_KEY", "41 00 BE").commit();
		reply("ID3014$LVIN0001");
		assertTrue(TestSdk.callbacks.calls.contains("callBackVIN:LVIN0001"));
		assertEquals("41 00 BE", prefs.getString("PID_KEY", ""));
		reply("ID3014$LVIN0001");
		assertEquals("41 00 BE", prefs.getString("PID_KEY", ""));
		reply("ID3014$LVIN0002");
		assertEquals("", prefs.getString("PID_KEY", ""));
		assertEquals("LVIN0002", prefs.getString("VIN_KEY", ""));
	}

	@Test
	public void pidRepliesAreCalledBackAndCachedOnce() throws Exception {
		// Both 41 00 replies are called back, but the cache keeps the first. The 41 0C reply is
		// called back without replacing it.
		prefs.edit().putString("PID_KEY", "").commit();
		reply("CMD:41 00 BE 3F");
		reply("CMD:41 00 BE 3F");
		reply("CMD:41 0C 1A");
		assertEquals(2, TestSdk.callbacks.count("callBackCode:CMD:41 00 BE 3F"));
		assertTrue(TestSdk.callbacks.calls.contains("callBackCode:CMD:41 0C 1A"));
		assertEquals("CMD:41 00 BE 3F", prefs.getString("PID_KEY", ""));
	}

	@Test
	public void theDpReplyIsSavedAndFollowedUpWhenSomethingChanged() throws Exception {
		// The same DP with nothing pending sends no ID1007, while a new DP is saved and followed
		// by ID1007. A pending protocol or a stored VIN also forces ID1007, and the follow-up
		// clears the flag. NONSUPPORT sends nothing but still clears the flag. A bare ID4006
		// stores DP_KEY as "".
		prefs.edit().putString("VIN_KEY", "").putString("DP_KEY", "DP1").commit();
		api.protocolPending = false;
		assertFalse(reply("ID4006$DP1").contains("ID1007"));
		assertTrue(reply("ID4006$DP2").contains("ID1007\r\n"));
		assertEquals("DP2", prefs.getString("DP_KEY", ""));
		api.protocolPending = true;
		assertTrue(reply("ID4006$DP2").contains("ID1007\r\n"));
		assertFalse(api.protocolPending);
		prefs.edit().putString("VIN_KEY", "LVIN0001").commit();
		assertTrue(reply("ID4006$DP2").contains("ID1007\r\n"));
		api.protocolPending = true;
		assertFalse(reply("ID4006$NONSUPPORT").contains("ID1007"));
		assertFalse(api.protocolPending);
		reply("ID4006");
		assertEquals("", prefs.getString("DP_KEY", null));
	}

	@Test
	public void aShockIsCalledBackWithItsDetail() throws Exception {
		// Only the first three detail characters reach the callback: 0123 gives 012.
		reply("ID4008SHOCK$0123");
		reply("ID4009SHOCK$4567");
		assertTrue(TestSdk.callbacks.calls.contains("callBack:EVENT_SHOCK:012"));
		assertTrue(TestSdk.callbacks.calls.contains("callBack:EVENT_SHOCK:456"));
	}

	@Test
	public void repliesAreFollowedByTheirCommands() throws Exception {
		// Each of these lines brings one follow-up command, except ID4005, which gets nothing
		// written back.
		assertTrue(reply("ID3011").contains("3G_CARPROTOCOL$CP:0\r\n"));
		assertTrue(reply("ID4004").contains("ID1011\r\n"));
		assertTrue(reply("ID3005").contains("ID1011\r\n"));
		assertTrue(reply("ID4001").contains("ID1015\r\n"));
		assertTrue(reply("ID4002").contains("ID1016\r\n"));
		assertTrue(reply("ID4003").contains("ID1016\r\n"));
		assertEquals("", reply("ID4005"));
	}

	@Test
	public void ignitionOffReportsStopsIoAndPowersOffLater() throws Exception {
		// With POWEROFF_KEY at 2, ID1005 is sent only once 120 s of looper time have passed, not
		// at 119 s.
		prefs.edit().putInt("POWEROFF_KEY", 2).commit();
		Recorder atdr = TestSdk.observe("ATDR");
		int mark = controller.mark();
		// The key/value part reaches the ATDR observer as JSON and reaches IO as an event prefixed
		// "ATPOWEROFF$".
		reply("ID3009$IGNITION:00;T:5");
		assertTrue(TestSdk.callbacks.calls.contains("callBack:FLAMEOUT"));
		assertTrue(TestSdk.ioCalls("").contains("QueueACTION"));
		assertTrue(TestSdk.ioCalls("").contains("DataIn_Event:ATPOWEROFF$IGNITION:00;T:5"));
		assertEquals("[{\"IGNITION\":\"00\",\"T\":\"5\"}]", atdr.updates.toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertFalse(controller.text(mark).contains("ID1005"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(controller.await(mark, "ID1005\r\n", 2000));
		// An ID3009 with an empty payload reaches no ATDR observer, so the count stays at one.
		reply("ID3009$");
		assertEquals(1, atdr.updates.size());
	}

	@Test
	public void aConfirmedPowerOffIsLeftAlone() throws Exception {
		// Lines carrying the #ATPOWEROFF or #ATPOWERON confirmation trigger neither callback.
		reply("ID3009#ATPOWEROFF$OK");
		reply("ID3002#ATPOWERON$OK");
		assertFalse(TestSdk.callbacks.calls.contains("callBack:FLAMEOUT"));
		assertFalse(TestSdk.callbacks.calls.contains("callBack:IGNITION"));
	}

	@Test
	public void ignitionOnCancelsThePendingPowerOff() throws Exception {
		// ID3002 after the power-off line reports IGNITION. After two minutes of looper time, no
		// ID1005 has been sent.
		prefs.edit().putInt("POWEROFF_KEY", 1).commit();
		int mark = controller.mark();
		reply("ID3009$IGNITION:00");
		reply("ID3002");
		assertTrue(TestSdk.callbacks.calls.contains("callBack:IGNITION"));
		assertTrue(TestSdk.ioCalls("").contains("DataIn_Event:ATPOWERON$IGNITION:00;IGNITION:00"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		TestSdk.sync();
		assertFalse(controller.text(mark).contains("ID1005"));
	}

	@Test
	public void aDataFrameIsFormattedOntoTheBdChannel() throws Exception {
		Recorder bd = TestSdk.observe("BD");
		// Short keys become long names (V to VBAT, R to RPM, S to SPD). XM gets three decimals,
		// and flowRate appears as 000.00.
		reply("BD$V12.5;R1500;S60;GX-3;XM1.5");
		assertEquals(1, bd.updates.size());
		String json = bd.updates.get(0);
		assertTrue(json, json.startsWith("{\"VBAT\":\"12.5\",\"RPM\":\"1500\",\"SPD\":\"60\","));
		assertTrue(json, json.contains("\"flowRate\":\"000.00\",\"XM\":\"1.500\""));
		assertTrue(json, json.contains("\"GX\":\"-3\""));
		// Values that cannot be parsed leave the previous frame's values in place, so VBAT stays
		// 12.5 and RPM stays 1500.
		reply("BD$VBAD;R15x0");
		assertTrue(bd.updates.get(1), bd.updates.get(1).startsWith("{\"VBAT\":\"12.5\",\"RPM\":\"1500\""));
		// A line starting with ATDR yields no BD update, even with "BD$" inside it.
		reply("ATDR$X:1BD$V11.0");
		assertEquals(2, bd.updates.size());
		// Empty pieces and a D trouble-code piece do not stop later keys, so S61 still comes
		// through.
		reply("BD$V12.6;;R1400;D&P0101;S61");
		assertTrue(bd.updates.get(2), bd.updates.get(2).startsWith("{\"VBAT\":\"12.6\",\"RPM\":\"1400\",\"SPD\":\"61\""));
	}

	@Test
	public void theSpeedFromIoIsSyncedToTheController() throws Exception {
		// An IO speed of 2.0 goes out as 007 and 0.1 as 001. A negative speed sends nothing, and a
		// frame without the @4 suffix sends nothing.
		OBDAPI.ioApi.DataIn_SPD(2.0);
		assertTrue(reply("BD$V12.5@4").contains("3G_SG:007\r\n"));
		OBDAPI.ioApi.DataIn_SPD(0.1);
		assertTrue(reply("BD$V12.5@4").contains("3G_SG:001\r\n"));
		OBDAPI.ioApi.DataIn_SPD(-1);
		assertFalse(reply("BD$V12.5@4").contains("3G_SG"));
		OBDAPI.ioApi.DataIn_SPD(2.0);
		assertFalse(reply("BD$V12.5").contains("3G_SG"));
	}

	@Test
	public void troubleCodesGoToTheDtcChannelAndToIoOncePerChange() throws Exception {
		// The same codes sent twice reach the DTC channel twice, with the ampersands kept, but
		// reach IO only once per code. A changed set sends its new code.
		prefs.edit().remove("dtc_counts").commit();
		Recorder dtc = TestSdk.observe("ATDTC");
		reply("BD$V12.5;D02&P0101&P0300;S0");
		reply("BD$V12.5;D02&P0101&P0300;S0");
		assertEquals(2, dtc.updates.size());
		assertEquals("{\"DTCS\":\"&P0101&P0300\"}", dtc.updates.get(0));
		assertEquals(1, TestSdk.ioCalls("").stream().filter("DataIn_DTC:P0101"::equals).count());
		assertTrue(TestSdk.ioCalls("").contains("DataIn_DTC:P0300"));
		reply("BD$V12.5;D01&P0420;S0");
		assertTrue(TestSdk.ioCalls("").contains("DataIn_DTC:P0420"));
	}

	@Test
	public void framesGoToIoEveryFre1Frames() throws Exception {
		// With fre_1 at 3 and the counter at 0, frames 3 and 6 of the six go to IO, each cut
		// before its @ suffix.
		prefs.edit().putString("fre_1", "3").commit();
		api.frameCount = 0;
		for (int i = 1; i <= 6; i++)
			reply("BD$V12." + i + "@1");
		assertEquals("[DataIn_BD:BD$V12.3, DataIn_BD:BD$V12.6]",
				TestSdk.ioCalls("DataIn_BD").toString());
	}

	@Test
	public void selfShutdownAsksAndroidToPowerOff() throws Exception {
		reply("ID3006");
		// Reads the last activity started through the SDK's context.
		Intent shutdown = TestSdk.startedActivity();
		assertEquals("com.android.internal.intent.action.REQUEST_SHUTDOWN", shutdown.getAction());
		assertFalse(shutdown.getBooleanExtra("android.intent.extra.KEY_CONFIRM", true));
	}

	@Test
	public void anyOtherLineIsCalledBackAsCode() throws Exception {
		reply("3G_HELLO 42");
		assertTrue(TestSdk.callbacks.calls.contains("callBackCode:3G_HELLO 42"));
	}

	@Test
	public void sendCodeChecksLengthPrefixAndListener() throws Exception {
		int mark = controller.mark();
		// Return codes: 0 when sent (" ATZ " is trimmed), 2 for the 34-character line, 3 for XYZ
		// without an AT or 3G_ prefix, and 1 without a status listener. Only the two calls that
		// returned 0 reach the controller.
		assertEquals(0, api.sendCode(" ATZ "));
		assertEquals(0, api.sendCode("3G_Upgrade_15"));
		assertEquals(2, api.sendCode("A234567890123456789012345678901234"));
		assertEquals(3, api.sendCode("XYZ"));
		// The listener is restored in the finally block so that later tests keep their callbacks.
		api.statusListener = null;
		try {
			assertEquals(1, api.sendCode("ATZ"));
		} finally {
			api.statusListener = TestSdk.callbacks;
		}
		TestSdk.sync();
		assertEquals("ATZ\r\n3G_Upgrade_15\r\n", controller.text(mark).replaceAll("ATMARK\\d+\r\n", ""));
	}

	@Test
	public void observersAreRegisteredRemovedAndNotifiedByChannel() throws Exception {
		Recorder first = new Recorder(), second = new Recorder();
		// The key is the channel's hashCode as text, which is how callBackString finds "CHAN"
		// observers.
		String key = String.valueOf("CHAN".hashCode());
		api.registerObserver(key, first);
		// Registering again under a taken key leaves the first observer in place. Only after
		// removeObserver does the later register of second take effect.
		api.registerObserver(key, second);
		api.callBackString("one", "CHAN");
		api.callBackString("other", "NAHC");
		api.removeObserver(key);
		api.callBackString("two", "CHAN");
		api.registerObserver(key, second);
		api.callBackString("three", "CHAN");
		assertEquals("[one]", first.updates.toString());
		assertEquals("[three]", second.updates.toString());
	}
}
