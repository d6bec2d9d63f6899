/*
 * Static helpers over Android system services: screen orientation, application context lookup,
 * version queries for installed packages and archive files, a main-thread guard, and checks for
 * whether the app is in front or a process is running. Most queries catch failures and fall back
 * to null, 0 or false. isProcessRunning and assertNotMainThread can throw.
 */
package com.xiaomi.ad.internal.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;

import java.util.List;

public final class SystemUtils {
    /**
     * Treats anything other than landscape as portrait, including an undefined orientation and
     * missing resources or configuration.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources() == null
                || context.getResources().getConfiguration() == null
                || context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns the argument itself when it is null or has no application context.
     */
    public static Context getAppContext(Context context) {
        return context == null || context.getApplicationContext() == null
                ? context : context.getApplicationContext();
    }

    @SuppressWarnings("unused")
    private static String getVersionName(Context context, String packageName) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (Exception e) {
            // ignore
        }
        return versionName;
    }

    /**
     * Returns 0 when the package is not installed or the lookup throws.
     */
    public static int getVersionCode(Context context, String packageName) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // ignore
        }
        return versionCode;
    }

    @SuppressWarnings("unused")
    private static String getArchiveVersionName(Context context, String filePath) {
        String versionName = null;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            versionName = info.versionName;
        } catch (Exception e) {
            // ignore
        }
        return versionName;
    }

    @SuppressWarnings("unused")
    private static int getArchiveVersionCode(Context context, String filePath) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (Exception e) {
            // ignore
        }
        return versionCode;
    }

    @SuppressWarnings("unused")
    private static void assertNotMainThread() {
        // The calling thread is the main thread exactly when its looper is the main looper.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("dont run on main thread.");
        }
    }

    /**
     * Checks only the top task and compares its top activity's package with this app's package.
     * Any exception gives false.
     */
    public static boolean isForeground(Context context) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
            if (runningTasks != null && !runningTasks.isEmpty()) {
                ComponentName topActivity = runningTasks.get(0).topActivity;
                String topPackage = topActivity.getPackageName();
                String packageName = context.getPackageName();

                if (topPackage.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @SuppressWarnings("unused")
    private static boolean isProcessRunning(Context context, String process) {
        if (!TextUtils.isEmpty(process)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (int i = 0; processes != null && i < processes.size(); ++i) {
                RunningAppProcessInfo appProcess = processes.get(i);
                if (process.equals(appProcess.processName)) {
                    return true;
                }

                String[] pkgList = appProcess.pkgList;
                for (int j = 0; pkgList != null && j < pkgList.length; ++j) {
                    if (process.equals(pkgList[j])) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
