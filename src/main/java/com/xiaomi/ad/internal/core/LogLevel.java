/*
 * Orders log severities by an integer, from ERROR at 0 up to VERBOSE at 4, with ALL at 1000 so it
 * ranks above every real level. fromLevel maps these integers back, and any unlisted number falls
 * back to INFO.
 */
package com.xiaomi.ad.internal.core;

public enum LogLevel {
    ERROR(0),
    WARN(1),
    INFO(2),
    DEBUG(3),
    VERBOSE(4),
    ALL(1000);

    private int level;

    LogLevel(int n) {
        this.level = n;
    }

    private static LogLevel fromName(String name) {
        return Enum.valueOf(LogLevel.class, name);
    }

    private static LogLevel[] copyValues() {
        return values().clone();
    }

    /**
     * Any number not listed, such as 5 or -1, gives INFO rather than an error.
     */
    private static LogLevel fromLevel(int level) {
        switch (level) {
            case 0:
                return ERROR;
            case 1:
                return WARN;
            case 2:
                return INFO;
            case 3:
                return DEBUG;
            case 4:
                return VERBOSE;
            case 1000:
                return ALL;
            default:
                return INFO;
        }
    }

    private int getLevel() {
        return level;
    }
}
