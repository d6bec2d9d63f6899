/*
 * Mirrors DebugBroadcastRegistry as a lazily created singleton that registers one receiver for
 * seven debug-control actions, guarded by the DUMP permission, and can unregister it again. Its
 * getInstance creates and returns a DebugBroadcastRegistry, so both classes hand out the
 * registry's single static instance. register does nothing when the registered flag is already
 * set, and unregister clears the flag so register can run again.
 */
package com.xiaomi.ad.internal.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Works on the shared {@link DebugBroadcastRegistry} state by casting itself to that type.
 */
public final class DebugBroadcastHelper {

    /**
     * These action strings must match the ones DebugIntentReceiver compares against; if they
     * differ, the broadcast is still delivered but no branch handles it.
     */
    private static String debuggerTag = "Debugger";
    private static String debugOnAction = "com.xiaomi.ad.intent.DEBUG_ON";
    private static String debugOffAction = "com.xiaomi.ad.intent.DEBUG_OFF";
    private static String stagingOnAction = "com.xiaomi.ad.intent.STAGING_ON";
    private static String stagingOffAction = "com.xiaomi.ad.intent.STAGING_OFF";
    private static String adConfigAction = "com.xiaomi.ad.intent.AD_CONFIG";
    private static String mockOnAction = "com.xiaomi.ad.intent.MOCK_ON";
    private static String mockOffAction = "com.xiaomi.ad.intent.MOCK_OFF";

    private static DebugBroadcastRegistry instance;
    private Context context;
    private boolean registered;
    private BroadcastReceiver receiver;

    private DebugBroadcastHelper(Context ctx) {
        ((DebugBroadcastRegistry) (Object) this).registered = false;
        DebugIntentReceiver intentReceiver = new DebugIntentReceiver((DebugBroadcastRegistry) (Object) this);
        ((DebugBroadcastRegistry) (Object) this).receiver = intentReceiver;
        Context applicationContext = ctx.getApplicationContext();
        ((DebugBroadcastRegistry) (Object) this).context = applicationContext;
    }

    /**
     * Synchronized so that two threads cannot both create the registry; only the first call's
     * context is used, and the registry keeps that context's application context.
     */
    public static synchronized DebugBroadcastRegistry getInstance(Context context) {
        if (DebugBroadcastRegistry.instance == null) {
            DebugBroadcastRegistry.instance = new DebugBroadcastRegistry(context);
        }
        return DebugBroadcastRegistry.instance;
    }

    /**
     * Returning early on the flag means repeated calls never register the same receiver twice.
     */
    public final void register() {
        if (((DebugBroadcastRegistry) (Object) this).registered)
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(debugOnAction);
        filter.addAction(debugOffAction);
        filter.addAction(stagingOnAction);
        filter.addAction(stagingOffAction);
        filter.addAction(adConfigAction);
        filter.addAction(mockOnAction);
        filter.addAction(mockOffAction);

        ((DebugBroadcastRegistry) (Object) this).context.registerReceiver(((DebugBroadcastRegistry) (Object) this).receiver, filter,
                Manifest.permission.DUMP, null);
        ((DebugBroadcastRegistry) (Object) this).registered = true;
    }

    /**
     * Calling this while the receiver is not registered makes unregisterReceiver throw
     * IllegalArgumentException, and nothing here catches it.
     */
    public final void unregister() {
        ((DebugBroadcastRegistry) (Object) this).context.unregisterReceiver(((DebugBroadcastRegistry) (Object) this).receiver);
        ((DebugBroadcastRegistry) (Object) this).registered = false;
    }
}
