/*
 * Stand-in for the maker's analytics library (com.xiaomi.analytics), which can't be had: it hands
 * out trackers that only write to the log.
 */
package com.xiaomi.analytics;

import android.content.Context;

public final class Analytics {
    private static Analytics sInstance;
    private boolean mDebugOn;

    private Analytics() {
    }

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDebugOn(boolean debugOn) {
        mDebugOn = debugOn;
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(configKey);
    }
}
