/*
 * Registers with the given Subject under the fixed key "62599328" when constructed, and logs the
 * JSON or string updates it receives.
 */
package com.ixsalor.zyobd.observer;

import com.ixsalor.zyobd.port.Observer;
import com.ixsalor.zyobd.port.Subject;
import com.ixsalor.zyobd.util.AppLogger;

import org.json.JSONObject;

/**
 * 故障码观察者
 * 
 */
public class DTCObserver implements Observer {
	private Subject subject;
	private static final String TAG = DTCObserver.class.getName();
	
	// 观察者 处理故障指令回调
	public DTCObserver(Subject subject){
		this.subject = subject;
		subject.registerObserver("62599328", this);
	}
	
	@Override
	public void update(JSONObject json) {
		//Json数据回调
		AppLogger.logData(TAG, "json:"+json.toString());
		
	}
	@Override
	public void update(String str) {
		// String数据回调
		AppLogger.logData(TAG, "str:"+str);
		
	}

	public void display() {
		
	}

}
