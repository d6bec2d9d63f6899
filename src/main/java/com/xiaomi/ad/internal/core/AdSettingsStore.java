/*
 * Keeps the ad settings for the process: a lazily created singleton over one private
 * shared-preferences file holds the splash config string and a first-run flag. Static helpers
 * build directory paths under a fixed root on external storage and create missing directories as
 * they go. Only getInstance gives a store whose prefs are set, so obtain the store there before
 * calling the instance methods. Preference reads return their defaults when reading fails.
 */
package com.xiaomi.ad.internal.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class AdSettingsStore {
    private static final String PREFS_NAME = "AdSettings";
    private static final String splashConfigKey = "splashconfig";
    private static final String firstRunKey = "firstrun";
    /**
     * The first getInstance call creates it; later calls ignore their context argument.
     */
    private static AdSettingsStore instance = null;
    private Context appContext;
    private SharedPreferences prefs;

    /**
     * Opens the "AdSettings" shared preferences of the given context.
     */
    private AdSettingsStore (Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences(PREFS_NAME,  Context.MODE_PRIVATE);
    }

    /**
     * Leaves context and prefs null, so only an instance from getInstance can reach the
     * preferences.
     */
    public AdSettingsStore() {}

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized AdSettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdSettingsStore(context);
        }
        return instance;
    }

    /**
     * Returns the external storage path plus the root name and a trailing slash, creating missing
     * parents with mkdirs; the returned string is the same whether or not creation succeeded.
     */
    public static String getMiadDir() {
        StringBuilder builder = new StringBuilder();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/";
        File rootDir = new File(path);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        builder.append(path);

        return builder.toString();
    }

    private static String getRootDirName() {
        return "miad";
    }

    /**
     * The cache child is created with mkdir, which makes only the last level, so the root must
     * already exist; that is why mkdirs runs on it first.
     */
    private static String getMiadCacheDir() {
        StringBuilder builder = new StringBuilder();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/";
        File rootDir = new File(path);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        builder.append(path);

        builder.append("cache/");
        File miadCacheDir = new File(builder.toString());
        if (!miadCacheDir.exists()) {
            miadCacheDir.mkdir();
        }
        return builder.toString();
    }

    private static String getDownloadDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/download/";
        File downloadDir = new File(path);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return path;
    }

    public static String getFilesDir() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/files/";
        File filesDir = new File(path);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        return path;
    }

    /**
     * Ensures the download directory exists but returns only the part below external storage: the
     * root name followed by "/download/".
     */
    public static String getDownloadRelativePath() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/download/";
        File downloadDir = new File(path);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        return getRootDirName() + "/download/";
    }

    /**
     * One specific package name gets the file in the shared files directory on external storage;
     * any other package gets a file in its own cache directory, which is not created here.
     */
    private static String getSplashConfigPath(Context context) {
        if ("com.miui.systemAdSolution".equals(context.getPackageName())) {
            StringBuilder builder = new StringBuilder();
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            path += "/" + getRootDirName() + "/files/";
            File filesDir = new File(path);
            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }

            builder.append(path).append("splashconfig");
            return builder.toString();
        } else {
            String cachePath = context.getCacheDir().getAbsolutePath();
            StringBuilder builder = new StringBuilder();

            builder.append(cachePath).append("/").append("splashconfig");
            return builder.toString();
        }
    }

    /**
     * An empty result means either nothing was saved or the stored value could not be read.
     */
    public final String getSplashConfig() {
        String str = "";
        try {
            str = prefs.getString(splashConfigKey, "");
        } catch (Exception e) {
            // Unreadable value, return empty string
        }
        return str;
    }

    /**
     * Null or empty configs are ignored, so this cannot clear a saved value; apply() writes in the
     * background.
     */
    public void setSplashConfig(String config) {
        if (!TextUtils.isEmpty(config))
            this.prefs.edit().putString(splashConfigKey, config).apply();
    }

    /**
     * Returns true both when the key is missing and when reading it fails.
     */
    private boolean isFirstRun() {
        boolean result = true;
        try {
            result = prefs.getBoolean(firstRunKey, true);
        } catch (Exception e) {
            // unreadable value, treat as first run
        }
        return result;
    }

    /**
     * Gives the same path as the shared branch of getSplashConfigPath, whatever the calling
     * package.
     */
    public static String getSplashConfigFilePath() {
        StringBuilder builder = new StringBuilder();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path += "/" + getRootDirName() + "/files/";
        File filesDir = new File(path);
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        builder.append(path).append("splashconfig");

        return builder.toString();
    }

    private void markFirstRunDone() {
        prefs.edit().putBoolean(firstRunKey, false).apply();
    }
}
