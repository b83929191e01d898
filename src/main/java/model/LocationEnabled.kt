package model

/** Whether location is switched on in the device settings. */
data class LocationEnabled(val enabled: Boolean?)
