/*
 * Subscribes to the subject under the ID from getUUid and logs text updates; JSON updates are
 * ignored.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class DRONObserver implements Observer {
	private static final String TAG = DRONObserver.class.getName();
	private Subject subject;
	public DRONObserver(Subject subject) {
		this.subject = subject;
		subject.registerObserver(getUUid(), this);
	}

	@Override
	public void update(JSONObject json) {
	}

	@Override
	public void update(String str) {
		Logger.print(TAG,"str:"+str);
	}

	public void display() {

	}
	
	/**
	 * Static, so the same ID used at registration can be read without an instance.
	 */
	public static String getUUid() {
		return "2019329";
	}

}
