/*
 * Checks two pieces of settings state. The first test sends debug broadcasts to a freshly made
 * DebugBroadcastRegistry and watches the static SdkConfig switches, which change only while the
 * app holds DUMP and the receiver is registered. The second stores a splash config and checks the
 * paths StoragePaths builds under the external storage's miad directory.
 */
package com.xiaomi.ad.internal.core;

import static com.xiaomi.ad.TestSupport.context;
import static com.xiaomi.ad.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;

import com.xiaomi.ad.common.SdkConfig;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Sends the action under the SDK's intent prefix and drains the main looper so the receiver
     * has run before the caller asserts.
     */
    private static void send(String action) {
        context().sendBroadcast(new Intent("com.xiaomi.ad.intent." + action));
        idle(0);
    }

    @Test
    public void debugBroadcastsFlipTheSwitchesWhileRegistered() {
        // Clears the singleton so this test gets a registry built on its own context, not one left
        // by an earlier test.
        ReflectionHelpers.setStaticField(DebugBroadcastRegistry.class, "instance", null);
        DebugBroadcastRegistry registry = DebugBroadcastRegistry.getInstance(context());
        registry.register();

        // An app without DUMP, unlike adb's shell, flips nothing.
        send("DEBUG_ON");
        assertFalse(SdkConfig.DEBUG);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.DUMP);

        send("DEBUG_ON");
        send("STAGING_ON");
        send("MOCK_ON");
        assertTrue(SdkConfig.DEBUG && SdkConfig.USE_STAGING && SdkConfig.MOCK);
        send("DEBUG_OFF");
        assertFalse(SdkConfig.DEBUG);
        send("STAGING_OFF");
        assertFalse(SdkConfig.USE_STAGING);
        send("MOCK_OFF");
        assertFalse(SdkConfig.MOCK);

        // After unregistering, the ON broadcasts change nothing, so all three switches stay off as
        // the OFF broadcasts above left them.
        registry.unregister();
        send("DEBUG_ON");
        send("STAGING_ON");
        send("MOCK_ON");
        assertFalse(SdkConfig.DEBUG || SdkConfig.USE_STAGING || SdkConfig.MOCK);
    }

    @Test
    public void theSplashConfigIsKeptAndStorageLiesUnderMiad() {
        AdSettingsStore store = AdSettingsStore.getInstance(context());
        store.setSplashConfig("{\"timeout\":1000}");
        // An empty string does not replace the stored config, so the earlier value is still
        // returned.
        store.setSplashConfig("");
        assertEquals("{\"timeout\":1000}", store.getSplashConfig());

        String miad = Environment.getExternalStorageDirectory().getAbsolutePath() + "/miad/";
        assertEquals(miad, StoragePaths.getMiadDir());
        assertEquals(miad + "files/", StoragePaths.getFilesDir());
        // Asking for the files directory also leaves it created on disk.
        assertTrue(new File(StoragePaths.getFilesDir()).isDirectory());
        assertEquals("miad/download/", StoragePaths.getDownloadRelativePath());
        // The splash config file lies in the files directory under the name splashconfig.
        assertEquals(miad + "files/splashconfig", AdSettingsStore.getSplashConfigFilePath());
    }
}
