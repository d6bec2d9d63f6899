/*
 * Broadcast receiver that copies the battery level extra into its BatteryMonitor's level field on
 * every battery-changed broadcast.
 */
package com.xiaomi.ad.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.xiaomi.ad.common.SdkConfig;

final class BatteryLevelReceiver extends BroadcastReceiver {

    private BatteryMonitor monitor;

    BatteryLevelReceiver(BatteryMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing extra stores 0, which getBatteryLevel treats as unknown and answers from the
        // capacity file.
        monitor.level = intent.getIntExtra("level", 0);
        if (SdkConfig.DEBUG) {
            Log.d("Battery", "level :" + monitor.level);
        }
    }
}
