// Stand-in for Google Play services' LocationServices: the entry to the location API, one client per
// application (see FusedLocationProviderClient).
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    private static FusedLocationProviderClient client;

    private LocationServices() {
    }

    public static synchronized FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (client == null || client.context != application) {
            client = new FusedLocationProviderClient(application);
        }
        return client;
    }
}
