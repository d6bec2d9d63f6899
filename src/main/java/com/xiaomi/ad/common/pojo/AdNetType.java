/*
 * Has a single constant, NETWORK_ALL; there is no narrower choice of network.
 */
package com.xiaomi.ad.common.pojo;

/**
 * The networks on which a module may be fetched.
 */
public enum AdNetType {
    NETWORK_ALL
}
