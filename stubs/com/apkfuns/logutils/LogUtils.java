// Stand-in for LogUtils 1.0.x (com.apkfuns.logutils.LogUtils): static log calls written to android.util.Log.
package com.apkfuns.logutils;

import android.util.Log;

public final class LogUtils {
    /** Nothing is logged while this is false. */
    public static boolean configAllowLog = true;
    private static final String TAG = "LogUtils";

    private LogUtils() {
    }

    public static void d(Object msg) {
        log(Log.DEBUG, String.valueOf(msg));
    }

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, text(msg, args));
    }

    public static void e(Object msg) {
        log(Log.ERROR, String.valueOf(msg));
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, text(msg, args));
    }

    public static void i(Object msg) {
        log(Log.INFO, String.valueOf(msg));
    }

    public static void i(String msg, Object... args) {
        log(Log.INFO, text(msg, args));
    }

    /** A message with format specifiers is formatted with the args; otherwise the args are appended. */
    private static String text(String msg, Object... args) {
        if (args == null || args.length == 0) return String.valueOf(msg);
        if (msg != null && msg.contains("%")) return String.format(msg, args);
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        for (Object arg : args) sb.append(' ').append(arg);
        return sb.toString();
    }

    private static void log(int priority, String text) {
        if (configAllowLog) Log.println(priority, TAG, text);
    }
}
