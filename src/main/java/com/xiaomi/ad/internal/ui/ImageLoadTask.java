/*
 * Posts itself to the main looper, so the provider builds its view on the main thread. It then
 * reports the result to the callback set through the chainable setCallback.
 */
package com.xiaomi.ad.internal.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Takes its provider's view on the main thread and hands it to the callback's onLoaded, or calls
 * onError when there is none.
 */
final class ImageLoadTask implements Runnable {
    private final ViewProvider provider;
    private ImageLoadCallback callback;

    ImageLoadTask(ViewProvider provider) {
        this.provider = provider;
    }

    ImageLoadTask setCallback(ImageLoadCallback callback) {
        this.callback = callback;
        return this;
    }

    void load() {
        // Can be called from any thread, because the Handler is bound to the main looper and not
        // to the caller's thread.
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        View view = provider.getView();
        // The provider's view is built even when there is no callback; it is then dropped.
        if (callback == null) {
            return;
        }
        if (view != null) {
            callback.onLoaded(view);
        } else {
            callback.onError();
        }
    }
}
