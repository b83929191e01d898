// Stand-in for Google Maps' GoogleMap. The map renderer needs Google Play services, which is not on
// this device: this map draws nothing, it keeps the markers and the camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private static final float MAX_ZOOM_LEVEL = 21f;

    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public void animateCamera(CameraUpdate update) {
        cameraPosition = new CameraPosition(update.position.target, Math.min(update.position.zoom, MAX_ZOOM_LEVEL));
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
