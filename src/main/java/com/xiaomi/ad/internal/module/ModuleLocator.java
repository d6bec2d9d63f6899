/*
 * Finds one module's APK in the app's private modules folder and builds a DexClassLoader over it,
 * with dex output in the private dex folder. createLoader must run first, because it reads the
 * APK's package info into archiveInfo. getPackageName, getVersion and getEntryClass report from
 * that read, and until an APK has been read they give null and 0.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.xiaomi.ad.internal.core.util.PackageUtils;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Finds a module's APK on the device, in the app's "modules" folder as <module name>.apk, and
 * reads its package and version.
 */
final class ModuleLocator {
    /** The system ad app that serves the modules when it is installed. */
    private static final String SYSTEM_AD_PACKAGE = "com.miui.systemAdSolution";

    private final Context context;
    private final String moduleName;
    /** The APK's info as createLoader last read it. */
    private PackageInfo archiveInfo;

    ModuleLocator(Context context, String moduleName) {
        this.context = context;
        this.moduleName = moduleName;
    }

    /**
     * True when the system ad app is installed: the process then needn't restart to take a new
     * module.
     */
    static boolean isInstalled(Context context) {
        return PackageUtils.getPackageInfo(context, SYSTEM_AD_PACKAGE, 0) != null;
    }

    String getFilePath() {
        // getDir creates the folder if it is absent, so this path can be written to before any
        // module has been downloaded.
        return new File(context.getDir("modules", Context.MODE_PRIVATE), moduleName + ".apk").getAbsolutePath();
    }

    String getOptimizedDir() {
        return context.getDir("dex", Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * A class loader over the module's APK, null when there is none. It reads the APK's package
     * and version, which the getters below give for this loader.
     */
    DexClassLoader createLoader() {
        // getPackageArchiveInfo runs only for a regular file. A missing path, or a file the
        // package manager can't read as an APK, leaves archiveInfo null and gives no loader.
        archiveInfo = new File(getFilePath()).isFile()
                ? context.getPackageManager().getPackageArchiveInfo(getFilePath(), 0) : null;
        if (archiveInfo == null) {
            return null;
        }
        // The parent is this class's own loader, so the module can reach the SDK's classes; no
        // native library folder is given.
        return new DexClassLoader(getFilePath(), getOptimizedDir(), null, ModuleLocator.class.getClassLoader());
    }

    String getPackageName() {
        return archiveInfo == null ? null : archiveInfo.packageName;
    }

    int getVersion() {
        return archiveInfo == null ? 0 : archiveInfo.versionCode;
    }

    /** The class that starts the module: Launcher in the module's package. */
    String getEntryClass() {
        return getPackageName() + ".Launcher";
    }
}
