package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services Maps' MarkerOptions (see com.google.android.gms.maps.SupportMapFragment):
 * where a marker goes.
 */
public final class MarkerOptions {

    private LatLng mPosition;

    public MarkerOptions position(LatLng latLng) {
        mPosition = latLng;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
