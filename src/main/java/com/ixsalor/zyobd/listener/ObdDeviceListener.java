/*
 * IObackListener base that keeps the Android context and OBD device in protected fields for
 * subclasses to use. It declares no methods of its own beyond the constructor.
 */
package com.ixsalor.zyobd.listener;

import android.content.Context;

import com.ixsalor.ioobd.listener.IObackListener;
import com.ixsalor.zyobd.device.ObdDevice;

/**
 * OBD回調監听
 */

public class ObdDeviceListener implements IObackListener {

	protected static final String logTag = ObdDeviceListener.class.getName();
	
	protected Context context;
	protected ObdDevice device;
	
	public ObdDeviceListener(Context context, ObdDevice device) {
		this.context = context;
		this.device = device;
	}

}
