package task.network

/** The listener side of a location update registration, carried by the location-request role of TaskDispatcher. */
class LocationUpdateListener
