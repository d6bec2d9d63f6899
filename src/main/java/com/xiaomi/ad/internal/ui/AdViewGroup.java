/*
 * A frame layout that sizes and places children carrying AdLayoutParams as fractions of its own
 * size. addAreaView reads an AreaView's bounds as thousandths, and onMeasure turns those into
 * pixels on every measure pass, before the normal frame layout measures the children.
 */
package com.xiaomi.ad.internal.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class AdViewGroup extends FrameLayout {
    private static String TAG = "AdViewGroup";

    private static final int RATIO_SCALE = 1000;

    public AdViewGroup(Context context) {
        super(context);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Enforce that our parent can't be MeasureSpec.UNSPECIFIED.
        if (widthMode == MeasureSpec.UNSPECIFIED || heightMode == MeasureSpec.UNSPECIFIED) {
            throw new RuntimeException("Layout cannot have UNSPECIFIED dimensions");
        }

        // Takes the full spec sizes as its own, so getMeasuredWidth and getMeasuredHeight below
        // give the base the ratios scale against; under AT_MOST that means the whole allowed size.
        setMeasuredDimension(widthSize, heightSize);

        // Iterate over children and apply layout params.
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE
                    || !(child.getLayoutParams() instanceof AdLayoutParams)) {
                continue;
            }
            AdLayoutParams lp = (AdLayoutParams) child.getLayoutParams();
            if (lp.isValid()) {
                lp.applyRatios(getMeasuredWidth(), getMeasuredHeight());
            }
        }

        // Must run after the loop, because the frame layout measures each child from the width,
        // height and margins that applyRatios just wrote.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rect coordinates are taken as thousandths of this view, so bounds (100, 200, 400, 500) give
     * 300 by 300 at left 100, top 200. An AreaView without bounds is not added, and the 0 by 0
     * size stays if a ratio is not positive.
     */
    public final void addAreaView(AreaView areaView) {
        if (areaView.bounds != null) {
            Rect bounds = areaView.bounds;
            AdLayoutParams lp = new AdLayoutParams(0, 0);
            lp.widthRatio = bounds.right - bounds.left;
            lp.heightRatio = bounds.bottom - bounds.top;
            lp.leftRatio = bounds.left;
            lp.topRatio = bounds.top;
            addView(areaView, lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
