package com.telrivik.android.app.about;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

/**
 * Hosts AboutConferenceFragment and lets it set the action bar background alpha.
 */
public class AboutActivity extends ActionBarActivity {

    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // The bar starts transparent over the logo; the fragment makes it opaque when there is no
        // logo or once the name bar has stuck under it.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        setActionBarBgAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");

        // On recreation the fragment manager restores the fragment; adding it again would stack a
        // second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.aboutFragmentContainer, new AboutConferenceFragment())
                    .commit();
        }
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
        mActionBarBg.invalidateSelf();
    }
}
