/*
 * Holds what was loaded for one module: its package, entry class name, class loader, version and
 * optimized dex folder. init loads the entry class through that class loader and calls its static
 * init(Context) by reflection.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;

import com.xiaomi.ad.internal.core.util.Logger;

import dalvik.system.DexClassLoader;

/**
 * A module loaded from its APK; init starts its entry class, through the module's class loader,
 * with static init(Context).
 */
public final class LoadedModule {
    private final String packageName;
    private final String entryClass;
    private final DexClassLoader classLoader;
    private final int version;
    private final String optimizedDir;

    LoadedModule(String packageName, String entryClass, DexClassLoader classLoader, int version, String optimizedDir) {
        this.packageName = packageName;
        this.entryClass = entryClass;
        this.classLoader = classLoader;
        this.version = version;
        this.optimizedDir = optimizedDir;
    }

    public DexClassLoader getClassLoader() {
        return classLoader;
    }

    public int getVersion() {
        return version;
    }

    void init(Context context) {
        try {
            // A missing class or method, or an exception thrown by the module's init, is logged at
            // info and swallowed, so a broken module doesn't stop the caller.
            classLoader.loadClass(entryClass).getMethod("init", Context.class).invoke(null, context);
        } catch (Exception e) {
            Logger.log("ModuleManager", "init " + packageName, e);
        }
    }
}
