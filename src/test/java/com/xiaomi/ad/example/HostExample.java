/*
 * Runs HostActivity end to end under Robolectric against a local UpdateServer, whose URL reaches
 * the SDK through a system property, and passes once the activity finishes itself when its splash
 * ends.
 */
package com.xiaomi.ad.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.stub.UpdateServer;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs HostActivity under Robolectric, with the update server stand-in serving the AdUI module. */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws Exception {
        UpdateServer server = new UpdateServer(new File(System.getProperty("modules.dir", "target/modules")), false);
        System.setProperty(SdkConfig.UPDATE_SERVER_PROPERTY, server.getUpdateUrl());
        try {
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            // Up to 300 rounds: each sleeps 10 ms so the loader thread can run and advances the
            // main looper 100 ms so splash timers fire, giving 30 s of looper time in all.
            for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
