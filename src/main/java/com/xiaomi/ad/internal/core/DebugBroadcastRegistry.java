/*
 * Owns the process-wide receiver through which a sender holding DUMP can change the SDK's debug,
 * staging and mock switches. getInstance creates one registry on first use, building a
 * DebugIntentReceiver and keeping the application context. register adds that receiver for seven
 * actions only once, and unregister removes it so a later register can add it again. The instance,
 * receiver, context and flag are package-private so that DebugBroadcastHelper can reach them.
 */
package com.xiaomi.ad.internal.core;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * Registers a receiver for the debug, staging, ad config and mock broadcast actions.
 */
public class DebugBroadcastRegistry {
    private static String monitorTag = "systemadsolution_monitor";
    private static String systemAdPackage = "com.miui.systemAdSolution";
    private static String logTag = "SystemAd";
    private static String versionKey = "version";
    private static String pkgKey = "pkg";
    private static String moduleKey = "module";
    private static String sasKey = "sa";
    private static String eaKey = "ea";
    private static String ssKey = "ss";
    private static String esKey = "es";
    private static String smKey = "sm";
    private static String emKey = "em";
    private static String msgKey = "msg";
    private static String msgVersionKey = "msg_v";
    private static String debuggerTag = "Debugger";
    private static String debugOnAction = "com.xiaomi.ad.intent.DEBUG_ON";
    private static String debugOffAction = "com.xiaomi.ad.intent.DEBUG_OFF";
    private static String stagingOnAction = "com.xiaomi.ad.intent.STAGING_ON";
    private static String stagingOffAction = "com.xiaomi.ad.intent.STAGING_OFF";
    private static String adConfigAction = "com.xiaomi.ad.intent.AD_CONFIG";
    private static String mockOnAction = "com.xiaomi.ad.intent.MOCK_ON";
    private static String mockOffAction = "com.xiaomi.ad.intent.MOCK_OFF";

    /**
     * DebugBroadcastHelper.getInstance shares this field, so both entry points return the same
     * object.
     */
    static DebugBroadcastRegistry instance;
    BroadcastReceiver receiver;
    Context context;
    boolean registered = false;

    /**
     * Leaves receiver and context null, so only an instance from getInstance can register.
     */
    public DebugBroadcastRegistry() {}

    DebugBroadcastRegistry(Context ctx)
    {
        this.receiver = new DebugIntentReceiver(this);
        this.context = ctx.getApplicationContext();
    }

    public static synchronized DebugBroadcastRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new DebugBroadcastRegistry(context);
        }
        return instance;
    }

    /**
     * The flag turns repeated calls into no-ops until unregister clears it.
     */
    public void register() {
        if (registered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(debugOnAction);
        filter.addAction(debugOffAction);
        filter.addAction(stagingOnAction);
        filter.addAction(stagingOffAction);
        filter.addAction(adConfigAction);
        filter.addAction(mockOnAction);
        filter.addAction(mockOffAction);

        // Only senders that hold DUMP, such as adb's shell, may flip the switches.
        context.registerReceiver(receiver, filter, Manifest.permission.DUMP, null);
        registered = true;
    }

    /**
     * Calling this while unregistered makes unregisterReceiver throw IllegalArgumentException,
     * which propagates to the caller.
     */
    public void unregister() {
        context.unregisterReceiver(receiver);
        registered = false;
    }
}
