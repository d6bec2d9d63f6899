/*
 * A single-method source of a view, called on the main thread by ImageLoadTask.
 */
package com.xiaomi.ad.internal.ui;

import android.view.View;

/**
 * Makes the view that an ImageLoadTask hands on; null when there is none.
 */
interface ViewProvider {
    View getView();
}
