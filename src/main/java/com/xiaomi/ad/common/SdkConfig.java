/*
 * Keeps the SDK's settings in public static fields that any code can read or overwrite. initialize
 * stores the app key and secret, setSpeedLimit stores SPEED_LIMIT, and setLogLevel passes the
 * level to Logger. getUpdateServer reads the update server's URL from a JVM system property.
 */
package com.xiaomi.ad.common;

import android.content.Context;

import com.xiaomi.ad.internal.core.util.Logger;

/**
 * The SDK's settings. ModuleManager hands them to each loaded module through the module's own copy
 * of this class, by reflection, so these names and signatures are fixed.
 */
public final class SdkConfig {
    /** System property that holds the module update server's URL. */
    public static final String UPDATE_SERVER_PROPERTY = "com.xiaomi.ad.update.server";

    public static boolean DEBUG = false;
    public static boolean USE_STAGING = false;
    public static boolean MOCK = false;
    /** Download speed limit handed to the modules; 0 means none. */
    public static int SPEED_LIMIT = 0;
    public static String APP_KEY = "";
    public static String APP_SECRET = "";

    private SdkConfig() {
    }

    /**
     * Stores the key and secret, replacing any earlier values; the context is not kept.
     */
    public static void initialize(Context context, String appKey, String appSecret) {
        APP_KEY = appKey;
        APP_SECRET = appSecret;
    }

    public static void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }

    public static void setSpeedLimit(int speedLimit) {
        SPEED_LIMIT = speedLimit;
    }

    /** The module update server's URL, from the system property UPDATE_SERVER_PROPERTY. */
    public static String getUpdateServer() {
        // Read on every call and never cached, so a property set after startup is seen; when the
        // property is unset, the result is the empty string.
        return System.getProperty(UPDATE_SERVER_PROPERTY, "");
    }
}
