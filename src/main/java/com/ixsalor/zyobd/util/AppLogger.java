/*
 * Gives four logging entry points that all pass tag and message unchanged to Logger.print, so they
 * differ only by name.
 */
package com.ixsalor.zyobd.util;

/**
 * 日志输出, through Logger
 */
public final class AppLogger {

	public static void log(String tag, String msg) {
		Logger.print(tag, msg);
	}

	public static void logData(String tag, String msg) {
		Logger.print(tag, msg);
	}

	public static void logStatus(String tag, String msg) {
		Logger.print(tag, msg);
	}

	public static void info(String tag, String msg) {
		Logger.print(tag, msg);
	}
}
