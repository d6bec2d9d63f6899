/*
 * Receives one of two outcomes each time an ImageLoadTask runs with a callback set.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

/**
 * Told on the main thread whether an ImageLoadTask got its view.
 */
interface ImageLoadCallback {
    void onLoaded(View view);

    void onError();
}
