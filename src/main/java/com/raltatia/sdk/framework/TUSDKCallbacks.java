/*
 * Action strings of the SDK's broadcasts; receivers must filter on the same values, so changing
 * one breaks their listeners.
 */
package com.raltatia.sdk.framework;

/** The actions of the SDK's local broadcasts. */
public final class TUSDKCallbacks {
    private TUSDKCallbacks() {
    }

    public static String getLocationChangedAction() {
        return "com.raltatia.sdk.LOCATION_CHANGED";
    }

    public static String getLocationServiceConnected() {
        return "com.raltatia.sdk.LOCATION_SERVICE_CONNECTED";
    }
}
