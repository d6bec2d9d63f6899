/*
 * Holds per-module settings that ModuleManager and ModuleUpdater read: the module name, the update
 * source (adapter) that the manager attaches later, and the minimum time between update checks.
 * copyAssetIfChanged separately copies a bundled asset to a file and skips the write when the
 * file's MD5 already matches.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.common.pojo.AdNetType;
import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ModuleConfig {
    ModuleSource adapter;
    private AdNetType netType;
    String name;
    long updateInterval;

    public ModuleConfig(String moduleName) {
        // 24 hours in milliseconds (86,400,000); ModuleManager raises any value below one hour to
        // one hour.
        this.updateInterval = 24 * 60 * 60 * 1000;
        this.netType = AdNetType.NETWORK_ALL;
        this.name = moduleName;
    }

    private ModuleConfig withNetType(AdNetType netType) {
        return this;
    }

    @SuppressWarnings("unused")
    public ModuleConfig() {
    }

    /**
     * Returns true only when the asset bytes were written; returns false when the file already
     * matched or when any step threw.
     */
    public static boolean copyAssetIfChanged(Context context, String assetName, String filePath) {
        boolean copied = false;
        FileOutputStream fileOutputStream = null;
        FileInputStream fileInputStream = null;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(assetName);
            byte[] assetBytes = IOUtils.readFully(inputStream);
            File file = new File(filePath);
            if (file.exists()) {
                fileInputStream = new FileInputStream(file);
                String fileMd5 = HashUtils.md5(IOUtils.readFully(fileInputStream));
                String assetMd5 = HashUtils.md5(assetBytes);
                // the existing file already has the asset's content
                if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(assetMd5)) {
                    return false;
                }
            }
            // Reached when the file is missing, its digest is empty, or it differs from the asset;
            // the file is truncated and rewritten.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(assetBytes);
            fileOutputStream.flush();
            copied = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileInputStream);
            IOUtils.closeQuietly(fileOutputStream);
        }
        return copied;
    }
}
