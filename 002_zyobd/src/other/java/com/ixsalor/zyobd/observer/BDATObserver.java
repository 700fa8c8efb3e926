/*
 * Logs every update it gets, as JSON or text, after subscribing itself to the subject in its
 * constructor.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;

import org.json.JSONObject;

public class BDATObserver implements Observer {
	private static final String TAG = BDATObserver.class.getName();
	private Subject subject;
	public BDATObserver(Subject subject) {
		this.subject = subject;
		// Registration happens at construction, so creating the object is enough to subscribe it
		// under this fixed ID.
		subject.registerObserver("1940504232", this);
	}

	@Override
	public void update(JSONObject json) {
		Logger.print(TAG,"json:"+json);
	}

	@Override
	public void update(String str) {
		Logger.print(TAG,"str:"+str);
	}

	public void display() {

	}

}
