/*
 * Checks the encoded ad request and how the network is classified. The first test fakes a device
 * id, a Wi-Fi MAC and a connected Wi-Fi network through Robolectric shadows, decodes the Base64
 * request back to JSON and compares its deviceInfo and userInfo sections with expected values. The
 * second switches the active network between mobile subtypes and a disconnected state, checking
 * both NetworkUtils and the netstate field that buildUserInfo writes.
 */
package com.xiaomi.ad.internal.core;

import static com.xiaomi.ad.TestSupport.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.ad.internal.core.util.NetworkUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdRequestBuilderTest {

    /**
     * Replaces the network ConnectivityManager reports as active; connected sets both the detailed
     * state and the state, while the availability flag always stays true.
     */
    private static void setNetwork(int type, int subtype, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subtype, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void theEncodedRequestCarriesDeviceAndUserInfo() throws Exception {
        // the builder keeps the hashed ids of an earlier test's device
        ReflectionHelpers.setStaticField(AdRequestBuilder.class, "cachedImei", "");
        ReflectionHelpers.setStaticField(AdRequestBuilder.class, "cachedMac", "");
        // Fixes the build's incremental version so the device section is built from known values.
        ShadowBuild.setVersionIncremental("V12.5.1.0");
        shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865000000000001");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0, true);

        String encoded = new AdRequestBuilder(context()).buildEncodedRequest();
        // The request is UTF-8 JSON encoded in Base64; decoding reverses buildEncodedRequest so
        // single fields can be checked.
        JSONObject request = new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8"));

        JSONObject device = request.getJSONObject("deviceInfo");
        assertTrue(device.getInt("screenWidth") > 0);
        // Width never exceeds height here because the test runs on a portrait screen.
        assertTrue(device.getInt("screenWidth") <= device.getInt("screenHeight"));
        assertEquals(Build.MODEL, device.getString("model"));
        assertEquals("S", device.getString("bc"));
        JSONObject user = request.getJSONObject("userInfo");
        // Ids leave the device only as HashUtils.hash of the raw value, so the test hashes the
        // faked id and MAC the same way.
        assertEquals(HashUtils.hash("865000000000001"), user.getString("imei"));
        assertEquals(HashUtils.hash("02:11:22:33:44:55"), user.getString("mac"));
        // Language and country come from the default locale, which Robolectric runs as en-US.
        assertEquals("en", user.getString("language"));
        assertEquals("US", user.getString("country"));
        assertEquals("wifi", user.getString("netstate"));
    }

    @Test
    public void theNetworkTypeFollowsTheMobileNetworkClass() {
        // The EDGE, HSPA and LTE subtypes map to the 2G, 3G and 4G classes in turn.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, true);
        assertEquals(NetworkType.MN2G, NetworkUtils.getNetworkType(context()));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true);
        assertEquals(NetworkType.MN3G, NetworkUtils.getNetworkType(context()));
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        assertEquals(NetworkType.MN4G, NetworkUtils.getNetworkType(context()));
        // buildUserInfo turns the 4G class into the netstate string 4g.
        assertEquals("4g", new AdRequestBuilder(context()).buildUserInfo().optString("netstate"));

        // A network reporting itself disconnected counts as NONE whatever its subtype, and
        // netstate is then left empty.
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        assertEquals(NetworkType.NONE, NetworkUtils.getNetworkType(context()));
        assertTrue(!NetworkUtils.isNetworkAvailable(context()));
        assertEquals("", new AdRequestBuilder(context()).buildUserInfo().optString("netstate"));
    }
}
