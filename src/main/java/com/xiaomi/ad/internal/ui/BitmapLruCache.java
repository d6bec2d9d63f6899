/*
 * LRU cache of bitmaps keyed by string whose size budget is counted in KB, since each entry weighs
 * its byte count divided by 1024.
 */
package com.xiaomi.ad.internal.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

final class BitmapLruCache extends LruCache<String, Bitmap> {

    BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return getBitmapSize(value);
    }

    private static int getBitmapSize(Bitmap bitmap) {
        // Integer division truncates: 1500 bytes weighs 1, and anything under 1024 bytes weighs 0.
        return bitmap.getByteCount() / 1024; // 转换为 KB
    }
}
