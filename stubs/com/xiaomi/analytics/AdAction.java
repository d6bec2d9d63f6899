/*
 * Stand-in for the maker's analytics library (com.xiaomi.analytics): an ad action's name, params
 * and monitor urls, as a Tracker logs them.
 */
package com.xiaomi.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdAction {
    private final String mCategory;
    private final String mAction;
    private final Map<String, Object> mParams = new LinkedHashMap<>();
    private final List<String> mMonitors = new ArrayList<>();

    AdAction(String category, String action) {
        mCategory = category;
        mAction = action;
    }

    public AdAction addAdMonitor(List<String> urls) {
        if (urls != null) {
            mMonitors.addAll(urls);
        }
        return this;
    }

    public AdAction addParam(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public AdAction addParam(String key, long value) {
        mParams.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return (mCategory == null ? "" : mCategory + "/") + mAction + " " + mParams + " monitors=" + mMonitors;
    }
}
