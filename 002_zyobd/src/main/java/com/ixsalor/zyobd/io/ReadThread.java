package com.ixsalor.zyobd.io;

import android.text.TextUtils;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.util.Constants;
import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.listener.DataCallback;

/**
 * Receives one response per turn while holding Constants.lock, then hands the lock back to
 * WriteThread.
 */
public class ReadThread extends Thread{
	private static final String TAG = ReadThread.class.getName();
	private DataCallback callback;
	private String lastResult = "";
	private ObdDevice device;
	public ReadThread(ObdDevice device,DataCallback callback) {
		this.device = device;
		this.callback = callback;
	}

	@Override
	public void run() {
		/******************** 执行读数据 ********************/
		while (true) {
			synchronized (Constants.lock) {
				lastResult = device.receive();
				OBDAPI.logger.write("result"+lastResult);
				Logger.print(TAG,"_result:"+lastResult);

				// Empty or null responses are not passed to the callback.
				if (!TextUtils.isEmpty(lastResult) && !"".equals(lastResult)) {
					callback.callBack(lastResult);
				}

				// If ready is set, the writer is waiting. Clear it, wake the writer and wait for
				// its next pass.
				if (Constants.ready) {
					Constants.ready = false;
					Constants.lock.notify();
					try {
						Constants.lock.wait();
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
				}
			}
		}
	}
}
