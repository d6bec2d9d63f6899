/*
 * Loads the AdUI module and then the AdServer module in turn, on whichever executor thread runs
 * it.
 */
package com.xiaomi.ad.internal.module;

final class PreloadTask implements Runnable {
    private ModuleManager manager;

    PreloadTask(ModuleManager moduleManager) {
        this.manager = moduleManager;
    }

    public final void run() {
        this.manager.loadModule(new ModuleConfig("AdUI"));
        this.manager.loadModule(new ModuleConfig("AdServer"));
    }
}
