/*
 * Keeps a shared default tag and an on/off flag as static state. configure changes both, and
 * setDebugEnabled changes only the flag. Each untagged level method forwards to its tagged twin
 * with the current default tag, so a configure call affects every later call. logThrowable prints
 * a stack trace only when the flag is on and the throwable is non-null.
 */
package app.log;

/**
 * 用于方便LOG使用的类,基本所有方法都是静态方法,使用简单
 **/

public class Logger {
    private static String tag = "OkGo";
    private static boolean enabled = true;

    public static void configure(String tag, boolean enabled) {
        Logger.tag = tag;
        Logger.enabled = enabled;
    }

    public static void setDebugEnabled(boolean enabled) {
        configure(Logger.tag, enabled);
    }

    public static void verbose(String message) {
        verboseWithTag(Logger.tag, message);
    }

    public static void verboseWithTag(String tag, String message) {
    }

    public static void debug(String message) {
        debugWithTag(Logger.tag, message);
    }

    public static void debugWithTag(String tag, String message) {
    }

    public static void info(String message) {
        infoWithTag(Logger.tag, message);
    }

    public static void infoWithTag(String tag, String message) {
    }

    public static void warn(String message) {
        warnWithTag(Logger.tag, message);
    }

    public static void warnWithTag(String tag, String message) {
    }

    public static void error(String message) {
        errorWithTag(Logger.tag, message);
    }

    public static void errorWithTag(String tag, String message) {
    }

    public static void logThrowable(Throwable throwable) {
        if (enabled && throwable != null) {
            throwable.printStackTrace();
        }
    }
}
