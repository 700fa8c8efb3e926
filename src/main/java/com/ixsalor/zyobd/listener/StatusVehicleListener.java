/*
 * Callback contract for vehicle status results: a call id, VIN, version or code, each returning a
 * string.
 */
package com.ixsalor.zyobd.listener;

/**
 * OBD 狀態返回事件
 */

public interface StatusVehicleListener {
	public String callBack(String callId);
	public String callBackVIN(final String VIN);
	public String callBackVersion(final String version);
	public String callBackCode(final String code);
}
