/*
 * Stand-in for the maker's analytics library (com.xiaomi.analytics): the build's region and type,
 * read from the build's properties.
 */
package com.xiaomi.analytics.internal.util;

import android.os.Build;

import java.lang.reflect.Method;

public final class BuildInfo {
    private BuildInfo() {
    }

    /** A global build names its device with a "_global" suffix. */
    public static boolean isInternational() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return String.valueOf(get.invoke(null, "ro.product.mod_device", "")).endsWith("_global");
        } catch (Exception e) {
            return false;
        }
    }

    /** Alpha builds carry "alpha" in their incremental version. */
    public static boolean isAlphaBuild() {
        return String.valueOf(Build.VERSION.INCREMENTAL).toLowerCase().contains("alpha");
    }

    /** Stable builds are versioned "V" followed by digits, such as V12.5.1.0. */
    public static boolean isStableBuild() {
        return String.valueOf(Build.VERSION.INCREMENTAL).matches("V\\d+(\\.\\d+)*.*");
    }

    /** Development builds are dated, such as 21.3.17. */
    public static boolean isDevelopmentBuild() {
        return String.valueOf(Build.VERSION.INCREMENTAL).matches("\\d+\\.\\d+\\.\\d+");
    }
}
