// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.Marker), which no Maven
// registry serves: a marker of a GoogleMap, redrawn by it on each change.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private LatLng mPosition;
    private BitmapDescriptor mIcon;
    private final String mTitle;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.mPosition;
        mIcon = options.mIcon;
        mTitle = options.mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMap.redraw();
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMap.redraw();
    }

    public String getTitle() {
        return mTitle;
    }

    public void remove() {
        mMap.removeMarker(this);
    }
}
