package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Google Play services Maps' SupportMapFragment, which no served version provides
 * with getMap() or as a support-v4 Fragment. Its view is a text that tells where the camera and
 * the markers are.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        // The map exists as soon as the view does, with no check for Google Play services, whose
        // getMap could return null.
        mMap = new GoogleMap(view);
        return view;
    }

    /**
     * The map of this fragment's view, or null before the view exists.
     */
    public GoogleMap getMap() {
        return mMap;
    }
}
