package gms;

import android.app.PendingIntent;

/** Why a GoogleApiClient could not connect, with the intent that may resolve it. */
public final class ConnectionResult {
    public final int errorCode;
    public final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return errorCode != 0 && resolution != null;
    }
}
