/*
 * Tests the GPS path behind the firmware service. FWReceiver starts FirmwareService, and
 * LocationReporter turns each location fix into IOAPI calls, read back by name through
 * TestSdk.ioCalls, and into JSON callbacks. The first test goes through the receiver, the service
 * and the shadowed LocationManager with its satellite events. The second drives LocationReporter
 * directly to count how many fixes are passed on and uploaded with fre_0 set to 3.
 */
package com.ixsalor.zyobd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixsalor.ioobd.api.IOAPI;
import com.ixsalor.robolectric.ShadowGpsStatusLocationManager;
import com.ixsalor.zyobd.TestSdk;
import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.CallbackListener;
import com.ixsalor.zyobd.receiver.FWReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * GPS fixes reported by the firmware service that FWReceiver starts.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareServiceTest {

	/**
	 * Every fix has the same position, altitude and time; only the speed varies.
	 */
	private static Location fix(double speed) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(1.5);
		fix.setLatitude(2.5);
		fix.setAltitude(10);
		fix.setSpeed((float) speed);
		fix.setTime(1000);
		return fix;
	}

	@Test
	public void theServiceThatFwReceiverStartsReportsFixesAndSatellites() throws Exception {
		OBDAPI api = TestSdk.api();
		api.setSv(TestSdk.callbacks);
		// Cleared so that only the callbacks from this test are counted.
		TestSdk.callbacks.calls.clear();
		TestSdk.prefs();
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted so the service can register for updates.
		TestSdk.grantPermissions(app);
		app.getSharedPreferences("SP", 0).edit().putString("fre_0", "1").commit();

		new FWReceiver().onReceive(app, new Intent("com.comobot.tciov.fwe").putExtra("flag", "1"));
		Intent started = shadowOf(app).getNextStartedService();
		// Flag 1 leads the receiver to start the service by this action in that package.
		assertEquals("com.comobot.tciov.service.firmware_v1.1", started.getAction());
		assertEquals("com.comobot.tciov", started.getPackage());
		Robolectric.buildService(FirmwareService.class, started).create().startCommand(0, 1);
		// Before any fix arrives, the service reports a speed of -1.0.
		assertEquals("[DataIn_SPD:-1.0]", TestSdk.ioCalls("DataIn_SPD").toString());

		LocationManager locationManager = app.getSystemService(LocationManager.class);
		ShadowGpsStatusLocationManager gps = Shadow.extract(locationManager);
		// Two satellites are sent, and that count, 2, ends the DataIn_Loc record.
		gps.sendSatelliteStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 30, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 25, 30, 180, true, true, false, false, 0, false, 0)
				.build());
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		gps.simulateLocation(fix(4));
		// Idling delivers the listener callbacks that were posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(TestSdk.ioCalls("DataIn_SPD").contains("DataIn_SPD:4.0"));
		// Fields are separated by |: longitude 1.5, latitude 2.5, an empty field, speed 4.0, 0.0,
		// then altitude 10.0.
		assertEquals("[DataIn_Loc:1.5|2.5||4.0|0.0|10.0|Times|2]", TestSdk.ioCalls("DataIn_Loc").toString());
		assertEquals(1, TestSdk.callbacks.calls.size());
		// The callback text after its "callBack:" prefix is the JSON of the fix.
		JSONObject json = new JSONObject(TestSdk.callbacks.calls.get(0).substring("callBack:".length()));
		assertEquals(2.5, json.getDouble("lat"), 0);
		assertEquals(4.0, json.getDouble("speed"), 0);
	}

	@Test
	public void stationaryFixesStopAfterNineteenAndUploadsFollowFre0() throws Exception {
		final List<String> fixes = new ArrayList<String>();
		// A FirmwareService subclass serves as the callback so the test can collect each fix it is
		// given.
		CallbackListener callback = new FirmwareService() {
			@Override
			public String callBack(String json) {
				fixes.add(json);
				return null;
			}
		};
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SP", 0).edit().putString("fre_0", "3").commit();
		LocationReporter reporter = new LocationReporter(app, callback, IOAPI.getInstance(app, null, null));

		reporter.handleLocation(fix(1));
		for (int i = 0; i < 20; i++)
			reporter.handleLocation(fix(0));
		// One moving fix plus twenty stationary ones make 21 fixes but only 20 callbacks, so the
		// twentieth stationary fix is held back.
		assertEquals(20, fixes.size());
		reporter.handleLocation(fix(1));
		// A moving fix is passed on again.
		assertEquals(21, fixes.size());

		assertEquals(22, TestSdk.ioCalls("DataIn_SPD").size());
		// Every one of the 22 fixes reports its speed, but only 7 locations go out, which is 22
		// divided by the fre_0 value 3, rounded down.
		assertEquals(7, TestSdk.ioCalls("DataIn_Loc").size());
		reporter.handleLocation(null);
		// A null fix adds a 23rd speed entry, at index 22, of -1.0.
		assertEquals("DataIn_SPD:-1.0", TestSdk.ioCalls("DataIn_SPD").get(22));
	}
}
