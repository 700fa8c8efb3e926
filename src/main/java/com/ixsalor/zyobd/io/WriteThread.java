/*
 * Runs an endless loop that, while holding Constants.lock, sends the device one command chosen by
 * state, once enableWriting has set the static running flag. It then sleeps 3 s and passes the
 * lock to ReadThread through the Constants.ready flag and wait/notify. State 1 repeats the regular
 * poll each turn. The other states send once and return to 1, except 5, which chains to 6 and then
 * -1, where nothing is sent until setState changes it. delayPowerOff schedules a shutdown command
 * on the main thread.
 */
package com.ixsalor.zyobd.io;

import android.os.Handler;
import android.os.Looper;

import com.ixsalor.zyobd.api.OBDAPI;
import com.ixsalor.zyobd.util.Constants;
import com.ixsalor.zyobd.util.Logger;
import com.ixsalor.zyobd.device.ObdDevice;

public class WriteThread extends Thread{
	private static final String TAG = WriteThread.class.getName();
	private ObdDevice device;
	private ControlFlag controlFlag = new ControlFlag();
	private int state = 1;
	public static boolean running = false;
	public WriteThread(ObdDevice device) {
		this.device = device;
	}

	@Override
	public void run() {

		/******************** 执行写数据 ********************/
		while (true) {
			synchronized (Constants.lock) {
				Logger.print("Threads", "Thread Write");
				if (running) {
					// Cases 0, 2, 3, 4 and 7 each fire once and fall back to 1; case 1 keeps its
					// state, so it repeats.
					switch (state) {
					case 0:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[1]));
						state =1;
						break;
					case 1:
						writeCount++;
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[0]));
						OBDAPI.logWriter.print("RPMSPD:" + getCommandByIdJNI(Constants.commandIds[0]) + "and:" + writeCount);
						break;

					case 2:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[2]));
						controlFlag.setEnabled(true);
						state = 1;
						break;
					case 3:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[3])); 
						OBDAPI.logWriter.print("3G status , write:" +getCommandByIdJNI(Constants.commandIds[3]));
						state = 1;
						break;

					case 4:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[4])); 
						OBDAPI.logWriter.print("Firing events ,write:" +getCommandByIdJNI(Constants.commandIds[4]));
						state = 1;
						break;

					case 5:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[5]));
						OBDAPI.logWriter.print("Extinction events ,write:" +getCommandByIdJNI(Constants.commandIds[5]));
						state = 6;
						break;

					case 6:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[6]));
						state = -1;
						break;

					case 7:
						device.sendCommand(getCommandByIdJNI(Constants.commandIds[7]));
						state = 1;
						break;

					default:
						break;
					}
				}
				
				try {
					// Sleep keeps the monitor, so ReadThread cannot handle lines during these 3 s.
					WriteThread.sleep(3000);
					// The handshake runs only when ready is false: it sets ready, wakes the reader
					// and waits until the reader clears ready and notifies back.
					if(!Constants.ready){
					Constants.ready = true;
					Constants.lock.notify();
					Constants.lock.wait();
					}
				} catch (Exception e) { 
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 *允许执行数据通讯操作
	 */
	public static void enableWriting() {
		running = true;

	}
	int writeCount = 0;
	
	private static native String getCommandByIdJNI(int id);

	/**
	 * The next turn sends the command for state 2, re-enables the flag and returns to state 1.
	 */
	public final void pollOnce() {
		controlFlag.setEnabled(false);
		state = 2;
		
	}

	public final void setState(int state) {
		this.state =  state;
		
	}

	/**
	 * Bound to the main looper, so the shutdown runnable runs on the main thread, not on this one.
	 */
	private final Handler powerOffHandler = new Handler(Looper.getMainLooper());
	private final Runnable powerOff = new Runnable() {
		@Override
		public void run() {
			device.sendCommand(getCommandByIdJNI(Constants.shutdownCommandIds[0]));
		}
	};

	/**
	 * Sends the shutdown command after the given minutes, unless cancel withdraws it first.
	 */
	public final void delayPowerOff(int minutes) {
		powerOffHandler.removeCallbacks(powerOff);
		// Removing first keeps only one pending shutdown, so the latest call wins; the long
		// multiply avoids int overflow, and 5 minutes gives 300000 ms.
		powerOffHandler.postDelayed(powerOff, minutes * 60000L);
	}

	public final void cancel() {
		powerOffHandler.removeCallbacks(powerOff);
	}

}
