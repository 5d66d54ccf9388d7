/*
 * Hosts a LocationDetailsFragment for the location id passed in the intent, and owns the colour
 * drawable behind the action bar. The fragment changes that drawable's alpha as the user scrolls,
 * through setActionBarBgAlpha or the ActionBarUpdater callbacks, and on older platform versions
 * onPostCreate adds a callback that sets the drawable on the bar again whenever it is invalidated.
 * Up navigation returns to the parent activity.
 */
package com.telrivik.android.app.locations.details;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.telrivik.android.R;

public class LocationDetailsActivity extends ActionBarActivity implements LocationDetailsFragment.ActionBarUpdater {
    
    private Drawable mActionBarBg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);
        
        // One drawable is kept in a field so later alpha changes act on the bar's actual
        // background.
        mActionBarBg = new ColorDrawable(getResources().getColor(R.color.c_event_default));
        getSupportActionBar().setBackgroundDrawable(mActionBarBg);
        getSupportActionBar().setTitle("");
        
        
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation; the id defaults to 0 when the intent lacks it.
        if(savedInstanceState == null) {
            LocationDetailsFragment fragment = 
                LocationDetailsFragment.create(
                    getIntent().getIntExtra(LocationDetailsFragment.KEY_ID_LOCATION, 0)
                );
            
            getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.locationFragmentContainer, fragment)
                .commit();
        }
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        // Older versions do not redraw the action bar when its background drawable changes
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBg.setCallback(new Drawable.Callback() {
                
                @Override
                public void unscheduleDrawable(Drawable who, Runnable what) {}
                
                @Override
                public void scheduleDrawable(Drawable who, Runnable what, long when) {}
                
                @Override
                public void invalidateDrawable(Drawable who) {
                    getSupportActionBar().setBackgroundDrawable(who);
                }
            });
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case android.R.id.home:
            handled = true;
            
            NavUtils.navigateUpFromSameTask(this);
            
            break;
        default:
            break;
        }
        
        // Items other than home go to the superclass.
        handled = (handled) ? handled : super.onOptionsItemSelected(item);
        return handled;
    }

    @Override
    public void onShouldUpdateBg(int bgColor, int bgalpha) {
        mActionBarBg.setAlpha(bgalpha);
    }

    @Override
    public void onShouldSetTitle(String title) {
        getSupportActionBar().setTitle(title);
    }
    
    /**
     * Alpha runs from 0 (transparent) to 255 (opaque).
     */
    public void setActionBarBgAlpha(int alpha) {
        mActionBarBg.setAlpha(alpha);
        // invalidateSelf is what fires the callback set in onPostCreate on older versions, which
        // sets the drawable again so the new alpha shows.
        mActionBarBg.invalidateSelf();
    }

}
