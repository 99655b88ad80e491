// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.model.LatLng), which no Maven
// registry serves.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * Stored as given; Maps' LatLng clamps latitude and wraps longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
