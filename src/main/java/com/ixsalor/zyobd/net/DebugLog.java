/*
 * Joins its arguments into one message and writes it to the Android log at ERROR level.
 */
package com.ixsalor.zyobd.net;

import android.util.Log;

/**
 * Android日志工具类
 * 
 */
public final class DebugLog {
    private static boolean enabled;  // 是否打印日志

    static {
        // Logging is off, so log returns at once unless enabled changes.
        enabled = false;
    }


    public static void log(String tag, Object... args) {
        if (!enabled) {
            return;
        }
        StringBuffer builder = new StringBuffer();
        String msg = "";
        if (args != null && args.length > 0) {
            for (Object str : args) {
                // String.valueOf turns a null argument into "null".
                builder.append(String.valueOf(str));
            }
            msg = builder.toString();
        }
        Log.println(Log.ERROR, tag, msg);
    }

}
