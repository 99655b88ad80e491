// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.CameraUpdate), which no Maven
// registry serves: a new target, with a new zoom or (NaN) the current one.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom);
    }
}
