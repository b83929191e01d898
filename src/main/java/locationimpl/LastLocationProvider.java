package locationimpl;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/** The last fix known to the location service behind a connected GoogleApiClient. */
public final class LastLocationProvider {
    private final GoogleApiClient client;

    public LastLocationProvider(GoogleApiClient client) {
        this.client = client;
    }

    /** The attribution tag names the caller to the platform; the fix is the same for every tag. */
    public Location getLastLocation(String attributionTag) {
        return LocationServices.getFusedLocationProviderClient(client.getContext()).getLastLocation().getResult();
    }
}
