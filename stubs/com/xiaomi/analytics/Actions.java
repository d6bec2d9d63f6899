/*
 * Stand-in for the maker's analytics library (com.xiaomi.analytics): makes the actions that a
 * Tracker logs.
 */
package com.xiaomi.analytics;

public final class Actions {
    private Actions() {
    }

    public static AdAction newAdAction(String action) {
        return new AdAction(null, action);
    }

    public static AdAction newAdAction(String category, String action) {
        return new AdAction(category, action);
    }
}
