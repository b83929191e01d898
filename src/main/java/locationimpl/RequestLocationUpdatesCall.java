/*
 * When run, starts fused location updates for one callback through the fused provider client made
 * from the GoogleApiClient's context. RemoveLocationUpdatesCall ends them with the same callback.
 */
package locationimpl;

import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/** The call a GoogleApiClient executes to start location updates for a callback. */
public final class RequestLocationUpdatesCall implements Runnable {
    private final GoogleApiClient client;
    private final LocationRequest request;
    private final LocationCallback callback;
    private final Looper looper;

    public RequestLocationUpdatesCall(GoogleApiClient client, LocationRequest request, LocationCallback callback, Looper looper) {
        this.client = client;
        this.request = request;
        this.callback = callback;
        this.looper = looper;
    }

    @Override
    public void run() {
        // The looper chooses the thread on which the callback's methods run.
        LocationServices.getFusedLocationProviderClient(client.getContext()).requestLocationUpdates(request, callback, looper);
    }
}
