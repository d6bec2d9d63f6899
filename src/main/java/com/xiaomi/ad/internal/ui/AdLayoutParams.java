/*
 * Frame layout params that hold a child's size and position as thousandths of its parent.
 * applyRatios turns them into pixel width, height and left/top margins once the parent size is
 * known. Params whose width or height ratio is zero or negative are left as built.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.internal.core.util.Logger;

@SuppressWarnings({"WeakerAccess", "unused"})
public final class AdLayoutParams extends FrameLayout.LayoutParams {

    // Child width in thousandths of the parent width; it must be above zero, together with
    // heightRatio, for isValid to pass.
    public int widthRatio;

    public int heightRatio;

    // Left and top offsets in thousandths of the parent size, written into the margins.
    public int leftRatio;
    public int topRatio;

    private AdLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AdLayoutParams(int width, int height, int gravity) {
        super(width, height, gravity);
    }

    public AdLayoutParams(int width, int height) {
        super(width, height);
    }

    private AdLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    private AdLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }

    // Each ratio is clamped to 0..1000 and multiplied before dividing. A parent 1080 wide with
    // widthRatio 250 gives 1080*250/1000 = 270 px, and a ratio of 1500 gives the full 1080. The
    // product stays in int range for parent sizes up to about 2.1 million px.
    public final void applyRatios(int parentWidth, int parentHeight) {
        if (isValid()) {
            int widthRatio = clampRatio(this.widthRatio, RATIO_SCALE);
            int heightRatio = clampRatio(this.heightRatio, RATIO_SCALE);
            width = parentWidth * widthRatio / RATIO_SCALE;
            height = parentHeight * heightRatio / RATIO_SCALE;
            leftMargin = parentWidth * clampRatio(this.leftRatio, RATIO_SCALE) / RATIO_SCALE;
            topMargin = parentHeight * clampRatio(this.topRatio, RATIO_SCALE) / RATIO_SCALE;

            Logger.debug("AdViewGroup", "width = " + width);
            Logger.debug("AdViewGroup", "height = " + height);
            Logger.debug("AdViewGroup", "leftMargin = " + leftMargin);
            Logger.debug("AdViewGroup", "topMargin = " + topMargin);
        }
    }

    private static final int RATIO_SCALE = 1000;

    private static int clampRatio(int ratio, int scale) {
        return Math.min(RATIO_SCALE, Math.max(0, ratio));
    }

    public final boolean isValid() {
        return widthRatio > 0 && heightRatio > 0;
    }

}
