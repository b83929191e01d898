/*
 * Keeps the device's most recent location in static fields and feeds them from one of two sources,
 * chosen by comparing PlayServicesVersion.version with a threshold: a fused location client
 * reached by reflection, or a legacy GoogleApiClient. connectToLocationServicesAndStart stores the
 * update settings and checks permission, falling back to a persisted stale location when it is
 * missing; buildApiClient then creates the client and the LocationRequest, and
 * startLocationUpdates reads the last location and availability and registers locationCallback.
 * Every fix passes through updateLocation, which works under one lock: it drops mock-provider
 * fixes, validates and optionally rounds the coordinates, stores the values, and then either
 * broadcasts a rate-limited location change or stops the SDK when the fix is outside the
 * collection filter. On the legacy path, connect() is answered by onConnected, which starts the
 * updates; stopLocationUpdates removes the callback on either path.
 */
package com.raltatia.sdk.framework;

import gms.ConnectionResult;
import gms.PlayServicesVersion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import locationimpl.LastLocationProvider;
import locationimpl.RemoveLocationUpdatesCall;
import locationimpl.RequestLocationUpdatesCall;

import com.google.android.gms.location.LocationCallback;

import tasks2.OnCompleteListener;
import tasks2.Task;

/**
 * T is the type of the fused client object that is obtained and called only through reflection.
 * Location values and connection flags are static, so all instances share them; the client, the
 * request settings and the callback belong to each instance.
 */
public class TUGooglePlayLocationServices<T> implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * LOC_FRESH, LOC_OLD and LOC_BG_RESTRICTED are the values of locationUpToDate; 0 means not yet
     * known.
     */
    public final static int LOC_FRESH = 1;
    private static final int LOC_OLD = 2;
    public final static int LOC_BG_RESTRICTED = 3;
    /**
     * Set when a fix falls outside the collection filter; while it is true, updateLocation ignores
     * every fix. Only connectToLocationServicesAndStart clears it.
     */
    public static boolean isStoppingDueToInvalidLocation = false;
    /**
     * Lock held by buildApiClient so that concurrent calls do not create two clients.
     */
    private static final Object buildGoogleApiClientObject = new Object();
    private static final String FUSED_LOCATION_PROVIDER_CLIENT_CLASS_NAME = "com.google.android.gms.location.FusedLocationProviderClient";
    private static final String LOCATION_SERVICES_CLASS_NAME = "com.google.android.gms.location.LocationServices";
    private static final String FUSED_LOCATION_PROVIDER_CLIENT_METHOD_NAME = "getFusedLocationProviderClient";
    private static final String REQUEST_LOCATION_UPDATES_METHOD_NAME = "requestLocationUpdates";
    private static final String REMOVE_LOCATION_UPDATES_METHOD_NAME = "removeLocationUpdates";
    private static final String LOCATION_AVAILABILITY_METHOD_NAME = "getLocationAvailability";
    private static final String GET_LAST_LOCATION_METHOD_NAME = "getLastLocation";
    private static final String TAG = "TUGoogleLocationService";
    /**
     * Threshold for PlayServicesVersion.version: at or above it the fused client path is used,
     * below it the GoogleApiClient path is used. stopLocationUpdates and startLocationUpdates
     * branch on the same comparison.
     */
    private final static int FUSED_LOCATION_PROVIDER_CLIENT = 11717000;
    /**
     * Latitude and longitude start at the error code, so isLocationAvailable returns false until
     * the first accepted fix. The Actual fields hold the unrounded coordinates.
     */
    private static double lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLat = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownActualLng = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
    private static double lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
    /**
     * Cached by getFusedLocationProviderClientClass and used for every reflective method lookup.
     */
    private static Class<?> fusedLocationProviderClientClass = null;
    private static double lastKnownVerticalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
    private static boolean isConnecting = false;
    private static boolean isConnected = false;
    /**
     * Fix time in elapsed-realtime nanoseconds, taken from the Location. The next field is
     * wall-clock milliseconds at the moment the fix was stored, and getLastLocationAge prefers it.
     */
    private static long lastLocationChange = 0;
    private static long lastLocationChangeInDeviceTime = 0;
    private static int locationUpToDate = 0;
    /**
     * Most recent mock-provider fix. While it is set, real fixes within 500 m of it are dropped
     * until validLocationCounter reaches 5.
     */
    private static Location lastFakeLocation = null;
    private static final Object updateLocationObject = new Object();
    /**
     * elapsedRealtime in ms of the last location-change broadcast; 0 means no in-range fix has
     * been seen yet.
     */
    private static long lastLocationUpdateBroadcast = 0;
    private GoogleApiClient googleApiClient = null;
    private T fusedLocationProviderClient = null;
    private Executor executor = null;
    private Context context = null;
    private LocationRequest locationRequest = new LocationRequest();
    private boolean requestingLocationUpdates = false;
    /**
     * Defaults until connectToLocationServicesAndStart overwrites them. updateTimePassive becomes
     * the fastest interval and updateTimeActive the interval (15 * 60 * 1000 = 900000 ms); both
     * also serve as minimum broadcast gaps.
     */
    private long updateDistance = 20;
    private long updateTimePassive = 10000;
    private long updateTimeActive = 15 * 60 * 1000;
    private int validLocationCounter = 0;
    private TULocationRequestType requestType = TULocationRequestType.PRIORITY_BALANCED_POWER_ACCURACY;
    private boolean runTestsOnPassiveLocationUpdate = false;
    /**
     * Extra minimum broadcast gap in whole seconds; 0 or less disables it.
     */
    private int locationTestDelta = 0;
    /**
     * The same instance is passed to both request and remove calls, so removal matches what was
     * registered.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            // Only availability is recorded here; the coordinates arrive through onLocationResult.
            locationUpToDate = locationAvailability.isLocationAvailable() ? LOC_FRESH : LOC_OLD;
            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low,
                    TAG,
                    "Location up to date = " + locationUpToDate, null);
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            // Only the newest fix of a batch is passed on.
            updateLocation(locationResult.getLastLocation());
        }
    };

    public TUGooglePlayLocationServices() {
    }

    /**
     * Called at the end of buildApiClient, after the settings are stored. Example: a background
     * time of 900000, a foreground time of 10000 and a distance of 20 give an interval of 900000
     * ms, a fastest interval of 10000 ms and a displacement of 20 m.
     */
    private void createLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
        }

        locationRequest.setInterval(updateTimeActive);
        locationRequest.setFastestInterval(updateTimePassive);
        locationRequest.setSmallestDisplacement(updateDistance);
        locationRequest.setPriority(requestType.getLocationRequestPriority());
    }

    /**
     * From API 28 on, the long version code is read and only its low 32 bits are kept. If the
     * package is missing or anything else fails, -1 is returned.
     */
    public static int getDeviceGooglePlayServicesVersion(Context context) {
        int version = -1;

        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                long longVersionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode();
                version = (int) (longVersionCode & 0xffffffffL);
            } else {
                version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
            }
        } catch (Exception e) {
            // version stays -1 when the package can't be read
        }

        return version;
    }

    /**
     * Example output: "[3.5,90.0]", or the stored error or test-not-performed codes when no value
     * is available.
     */
    public static String getFormatedLastKnownSpeedDirectionInfo() {
        return "[" + getLastKnownSpeed() + "," + getLastKnownBearing() + "]";
    }

    /**
     * Calls the static getFusedLocationProviderClient(Context) with this.context, so context must
     * already be set, as connectToLocationServicesAndStart does before buildApiClient. On failure
     * it returns null, and startLocationUpdates then returns early.
     */
    private T getFusedLocationProviderClient() {
        try {
            return (T) Class.forName(LOCATION_SERVICES_CLASS_NAME)
                    .getMethod(FUSED_LOCATION_PROVIDER_CLIENT_METHOD_NAME, Context.class)
                    .invoke(null, this.context);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error getting fused location provider client ")), e);
            return null;
        }
    }

    /**
     * Lazily caches the class object that the reflective lookups resolve methods on.
     */
    private Class<?> getFusedLocationProviderClientClass() {
        if (fusedLocationProviderClientClass == null) {
            fusedLocationProviderClientClass = FusedLocationProviderClient.class;
        }
        return fusedLocationProviderClientClass;
    }

    public static double getLastKnownAltitude() {
        return lastKnownAltitude;
    }

    private static double getLastKnownBearing() {
        return lastKnownBearing;
    }

    public static double getLastKnownHorizontalAccuracy() {
        return lastKnownHorizontalAccuracy;
    }

    public static double getLastKnownLatitude() {
        return lastKnownLat;
    }

    /**
     * Only latitude and longitude are copied into a Location with an empty provider name;
     * altitude, speed and the other fields keep the Location defaults.
     */
    public static Location getLastKnownLocation() {
        Location location = new Location("");
        location.setLatitude(getLastKnownLatitude());
        location.setLongitude(getLastKnownLongitude());
        return location;
    }

    public static double getLastKnownLongitude() {
        return lastKnownLng;
    }

    private static double getLastKnownSpeed() {
        return lastKnownSpeed;
    }

    public static double getLastKnownVerticalAccuracy() {
        return lastKnownVerticalAccuracy;
    }

    /**
     * Example: stored wall time 10:00:00.000 and current time 10:00:42.900 give 42900 / 1000 = 42
     * s. Without a wall time, the age comes from the elapsed-realtime nanoseconds divided by 10^9;
     * if neither was ever set, that counts from boot. A negative result, such as after the clock
     * moves back, becomes the error code.
     */
    public static int getLastLocationAge() {
        int durationInSeconds;

        if (lastLocationChangeInDeviceTime > 0) {
            durationInSeconds = (int) ((System.currentTimeMillis() - lastLocationChangeInDeviceTime) / 1000L);
        } else {
            durationInSeconds = (int) ((SystemClock.elapsedRealtimeNanos() - lastLocationChange) / (1000L * 1000L * 1000L));
        }

        if (durationInSeconds < 0) {
            durationInSeconds = T_StaticDefaultValues.getDefaultErrorCode();
        }

        return durationInSeconds;
    }

    /**
     * Returns the Task from getLocationAvailability, or null on failure. A null makes the chained
     * addOnSuccessListener in startLocationUpdates throw, and that method's catch logs it.
     */
    private Task<LocationAvailability> getLastLocationAvailabilityFromFusedLocationProvider(T client) {
        try {
            return (Task<LocationAvailability>) getFusedLocationProviderClientClass()
                    .getMethod(LOCATION_AVAILABILITY_METHOD_NAME)
                    .invoke(client);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error getting location availability: ")), e);
            return null;
        }
    }

    /**
     * Same pattern for getLastLocation; the Task may succeed with a null Location, which
     * updateLocation ignores.
     */
    private Task<Location> getLastLocationFromFusedLocationProvider(T client) {
        try {
            return (Task<Location>) getFusedLocationProviderClientClass()
                    .getMethod(GET_LAST_LOCATION_METHOD_NAME)
                    .invoke(client);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error getting last location: ")), e);
            return null;
        }
    }

    public static boolean isConnected() {
        return isConnected;
    }

    public static boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Compares against the error code only; other sentinel values stored by updateLocation are not
     * checked here.
     */
    public static boolean isLocationAvailable() {
        return lastKnownLat != T_StaticDefaultValues.getDefaultErrorCode() && lastKnownLng != T_StaticDefaultValues.getDefaultErrorCode();
    }

    /**
     * In the background without background-location permission, this reports LOC_BG_RESTRICTED
     * whatever the stored state is.
     */
    public static int isLocationUpToDate() {
        return TNAT_SDK_BackgroundCheck.isBackground() && !TUUtilityFunctions
                .checkBackgroundLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext()) ? LOC_BG_RESTRICTED : locationUpToDate;
    }

    /**
     * All bounds are inclusive: latitude must lie between latitudeLeft and latitudeRight, and
     * longitude between longitudeBottom and longitudeTop.
     */
    public static boolean locationInRange(Location location, double latitudeLeft, double longitudeBottom, double latitudeRight, double longitudeTop) {
        return latitudeLeft <= location.getLatitude() && location.getLatitude() <= latitudeRight && longitudeBottom <= location.getLongitude() && location.getLongitude() <= longitudeTop;
    }

    /**
     * Times are elapsedRealtime ms, and the gap gets 1000 ms of tolerance. Example: minUpdate
     * 10000 and a gap of 9200 pass, since 9200 >= 9000. With locationTestDelta 10, though, 9200 /
     * 1000 = 9 is not > 10, so the check fails.
     */
    private boolean passesLocationDeltaTime(long time, long minUpdate) {
        if (time - lastLocationUpdateBroadcast >= minUpdate - 1000) {
            if (locationTestDelta > 0) {
                return (time - lastLocationUpdateBroadcast) / 1000 > locationTestDelta;
            }

            return true;
        }

        return false;
    }

    /**
     * Rounds half-up to locationDecimalPrecision decimals, for example 3 turns 43.6515 into
     * 43.652. BigDecimal.valueOf uses the double's decimal string, so the half-up rule applies to
     * the digits as printed. Any exception returns the input unchanged.
     */
    private double reduceLocationGranularity(double location) {
        try {
            //round number
            BigDecimal bd = BigDecimal.valueOf(location);
            bd = bd.setScale(TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision, BigDecimal.ROUND_HALF_UP);
            return bd.doubleValue();
        } catch (Exception e) {
            // keep the unrounded value
        }
        return location;
    }

    /**
     * The signature must match exactly (LocationCallback) or getMethod throws; the error is logged
     * and nothing is removed.
     */
    private void removeLocationUpdates(T client, LocationCallback callback) {
        try {
            getFusedLocationProviderClientClass()
                    .getMethod(REMOVE_LOCATION_UPDATES_METHOD_NAME, LocationCallback.class)
                    .invoke(client, callback);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error removing location updates: ")), e);
        }
    }

    /**
     * The parameter types must match the client's requestLocationUpdates(LocationRequest,
     * LocationCallback, Looper) overload exactly.
     */
    private void requestLocationUpdates(T client, LocationRequest locationRequest, LocationCallback callback, Looper looper) {
        try {
            getFusedLocationProviderClientClass()
                    .getMethod(REQUEST_LOCATION_UPDATES_METHOD_NAME, LocationRequest.class, LocationCallback.class, Looper.class)
                    .invoke(client, locationRequest, callback, looper);
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high, TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error requesting location updates: ")), e);
        }
    }

    /**
     * Sets the state back to 0, meaning unknown.
     */
    public static void resetLocationUpToDate() {
        locationUpToDate = 0;
    }

    /**
     * The intent carries only the action and no extras.
     */
    private static void sendLocationChangeBroadcast(Context context) {
        Intent locationIntent = new Intent();
        locationIntent.setAction(TUSDKCallbacks.getLocationChangedAction());
        TUBroadcastManager localBroadcastManager = TUBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(locationIntent);
    }

    /**
     * Keys are read in order, and getDouble and getLong throw on a missing key. A partial JSON
     * therefore updates the fields read before the missing key and leaves the rest unchanged. The
     * unrounded Actual coordinates are not restored.
     */
    public static void setLocationFromString(String locationString) {
        try {
            JSONObject jsonObject = new JSONObject(locationString);
            lastKnownLat = jsonObject.getDouble("lastKnownLat");
            lastKnownLng = jsonObject.getDouble("lastKnownLng");
            lastKnownSpeed = jsonObject.getDouble("lastKnownSpeed");
            lastKnownAltitude = jsonObject.getDouble("lastKnownAltitude");
            lastKnownBearing = jsonObject.getDouble("lastKnownBearing");
            lastKnownHorizontalAccuracy = jsonObject.getDouble("lastKnownHorizontalAccuracy");
            lastKnownVerticalAccuracy = jsonObject.getDouble("lastKnownVerticalAccuracy");
            lastLocationChange = jsonObject.getLong("lastLocationChange");
            if (jsonObject.has("lastLocationChangeInDeviceTime")) {
                lastLocationChangeInDeviceTime = jsonObject.getLong("lastLocationChangeInDeviceTime");
            }

        } catch (JSONException jsonException) {
            TNAT_SDK_Logger.w(TAG, "Error retrieving stale location: " + jsonException.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        try {
            // Callbacks need a Looper: the calling thread's if it has one, otherwise the SDK
            // handler thread's.
            Looper looper = Looper.myLooper();

            if (looper == null) {
                looper = TNAT_SDK_HandlerThread.getMainSDKLooper();
            }

            if (PlayServicesVersion.version >= FUSED_LOCATION_PROVIDER_CLIENT) {
                try {
                    // A null here means the reflective lookup in buildApiClient failed, so nothing
                    // can be requested.
                    if (fusedLocationProviderClient == null) {
                        return;
                    }

                    if (executor == null) {
                        // Created once per instance; it posts each Task callback to the front of
                        // the SDK handler thread's queue.
                        executor = new Executor() {
                            @Override
                            public void execute(Runnable runnable) {
                                try {
                                    TNAT_SDK_HandlerThread.postTaskAtFrontOfQueue(runnable);
                                } catch (Exception e) {
                                    TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                                            TAG,
                                            "Error getting last location: "
                                                    + PlayServicesVersion.version
                                                    + ", " + e.getMessage(),
                                            e);
                                }
                            }
                        };
                    }

                    // A one-time read that seeds the static fields before periodic updates arrive.
                    getLastLocationFromFusedLocationProvider(fusedLocationProviderClient)
                            .addOnSuccessListener(executor, new OnCompleteListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    updateLocation(location);
                                }
                            });
                    // Sets locationUpToDate the same way as
                    // locationCallback.onLocationAvailability.
                    getLastLocationAvailabilityFromFusedLocationProvider(fusedLocationProviderClient)
                            .addOnSuccessListener(executor,
                                    new OnCompleteListener<LocationAvailability>() {
                                        @Override
                                        public void onSuccess(LocationAvailability locationAvailability) {
                                            locationUpToDate = locationAvailability.isLocationAvailable() ? LOC_FRESH : LOC_OLD;
                                            TULog.utilitiesLog(TUBaseLogCode.DEBUG.low,
                                                    TAG,
                                                    "Location up to date = " + locationUpToDate, null);
                                        }
                                    });

                    if (looper != null) {
                        requestLocationUpdates(fusedLocationProviderClient, locationRequest, locationCallback, looper);
                    }
                } catch (Exception e) {
                    TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                            TAG,
                            ExceptionMessages.messageFor(e, new StringBuilder("Error start location updates: ")),
                            e);
                }
            } else {
                // On API 30 and above, the context's attribution tag is read reflectively and
                // passed along; otherwise it stays null.
                String tag = null;
                Location lastLocation = null;

                LastLocationProvider provider = new LastLocationProvider(this.googleApiClient);
                Context context = this.googleApiClient.getContext();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context != null) {
                    try {
                        tag = (String) Context.class.getMethod("getAttributionTag").invoke(context);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        // no attribution tag available
                    }
                }

                try {
                    // Any failure leaves lastLocation null, which updateLocation ignores.
                    lastLocation = provider.getLastLocation(tag);
                } catch (Exception e) {
                    // no last location available
                }

                updateLocation(lastLocation);

                // requestingLocationUpdates keeps the legacy client from registering the callback
                // twice; it is cleared only in stopLocationUpdates.
                if (isConnected && !requestingLocationUpdates && looper != null) {
                    googleApiClient.execute(new RequestLocationUpdatesCall(googleApiClient,
                            locationRequest, locationCallback, looper));
                    requestingLocationUpdates = true;
                }
            }

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.high,
                    TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error start location updates: ")),
                    e);
        }
    }

    /**
     * Synchronized on a static lock because fixes arrive from the executor, the looper callback
     * and the legacy path, and all of them write the shared static fields. Null fixes and every
     * fix after an out-of-range stop are ignored.
     */
    private void updateLocation(Location location) {
        synchronized (updateLocationObject) {
            if (!isStoppingDueToInvalidLocation) {
                if (location != null) {
                    try {
                        int sdkVersion = Build.VERSION.SDK_INT;

                        // The variable is true when the fix is not from a mock provider. A mock
                        // fix is remembered, resets the counter and is dropped.
                        boolean isMockLocationEnabled = !location.isFromMockProvider();
                        if (!isMockLocationEnabled) {
                            lastFakeLocation = location;
                            validLocationCounter = 0;
                            return;
                        }

                        // Trace after a mock fix: real fixes within 500 m raise the counter 0→1 …
                        // 4→5 and are dropped, so the sixth one clears lastFakeLocation and is
                        // accepted. A fix 500 m or more away is accepted at once, but
                        // lastFakeLocation stays set.
                        if (lastFakeLocation != null) {
                            float distance = location.distanceTo(lastFakeLocation);

                            if (distance < 500) {
                                if (validLocationCounter < 5) {
                                    validLocationCounter++;
                                    return;
                                } else {
                                    lastFakeLocation = null;
                                }
                            }
                        }

                        long elapsedRealtime = SystemClock.elapsedRealtime();

                        // An out-of-range latitude stores the test-not-performed code in both the
                        // actual and the reported field.
                        if (location.getLatitude() >= -90D && location.getLatitude() <= 90D) {
                            lastKnownActualLat = location.getLatitude();
                            // A negative precision turns rounding off; 0 or more rounds through
                            // reduceLocationGranularity.
                            lastKnownLat = TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0 ? reduceLocationGranularity(lastKnownActualLat) : lastKnownActualLat;
                        } else {
                            lastKnownActualLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                            lastKnownLat = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        if (location.getLongitude() >= -180D && location.getLongitude() <= 180D) {
                            lastKnownActualLng = location.getLongitude();
                            lastKnownLng = TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0 ? reduceLocationGranularity(lastKnownActualLng) : lastKnownActualLng;
                        } else {
                            lastKnownActualLng = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                            lastKnownLng = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        if (location.hasAltitude()) {
                            lastKnownAltitude = location.getAltitude();
                        } else {
                            lastKnownAltitude = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        if (location.hasSpeed()) {
                            lastKnownSpeed = location.getSpeed();
                            // NaN is stored as the error code, while a missing speed is stored as
                            // the test-not-performed code, which keeps "broken" apart from
                            // "absent".
                            if (Double.isNaN(lastKnownSpeed)) {
                                lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
                            }
                        } else {
                            lastKnownSpeed = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        if (location.hasBearing()) {
                            lastKnownBearing = location.getBearing();
                            if (Double.isNaN(lastKnownBearing)) {
                                lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();
                            }
                        } else {
                            lastKnownBearing = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        if (location.hasAccuracy()) {
                            lastKnownHorizontalAccuracy = location.getAccuracy();
                            // The negated >= test sends both negative values and NaN to the error
                            // code.
                            if (!(lastKnownHorizontalAccuracy >= 0D)) {
                                lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
                            }

                            // Rounding shifts the point, so that shift is added to the accuracy.
                            // Example: precision 2, lat 43.6543 → 43.65 and lng 10.12 unchanged;
                            // the points are about 477 m apart, so an accuracy of 10 becomes about
                            // 487.
                            if (TNAT_INTERNAL_Globals.getConfiguration().locationDecimalPrecision >= 0
                                    && lastKnownHorizontalAccuracy >= 0D) {
                                if (isLocationAvailable()) {
                                    // Both sentinel checks make sure the distance is measured
                                    // between real coordinates, not code values.
                                    if (lastKnownLat != T_StaticDefaultValues.getDefaultTestNotPerformedCode() && lastKnownLng != T_StaticDefaultValues.getDefaultTestNotPerformedCode()) {
                                        // add the error introduced by rounding the coordinates
                                        Location actualLocation = new Location("Actual Loc");
                                        actualLocation.setLatitude(lastKnownActualLat);
                                        actualLocation.setLongitude(lastKnownActualLng);
                                        Location roundedLocation = new Location("Rounded Loc");
                                        roundedLocation.setLatitude(lastKnownLat);
                                        roundedLocation.setLongitude(lastKnownLng);
                                        double distanceDelta = actualLocation.distanceTo(roundedLocation);
                                        lastKnownHorizontalAccuracy += distanceDelta;
                                    }
                                }
                            }
                        } else {
                            lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultTestNotPerformedCode();
                        }

                        // Vertical accuracy is read only on API 26 and above, and only when
                        // present; otherwise the previous value is kept, not reset.
                        if (sdkVersion > Build.VERSION_CODES.N_MR1) {
                            if (location.hasVerticalAccuracy()) {
                                lastKnownVerticalAccuracy = location.getVerticalAccuracyMeters();
                                // Zero and NaN both become the error code.
                                if (lastKnownVerticalAccuracy == 0D || Double.isNaN(lastKnownVerticalAccuracy)) {
                                    lastKnownVerticalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
                                }
                            }
                        }

                        // Elapsed-realtime nanoseconds of the fix plus wall-clock ms now;
                        // getLastLocationAge uses these.
                        lastLocationChange = location.getElapsedRealtimeNanos();
                        lastLocationChangeInDeviceTime = System.currentTimeMillis();

                        // This runs before the range check, so a fix outside the filter is stored
                        // as well.
                        TNAT_SDK_LocationConfiguration.setLastKnownLocation(lastKnownLat,
                                lastKnownLng,
                                lastKnownAltitude,
                                lastKnownSpeed,
                                lastKnownBearing,
                                lastKnownHorizontalAccuracy,
                                lastKnownVerticalAccuracy,
                                lastLocationChange,
                                lastLocationChangeInDeviceTime);

                        boolean isInRange = TUUtilityFunctions.isCurrentLocationInRange(
                                TNAT_INTERNAL_Globals.getConfiguration().collectionLocationFilter, false);

                        if (isInRange) {
                            // Passive mode uses the shorter foreground time as the minimum
                            // broadcast gap; otherwise the background time is used.
                            long minUpdate = runTestsOnPassiveLocationUpdate ? updateTimePassive : updateTimeActive;

                            // The first in-range fix only sets the baseline and is not broadcast;
                            // later fixes broadcast once passesLocationDeltaTime allows it.
                            if (lastLocationUpdateBroadcast == 0) {
                                lastLocationUpdateBroadcast = elapsedRealtime;
                            } else if (passesLocationDeltaTime(elapsedRealtime, minUpdate)) {
                                lastLocationUpdateBroadcast = elapsedRealtime;
                                sendLocationChangeBroadcast(context);
                            }
                        } else {
                            TNAT_SDK_Logger.i(TAG, "STOP - Location NOT IN RANGE");
                            // The flag is set before fullStop, so any fix arriving during or after
                            // the stop is ignored until the next connect.
                            isStoppingDueToInvalidLocation = true;
                            TNAT_SDK_Helper.fullStop(false, true);
                        }

                    } catch (Exception e) {
                        TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                                TAG,
                                "Error during updating location: " + e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Marks the state as background-restricted and, if a persisted JSON string exists, loads its
     * values through setLocationFromString.
     */
    public static void useStaleLocation() {
        locationUpToDate = LOC_BG_RESTRICTED;
        String locationString = TNAT_SDK_LocationConfiguration.getLastKnownLocation();

        if (locationString != null) {
            setLocationFromString(locationString);
        }

    }

    /**
     * All bounds are inclusive; validLocation applies the same test to a Location.
     */
    public static boolean validLatitudeAndLongitude(double latitude, double longitude) {
        return (-90D <= latitude && latitude <= 90D) && (-180D <= longitude && longitude <= 180D);
    }

    public static boolean validLocation(Location location) {
        return validLatitudeAndLongitude(location.getLatitude(), location.getLongitude());
    }

    /**
     * Parameter mapping: the foreground time becomes updateTimePassive (fastest interval), the
     * background time becomes updateTimeActive (interval) and the background distance becomes the
     * displacement. context must be stored before buildApiClient, which uses it.
     */
    public void connectToLocationServicesAndStart(Context context,
                                                  long minDistanceUpdateBackground,
                                                  long minTimeUpdateBackground,
                                                  long minTimeUpdateForeground,
                                                  TULocationRequestType locationRequestType,
                                                  boolean runTestsOnPassiveLocationUpdate,
                                                  int locationTestDelta) {
        isConnecting = true;
        isStoppingDueToInvalidLocation = false;

        try {
            this.context = context;
            // An existing client is stopped first so that the new settings are not added on top of
            // an old registration.
            if (fusedLocationProviderClient != null || googleApiClient != null) {
                stopLocationUpdates();
            }

            updateTimePassive = minTimeUpdateForeground;
            updateTimeActive = minTimeUpdateBackground;
            updateDistance = minDistanceUpdateBackground;
            requestType = locationRequestType;
            this.runTestsOnPassiveLocationUpdate = runTestsOnPassiveLocationUpdate;
            this.locationTestDelta = locationTestDelta;

            // Without location permission no client is built; stale persisted values are used
            // instead.
            boolean permissionAvailable = TUUtilityFunctions.checkLocationPermissionAvailability(context);

            if (!permissionAvailable) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                        TAG,
                        "No Location permissions enabled.", null);
                useStaleLocation();
                return;
            }

            buildApiClient();

            // On the fused path, buildApiClient has already marked the client connected, so
            // updates start at once.
            if (PlayServicesVersion.version >= FUSED_LOCATION_PROVIDER_CLIENT) {
                startLocationUpdates();
            } else {

                // A legacy client that is not yet connected gets connect() and the method returns.
                // Updates then start from onConnected.
                if (!isConnected() && googleApiClient != null) {
                    googleApiClient.connect();
                    return;
                }

                // A legacy client that is already connected restarts updates only if a
                // registration had been made earlier.
                if (requestingLocationUpdates && googleApiClient != null) {
                    startLocationUpdates();
                }
            }

        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.ERROR.low,
                    TAG,
                    "Failed connect to Google Play Services", e);
        }
    }

    /**
     * Fused path: the client is reused when present and isConnected is set to true even if the
     * lookup returned null. Legacy path: a new client is built with this class as both listeners
     * and with the SDK handler, but it is not connected here. Every successful branch ends in
     * createLocationRequest so the request reflects the latest settings.
     */
    private void buildApiClient() {
        synchronized (buildGoogleApiClientObject) {
            try {
                if (PlayServicesVersion.version >= FUSED_LOCATION_PROVIDER_CLIENT) {
                    if (fusedLocationProviderClient == null) {
                        fusedLocationProviderClient = getFusedLocationProviderClient();
                    }

                    isConnecting = false;
                    isConnected = true;
                } else if (googleApiClient == null) {
                    isConnected = false;

                    GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
                    Preconditions.checkNotNull(this, "Listener must not be null");
                    builder.addConnectionCallbacks(this);
                    Preconditions.checkNotNull(this, "Listener must not be null");
                    builder.addOnConnectionFailedListener(this);
                    builder.addApi(LocationServices.API);
                    Handler mainSDKHandler = TNAT_SDK_HandlerThread.getMainSDKHandler();
                    Preconditions.checkNotNull(mainSDKHandler, "Handler must not be null");
                    builder.setHandler(mainSDKHandler);
                    googleApiClient = builder.build();
                } else {
                    // An existing legacy client keeps its connection; the flag just mirrors its
                    // current state.
                    isConnected = googleApiClient.isConnected();
                }

                createLocationRequest();
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                        TAG,
                        "Failed to retrieve Google Play Service client", e);
                isConnected = false;
            }
        }
    }

    public long getMinDistance() {
        return updateDistance;
    }

    @Override
    @Deprecated
    public void onConnected(Bundle bundle) {
        try {

            if (googleApiClient == null) {
                return;
            }

            isConnecting = false;
            isConnected = true;
            Intent i = new Intent();
            i.setAction(TUSDKCallbacks.getLocationServiceConnected());
            TUBroadcastManager broadcast = TUBroadcastManager.getInstance(context);
            broadcast.sendBroadcast(i);
            startLocationUpdates();
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error in GooglePlay onConnected: ")), e);
        }
    }

    @Override
    @Deprecated
    public void onConnectionFailed(ConnectionResult connectionResult) {
        TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                TAG,
                "Connection failed: ConnectionResult.getErrorCode() = " + connectionResult.errorCode, null);
        isConnecting = false;
        lastKnownLat = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownLng = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownAltitude = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownHorizontalAccuracy = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownSpeed = T_StaticDefaultValues.getDefaultErrorCode();
        lastKnownBearing = T_StaticDefaultValues.getDefaultErrorCode();

        if (connectionResult.hasResolution()) {
            try {
                // A resolution can only be started from an Activity context; for any other context
                // it is just logged.
                if (context instanceof Activity) {

                    TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                            TAG,
                            "Failed but starting resolution", null);
                    Activity activity = (Activity) context;

                    if (connectionResult.hasResolution()) {
                        PendingIntent resolution = connectionResult.resolution;
                        Objects.requireNonNull(resolution, "null reference");
                        activity.startIntentSenderForResult(resolution.getIntentSender(), 9000, null, 0, 0, 0);
                    }

                } else {
                    TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                            TAG,
                            "Failed and not starting resolution", null);
                }
            } catch (Exception e) {
                TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                        TAG,
                        "Failed and error trying to find resolution:", e);
            }
        } else {
            TULog.utilitiesLog(TUBaseLogCode.INFO.high,
                    TAG,
                    "Failed and no resolution.", null);
        }
    }

    @Override
    @Deprecated
    public void onConnectionSuspended(int i) {
        // Marked disconnected before connect() is called on the client again.
        isConnected = false;
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Fused path: the callback is removed and the client is kept for reuse. Legacy path: only a
     * connected client with an active registration is unregistered, disconnected and dropped, so
     * the next buildApiClient builds a new one. isConnected becomes false unless an exception
     * skips that line.
     */
    public void stopLocationUpdates() {
        try {
            if (PlayServicesVersion.version >= FUSED_LOCATION_PROVIDER_CLIENT) {
                if (fusedLocationProviderClient != null) {
                    removeLocationUpdates(fusedLocationProviderClient, locationCallback);
                }
            } else {
                if (isConnected && requestingLocationUpdates) {
                    googleApiClient.execute(
                            new RemoveLocationUpdatesCall(googleApiClient, locationCallback));
                    googleApiClient.disconnect();
                    googleApiClient = null;
                    requestingLocationUpdates = false;
                }
            }

            isConnected = false;
        } catch (Exception e) {
            TULog.utilitiesLog(TUBaseLogCode.WARNING.high,
                    TAG,
                    ExceptionMessages.messageFor(e, new StringBuilder("Error remove location updates: ")), e);
        }
    }
}
