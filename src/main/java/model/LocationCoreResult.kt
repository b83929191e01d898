/*
 * Holds one location fix with every field nullable. hasLocation is true only when latitude and
 * longitude are both present, so a fix with altitude or accuracy alone counts as no location.
 * toJson writes all the fields to flat JSON text.
 */
package model

import org.json.JSONObject
import util.JsonHelper

/** A location fix. toJson gives the JSON text that CoreResultMapper reads back. */
data class LocationCoreResult(
    val altitude: Double?,
    val latitude: Double?,
    val longitude: Double?,
    val accuracy: Double?,
    val age: Long?,
    val mockingEnabled: Boolean?,
    val speed: Double?,
    val time: Long?,
    val provider: String?,
) {
    /** A fix has both coordinates. */
    fun hasLocation(): Boolean = latitude != null && longitude != null

    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "altitude", altitude)
        JsonHelper.putNullable(this, "latitude", latitude)
        JsonHelper.putNullable(this, "longitude", longitude)
        JsonHelper.putNullable(this, "accuracy", accuracy)
        JsonHelper.putNullable(this, "age", age)
        // This is the only key that differs from its property name, written in snake case as
        // mocking_enabled.
        JsonHelper.putNullable(this, "mocking_enabled", mockingEnabled)
        JsonHelper.putNullable(this, "speed", speed)
        JsonHelper.putNullable(this, "time", time)
        JsonHelper.putNullable(this, "provider", provider)
    }.toString()
}
