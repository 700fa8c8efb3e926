/*
 * Registers itself with the given Subject under the fixed key "1940504232" as soon as it is built.
 * It then logs each JSON or string update it receives through AppLogger; display does nothing.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;
import com.ixsalor.zyobd.util.AppLogger;

import org.json.JSONObject;

public class BDATObserver implements Observer {
	private Subject subject;
	private static final String TAG = BDATObserver.class.getName();

	public BDATObserver(Subject subject){
		this.subject = subject;
		// Registration runs inside the constructor, so the Subject holds this instance before the
		// constructor returns.
		subject.registerObserver("1940504232", this);
	}
	
	@Override
	public void update(JSONObject json) {
		//Json数据回调
		AppLogger.logData(TAG, "json:"+json);
		
	}
	@Override
	public void update(String str) {
		// String数据回调
		AppLogger.logData(TAG, "str:"+str);
		
	}

	public void display() {
		
	}

}
