package com.ixsalor.zyobd.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixsalor.zyobd.Controller;
import com.ixsalor.zyobd.TestSdk;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObdApiTest {
	private OBDAPI api;
	private Controller controller;

	@Before
	public void start() throws Exception {
		api = TestSdk.api();
		controller = Controller.get();
	}

	@Test
	public void startUpOpensThePortLogAndIoAndSendsTheFirstCommand() throws Exception {
		assertTrue(controller.await(0, "ID1001\r\n", 5000));
		assertNotNull(OBDAPI.ioApi);
		assertTrue(new File(com.ixsalor.zyobd.log.LogWriter.logPath).isFile());
		assertFalse(TestSdk.prefs().getString("DATE_KEY", "").isEmpty());
	}

	@Test
	public void aLineTravelsFromTheReaderToSwitchStr() throws Exception {
		controller.send("ID4007");
		assertTrue(TestSdk.callbacks.await("callBack:TIMER"));
	}
}
