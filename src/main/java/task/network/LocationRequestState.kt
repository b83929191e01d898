package task.network

import android.os.Looper
import com.google.android.gms.location.LocationRequest

/** A location update request as registered: the request, the looper its fixes arrive on, and whether it is still active. */
class LocationRequestState(val request: LocationRequest, val looper: Looper?) {
    @Volatile
    var active = true
}

/** The location-request role of TaskDispatcher names the same registered request. */
typealias LocationUpdateRequest = LocationRequestState
