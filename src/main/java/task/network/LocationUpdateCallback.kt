package task.network

/** The callback that receives location updates: Play services' LocationCallback. */
typealias LocationUpdateCallback = com.google.android.gms.location.LocationCallback
