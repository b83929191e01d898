// Stand-in for Google Play services' FusedLocationProviderClient. Play services is not on this
// device, so the requests are handed on to Android's LocationManager: the priority picks the
// providers, each fix reaches the callback on the given looper as a LocationResult.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import completion.CompletionSource;
import tasks2.Task;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    final Context context;
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Play services fuses its sources itself; this stub maps the priority to LocationManager
     * providers: high accuracy to GPS and network, no power to passive, and any other value to
     * network.
     */
    private String[] providersFor(int priority) {
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
            case LocationRequest.PRIORITY_NO_POWER:
                return new String[]{LocationManager.PASSIVE_PROVIDER};
            default:
                return new String[]{LocationManager.NETWORK_PROVIDER};
        }
    }

    private boolean anyProviderEnabled() {
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return true;
            }
        }
        return false;
    }

    private static <T> Task<T> done(T result) {
        CompletionSource<T> source = new CompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(anyProviderEnabled()));
            }
        };
        for (String provider : providersFor(request.getPriority())) {
            if (locationManager.getAllProviders().contains(provider)) {
                // The fastest interval is passed as the minimum time between updates; the
                // setInterval value, which Play services honours, is ignored.
                locationManager.requestLocationUpdates(provider, request.getFastestInterval(),
                        request.getSmallestDisplacement(), listener, looper);
            }
        }
        synchronized (listeners) {
            listeners.put(callback, listener);
        }
        return done(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return done(null);
    }

    /** The newest fix any provider has kept, or null. */
    public Task<Location> getLastLocation() {
        // Play services returns the fused provider's last fix; this stub keeps the newest
        // getLastKnownLocation across all providers, disabled ones included.
        Location newest = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return done(newest);
    }

    public Task<LocationAvailability> getLocationAvailability() {
        return done(new LocationAvailability(anyProviderEnabled()));
    }
}
