/*
 * Builds column maps for route-related results: kind 0 accepts a SpeedResult and writes a fixed
 * SPEED of 0L, and any other kind maps a TracerouteResult's time, traceroute text, events text,
 * endpoint and IP address.
 */
package app.convert

import app.core.Converter
import result.SpeedResult
import result.TracerouteResult
import util.MapUtils

class RouteMapConverter(@JvmField val kind: Int) : Converter<Any, Any?> {
    override fun convert(data: Any?): Any? = when (kind) {
        0 -> {
            data as SpeedResult
            HashMap<String, Any?>().also { values ->
                values["SPEED"] = 0L
            }
        }
        else -> {
            val input = data as TracerouteResult
            HashMap<String, Any?>().also { values ->
                values["TIME"] = input.time
                // Traceroute and events are stored as their toString text, and a null one passes
                // null to putOptional.
                MapUtils.putOptional(values, "TRACEROUTE", input.traceroute?.toString())
                MapUtils.putOptional(values, "TR_EVENTS", input.events?.toString())
                MapUtils.putOptional(values, "TR_ENDPOINT", input.endpoint)
                MapUtils.putOptional(values, "TR_IP_ADDRESS", input.ipAddress)
            }
        }
    }
}
