package com.ixsalor.zyobd.io;

import android.text.TextUtils;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.util.Constants;
import com.ixsalor.zyobd.util.DesCipher;
import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.device.ObdDevice;
import com.ixsalor.zyobd.listener.CallbackListener;
import com.ixsalor.zyobd.listener.UpgradeCallbackListener;

/**
 * Receives the complete lines of one read per turn, handles them while holding Constants.lock,
 * then hands the lock back to WriteThread. A line carrying the controller's upgrade request goes
 * to the upgrade callback, any other to the callback.
 */
public class ReadThread extends Thread{
	private static final String TAG = ReadThread.class.getName();
	private CallbackListener callback;
	private UpgradeCallbackListener upgradeCallback;
	private ObdReader reader;
	private String lastResult = "";
	private ObdDevice device;
	private DesCipher cipher = new DesCipher();
	private volatile boolean running = true;
	public ReadThread(ObdDevice device,CallbackListener callback,
			UpgradeCallbackListener upgradeCallback, ObdReader reader) {
		this.device = device;
		this.callback = callback;
		this.upgradeCallback = upgradeCallback;
		this.reader = reader;
	}

	public void stopRunning() {
		running = false;
	}

	@Override
	public void run() {
		/******************** 执行读数据 ********************/
		while (running) {
			// Waits for data without the lock, so the writer can send meanwhile.
			String[] lines = reader.readLines();
			synchronized (Constants.lock) {
				for (int i = 0; lines != null && i < lines.length; i++) {
					lastResult = lines[i];
					OBDAPI.logWriter.print("result"+lastResult);
					Logger.print(TAG,"_result:"+lastResult);

					// Empty responses are not passed to the callback.
					if (TextUtils.isEmpty(lastResult)) {
						continue;
					}
					if (lastResult.contains(cipher.decrypt(OBDAPI.getCommandByIdJNI(3008)))) {
						upgradeCallback.callUpgradeBack(true);
					} else {
						callback.callBack(lastResult);
					}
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
