/*
 * Base for detail screens with a fading action bar. setUpActionBar creates one ColorDrawable in
 * the event colour, and setActionBarBgAlpha changes that drawable's alpha and invalidates it.
 * Subclasses must call setUpActionBar in onCreate, because onPostCreate and setActionBarBgAlpha
 * both use mActionBarBg.
 */
package com.telrivik.android.app;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

/**
 * A detail screen whose fragment fades the action bar over its header: the speaker, sponsor and
 * About screens. Up returns to the parent activity.
 */
public abstract class DetailsActivity extends ActionBarActivity {

    private Drawable mActionBarBg;

    /**
     * Gives the action bar one background drawable, so later alpha changes affect the bar shown.
     */
    protected void setUpActionBar(int alpha) {
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        setActionBarBgAlpha(alpha);
        // Alpha is set before the drawable is handed to the bar, so the first frame already uses
        // it; for example, 0 gives a transparent start.
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Older platforms don't redraw the action bar when its background drawable changes, so
        // each invalidation sets the background again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBg.setCallback(new Drawable.Callback() {
                @Override
                public void invalidateDrawable(Drawable who) {
                    getSupportActionBar().setBackgroundDrawable(who);
                }

                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {
                }

                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes to the parent activity declared for this one in the manifest.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Alpha ranges from 0 (transparent) to 255 (opaque).
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
        // On older platforms, invalidateSelf reaches the callback set in onPostCreate, which
        // applies the background again.
        mActionBarBg.invalidateSelf();
    }
}
