package com.raltatia.sdk.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Permission and region checks of the SDK. */
public final class TUUtilityFunctions {
    private TUUtilityFunctions() {
    }

    public static boolean checkLocationPermissionAvailability(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Before Android 10 the foreground permission covers the background too. */
    public static boolean checkBackgroundLocationPermissionAvailability(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return checkLocationPermissionAvailability(context);
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the last known location lies in the region {latitudeLeft, longitudeBottom,
     * latitudeRight, longitudeTop}. Without a region every location is in range; a location that is
     * not known or not valid is in range unless strict.
     */
    public static boolean isCurrentLocationInRange(double[] region, boolean strict) {
        if (region == null || region.length < 4) {
            return true;
        }
        if (!TUGooglePlayLocationServices.isLocationAvailable()
                || !TUGooglePlayLocationServices.validLocation(TUGooglePlayLocationServices.getLastKnownLocation())) {
            return !strict;
        }
        return TUGooglePlayLocationServices.locationInRange(TUGooglePlayLocationServices.getLastKnownLocation(),
                region[0], region[1], region[2], region[3]);
    }
}
