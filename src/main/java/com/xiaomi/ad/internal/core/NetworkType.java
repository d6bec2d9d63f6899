/*
 * Lists the connection kinds that NetworkUtils.getNetworkType returns; AdRequestBuilder turns the
 * four connected kinds into "wifi", "2g", "3g" or "4g" and sends an empty label for NONE.
 */
package com.xiaomi.ad.internal.core;

/**
 * Types of network connection.
 *
 */
public enum NetworkType {

    /** Connected via Wifi. */
    WIFI,
    /** Connected via a 2g wireless carrier. */
    MN2G,
    /** Connected via a 3g wireless carrier. */
    MN3G,
    /** Connected via a 4g wireless carrier. */
    MN4G,
    /** Not connected. */
    NONE;

    /**
     * Gets NetworkType from Enum name.
     *
     * @param name name of network type.
     * @return NetworkType.
     */
    private static NetworkType fromName(String name) {
        // The name must match a constant exactly, including case, or valueOf throws
        // IllegalArgumentException.
        return Enum.valueOf(NetworkType.class, name);
    }

    /**
     * Gets a copy of network types.
     *
     * @return network types.
     */
    private static NetworkType[] copyValues() {
        return values().clone();
    }
}
