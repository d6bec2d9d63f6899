/*
 * Loads bitmaps from local file paths, checking a process-wide LRU cache before decoding, and
 * wraps a loaded bitmap in an ImageView that fills its parent. getBitmap returns the cached entry
 * or decodes the file. createScaleImage calls getBitmap; when nothing loads but the file exists,
 * it starts an ImageFileTask on the file's absolute path and returns null.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.ad.internal.common.resource.ImageFileTask;
import com.xiaomi.ad.internal.core.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class ImageLoader {

    private static final String TAG = "ResourceHelper";

    private static boolean initialized = false;

    /**
     * Budget in KB, matching BitmapLruCache.sizeOf: max heap bytes / 1024 / 8. For example, a 256
     * MB heap gives 262144 / 8 = 32768 KB.
     */
    private static final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;

    private static final LruCache<String, Bitmap> cache = new BitmapLruCache(cacheSize);

    /**
     * Any exception from evictAll is swallowed.
     */
    private static void evictCache() {
        try {
            cache.evictAll();
        } catch (Exception e) {
        }
    }

    /**
     * Cache lookup comes first; on a miss, the file is decoded with the requested config.
     */
    public static Bitmap getBitmap(final String path, final Bitmap.Config config) {
        Bitmap bitmap = cache.get(path);
        if (null == bitmap) {
            bitmap = decodeFile(path, config);
        }
        return bitmap;
    }

    /**
     * Returns null for a null name, a missing file, or any Throwable while opening or decoding,
     * including OutOfMemoryError. The stream is closed in finally either way.
     */
    private static Bitmap decodeFile(String file, Bitmap.Config config) {
        Bitmap bitmap = null;

        if (file == null) {
            Log.w(TAG, "file name was null");
            return null;
        }
        File path = new File(file);

        if (!path.exists()) {
            return null;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A null config leaves the decoder's default pixel format.
            if (config != null) {
                opts.inPreferredConfig = config;
            }

            // decodeStream also returns null when the bytes are not a decodable image.
            bitmap = BitmapFactory.decodeStream(is, null, opts);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Null or empty paths return null without touching the cache.
     */
    private static Bitmap getCachedBitmap(final String path) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(path)) {
            synchronized (cache) {
                bitmap = cache.get(path);
            }
        }
        return bitmap;
    }

    private static void putBitmap(final String path, final Bitmap bitmap) {
    }

    /**
     * Null or empty paths are ignored.
     */
    private static void removeCached(final String path) {
        if (!TextUtils.isEmpty(path)) {
            synchronized (cache) {
                cache.remove(path);
            }
        }
    }

    /**
     * Null equals only null; otherwise a's equals decides.
     */
    private static boolean equalsSafe(Object a, Object b) {
        if (a == null) {
            return b == null;
        } else {
            return a.equals(b);
        }
    }

    /**
     * Returns null, after logging, when no bitmap was obtained or any Exception was thrown.
     */
    public static ImageView createScaleImage(Context context, String path, ImageView.ScaleType type, Bitmap.Config config) {
        try {
            Bitmap bitmap = getBitmap(path, config);
            if (bitmap != null) {
                ImageView image = new ImageView(context);
                // MATCH_PARENT in both directions, with the caller's scale type deciding how the
                // bitmap fits.
                AdLayoutParams params = new AdLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                image.setScaleType(type);
                image.setLayoutParams(params);
                image.setImageBitmap(bitmap);
                return image;
            } else {
                File file = new File(path);
                if (file.exists()) {
                    // Started only when the file exists; the method still returns null.
                    new ImageFileTask(file.getAbsolutePath()).execute();
                }
            }
        } catch (Exception e) {
            Logger.logException(TAG, "createScaleImage", e);
        }
        return null;
    }
}
