/*
 * Maps each SDK priority name to the matching LocationRequest constant, so the configuration can
 * hold the enum while a LocationRequest takes the int from getLocationRequestPriority.
 */
package com.raltatia.sdk.framework;

import com.google.android.gms.location.LocationRequest;

/** How much power location updates may use: a LocationRequest priority each. */
public enum TULocationRequestType {
    PRIORITY_HIGH_ACCURACY(LocationRequest.PRIORITY_HIGH_ACCURACY),
    PRIORITY_BALANCED_POWER_ACCURACY(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
    PRIORITY_LOW_POWER(LocationRequest.PRIORITY_LOW_POWER),
    /**
     * With no power of its own, it gets only fixes that other apps request.
     */
    PRIORITY_NO_POWER(LocationRequest.PRIORITY_NO_POWER);

    private final int priority;

    TULocationRequestType(int priority) {
        this.priority = priority;
    }

    public int getLocationRequestPriority() {
        return priority;
    }
}
