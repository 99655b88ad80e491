// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps.MapFragment), which no Maven
// registry serves: a framework fragment showing its GoogleMap on a plain view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap mMap = new GoogleMap();

    public GoogleMap getMap() {
        // Never null; the real getMap can be.
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap.mView = new View(inflater.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                mMap.draw(canvas);
            }
        };
        mMap.mView.setBackgroundColor(0xFFF2EFE9);
        return mMap.mView;
    }
}
