/*
 * When run, stops the fused location updates of one callback through the fused provider client
 * made from the GoogleApiClient's context.
 */
package locationimpl;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;

/** The call a GoogleApiClient executes to end the location updates of a callback. */
public final class RemoveLocationUpdatesCall implements Runnable {
    private final GoogleApiClient client;
    private final LocationCallback callback;

    public RemoveLocationUpdatesCall(GoogleApiClient client, LocationCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The callback must be the same instance that was passed when the updates were requested,
        // because removal matches on it.
        LocationServices.getFusedLocationProviderClient(client.getContext()).removeLocationUpdates(callback);
    }
}
