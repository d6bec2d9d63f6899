/*
 * A static front end to android.util.Log with one process-wide level in sLogLevel, which starts at
 * 2. Only d, and debug through it, check the level. log always writes at info, and e, error,
 * logError and logException always write at error, whatever the level.
 */
package com.xiaomi.ad.internal.core.util;

import android.util.Log;

import com.xiaomi.ad.common.SdkConfig;

/**
 * The SDK's log, written through android.util.Log. Levels follow LogLevel: 0 error, 1 warn,
 * 2 info, 3 debug, 4 verbose; debug lines are written at level 3 and above.
 */
public final class Logger {
    private static final int LEVEL_DEBUG = 3;
    private static int sLogLevel = 2;

    private Logger() {
    }

    public static int logLevel() {
        return sLogLevel;
    }

    public static void setLogLevel(int level) {
        // No range check: any int is stored. Because d compares with >= 3, a level of 10 enables
        // debug lines and -1 disables them.
        sLogLevel = level;
    }

    /** DEBUG_ON raises the level to debug. */
    public static void onDebugChanged() {
        // This only ever raises the level. Turning DEBUG off later leaves the level at 3, and a
        // level already above 3 is kept.
        if (SdkConfig.DEBUG && sLogLevel < LEVEL_DEBUG) {
            sLogLevel = LEVEL_DEBUG;
        }
    }

    public static void d(String tag, String msg) {
        if (sLogLevel >= LEVEL_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        Log.i(tag, msg, t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        e(tag, msg, t);
    }
}
