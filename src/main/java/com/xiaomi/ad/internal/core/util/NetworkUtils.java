/*
 * Reports connectivity: whether a network is connected, what kind it is as a NetworkType, and a
 * local IPv4 address. isNetworkAvailable and getNetworkType share getActiveNetwork, which counts a
 * network that exists but isn't connected as none, so the two always agree. getIpAddress reads the
 * network interfaces directly and does not depend on connectivity.
 */
package com.xiaomi.ad.internal.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.xiaomi.ad.internal.core.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // getActiveNetworkInfo may return a network that is still connecting; isConnected
            // turns that case into null as well.
            return info != null && info.isConnected() ? info : null;
        } catch (Exception e) {
            // A null service throws a NullPointerException here, which, like a security error,
            // reads as no network.
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return getActiveNetwork(context) != null;
    }

    /** WIFI, or the mobile network's class, or NONE when not connected or the class is unknown. */
    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return NetworkType.NONE;
        }
        // Checked before the subtype switch, so Wi-Fi reports WIFI whatever its subtype.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Every other connected type is classed by its subtype. A subtype not listed, such as
        // NETWORK_TYPE_UNKNOWN, gives NONE even though a network is connected.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetworkType.MN2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetworkType.MN3G;
            // IWLAN and NR are grouped with LTE, so a 5G connection reports MN4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetworkType.MN4G;
            default:
                return NetworkType.NONE;
        }
    }

    /** The first IPv4 address that isn't loopback, "" when there is none. */
    public static String getIpAddress() {
        try {
            // The first IPv4, non-loopback address in listing order wins, even when it belongs to
            // an interface other than the active one; IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }
}
