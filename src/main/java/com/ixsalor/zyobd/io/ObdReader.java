package com.ixsalor.zyobd.io;

import android.content.Context;

import com.ixsalor.zyobd.device.ObdDevice;

/**
 * Reads the device's complete lines for ReadThread.
 */
public class ObdReader {
	private ObdDevice device;
	private Context context;

	public ObdReader(ObdDevice device, Context context) {
		this.device = device;
		this.context = context;
	}

	/**
	 * null when nothing was read
	 */
	public String[] readLines() {
		return device.readLines();
	}
}
