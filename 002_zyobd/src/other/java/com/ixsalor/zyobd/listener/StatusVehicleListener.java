/*
 * Single-method callback that takes a result string and returns a string.
 */
package com.ixsalor.zyobd.listener;

public interface StatusVehicleListener {
	public String callBack(String result);
}
