/*
 * setAspectRatio stores the ratio and requests a layout; onMeasure then turns the incoming specs
 * into exact ones that fit that ratio inside the padding before the normal FrameLayout measuring
 * runs.
 */
package com.cynora.core.util.LarixBroadcast;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width/height ratio, shrinking one side to fit the space it is given.
 * With no ratio set it measures as a plain FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {

    /**
     * A value of zero or below means no ratio is set; setAspectRatio accepts only positive values.
     */
    private double targetAspect = -1.0;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio <= 0) {
            throw new IllegalArgumentException("aspect ratio must be positive");
        }
        // A layout is requested only when the ratio actually changes.
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            int width = MeasureSpec.getSize(widthMeasureSpec) - horizPadding;
            int height = MeasureSpec.getSize(heightMeasureSpec) - vertPadding;

            // A zero size, as an UNSPECIFIED spec can give, skips the adjustment.
            if (width > 0 && height > 0) {
                double viewAspect = (double) width / height;
                // E.g. 1000x500 with a ratio of 16/9 (about 1.78): viewAspect 2 is wider, so width
                // becomes (int)(500 * 16/9) = 888.
                if (viewAspect > targetAspect) {
                    width = (int) (height * targetAspect);
                } else if (viewAspect < targetAspect) {
                    height = (int) (width / targetAspect);
                }
                // Padding is added back and both specs are made EXACTLY, so the children get the
                // fitted size.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horizPadding, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + vertPadding, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
