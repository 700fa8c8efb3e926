package com.ixsalor.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.StatusVehicleListener;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.service.FirmwareService;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part, run under Robolectric as a program: it starts the SDK on the port that
 * obd.port names, prints every callback and the "BD" channel's data, starts the firmware service
 * as Android would for FWReceiver, and runs until its input ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ObdExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);

		StatusVehicleListener listener = new StatusVehicleListener() {
			public String callBack(String callId) {
				System.out.println("callBack: " + callId);
				return "";
			}

			public String callBackVIN(String vin) {
				System.out.println("callBackVIN: " + vin);
				return "";
			}

			public String callBackVersion(String version) {
				System.out.println("callBackVersion: " + version);
				return "";
			}

			public String callBackCode(String code) {
				System.out.println("callBackCode: " + code);
				return "";
			}
		};
		OBDAPI api = OBDAPI.getInstance(app, listener, "carnumber", 0, null);
		api.initObserver();
		api.setSv(listener);
		// observers are keyed by the channel's hash code
		api.registerObserver(String.valueOf("BD".hashCode()), new Observer() {
			public void update(JSONObject json) {
				System.out.println("BD: " + json);
			}

			public void update(String message) {
				System.out.println("BD: " + message);
			}
		});

		Looper looper = Looper.getMainLooper();
		shadowOf(looper).idle();
		Intent firmware = shadowOf(app).getNextStartedService();
		Robolectric.buildService(FirmwareService.class, firmware).create().startCommand(0, 1);

		Thread input = new Thread(() -> {
			try {
				while (System.in.read() != -1) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		input.start();
		while (input.isAlive()) {
			shadowOf(looper).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}
}
