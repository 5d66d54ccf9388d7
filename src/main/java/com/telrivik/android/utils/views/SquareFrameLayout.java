/*
 * FrameLayout that passes its width spec as the height spec too, so its own height and its
 * children's height limits follow the width.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as high as it is wide; its children are measured against that square.
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An EXACTLY 300 px width spec yields a 300 x 300 layout whose children may use up to 300 px
     * of height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is used for both sides.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
