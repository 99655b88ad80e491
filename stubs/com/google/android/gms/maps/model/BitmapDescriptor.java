// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.BitmapDescriptor), which
// no Maven registry serves: names the drawable resource a marker is drawn with.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
