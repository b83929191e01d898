package com.raltatia.sdk.framework;

import android.content.Context;

import gms.PlayServicesVersion;

/** The SDK's start and stop of its location tracker. */
public final class TNAT_SDK_Helper {
    private static final String TAG = "TNAT_SDK_Helper";
    private static TUGooglePlayLocationServices<Object> locationServices;

    private TNAT_SDK_Helper() {
    }

    /**
     * Reads the device's Play services version, which picks the tracker's client, then starts
     * location updates with the configured settings.
     */
    public static synchronized void start(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        TNAT_INTERNAL_Globals.setContext(application);
        PlayServicesVersion.version = TUGooglePlayLocationServices.getDeviceGooglePlayServicesVersion(application);
        // A new start gets a new tracker, with a client for this context; the one before stops.
        if (locationServices != null) {
            locationServices.stopLocationUpdates();
        }
        locationServices = new TUGooglePlayLocationServices<>();
        TNAT_INTERNAL_Globals.Configuration configuration = TNAT_INTERNAL_Globals.getConfiguration();
        locationServices.connectToLocationServicesAndStart(application,
                configuration.minDistanceUpdateBackground,
                configuration.minTimeUpdateBackground,
                configuration.minTimeUpdateForeground,
                configuration.locationRequestType,
                configuration.runTestsOnPassiveLocationUpdate,
                configuration.locationTestDelta);
    }

    /**
     * Stops the SDK: location updates end. With clearSavedLocation the saved location is dropped
     * too; internal tells a stop the SDK decided on from one the app asked for.
     */
    public static synchronized void fullStop(boolean clearSavedLocation, boolean internal) {
        TNAT_SDK_Logger.i(TAG, internal ? "SDK stopped by the SDK" : "SDK stopped by the app");
        if (locationServices != null) {
            locationServices.stopLocationUpdates();
        }
        if (clearSavedLocation) {
            TNAT_SDK_LocationConfiguration.clear();
        }
    }
}
