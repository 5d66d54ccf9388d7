/*
 * Lets a fragment ask its hosting activity to replace the current screen, either outright or with
 * a back stack entry so that Back returns to it.
 */
package com.telrivik.android.utils.interfaces;

import android.support.v4.app.Fragment;

/**
 * Implemented by the activities that host the screens, so a fragment can swap itself out.
 */
public interface FragmentManagerListener {
    void replaceWithFragment(Fragment fragment);

    void replaceWithFragmentAndAddToBS(Fragment fragment);
}
