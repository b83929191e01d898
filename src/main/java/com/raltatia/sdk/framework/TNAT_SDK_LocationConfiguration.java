/*
 * Stores one location at a time under a single key in private shared preferences:
 * setLastKnownLocation packs every field into a JSON object and overwrites the string,
 * getLastKnownLocation returns it raw, and clear removes it. All three go through preferences(),
 * which needs the context in TNAT_INTERNAL_Globals to be set first, as TNAT_SDK_Helper.start does.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the SDK's last known location as JSON, so it outlives the process. */
public final class TNAT_SDK_LocationConfiguration {
    /**
     * Preferences file name; locations saved under another name are not read.
     */
    private static final String PREFERENCES = "tnat_sdk_location";
    private static final String KEY_LAST_KNOWN_LOCATION = "lastKnownLocation";

    private TNAT_SDK_LocationConfiguration() {
    }

    /**
     * Looked up on every call, not cached; a context that is still null throws here.
     */
    private static SharedPreferences preferences() {
        return TNAT_INTERNAL_Globals.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void setLastKnownLocation(double latitude, double longitude, double altitude, double speed, double bearing,
                                            double horizontalAccuracy, double verticalAccuracy, long lastLocationChange,
                                            long lastLocationChangeInDeviceTime) {
        // JSONObject.put throws JSONException for NaN or infinite doubles, so such a fix is logged
        // and not saved, and the previous location stays.
        try {
            JSONObject json = new JSONObject()
                    .put("lastKnownLat", latitude)
                    .put("lastKnownLng", longitude)
                    .put("lastKnownAltitude", altitude)
                    .put("lastKnownSpeed", speed)
                    .put("lastKnownBearing", bearing)
                    .put("lastKnownHorizontalAccuracy", horizontalAccuracy)
                    .put("lastKnownVerticalAccuracy", verticalAccuracy)
                    .put("lastLocationChange", lastLocationChange)
                    .put("lastLocationChangeInDeviceTime", lastLocationChangeInDeviceTime);
            // apply writes asynchronously and replaces any earlier location.
            preferences().edit().putString(KEY_LAST_KNOWN_LOCATION, json.toString()).apply();
        } catch (JSONException e) {
            TNAT_SDK_Logger.w("TNAT_SDK_LocationConfiguration", "Error saving location: " + e.getMessage());
        }
    }

    /** The saved location as JSON, or null when none was saved. */
    public static String getLastKnownLocation() {
        return preferences().getString(KEY_LAST_KNOWN_LOCATION, null);
    }

    /**
     * Called by fullStop when clearSavedLocation is set.
     */
    static void clear() {
        preferences().edit().remove(KEY_LAST_KNOWN_LOCATION).apply();
    }
}
