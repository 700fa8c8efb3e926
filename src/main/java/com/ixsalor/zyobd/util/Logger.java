/*
 * Writes to logcat at error level, but enabled is false and nothing here sets it, so print does
 * nothing.
 */
package com.ixsalor.zyobd.util;

import android.util.Log;

public final class Logger {
	private static boolean enabled = false;

	public static void print(String tag, Object... msg) {

		if (enabled) {
			String content = "";

			// The arguments are joined with no separator.
			if (msg != null && msg.length > 0) {
				for (Object m : msg) {
					content += String.valueOf(m);
				}
			}

			Log.println(Log.ERROR, tag, content);
		}
	}
}
