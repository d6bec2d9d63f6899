/*
 * Builds paths under a fixed root directory on external storage: the root itself, its cache,
 * download and files children, and a splash config file. Each method creates any missing
 * directories before returning its path. Directory paths end with a slash, and
 * getDownloadRelativePath returns the part below external storage rather than an absolute path.
 * The returned strings never depend on whether creation succeeded, and nothing is kept between
 * calls.
 */
package com.xiaomi.ad.internal.core;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StoragePaths {
    /**
     * Returns the external storage path plus "/", the root name and "/"; mkdirs also creates
     * missing parents.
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
     * mkdir creates only the last level, so the root is ensured first with mkdirs; if the root
     * cannot be created, the cache directory is not created either, but its path is still
     * returned.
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
     * Creates the same directory as getDownloadDir but returns only the root name followed by
     * "/download/".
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
     * One specific package name selects the shared files directory on external storage; any other
     * package gets "splashconfig" inside its own cache directory, which is not created here.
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
     * Always uses the shared external location, whatever the calling package.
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
}
