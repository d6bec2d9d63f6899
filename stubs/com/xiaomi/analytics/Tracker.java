/*
 * Stand-in for the maker's analytics tracker (com.xiaomi.analytics): it writes each action to the
 * log and sends nothing.
 */
package com.xiaomi.analytics;

import android.util.Log;

public final class Tracker {
    private final String mConfigKey;

    Tracker(String configKey) {
        mConfigKey = configKey;
    }

    public void track(String packageName, AdAction action) {
        Log.i("Analytics", mConfigKey + " " + packageName + " " + action);
    }
}
