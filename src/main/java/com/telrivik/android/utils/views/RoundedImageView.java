/*
 * ImageView that clips its drawing to a circle. The clip path is rebuilt whenever the size changes
 * and is applied around the normal ImageView drawing.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its picture inside the largest circle its bounds hold, for round
 * avatars.
 */
public class RoundedImageView extends ImageView {
    private final Path mClip = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        mClip.reset();
        // The circle is centred in the view with a radius of half the shorter side: a 100 x 80
        // view gives centre 50,40 and radius 40.
        mClip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the clip to the picture drawn by super.onDraw.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
