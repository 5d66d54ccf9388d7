/*
 * ScrollView that forwards each onScrollChanged to one optional listener, so outside code can
 * follow the scroll offset without subclassing.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every change of its scroll position to a listener.
 */
public class ScrollLayout extends ScrollView {

    public interface OnScrollChangedListener {
        void onScroll(ScrollView view, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener mOnScrollChangedListener;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        // Only one listener is kept: a new call replaces the old one, and null stops the reports.
        mOnScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (mOnScrollChangedListener != null) {
            // Called after the superclass has handled the change, for user scrolls and
            // programmatic ones alike.
            mOnScrollChangedListener.onScroll(this, x, y, oldX, oldY);
        }
    }
}
