/*
 * Holds Wi-Fi and cellular traffic counters, split into per-interval changes (the delta fields
 * plus deltaInterval) and running totals (the tot fields). The counters make a round trip through
 * JSON text: toJson writes each of the 25 nullable Longs under a key equal to its property name,
 * and parse reads the same keys back into a new instance. Every field has the same type, so a key
 * or argument out of place in either method still compiles. The two lists must therefore be kept
 * in step by hand.
 */
package model

import org.json.JSONException
import org.json.JSONObject
import util.JsonHelper

/** Bytes, packets and drops sent and received over Wi-Fi and cellular: totals and the change over the last interval. */
data class DataTraffic(
    val deltaTxBytesWifi: Long?,
    val deltaRxBytesWifi: Long?,
    val deltaTxBytesCell: Long?,
    val deltaRxBytesCell: Long?,
    val deltaInterval: Long?,
    val deltaTxDropsWifi: Long?,
    val deltaTxPacketsWifi: Long?,
    val deltaTxDropsCell: Long?,
    val deltaTxPacketsCell: Long?,
    val deltaRxDropsWifi: Long?,
    val deltaRxPacketsWifi: Long?,
    val deltaRxDropsCell: Long?,
    val deltaRxPacketsCell: Long?,
    val totTxDropsWifi: Long?,
    val totTxPacketsWifi: Long?,
    val totTxDropsCell: Long?,
    val totTxPacketsCell: Long?,
    val totRxDropsWifi: Long?,
    val totRxPacketsWifi: Long?,
    val totRxDropsCell: Long?,
    val totRxPacketsCell: Long?,
    val totRxBytesCell: Long?,
    val totRxBytesWifi: Long?,
    val totTxBytesCell: Long?,
    val totTxBytesWifi: Long?,
) {
    /**
     * Unlike the other model classes here, the keys are the camel-case property names themselves,
     * and parse looks them up by those same strings.
     */
    fun toJson(): String = JSONObject().apply {
        JsonHelper.putNullable(this, "deltaTxBytesWifi", deltaTxBytesWifi)
        JsonHelper.putNullable(this, "deltaRxBytesWifi", deltaRxBytesWifi)
        JsonHelper.putNullable(this, "deltaTxBytesCell", deltaTxBytesCell)
        JsonHelper.putNullable(this, "deltaRxBytesCell", deltaRxBytesCell)
        // deltaInterval is the one delta field tied to neither a direction nor a transport; it is
        // stored under its own name like the rest.
        JsonHelper.putNullable(this, "deltaInterval", deltaInterval)
        JsonHelper.putNullable(this, "deltaTxDropsWifi", deltaTxDropsWifi)
        JsonHelper.putNullable(this, "deltaTxPacketsWifi", deltaTxPacketsWifi)
        JsonHelper.putNullable(this, "deltaTxDropsCell", deltaTxDropsCell)
        JsonHelper.putNullable(this, "deltaTxPacketsCell", deltaTxPacketsCell)
        JsonHelper.putNullable(this, "deltaRxDropsWifi", deltaRxDropsWifi)
        JsonHelper.putNullable(this, "deltaRxPacketsWifi", deltaRxPacketsWifi)
        JsonHelper.putNullable(this, "deltaRxDropsCell", deltaRxDropsCell)
        JsonHelper.putNullable(this, "deltaRxPacketsCell", deltaRxPacketsCell)
        JsonHelper.putNullable(this, "totTxDropsWifi", totTxDropsWifi)
        JsonHelper.putNullable(this, "totTxPacketsWifi", totTxPacketsWifi)
        JsonHelper.putNullable(this, "totTxDropsCell", totTxDropsCell)
        JsonHelper.putNullable(this, "totTxPacketsCell", totTxPacketsCell)
        JsonHelper.putNullable(this, "totRxDropsWifi", totRxDropsWifi)
        JsonHelper.putNullable(this, "totRxPacketsWifi", totRxPacketsWifi)
        JsonHelper.putNullable(this, "totRxDropsCell", totRxDropsCell)
        JsonHelper.putNullable(this, "totRxPacketsCell", totRxPacketsCell)
        JsonHelper.putNullable(this, "totRxBytesCell", totRxBytesCell)
        JsonHelper.putNullable(this, "totRxBytesWifi", totRxBytesWifi)
        JsonHelper.putNullable(this, "totTxBytesCell", totTxBytesCell)
        JsonHelper.putNullable(this, "totTxBytesWifi", totTxBytesWifi)
    }.toString()

    companion object {
        /** Reads the text toJson wrote; blank or damaged text gives null. */
        @JvmStatic
        fun parse(text: String?): DataTraffic? {
            // Null, empty and whitespace-only text such as "  " returns null at once, before
            // JSONObject is asked to parse it.
            if (text.isNullOrBlank()) return null
            // Only JSONException is caught. JSONObject throws it for text that is not an object,
            // such as "[1,2]", so any other exception still reaches the caller.
            return try {
                val json = JSONObject(text)
                // The arguments are positional and must follow the property order, from
                // deltaTxBytesWifi first to totTxBytesWifi last. Swapping two lines here would
                // silently swap two counters.
                DataTraffic(
                    JsonHelper.optLong(json, "deltaTxBytesWifi"),
                    JsonHelper.optLong(json, "deltaRxBytesWifi"),
                    JsonHelper.optLong(json, "deltaTxBytesCell"),
                    JsonHelper.optLong(json, "deltaRxBytesCell"),
                    JsonHelper.optLong(json, "deltaInterval"),
                    JsonHelper.optLong(json, "deltaTxDropsWifi"),
                    JsonHelper.optLong(json, "deltaTxPacketsWifi"),
                    JsonHelper.optLong(json, "deltaTxDropsCell"),
                    JsonHelper.optLong(json, "deltaTxPacketsCell"),
                    JsonHelper.optLong(json, "deltaRxDropsWifi"),
                    JsonHelper.optLong(json, "deltaRxPacketsWifi"),
                    JsonHelper.optLong(json, "deltaRxDropsCell"),
                    JsonHelper.optLong(json, "deltaRxPacketsCell"),
                    JsonHelper.optLong(json, "totTxDropsWifi"),
                    JsonHelper.optLong(json, "totTxPacketsWifi"),
                    JsonHelper.optLong(json, "totTxDropsCell"),
                    JsonHelper.optLong(json, "totTxPacketsCell"),
                    JsonHelper.optLong(json, "totRxDropsWifi"),
                    JsonHelper.optLong(json, "totRxPacketsWifi"),
                    JsonHelper.optLong(json, "totRxDropsCell"),
                    JsonHelper.optLong(json, "totRxPacketsCell"),
                    JsonHelper.optLong(json, "totRxBytesCell"),
                    JsonHelper.optLong(json, "totRxBytesWifi"),
                    JsonHelper.optLong(json, "totTxBytesCell"),
                    JsonHelper.optLong(json, "totTxBytesWifi"),
                )
            } catch (_: JSONException) {
                // Damaged text yields null just as blank text does, so a caller cannot tell the
                // two cases apart.
                null
            }
        }
    }
}
