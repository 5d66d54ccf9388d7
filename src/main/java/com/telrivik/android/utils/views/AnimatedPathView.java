/*
 * Custom view that builds a path on every size change and draws a growing part of each of its
 * contours. onSizeChanged creates the path from the text or from the bounds, onDraw cuts every
 * contour down to mProgress of its length, and reveal animates mProgress from 0 to 1, redrawing
 * each frame. Before reveal runs the whole path shows, since mProgress starts at 1.
 */
package com.telrivik.android.utils.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Strokes a path that reveal() draws in from its start: the outline of its android:text when it
 * has one, else its own border.
 */
public class AnimatedPathView extends View {

    /**
     * Milliseconds for the path to go from nothing to complete.
     */
    private static final long REVEAL_DURATION = 1500;

    private String mText;
    private Paint mPaint;
    private Path mPath = new Path();
    private Path mVisiblePath = new Path();
    private PathMeasure mPathMeasure = new PathMeasure();
    // The drawn share of each contour of the path, 0 to 1.
    private float mProgress = 1;

    public AnimatedPathView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads android:text from the layout attributes. Without it mText is null and the border
        // is drawn instead.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        mText = a.getString(0);
        a.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // A 2 dp stroke, which is 4 pixels on a density-2 screen.
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mPath.reset();
        if (mText != null) {
            // The text is 60% of the view height, for example 60 px in a 100 px view.
            mPaint.setTextSize(h * 0.6f);
            float x = (w - mPaint.measureText(mText)) / 2;
            // ascent is negative, so this puts the baseline where the text's middle meets the
            // view's middle. With h 100, ascent -56 and descent 15, the baseline sits at (100 + 56
            // - 15) / 2 = 70.5.
            float y = (h - mPaint.ascent() - mPaint.descent()) / 2;
            mPaint.getTextPath(mText, 0, mText.length(), x, y, mPath);
        } else {
            // Insetting by half the stroke width keeps the stroke inside the bounds: a 4 px stroke
            // on a 200 x 100 view gives the rectangle 2,2 to 198,98.
            float inset = mPaint.getStrokeWidth() / 2;
            mPath.addRect(inset, inset, w - inset, h - inset, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Every contour (each letter of a text) is drawn to the same share of its length.
        mVisiblePath.reset();
        // forceClosed is false, so each contour is measured at its real open length and the share
        // below is taken of that.
        mPathMeasure.setPath(mPath, false);
        do {
            // With progress 0.25, a contour 200 px long contributes its first 50 px.
            // startWithMoveTo true keeps each piece from being joined to the end of the previous
            // contour.
            mPathMeasure.getSegment(0, mPathMeasure.getLength() * mProgress, mVisiblePath, true);
        } while (mPathMeasure.nextContour());

        canvas.drawPath(mVisiblePath, mPaint);
    }

    /**
     * Draws the path in from nothing.
     */
    public void reveal() {
        mProgress = 0;
        invalidate();

        // Each frame stores the animated value and invalidates, so the next onDraw cuts the
        // contours to the current share.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(REVEAL_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }
}
