/*
 * init stores the Resources of the context it receives in a static field, which getResources
 * returns. Calling init again replaces them, and nothing clears them.
 */
package com.xiaomi.ad.ui;

import android.content.Context;
import android.content.res.Resources;

/**
 * Entry class of the AdUI module, started by ModuleManager through the module's class loader: it
 * keeps the resources of the context that it is started with, which hold the UI layouts and
 * drawables.
 */
public final class Launcher {
    private static Resources sResources;

    private Launcher() {
    }

    public static void init(Context context) {
        sResources = context.getResources();
    }

    /** The UI resources, null until the AdUI module starts. */
    public static Resources getResources() {
        return sResources;
    }
}
