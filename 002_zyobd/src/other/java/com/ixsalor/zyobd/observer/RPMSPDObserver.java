/*
 * Subscribes to the subject under the ID getUUid returns, at construction, and logs every JSON or
 * text update it receives.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class RPMSPDObserver implements Observer {
	private static final String TAG = RPMSPDObserver.class.getName();
	private Subject subject;

	public RPMSPDObserver(Subject subject) {
		this.subject = subject;
		subject.registerObserver(getUUid(), this);
		
	}
	@Override
	public void update(JSONObject json) {
		Logger.print(TAG,"json:"+json);
	}
	/**
	 * Static, so the registration ID can be read without creating an instance.
	 */
	public static String getUUid() {
		return "1278268235";
	}
	@Override
	public void update(String str) {
		Logger.print(TAG,"str:"+str);
	}
	public void display() {

	}

}
