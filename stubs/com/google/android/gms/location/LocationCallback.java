// Stand-in for Google Play services' LocationCallback (play-services-location is not on this device):
// receives the fixes and availability changes of a location update request.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
