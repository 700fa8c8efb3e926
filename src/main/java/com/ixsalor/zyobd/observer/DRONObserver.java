/*
 * Registers itself with the given Subject under the key returned by getUUid, and logs each JSON or
 * string update through AppLogger.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;
import com.ixsalor.zyobd.util.AppLogger;

import org.json.JSONObject;

public class DRONObserver implements Observer {
	private Subject subject;
	private static final String TAG = DRONObserver.class.getName();
	
	
	public DRONObserver(Subject subject){
		this.subject = subject;
		subject.registerObserver(getUUid(), this);
	}
	
	@Override
	public void update(JSONObject json) {
		AppLogger.logData(TAG, "json:"+json);
	}
	@Override
	public void update(String str) {
		AppLogger.logData(TAG, "str:"+str);
	}

	public void display() {
		
	}
	
	/**
	 * Static, so other code can look up the same registration key without an instance.
	 */
	public static String getUUid(){
		//UUID
		return "2019329";
	}
	
	

}
