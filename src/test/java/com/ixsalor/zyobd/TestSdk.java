package com.ixsalor.zyobd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.StatusVehicleListener;
import com.ixsalor.zyobd.port.Observer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK as an app starts it, once for all tests (OBDAPI and its port are singletons), with a
 * listener that records each callback.
 */
public final class TestSdk {
	public static final Callbacks callbacks = new Callbacks();
	private static OBDAPI api;
	private static Application context;
	private static SharedPreferences prefs;
	private static final Map<String, Recorder> observers = new HashMap<String, Recorder>();
	private static int marks;

	public static synchronized OBDAPI api() throws Exception {
		if (api == null) {
			Controller.get();
			context = RuntimeEnvironment.getApplication();
			grantPermissions(context);
			api = OBDAPI.getInstance(context, callbacks, "car", 0, null);
			prefs = context.getSharedPreferences("SP", 0);
			api.initObserver();
		}
		return api;
	}

	public static void grantPermissions(Application application) {
		shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET);
	}

	/** the preferences the SDK keeps, as it got them when it started */
	public static SharedPreferences prefs() throws Exception {
		api();
		return prefs;
	}

	/** the activity that the SDK's context started last */
	public static Intent startedActivity() throws Exception {
		api();
		Object thread = ReflectionHelpers.getField(context.getBaseContext(), "mMainThread");
		Instrumentation instrumentation = ((ActivityThread) thread).getInstrumentation();
		return ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
	}

	/** an observer of the channel, registered once under its key, emptied */
	public static synchronized Recorder observe(String channel) throws Exception {
		if (!observers.containsKey(channel)) {
			observers.put(channel, new Recorder());
			api().registerObserver(String.valueOf(channel.hashCode()), observers.get(channel));
		}
		observers.get(channel).updates.clear();
		return observers.get(channel);
	}

	/**
	 * returns once the SDK has handled every line sent before and the controller has read all
	 * that the SDK wrote: a line of the test's own comes back as a code, then goes out as one
	 */
	public static void sync() throws Exception {
		String mark = "MARK" + (++marks);
		int sent = Controller.get().mark();
		Controller.get().send(mark);
		if (!callbacks.await("callBackCode:" + mark) || api().sendCode("AT" + mark) != 0
				|| !Controller.get().await(sent, "AT" + mark + "\r\n", 5000))
			throw new AssertionError("the SDK did not handle " + mark);
	}

	/** what the upload SDK stand-in was handed in this test, the calls that start with prefix */
	public static List<String> ioCalls(String prefix) {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IOAPI"))
			if (item.msg.startsWith(prefix))
				calls.add(item.msg);
		return calls;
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

	public static final class Recorder implements Observer {
		public final List<String> updates = Collections.synchronizedList(new ArrayList<String>());

		public void update(JSONObject json) {
			updates.add(json.toString());
		}

		public void update(String message) {
			updates.add(message);
		}
	}
}
