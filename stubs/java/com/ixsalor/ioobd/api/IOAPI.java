package com.ixsalor.ioobd.api;

import android.content.Context;
import android.util.Log;

import com.ixsalor.ioobd.listener.IObackListener;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Stand-in for the vendor's upload SDK (IOAPI): it uploads nothing, it logs each call and what it
 * takes under the tag "IOAPI", and keeps the latest GPS speed for DataOut_SPD.
 */
public class IOAPI {
	private static final String TAG = "IOAPI";
	private static IOAPI instance;
	private double speed = -1;

	public static synchronized IOAPI getInstance(Context context, IObackListener listener, CrashReport crashReport) {
		if (instance == null)
			instance = new IOAPI();
		return instance;
	}

	public void InitIO() {
		Log.i(TAG, "InitIO");
	}

	public void DataIn_BD(String data) {
		Log.i(TAG, "DataIn_BD:" + data);
	}

	public void DataIn_DTC(String data) {
		Log.i(TAG, "DataIn_DTC:" + data);
	}

	public void DataIn_Event(String data) {
		Log.i(TAG, "DataIn_Event:" + data);
	}

	public void DataIn_Loc(String data) {
		Log.i(TAG, "DataIn_Loc:" + data);
	}

	/** speed in m/s, -1 without a fix */
	public void DataIn_SPD(double speed) {
		this.speed = speed;
		Log.i(TAG, "DataIn_SPD:" + speed);
	}

	/** the latest speed in km/h */
	public float DataOut_SPD() {
		return (float) (speed * 3.6);
	}

	public void QueueACTION() {
		Log.i(TAG, "QueueACTION");
	}

	public void closeIO() {
		Log.i(TAG, "closeIO");
	}
}
