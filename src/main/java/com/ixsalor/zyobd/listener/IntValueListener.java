/*
 * Single-method callback that receives an integer value notification.
 */
package com.ixsalor.zyobd.listener;

public interface IntValueListener {
	public void notifyValue(int value);
}
