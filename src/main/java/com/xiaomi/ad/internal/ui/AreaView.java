/*
 * A plain view that carries the Rect of a tappable area; AdViewGroup.addAreaView reads the
 * package-private bounds field directly to place it.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

public final class AreaView extends View {
    Rect bounds;

    public AreaView(Context context) {
        super(context);
    }

    public final void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public final Rect getBounds() {
        return bounds;
    }
}
