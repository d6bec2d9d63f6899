/*
 * Process-wide holder of the last known battery percentage. getInstance builds one monitor that
 * registers a receiver for the battery-changed broadcast. getBatteryLevel returns the level that
 * receiver stores, and reads the capacity file instead while no stored level is positive.
 */
package com.xiaomi.ad.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;

public class BatteryMonitor {
    static BatteryMonitor instance;
    int level;
    BroadcastReceiver receiver;

    /**
     * Builds a monitor with no receiver, so level stays 0 and getBatteryLevel always reads the
     * file.
     */
    public BatteryMonitor() {
    }

    public static synchronized BatteryMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new BatteryMonitor(context);
        }
        return instance;
    }

    BatteryMonitor(Context context) {
        level = 0;
        receiver = new BatteryLevelReceiver(this);
        try {
            if (context != null && context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            if (context != null) {
                // The battery broadcast is sticky, so the receiver gets the latest value soon
                // after registering instead of waiting for a change.
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
        }
    }

    private void registerReceiver(Context context) {
        try {
            if (context != null && context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            if (context != null) {
                context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
        }
    }

    public int getBatteryLevel() {
        // Only a value of 0 or less triggers the file read; a parse failure leaves level
        // unchanged.
        if (level <= 0) {
            try {
                File f = new File("/sys/class/power_supply/battery/capacity");
                byte[] bytes = IOUtils.readFully(new FileInputStream(f));
                level = Integer.parseInt(new String(bytes).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return level;
    }
}
