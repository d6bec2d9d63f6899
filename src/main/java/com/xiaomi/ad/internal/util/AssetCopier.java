/*
 * Copies an asset into a file but skips the write when the file already holds the same bytes,
 * comparing MD5 hashes. The return value says whether the file was written.
 */
package com.xiaomi.ad.internal.util;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.HashUtils;
import com.xiaomi.analytics.internal.util.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class AssetCopier {
    /**
     * Returns true only after a write. Returns false when the contents already match or when any
     * step throws, such as opening a missing asset.
     */
    public static boolean copyAssetToFile(Context context, String assetPath, String targetPath) {
        InputStream is = null;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open(assetPath);
            // The whole asset is read into memory, and the same buffer is used for both the hash
            // and the write.
            byte[] buffer = IOUtils.readFully(is);

            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                fis = new FileInputStream(targetFile);
                byte[] oldBuffer = IOUtils.readFully(fis);
                String oldMd5 = HashUtils.md5(oldBuffer);
                String newMd5 = HashUtils.md5(buffer);
                // An empty old hash counts as different, so the file is rewritten.
                if (!TextUtils.isEmpty(oldMd5) && oldMd5.equals(newMd5)) {
                    // target already holds the same content
                    return false;
                }
            }

            // Opening the stream truncates any existing file before the new bytes go in.
            fos = new FileOutputStream(targetFile);
            fos.write(buffer);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fis);
            IOUtils.closeQuietly(fos);
        }
    }
}
