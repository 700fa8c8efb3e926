/*
 * Unbindable Android service that, on its first start, builds a LocationReporter with itself as
 * the callback and OBDAPI.ioApi as the data sink, then starts GPS reporting. onDestroy unregisters
 * the reporter's location and GPS status listeners. Location JSON arriving through callBack is
 * forwarded to OBDAPI.sharedStatusListener when one is set. The JSON and string callbacks return
 * null and discard their input, so the satellite lists sent by GpsStatusListener stop here.
 */
package com.ixsalor.zyobd.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.listener.CallbackListener;

import org.json.JSONObject;

/**
 * OBD 服务
 */
public class FirmwareService extends Service implements CallbackListener {
	protected LocationReporter locationReporter;
	protected final static String TAG = FirmwareService.class.getName();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 启动GPS上传功能
		if (startId == 1) {
			// startId is 1 only on the first start of this service instance, so later start
			// requests reuse the reporter instead of registering a second set of listeners.
			locationReporter = new LocationReporter(this.getApplicationContext(), this, OBDAPI.ioApi);
			locationReporter.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// Stops the GPS updates that the first start registered.
		if (locationReporter != null && locationReporter.locationManager != null) {
			// Guarded because locationManager stays null if start never ran or getSystemService
			// failed.
			locationReporter.locationManager.removeUpdates(locationReporter.locationListener);
			locationReporter.locationManager.removeGpsStatusListener(locationReporter.gpsStatusListener);
		}
		super.onDestroy();
	}

	@Override
	public String callBack(String json) {
		// With no shared listener set, the location update is dropped.
		if (OBDAPI.sharedStatusListener != null) {
			OBDAPI.sharedStatusListener.callBack(json);
		}
		return null;
	}

	@Override
	public String callBackJson(JSONObject json, String command) {
		return null;
	}

	@Override
	public String callBackString(String string, String command) {
		return null;
	}

}
