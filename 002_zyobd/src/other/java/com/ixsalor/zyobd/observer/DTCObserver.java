/*
 * Subscribes to the subject under a fixed ID on construction and logs each JSON or text update.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class DTCObserver implements Observer {
	private static final String TAG = DTCObserver.class.getName();
	private Subject subject;
	public DTCObserver(Subject subject) {
		this.subject = subject;
		subject.registerObserver("62599328", this);
	}

	@Override
	public void update(JSONObject json) {
		// Calling toString() throws on a null json, where plain concatenation would print "null".
		Logger.print(TAG,"json:"+json.toString());
	}

	@Override
	public void update(String str) {
		Logger.print(TAG,"str:"+str);
	}

	public void display() {

	}

}
