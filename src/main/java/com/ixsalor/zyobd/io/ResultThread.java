/*
 * Moves messages from producer threads onto this one thread. process enqueues without blocking.
 * run polls the queue and calls switchStr on each message in arrival order until stopRunning
 * clears the flag.
 */
package com.ixsalor.zyobd.io;

import com.ixsalor.zyobd.listener.SwitchStrListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 结果线程: hands each queued message to switchStr, in order.
 */
public class ResultThread extends Thread {
	private static final String TAG = ResultThread.class.getName();
	private SwitchStrListener listener;
	private LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();
	private volatile boolean running = true;

	public ResultThread(SwitchStrListener listener) {
		this.listener = listener;
	}

	public void process(String message) {
		messages.add(message);
	}

	@Override
	public void run() {
		while (running) {
			try {
				// The 100 ms timeout lets the loop notice stopRunning even when the queue stays
				// empty; an interrupt is only printed and the loop keeps going.
				String message = messages.poll(100, TimeUnit.MILLISECONDS);
				if (message != null) {
					listener.switchStr(message);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopRunning() {
		running = false;
	}
}
