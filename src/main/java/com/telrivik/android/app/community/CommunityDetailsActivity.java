/*
 * Hosts the community details fragment for the user id passed in the launching intent, and owns
 * the action bar's colour drawable. The bar starts fully transparent with an empty title, and the
 * fragment changes its alpha through setActionBarBgAlpha as the profile scrolls.
 */
package com.telrivik.android.app.community;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

/**
 * Container activity for the community details fragment.
 * It also lets the fragment change the action bar background alpha.
 *
 */
public class CommunityDetailsActivity extends ActionBarActivity
{

    /**
     * One ColorDrawable is shared with the action bar, so changing its alpha changes how opaque
     * the bar is.
     */
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_details);

        mActionBarBg=new ColorDrawable(getResources().getColor(R.color.c_event_default));
        // The alpha is set before the drawable is attached, so the bar shows no background until
        // the fragment raises it.
        setActionBarBgAlpha(0);
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            CommunityDetailsFragment fragment = CommunityDetailsFragment.newInstance(getIntent()
                    .getStringExtra(CommunityDetailsFragment.KEY_USER_ID));

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.communityDetailsFragmentContainer, fragment)
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Older platforms don't redraw the action bar when its background drawable changes
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            // Setting the same drawable again on each invalidate makes the bar repaint with the
            // new alpha.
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
                // Goes to the parent activity declared for this one, rather than only finishing
                // this activity.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes 0 for transparent up to 255 for opaque, the range that Drawable.setAlpha uses.
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
    }
}
