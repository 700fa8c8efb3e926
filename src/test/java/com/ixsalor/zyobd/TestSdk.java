package com.ixsalor.zyobd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.StatusVehicleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app starts it, once for all tests (OBDAPI and its port are singletons), with a
 * listener that records each callback.
 */
public final class TestSdk {
	public static final Callbacks callbacks = new Callbacks();
	private static OBDAPI api;
	private static Application context;

	public static synchronized OBDAPI api() throws Exception {
		if (api == null) {
			Controller.get();
			context = RuntimeEnvironment.getApplication();
			grantPermissions(context);
			api = OBDAPI.getInstance(context, callbacks, "car", 0, null);
			api.initObserver();
		}
		return api;
	}

	public static void grantPermissions(Application application) {
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
	}

	/** the preferences the SDK keeps, in the context it started with */
	public static SharedPreferences prefs() throws Exception {
		api();
		return context.getSharedPreferences("SP", 0);
	}

	/** waits up to 5 s, running the main looper meanwhile */
	public static boolean await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	public static final class Callbacks implements StatusVehicleListener {
		public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

		public String callBack(String callId) {
			calls.add("callBack:" + callId);
			return "";
		}

		public String callBackVIN(String vin) {
			calls.add("callBackVIN:" + vin);
			return "";
		}

		public String callBackVersion(String version) {
			calls.add("callBackVersion:" + version);
			return "";
		}

		public String callBackCode(String code) {
			calls.add("callBackCode:" + code);
			return "";
		}

		public int count(String call) {
			return Collections.frequency(new ArrayList<String>(calls), call);
		}

		public boolean await(final String call) throws Exception {
			return TestSdk.await(() -> calls.contains(call));
		}
	}
}
