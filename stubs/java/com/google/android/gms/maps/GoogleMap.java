package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Stand-in for Google Play services Maps' GoogleMap (see SupportMapFragment). It writes the
 * camera position and every marker into the map's text view.
 */
public final class GoogleMap {

    private final TextView mView;
    private String mCamera = "";
    private final StringBuilder mMarkers = new StringBuilder();

    GoogleMap(TextView view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = "Camera: " + update.mTarget + ", zoom " + update.mZoom;
        show();
    }

    /**
     * Returns nothing, unlike Google Play services, whose addMarker returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        LatLng position = options.getPosition();
        mMarkers.append("\nMarker: ").append(position);
        show();
    }

    private void show() {
        mView.setText(mCamera + mMarkers);
    }
}
