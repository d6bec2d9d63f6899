/*
 * Handles the broadcasts that DebugBroadcastRegistry registers by writing the static SdkConfig
 * flags the rest of the SDK reads. Each known action turns exactly one of three switches on or
 * off, and any other action is only logged.
 */
package com.xiaomi.ad.internal.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.core.util.Logger;

/**
 * DebugIntentReceiver is a {@link android.content.BroadcastReceiver} that switches the SDK's
 * debug, staging and mock flags according to the received action.
 */
final class DebugIntentReceiver extends BroadcastReceiver {
    private DebugBroadcastRegistry owner;

    DebugIntentReceiver(DebugBroadcastRegistry parent) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null intent is ignored; the action is logged before matching, so unmatched actions
        // still appear in the log.
        if (intent != null) {
            String action = intent.getAction();
            Logger.debug("Debugger", "action = " + action);
            if ("com.xiaomi.ad.intent.DEBUG_ON".equals(action)) {
                SdkConfig.DEBUG = true;
                // Only switching debug on notifies Logger; switching it off just clears the flag.
                Logger.onDebugChanged();
            } else if ("com.xiaomi.ad.intent.DEBUG_OFF".equals(action)) {
                SdkConfig.DEBUG = false;
            } else if ("com.xiaomi.ad.intent.STAGING_ON".equals(action)) {
                SdkConfig.USE_STAGING = true;
            } else if ("com.xiaomi.ad.intent.STAGING_OFF".equals(action)) {
                SdkConfig.USE_STAGING = false;
            } else if ("com.xiaomi.ad.intent.MOCK_ON".equals(action)) {
                SdkConfig.MOCK = true;
            } else if ("com.xiaomi.ad.intent.MOCK_OFF".equals(action)) {
                SdkConfig.MOCK = false;
            }
        }
    }
}
