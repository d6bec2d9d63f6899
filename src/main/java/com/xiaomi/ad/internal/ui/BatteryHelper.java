/*
 * Tracks the battery percentage with a receiver for the battery-changed broadcast. While no
 * positive level is known, it reads the value from the power supply capacity file under /sys. Its
 * code keeps its state in the fields of BatteryMonitor, reached by casting itself, and getInstance
 * hands out one lazily built BatteryMonitor.
 */
package com.xiaomi.ad.internal.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;

public final class BatteryHelper {
    private static BatteryMonitor instance;
    private int lastLevel;
    private BroadcastReceiver receiver;

    // State is read and written through BatteryMonitor's fields.
    private BatteryHelper(Context context) {
        ((BatteryMonitor) (Object) this).level = 0;
        ((BatteryMonitor) (Object) this).receiver = new BatteryLevelReceiver((BatteryMonitor) (Object) this);

        try {
            // The application context is used when there is one, so the registration is not tied
            // to a short-lived component. Every failure here is swallowed and just leaves the
            // level at 0.
            if (context != null && context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            if (context != null) {
                context.registerReceiver(((BatteryMonitor) (Object) this).receiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so that concurrent first calls to this method build only one monitor.
     */
    private static synchronized BatteryMonitor getInstance(Context context) {
        if (BatteryMonitor.instance == null){
            BatteryMonitor.instance = new BatteryMonitor(context);
        }
        return BatteryMonitor.instance;
    }

    private void registerReceiver(Context context) {
        try {
            if (context != null && context.getApplicationContext() != null) {
                context = context.getApplicationContext();
            }
            if (context != null) {
                context.registerReceiver(((BatteryMonitor) (Object) this).receiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            }
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("unused")
    public final int getBatteryLevel() {
        // A level of 0 or less means no broadcast has supplied one yet, so each call retries the
        // file until a positive value is stored. A failed read or parse keeps the old value.
        if (((BatteryMonitor) (Object) this).level <= 0) {
            try {
                File f = new File("/sys/class/power_supply/battery/capacity");
                byte[] bytes = IOUtils.readFully(new FileInputStream(f));
                ((BatteryMonitor) (Object) this).level = Integer.parseInt(new String(bytes).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return ((BatteryMonitor) (Object) this).level;
    }
}
