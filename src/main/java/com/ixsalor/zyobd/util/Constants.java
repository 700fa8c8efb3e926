/*
 * Command ids, device reply tokens and dictionary column names shared across the SDK, plus a lock
 * object and a ready flag.
 */
package com.ixsalor.zyobd.util;

import android.annotation.SuppressLint;

@SuppressLint("SdCardPath")
public final class Constants {
	public static final int[] shutdownCommandIds = { 1005 };
	// command ids
	public static final int[] commandIds = { 1001, 1004, 1002, 1005, 1006, 1007, 1008, 1009 };
	// vehicle status tokens
	public final static String[] statusTokens = { "3G_STAT", "POWERON", "INITOK", "POWEROFF", "3G_READY$OK" };
	/**
	 * OBDAPI.callBack matches these by substring in index order, so "3G_READY$POWER_OFF_ON" is
	 * caught first by the shorter "3G_READY$POWER_OFF".
	 */
	public final static String[] readyTokens = { "UART", "3G_READY$POWER_OFF", "3G_READY$POWER_OFF_ON", "3G_READY$RESTART", "3G_SHUTDOWN$OK" };

	public final static String[] dofColumns = { "DOF_NAME", "DOF_DEFINITION_CN", "DOF_DEFINITION_EN", "DOF_CATEGORY", "DOF_INFORMATION", "DOF_TYPE", "DOF_CAR" };
	public static Object lock = new Object();
	public static boolean ready = false;
}
