// Stand-in for Google Maps' MarkerOptions: what a marker shows.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    LatLng position;
    String title;
    float zIndex;

    public MarkerOptions position(LatLng position) {
        // This stub keeps a null position, unlike Google Maps, which throws
        // IllegalArgumentException for one.
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
