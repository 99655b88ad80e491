// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.GoogleMap), which no Maven
// registry serves: keeps the camera and the markers, and draws the markers on a plain light view
// with a flat projection around the camera target (256 px of world width at zoom 0, as map tiles).
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class GoogleMap {

    private CameraPosition mCamera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private final ArrayList<Marker> mMarkers = new ArrayList<Marker>();
    /** The view MapFragment shows, once made. */
    View mView;

    GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.getPosition();
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    /** Marker.remove drops the marker here. */
    public void removeMarker(Marker marker) {
        mMarkers.remove(marker);
        redraw();
    }

    /** Marker changes redraw the view through here. */
    public void redraw() {
        if (mView != null) {
            mView.invalidate();
        }
    }

    void draw(Canvas canvas) {
        double pixelsPerDegree = 256 * Math.pow(2, mCamera.zoom) / 360
                * mView.getResources().getDisplayMetrics().density;
        for (Marker marker : mMarkers) {
            // No icon throws here; Google Maps uses its default marker.
            Drawable icon = mView.getContext().getDrawable(marker.getIcon().resourceId);
            int x = (int) (mView.getWidth() / 2
                    + (marker.getPosition().longitude - mCamera.target.longitude) * pixelsPerDegree);
            int y = (int) (mView.getHeight() / 2
                    - (marker.getPosition().latitude - mCamera.target.latitude) * pixelsPerDegree);
            int halfWidth = icon.getIntrinsicWidth() / 2;
            int halfHeight = icon.getIntrinsicHeight() / 2;
            // Centred on the point; Google Maps' default anchor is bottom centre.
            icon.setBounds(x - halfWidth, y - halfHeight, x + halfWidth, y + halfHeight);
            icon.draw(canvas);
        }
    }
}
