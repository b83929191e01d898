// Stand-in for Google Play services' LocationResult: the fixes of one location update.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    static LocationResult create(Location location) {
        return new LocationResult(Collections.singletonList(location));
    }

    /** The newest fix of this result. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
