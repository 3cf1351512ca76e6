/*
 * Sends each message to android.util.Log, prefixed with its LogLevel.
 */
package base.log.util;

import android.util.Log;

import com.ileja.base.logger.LogLevel;

/** Replacement for the outside logging library's AppLogger: writes to android.util.Log. */
public final class AppLogger {
    public static void debug(String tag, String message, LogLevel level) {
        Log.d(tag, level + ": " + message);
    }

    public static void info(String tag, String message, LogLevel level) {
        Log.i(tag, level + ": " + message);
    }

    public static void warn(String tag, String message, LogLevel level) {
        Log.w(tag, level + ": " + message);
    }

    public static void error(String tag, String message, LogLevel level) {
        Log.e(tag, level + ": " + message);
    }
}
