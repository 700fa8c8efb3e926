/*
 * Registers with the given Subject under the key from getUUid at construction, then logs each JSON
 * or string update through AppLogger. display is empty.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;
import com.ixsalor.zyobd.util.AppLogger;

import org.json.JSONObject;

/**
 * 数据采集 RPMSPD 观察者(转速、车速... 组数据)
 */
public class RPMSPDObserver implements Observer {
	private Subject subject;
	private static final String TAG = RPMSPDObserver.class.getName();

	public RPMSPDObserver(Subject subject) {
		this.subject = subject;
		subject.registerObserver(getUUid(), this);
	}

	@Override
	public void update(JSONObject json) {
		// Json数据回调
		AppLogger.logData(TAG, "json:" + json);

	}

	@Override
	public void update(String str) {
		// String数据回调
		AppLogger.logData(TAG, "str:" + str);
	}

	public void display() {

	}

	/**
	 * Static so that the registration key can be read without creating an observer.
	 */
	public static String getUUid() {
		// UUID
		return "2114";
	}

}
